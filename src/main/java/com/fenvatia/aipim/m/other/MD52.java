package com.fenvatia.aipim.m.other;

import com.fenvatia.aipim.b.other.BSrvXMLAPI;

/**
 * MD5摘要
 */
public class MD52 {
	/** 字符串的MD5，32位小写十六进制 */
	public static String getMD5(String str) {
		return BSrvXMLAPI.Md5(str);
	}
}
