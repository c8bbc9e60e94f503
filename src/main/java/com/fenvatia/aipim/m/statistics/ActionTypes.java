/*
 * Defines numeric codes for user-activity statistics and a table that turns each code into a
 * readable Chinese label. The 86 integer constants run without gaps from 1010 to 1095. The static
 * initializer puts exactly one label per code into a shared map when the class is first
 * initialized. Callers record or report an event by its code and get its display text with
 * ActionNameMap.get. A code outside that range gets null.
 */
package com.fenvatia.aipim.m.statistics;

import java.util.HashMap;

/**
 * Only static members exist here, so the class is used without instances. Reading ActionNameMap
 * triggers class initialization, so the map is already filled before its first lookup. The int
 * constants are compile-time constants, so they are inlined where they are used.
 */
public class ActionTypes {

	/**
	 * Each constant's value is 1000 plus the number in its name; for example, ACTION_42 is 1042,
	 * so the suffix alone tells you the code.
	 */
	public static final int ACTION_10 = 1010;
	public static final int ACTION_11 = 1011;
	public static final int ACTION_12 = 1012;
	public static final int ACTION_13 = 1013;
	public static final int ACTION_14 = 1014;
	public static final int ACTION_15 = 1015;
	public static final int ACTION_16 = 1016;
	public static final int ACTION_17 = 1017;
	public static final int ACTION_18 = 1018;
	public static final int ACTION_19 = 1019;
	public static final int ACTION_20 = 1020;
	public static final int ACTION_21 = 1021;
	public static final int ACTION_22 = 1022;
	public static final int ACTION_23 = 1023;
	public static final int ACTION_24 = 1024;
	public static final int ACTION_25 = 1025;
	public static final int ACTION_26 = 1026;
	public static final int ACTION_27 = 1027;
	public static final int ACTION_28 = 1028;
	public static final int ACTION_29 = 1029;
	public static final int ACTION_30 = 1030;
	public static final int ACTION_31 = 1031;
	public static final int ACTION_32 = 1032;
	public static final int ACTION_33 = 1033;
	public static final int ACTION_34 = 1034;
	public static final int ACTION_35 = 1035;
	public static final int ACTION_36 = 1036;
	public static final int ACTION_37 = 1037;
	public static final int ACTION_38 = 1038;
	public static final int ACTION_39 = 1039;
	public static final int ACTION_40 = 1040;
	public static final int ACTION_41 = 1041;
	public static final int ACTION_42 = 1042;
	public static final int ACTION_43 = 1043;
	public static final int ACTION_44 = 1044;
	public static final int ACTION_45 = 1045;
	public static final int ACTION_46 = 1046;
	public static final int ACTION_47 = 1047;
	public static final int ACTION_48 = 1048;
	public static final int ACTION_49 = 1049;
	public static final int ACTION_50 = 1050;
	public static final int ACTION_51 = 1051;
	public static final int ACTION_52 = 1052;
	public static final int ACTION_53 = 1053;
	public static final int ACTION_54 = 1054;
	public static final int ACTION_55 = 1055;
	public static final int ACTION_56 = 1056;
	public static final int ACTION_57 = 1057;
	public static final int ACTION_58 = 1058;
	public static final int ACTION_59 = 1059;
	public static final int ACTION_60 = 1060;
	public static final int ACTION_61 = 1061;
	public static final int ACTION_62 = 1062;
	public static final int ACTION_63 = 1063;
	public static final int ACTION_64 = 1064;
	public static final int ACTION_65 = 1065;
	public static final int ACTION_66 = 1066;
	public static final int ACTION_67 = 1067;
	public static final int ACTION_68 = 1068;
	public static final int ACTION_69 = 1069;
	public static final int ACTION_70 = 1070;
	public static final int ACTION_71 = 1071;
	public static final int ACTION_72 = 1072;
	public static final int ACTION_73 = 1073;
	public static final int ACTION_74 = 1074;
	public static final int ACTION_75 = 1075;
	public static final int ACTION_76 = 1076;
	public static final int ACTION_77 = 1077;
	public static final int ACTION_78 = 1078;
	public static final int ACTION_79 = 1079;
	public static final int ACTION_80 = 1080;
	public static final int ACTION_81 = 1081;
	public static final int ACTION_82 = 1082;
	public static final int ACTION_83 = 1083;
	public static final int ACTION_84 = 1084;
	public static final int ACTION_85 = 1085;
	public static final int ACTION_86 = 1086;
	public static final int ACTION_87 = 1087;
	public static final int ACTION_88 = 1088;
	public static final int ACTION_89 = 1089;
	public static final int ACTION_90 = 1090;
	public static final int ACTION_91 = 1091;
	public static final int ACTION_92 = 1092;
	public static final int ACTION_93 = 1093;
	public static final int ACTION_94 = 1094;
	public static final int ACTION_95 = 1095;

	/**
	 * Keyed by the same codes as the constants. Because it is a HashMap, iterating it does not
	 * list codes in ascending order. The field is public and static, so every caller shares this
	 * one instance and sees any entry added to it.
	 */
	public static HashMap<Integer, String> ActionNameMap = new HashMap<Integer, String>();
	
	static{
		// Keys are written as integer literals rather than as the ACTION_ constants, so changing a
		// constant's value leaves its label under the old key. Each literal here equals the
		// constant whose name ends in the same last two digits. Code 1010 records which feature is
		// used first after login.
		ActionNameMap.put(1010, "登录后首先使用哪个功能");
		// Codes 1011 through 1016 measure time spent on single screens: main, settings, own card,
		// recognition result, image view and image management. From 1017 on, the labels count
		// clicks or actions instead of time.
		ActionNameMap.put(1011, "主界面停留时间");
		ActionNameMap.put(1012, "设置界面停留时间");
		ActionNameMap.put(1013, "我的名片停留时间");
		ActionNameMap.put(1014, "识别结果界面停留时间");
		ActionNameMap.put(1015, "查看图像停留时间");
		ActionNameMap.put(1016, "图像管理停留时间");
		ActionNameMap.put(1017, "点击广告链接次数");
		ActionNameMap.put(1018, "勾选使用系统相机的次数");
		ActionNameMap.put(1019, "设置密码保护的次数");
		
		ActionNameMap.put(1020, "备份数据的次数");
		ActionNameMap.put(1021, "还原数据的次数");
		ActionNameMap.put(1022, "点击联系我们的次数");
		ActionNameMap.put(1023, "激活的次数");
		ActionNameMap.put(1024, "点击联系人的次数");
		ActionNameMap.put(1025, "主界面中查看详细信息的次数");
		ActionNameMap.put(1026, "主界面点击名片缩略图的次数");
		ActionNameMap.put(1027, "创建分组的次数");
		ActionNameMap.put(1028, "删除分组的次数");
		ActionNameMap.put(1029, "主界面进入编辑状态的次数");
		
		ActionNameMap.put(1030, "主界面编辑状态下点击分组的次数");
		ActionNameMap.put(1031, "主界面编辑状态下点击全选的次数");
		ActionNameMap.put(1032, "主界面编辑状态下点击删除的次数");
		ActionNameMap.put(1033, "主界面编辑状态下点击导出数据的次数");
		ActionNameMap.put(1034, "主界面编辑状态下点击分享的次数");
		ActionNameMap.put(1035, "点击按姓名排序的次数");
		ActionNameMap.put(1036, "点击按创建时间排序的次数");
		ActionNameMap.put(1037, "点击按公司名称排序的次数");
		ActionNameMap.put(1038, "主界面中点击蓝鲸识别的次数");
		ActionNameMap.put(1039, "进入我的名片的次数");
		
		ActionNameMap.put(1040, "主界面中点击拨打电话的次数");
		ActionNameMap.put(1041, "主界面中点击编辑的次数");
		ActionNameMap.put(1042, "主界面中点击发送短信的次数");
		ActionNameMap.put(1043, "主界面中点击发送邮件的次数");
		ActionNameMap.put(1044, "主界面中点击浏览网址的次数");
		
		ActionNameMap.put(1045, "主界面中点击查看地址的次数");
		ActionNameMap.put(1046, "点击更多中导出的次数");
		ActionNameMap.put(1047, "点击更多中导入的次数");
		ActionNameMap.put(1048, "我的名片中点击拍摄名片的次数");
		ActionNameMap.put(1049, "我的名片中点击选择名片的次数");
		
		ActionNameMap.put(1050, "我的名片中点击心形按钮的次数");
		ActionNameMap.put(1051, "我的名片中点击编辑的次数");
		ActionNameMap.put(1052, "我的名片中点击删除的次数");
		ActionNameMap.put(1053, "我的名片中点击分享的次数");
		ActionNameMap.put(1054, "我的名片中点击旋转的次数");
		
		ActionNameMap.put(1055, "查看图像界面点击拨打电话的次数");
		ActionNameMap.put(1056, "查看图像界面点击发送短信的次数");
		ActionNameMap.put(1057, "查看图像界面点击发送邮件的次数");
		ActionNameMap.put(1058, "查看图像界面点击浏览网址的次数");
		ActionNameMap.put(1059, "查看图像界面点击地址的次数");
		
		ActionNameMap.put(1060, "查看图像界面点击旋转的次数");
		ActionNameMap.put(1061, "查看图像界面点击设置为常用联系人的次数");
		ActionNameMap.put(1062, "查看图像界面点击从常用联系人中删除的次数");
		ActionNameMap.put(1063, "查看图像界面点击编辑的次数");
		ActionNameMap.put(1064, "查看图像界面点击删除的次数");

		ActionNameMap.put(1065, "查看图像界面点击导出的次数");
		ActionNameMap.put(1066, "查看图像界面点击分享的次数");
		ActionNameMap.put(1067, "查看图像界面添加备注的次数");
		ActionNameMap.put(1068, "拍摄界面点击切换到多张拍摄的次数");
		ActionNameMap.put(1069, "拍摄界面点击切换到单张拍摄的次数");
		ActionNameMap.put(1070, "拍摄界面点击切换闪光灯的次数");
		
		ActionNameMap.put(1071, "识别结果界面保存至电话本的次数");
		ActionNameMap.put(1072, "识别结果界面点击删除字段的次数");
		ActionNameMap.put(1073, "识别结果界面点击添加更多字段的次数");
		// Codes 1074 and 1075 count the two choices offered in a dialog shown when a 30-card limit
		// is reached: downloading software or buying.
		ActionNameMap.put(1074, "30张限制弹出框点击下载软件的次数");
		ActionNameMap.put(1075, "30张限制弹出框点击购买的次数");
		ActionNameMap.put(1076, "识别结果界面点击保存的次数");
		ActionNameMap.put(1077, "识别结果界面点击删除的次数");
		ActionNameMap.put(1078, "识别结果界面点击分享我的名片的次数");
		
		ActionNameMap.put(1079, "关于界面点击新手帮助的次数");
		ActionNameMap.put(1080, "关于界面点击请您评价的次数");
		ActionNameMap.put(1081, "关于界面点击意见反馈的次数");
		ActionNameMap.put(1082, "关于界面点击推荐给好友的次数");
		ActionNameMap.put(1083, "关于界面点击检查更新的次数");
		
		ActionNameMap.put(1084, "关于界面点击蓝鲸主题的次数");
		ActionNameMap.put(1085, "关于界面点击蓝鲸CC的次数");
		ActionNameMap.put(1086, "关于界面点击蓝鲸文档识别的次数");
		ActionNameMap.put(1087, "关于界面点击蓝鲸拍照翻译的次数");
		
		ActionNameMap.put(1088, "意见反馈界面点击发送的次数");
		ActionNameMap.put(1089, "拍照界面提示无法识别的次数");
		
		// Codes 1090 to 1094 count items rather than user clicks: cards photographed, cards that
		// could not be recognized, entries imported into the phone contacts, and entries found
		// wrong or deleted after recognition.
		ActionNameMap.put(1090, "名片拍照数量");
		ActionNameMap.put(1091, "名片无法识别的数量");
		ActionNameMap.put(1092, "识别后导入到手机电话簿数量");
		ActionNameMap.put(1093, "识别后错误的条目数量");
		ActionNameMap.put(1094, "识别后被删除的条目数量");
		// Code 1095, the search count, is the highest code. Adding a new action needs both a new
		// constant above it and a matching put here; otherwise get returns null for the new code.
		ActionNameMap.put(1095, "搜索的次数");
		
	}
}
