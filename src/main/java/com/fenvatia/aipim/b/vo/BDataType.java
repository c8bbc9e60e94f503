/*
 * Integer codes for address, email and website sub-types. WEBSITE_HOMEPAGE shares 21 with
 * EMAIL_HOME, and WEBSITE_OTHER shares 23 with EMAIL_OTHER, so a code alone does not identify its
 * kind.
 */
package com.fenvatia.aipim.b.vo;

public class BDataType {
	public static final int ADDRESS_HOME = 9;// 家庭地址
	public static final int ADDRESS_WORK = 8;// 单位地址
	public static final int ADDRESS_OTHER = 10;// 其他

	public static final int EMAIL_WORK = 20;// 单位邮箱
	public static final int EMAIL_HOME = 21;// 家庭邮箱
	public static final int EMAIL_OTHER = 23;// 其他

	public static final int WEBSITE_HOMEPAGE = 21;
	public static final int WEBSITE_HOME = 22;
	public static final int WEBSITE_OTHER = 23;
}
