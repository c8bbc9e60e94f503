package com.fenvatia.aipim.m.base;

import android.util.Log;

/**
 * 调试日志，输出到android.util.Log
 */
public class Debug {
	private static final String TAG = "aipim";

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}

	public static void println(String msg) {
		Log.v(TAG, msg);
	}

	public static void println(int msg) {
		Log.v(TAG, String.valueOf(msg));
	}
}
