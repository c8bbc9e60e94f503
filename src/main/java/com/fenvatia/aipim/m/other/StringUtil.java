package com.fenvatia.aipim.m.other;

import java.nio.charset.Charset;

/**
 * 字符串与识别引擎所用的以0结尾的字节串之间的转换
 */
public class StringUtil {

	/** 字符串转为以0结尾的本地编码(GBK)字节串，用于传给引擎的路径等 */
	public static byte[] convertUnicodeToAscii(String str) {
		return toBytes(str, "GBK", 1);
	}

	/** 字符串转为以两个0结尾的Unicode(UTF-16LE)字节串 */
	public static byte[] convertToUnicode(String str) {
		return toBytes(str, "UTF-16LE", 2);
	}

	/** GBK字节串（简体中文）转为字符串 */
	public static String convertGbkToUnicode(byte[] bytes) {
		return toString(bytes, "GBK");
	}

	/** Big5字节串（繁体中文）转为字符串 */
	public static String convertBig5ToUnicode(byte[] bytes) {
		return toString(bytes, "Big5");
	}

	/** 西欧文字字节串(ISO-8859-1)转为字符串 */
	public static String convertAscIIToUnicode(byte[] bytes) {
		return toString(bytes, "ISO-8859-1");
	}

	/** 俄文字节串(windows-1251)转为字符串 */
	public static String convertAscIIToUnicodeRS(byte[] bytes) {
		return toString(bytes, "windows-1251");
	}

	/** 日文字节串(Shift_JIS)转为字符串 */
	public static String convertAscIIToUnicodeJP(byte[] bytes) {
		return toString(bytes, "Shift_JIS");
	}

	/** 是否只含英文字符（ASCII） */
	public static boolean isEngString(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) > 0x7f) {
				return false;
			}
		}
		return true;
	}

	private static byte[] toBytes(String str, String charset, int zeros) {
		byte[] bytes = str.getBytes(Charset.forName(charset));
		byte[] result = new byte[bytes.length + zeros];
		System.arraycopy(bytes, 0, result, 0, bytes.length);
		return result;
	}

	/** 取到第一个0为止 */
	private static String toString(byte[] bytes, String charset) {
		int len = 0;
		while (len < bytes.length && bytes[len] != 0) {
			len++;
		}
		return new String(bytes, 0, len, Charset.forName(charset));
	}
}
