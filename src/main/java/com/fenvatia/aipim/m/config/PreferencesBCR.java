/*
 * Reads and writes scanner settings as single keys in the private "config" SharedPreferences file.
 * These cover UI and recognition language, camera flash and size modes, sort order, first-run and
 * prompt flags, engine success flags, recognition state and image tuning levels. A PIN is kept
 * apart in its own "checkPSW" file. Every getter supplies a fixed default when the key is absent,
 * except the recognition language, whose default depends on the device locale. Setters each commit
 * one key synchronously. "config" is also the file LimitCfg uses for its counts, so key names must
 * stay distinct across both classes.
 */
package com.fenvatia.aipim.m.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Locale;

import scan.bcr.ch.R;

/**
 * BCR需要的一些key键值对。 主要分类：1】语言设定，包括UI语言，识别语言等， 2】相机设定，包括闪光模式，相机尺寸等，
 * 3】排序方式的设定，4】一些第一次引导的设定， 5】引擎启动成功设定，6】PIN码设定 保存在SharedPreferences
 */
public class PreferencesBCR {

	/**
	 * Same name as LimitCfg.BCR_CFG; changing it here alone would move these settings to a new
	 * file and stop reading values already saved under the old one.
	 */
	public static final String BCR_CFG = "config"; // 配置信息文件名
	private static final String UI_LANGUAGE = "ui_language";
	public static final String CAMERA_SIZE_MODE = "camera_size_mode";
	public static final String CAMERA_RCG_LANG = "camera_rcg_lang";

	/**
	 * Two independent flash settings: this int key (default 0) and the string key below (default
	 * "off"); saving one never updates the other.
	 */
	public static final String CAMERA_FLASH_MODE = "camera_flash_mode";
	public static final String CAMERA_FLASH_MODE_BCR = "camera_flash_mode_bcr";
	public static final String MAIN_SORT_TYPE = "bcr_main_sort_type"; // 主目录分类方式

	/**
	 * The PIN lives in a separate file named checkPSW under key PSW, so clearing the config file
	 * leaves it untouched.
	 */
	public static final String BCR_PIN = "checkPSW";
	public static final String PIN = "PSW";
	public static final String PRRV = "prrv"; // 是否反馈的键
	public static final String FIRST_BOOT = "newfirst"; // 保存时候是第一次安装并执行的boolean
														// 键值对中 的键
	public static final String BIZCARD_EDIT_SAVE_PROMPT_SHARE_MYCARD = "save_prompt_share_mycard"; // 保存时展示是否分享到云名片中
														
	public static final String START_SUCCESS = "bcr_start_success"; // 引擎启动成功标志
	public static final String OCR_SUCCESS = "bcr_ocr_success"; // OCR引擎启动成功标志
	public static final String RECOG_DONE = "newrecog_done";  //识别是否完成的标志

	/**
	 * These three keys are not final, so assigning a new value at run time changes the key that
	 * every later read and write uses.
	 */
	public static String CONTRAST_DEGREE = "contrast_degree"; // 名片扫描对比度
	public static String BRIGHTNESS_DEGREE = "brightness_degree"; // 名片扫描亮度
	public static String DETAIL = "detail"; // 名片扫描精细度

	/** 获得UI语言 */
	public static int getUiLanguage(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		int lang = sp.getInt(UI_LANGUAGE, 0);
		return lang;
	}

	/** 保存UI语言 */
	public static void saveUiLanguage(Context ctxt, int lang) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt(UI_LANGUAGE, lang);
		edit.commit();
	}

	/** 获得闪光灯，这里是整型 */
	public static int getFlashMode(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		int flashmode = sp.getInt(CAMERA_FLASH_MODE, 0);
		return flashmode;
	}

	/** 保存闪光灯 */
	public static void saveFlashMode(Context ctxt, int mode) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt(CAMERA_FLASH_MODE, mode);
		edit.commit();
	}

	/** 获得闪光灯，这里是String，默认"off" */
	public static String getFlashModeBcr(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		String flashModel = sp.getString(CAMERA_FLASH_MODE_BCR, "off");
		return flashModel;
	}

	/** 保存闪光灯 */
	public static void saveFlashModeBcr(Context ctxt, String mode) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(CAMERA_FLASH_MODE_BCR, mode);
		edit.commit();
	}

	/** 获得分辨率 */
	public static int getSizeMode(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		int sizemode = sp.getInt(CAMERA_SIZE_MODE, 0);
		return sizemode;
	}

	/** 保存分辨率 */
	public static void saveSizeMode(Context ctxt, int mode) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt(CAMERA_SIZE_MODE, mode);
		edit.commit();
	}

	/** 获得识别语言 */
	public static String getRcgLang(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		// The empty-string default stands for any locale not matched below.
		String rcglang = sp.getString(CAMERA_RCG_LANG, "");
		Locale l = Locale.getDefault();
		// English matches on language alone, so any English country qualifies; Chinese needs
		// language plus country, so only zh-CN and zh-TW pick array entries 2 and 3, while e.g.
		// zh-HK keeps the empty-string default.
		if ("en".equals(String.format("%s", l.getLanguage()))) {
			// A stored value always wins; the locale only chooses which set_ui_lang array entry is
			// returned when the key is absent, here entry 0.
			rcglang = sp.getString(CAMERA_RCG_LANG,
					ctxt.getResources().getStringArray(R.array.set_ui_lang)[0]);
		} else if ("zh-CN".equals(String.format("%s-%s", l.getLanguage(),
				l.getCountry()))) {
			rcglang = sp.getString(CAMERA_RCG_LANG,
					ctxt.getResources().getStringArray(R.array.set_ui_lang)[2]);
		} else if ("zh-TW".equals(String.format("%s-%s", l.getLanguage(),
				l.getCountry()))) {
			rcglang = sp.getString(CAMERA_RCG_LANG,
					ctxt.getResources().getStringArray(R.array.set_ui_lang)[3]);
		}

		return rcglang;
	}

	/** 保存识别语言 */
	public static void saveRcgLang(Context ctxt, String rcglang) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(CAMERA_RCG_LANG, rcglang);
		edit.commit();
	}

	/**
	 * 获得引擎启动是否成功的值,默认false。
	 */
	public static boolean getStartSuccess(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		boolean success = sp.getBoolean(START_SUCCESS, false);
		return success;
	}

	/**
	 * 保存引擎启动已成功。
	 */
	public static void saveStartSuccess(Context ctxt) {
		// Only ever writes true; no method in this class sets the flag back to false.
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(START_SUCCESS, true);
		edit.commit();
	}

	/** 获得OCR引擎启动是否成功的值,默认false */
	public static boolean getOcrSuccess(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		boolean success = sp.getBoolean(OCR_SUCCESS, false);
		return success;
	}

	/** 保存OCR引擎启动已成功 */
	public static void saveOcrSuccess(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Same one-way flag as START_SUCCESS but under its own key, so the two engine results are
		// tracked independently.
		edit.putBoolean(OCR_SUCCESS, true);
		edit.commit();
	}

	/**
	 * 获得排序方式
	 */
	public static int getSortType(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		// Default sort type is 4 when none has been saved.
		int type = sp.getInt(MAIN_SORT_TYPE, 4);
		return type;
	}

	/**
	 * 保存排序方式
	 */
	public static void saveSortType(Context ctxt, int type) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt(MAIN_SORT_TYPE, type);
		edit.commit();
	}

	/**
	 * Feedback consent reads false until setFeedBack stores true.
	 */
	public static boolean isFeedBack(Context ctxt) {
		return ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE)
				.getBoolean(PRRV, false);
	}

	/** 保存反馈设置，true表示 同意反馈 */
	public static void setFeedBack(Context ctxt, boolean status) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(PRRV, status);
		edit.commit();
	}

	/** 获得保存时候是否第一次安装的值，默认false */
	public static boolean isFirstBoot(Context ctxt) {
		// An absent key reads as false, so a fresh install reports not first boot until
		// setFirstBoot(true) has been called.
		return ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE)
				.getBoolean(FIRST_BOOT, false);
	}

	/** 保存是否第一次安装的值，true and false */
	public static void setFirstBoot(Context ctxt, boolean first) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(FIRST_BOOT, first);
		edit.commit();
	}

	/**
	 * 保存时候 是否分享到云名片提示 默认false
	 */
	public static boolean isPromptShareMycard(Context ctxt) {
		return ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE)
				.getBoolean(BIZCARD_EDIT_SAVE_PROMPT_SHARE_MYCARD, false);
	}

	public static void setPromptShareMycard(Context ctxt, boolean isShow) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(BIZCARD_EDIT_SAVE_PROMPT_SHARE_MYCARD, isShow);
		edit.commit();
	}

	// -----------pin码部分-----------------
	/**
	 * 获取（局部）PIN码， 默认为 “nothing"
	 */
	public static String getPIN(Context context) {
		SharedPreferences sp = context.getSharedPreferences(BCR_PIN,
				Context.MODE_PRIVATE);
		// Both a missing key and a stored empty string become "nothing", the sentinel isPIN checks
		// against.
		String pin = sp.getString(PIN, "nothing");
		if("".equals(pin))
			pin = "nothing";
		return pin;
	}

	/**
	 * 保存（局部）PIN码。
	 */
	public static void setPIN(Context context, String pin) {
		SharedPreferences sp = context.getSharedPreferences(BCR_PIN,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PIN, pin);
		edit.commit();
	}

	/** 返回是否保存了PIN */
	public static boolean isPIN(Context context) {
		String pin = getPIN(context);
		// Compares against the sentinel, so a saved "" and a saved literal "nothing" both count as
		// no PIN.
		return !"nothing".equals(pin);
	}

	/**
	 * 用于保存识别是否完成的状态， true标识完成 ，false识别未完成
	 */

	public static boolean isRecogDone(Context context){
		// Reads false until setRecogDone stores true; the setter below accepts either value, so
		// the flag can be cleared.
		return context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE)
				.getBoolean(RECOG_DONE, false);
	}
	 
	public static void setRecogDone(Context context, boolean isRecogDone){
		SharedPreferences sp = context.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(RECOG_DONE, isRecogDone);
		edit.commit();
	}

	/** 获得名片扫描对比度存储值 */
	public static int getContrastDegree(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PreferencesBCR.BCR_CFG, Context.MODE_PRIVATE);
		// The three tuning levels default to 50 when unset; setters store whatever int is passed,
		// with no range check.
		return sharedPreferences.getInt(CONTRAST_DEGREE, 50);
	}

	/** 保存名片扫描对比度存储值 */
	public static void saveContrastDegree(Context context, int degree) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PreferencesBCR.BCR_CFG, Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		edit.putInt(CONTRAST_DEGREE, degree);
		edit.commit();
	}

	/** 获得名片扫描亮度存储值 */
	public static int getBrightnessDegree(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PreferencesBCR.BCR_CFG, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(BRIGHTNESS_DEGREE, 50);
	}

	/** 保存名片扫描亮度存储值 */
	public static void saveBrightnessDegree(Context context, int degree) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PreferencesBCR.BCR_CFG, Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		edit.putInt(BRIGHTNESS_DEGREE, degree);
		edit.commit();
	}

	/** 获得名片扫描精细度存储值 */
	public static int getDetail(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PreferencesBCR.BCR_CFG, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(DETAIL, 50);
	}

	/** 保存名片扫描精细度存储值 */
	public static void saveDetail(Context context, int degree) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PreferencesBCR.BCR_CFG, Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		edit.putInt(DETAIL, degree);
		edit.commit();
	}
}
