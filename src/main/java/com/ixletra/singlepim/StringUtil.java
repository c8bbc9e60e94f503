package com.ixletra.singlepim;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 姓名、地址各部分中的半角分隔符（; ,）转为全角，避免与vCard结构化字段的分隔符混淆
	 */
	public static String half2Fullchange(String str) {
		if (str == null) {
			return null;
		}
		return str.replace(';', '\uff1b').replace(',', '\uff0c');
	}

	/**
	 * 手机号码（11位，1开头）
	 */
	public static boolean isMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}
}
