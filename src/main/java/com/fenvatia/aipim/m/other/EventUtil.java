package com.fenvatia.aipim.m.other;

/**
 * 点击事件工具
 */
public class EventUtil {
	private static final long DOUBLE_CLICK_TIME = 500;
	private static long lastClickTime = 0;

	/** 距上次点击不到500毫秒时为连击 */
	public static synchronized boolean isDoubleClick() {
		long now = System.currentTimeMillis();
		boolean ret = now - lastClickTime < DOUBLE_CLICK_TIME;
		lastClickTime = now;
		return ret;
	}
}
