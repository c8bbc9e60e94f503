// Stand-in for the CNZZ mobile statistics SDK (com.cnzz.mobile.android.sdk.MobileProbe):
// only the members the app calls; nothing is reported anywhere.
package com.cnzz.mobile.android.sdk;

import android.content.Context;

public class MobileProbe {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onExit(Context context) {
	}

	public static void onEvent(Context context, String event, int count) {
	}

	public static void onEventBegin(Context context, String event) {
	}

	public static void onEventEnd(Context context, String event) {
	}
}
