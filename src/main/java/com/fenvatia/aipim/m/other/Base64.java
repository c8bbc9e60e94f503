package com.fenvatia.aipim.m.other;

/**
 * Base64解码，参数与android.util.Base64相同
 */
public class Base64 {
	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
