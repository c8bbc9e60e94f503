/*
 * Stores the PIM username, password and a logged-in flag as single keys in one private preferences
 * file, each method opening the file and reading or writing one key with a synchronous commit.
 */
package com.fenvatia.aipim.m.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 保存帐号密码等信息到配置文件里
 */
public class MSyncConfig {

	public static final String PIM_CFG = "config_pim_cc";
	public static final String PIM_USERNAME = "pim_username_cc";
	public static final String PIM_PASSWORD = "pim_password_cc";

	/** 获得username */
	public static String getUserName(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(PIM_CFG,
				Context.MODE_PRIVATE);
		String imagename = sp.getString(PIM_USERNAME, "");
		return imagename;
	}

	/** 保存username */
	public static void saveUserName(Context ctxt, String mode) {
		SharedPreferences sp = ctxt.getSharedPreferences(PIM_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PIM_USERNAME, mode);
		edit.commit();
	}

	/** 获得password */
	public static String getPassword(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(PIM_CFG,
				Context.MODE_PRIVATE);
		// Unlike the username, whose default is an empty string, a missing password returns null,
		// so callers must handle null.
		String imagename = sp.getString(PIM_PASSWORD, null);
		return imagename;
	}

	/** 保存password */
	public static void savePassword(Context ctxt, String mode) {
		SharedPreferences sp = ctxt.getSharedPreferences(PIM_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PIM_PASSWORD, mode);
		edit.commit();
	}

	/**
	 * Stored in the same file as the credentials but written separately, so the flag can be true
	 * or false regardless of what the username and password hold.
	 */
	private static final String LOGIN_STATE = "LOGIN_STATE";

	// 保存登录的状态
	public static void saveLoginState(Context ctxt, boolean state) {

		SharedPreferences sp = ctxt.getSharedPreferences(PIM_CFG,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean(LOGIN_STATE, state);
		edit.commit();
	}

	/** 获得登录状态,默认false */
	public static boolean getLoginState(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(PIM_CFG,
				Context.MODE_PRIVATE);
		boolean loginState = sp.getBoolean(LOGIN_STATE, false);
		return loginState;
	}

}
