/*
 * Keeps scan and download counters, per-package status ints and an upgrade flag in private
 * SharedPreferences. The counters go in the "config" file and the package statuses and flag go in
 * "limit_apps". Each getter reads one key with a fixed default and each setter commits one key.
 * The add methods are read-then-write pairs built on the getters and setters, and remainCount
 * derives the quota left from the save count.
 */
package com.fenvatia.aipim.m.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 保存到配置文件里的一些配置信息。 主要是， 每个app除了帐号密码以外的其他配置内容。
 */
public class LimitCfg {

	public static final String LIMIT_CFG = "limit_apps";
	/**
	 * Same file name as PreferencesBCR.BCR_CFG, so these counters share one preferences file with
	 * the scanner settings and their keys must not collide.
	 */
	public static final String BCR_CFG = "config"; //用于保存扫描总量和云名片下载量

	public static final String LIMIT_DOWNLOAD_COUNT = "limit_download_count"; //云名片下载量
	private final static String LIMIT_SAVE_COUNT = "limit_save_count";  //名片扫描总量

	public static final String SRVOPERATE_STATUS = "srvoperate_status"; //用于判断是不是从定制版升级

	/**
	 * A package status is stored under this prefix joined to the package name, e.g. package "a.b"
	 * uses key "limit_app_a.b".
	 */
	public static final String PREFIX = "limit_app_"; // 键 "limit_app_" +
														// package_name;
	
	
	public static final int APP_STATUS_NONE = -1;
	/**
	 * NONE (-1) is what getAppStatus returns when no key exists for a package; ADD, INSTALLED and
	 * DONE are the values written by this class.
	 */
	public static final int APP_STATUS_ADD = 0;
	public static final int APP_STATUS_INSTALLED = 1;
	public static final int APP_STATUS_DONE = 2;

	/** 获得名片扫描值 */
	public static int getSaveCount(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		return sp.getInt(LIMIT_SAVE_COUNT, 0);
	}

	/** 保存名片扫描值 */
	public static void setSaveCount(Context ctxt, int count) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt(LIMIT_SAVE_COUNT, count);
		// commit writes the file synchronously before returning, and its boolean result is not
		// used.
		edit.commit();
	}

	/** 获得名片下载值 */
	public static int getDownloadCount(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		return sp.getInt(LIMIT_DOWNLOAD_COUNT, 0);
	}

	/** 保存名片下载值 */
	public static void setDownloadCount(Context ctxt, int count) {
		SharedPreferences sp = ctxt.getSharedPreferences(BCR_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt(LIMIT_DOWNLOAD_COUNT, count);
		edit.commit();
	}
	
	/** 剩余可扫描名片数，上限30张，最少为0 */
	public static int remainCount(Context app) {
		int saved = getSaveCount(app);
		// Quota of 30 minus the saved count, floored at 0: 12 saved leaves 18, while 35 saved
		// gives 0 rather than -5.
		int remain =  30 - saved;
		if (remain < 0)
			remain = 0;
		return remain;
	}

	/** 保存名片扫描值 +1 */
	public static void addSaveCount(Context ctxt) {
		int cur = getSaveCount(ctxt);
		setSaveCount(ctxt, ++cur);
	}

	/** 保存多张名片扫描值 +i */
	public static void addSaveCount(Context ctxt, int i) {
		int cur = getSaveCount(ctxt);
		// i is added as given, so a negative i lowers the count, and the sum follows Java int
		// wrap-around.
		setSaveCount(ctxt, (cur + i));
	}

	/** 保存名片下载值 +1 */
	public static void addDownloadCount(Context ctxt) {
		int cur = getDownloadCount(ctxt);
		setDownloadCount(ctxt, ++cur);
	}

	/** 将package包名 添加到sharedpreference里保存 */
	public static void addApp(Context ctxt,String package_name) {
		SharedPreferences sp = ctxt.getSharedPreferences(LIMIT_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Only an INSTALLED status is kept; NONE, DONE or any other value is overwritten with ADD,
		// so re-adding a DONE package sets it back to ADD.
		if (getAppStatus(ctxt, package_name) != APP_STATUS_INSTALLED) {
			edit.putInt(PREFIX + package_name, APP_STATUS_ADD);
		}
		edit.commit();		
		
	}

	/** package_name保存在sharedperference中的status*/
	public static void setAppStatus(Context ctxt, String package_name,
			int status) {
		SharedPreferences sp = ctxt.getSharedPreferences(LIMIT_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt(PREFIX + package_name, status);
		edit.commit();
	}

	/** 获取指定package在sharedperference中的status */
	public static int getAppStatus(Context ctxt, String package_name) {
		SharedPreferences sp = ctxt.getSharedPreferences(LIMIT_CFG,
				Context.MODE_PRIVATE);
		int status = sp.getInt(PREFIX + package_name, APP_STATUS_NONE);
		return status;
	}	
	
	/**
	 * True only for an exact DONE (2); a package with no key reads as NONE and gives false.
	 */
	public static boolean isAppDone(Context ctxt, String package_name){
		int status = getAppStatus(ctxt, package_name);
		return status == APP_STATUS_DONE;
	}
	

	/** 获得云名片用户是不是从定制版升级 */
	public static boolean getSrvOperateStatus(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(LIMIT_CFG,
				Context.MODE_PRIVATE);
		// Stored in the limit_apps file beside the package statuses, not in the counters file;
		// reads false until set.
		return sp.getBoolean(SRVOPERATE_STATUS, false);
	}

	/** 保存云名片用户是不是从定制版升级 */
	public static void setSrvOperateStatus(Context ctxt, boolean value) {
		SharedPreferences sp = ctxt.getSharedPreferences(LIMIT_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(SRVOPERATE_STATUS, value);
		edit.commit();
	}
}
