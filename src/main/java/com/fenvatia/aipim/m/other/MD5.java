package com.fenvatia.aipim.m.other;

import com.fenvatia.aipim.b.other.BSrvXMLAPI;

/**
 * MD5摘要
 */
public class MD5 {
	/** 字符串的MD5，32位大写十六进制 */
	public String getMD5ofStr(String str) {
		return BSrvXMLAPI.Md5(str).toUpperCase();
	}
}
