package com.fenvatia.aipim.m.util;

/**
 * 产品信息：由包名确定产品的注册标识和配置文件名
 */
public class Product {
	/**
	 * 注册标识，决定可识别的语种(BOcrEngine.checkOcrLanguage)和数据库版本：
	 * 3 英文/欧洲，11 英文/俄文，12 英文/中文/日文，其它(1) 英文/中文/欧洲
	 */
	public static int REG_MARK = 1;

	public static void init(String packageName) {
		String name = packageName.substring(packageName.lastIndexOf('.') + 1);
		if (name.equals("en")) {
			REG_MARK = 3;
		} else if (name.equals("ru")) {
			REG_MARK = 11;
		} else if (name.equals("jp")) {
			REG_MARK = 12;
		} else {
			REG_MARK = 1; // ch 等中文版
		}
	}

	/** 设置文件名，如 scan.bcr.ch 为 bcr_ch.cfg */
	public static String getCfgName(String packageName) {
		return "bcr_" + packageName.substring(packageName.lastIndexOf('.') + 1) + ".cfg";
	}
}
