/*
 * Thin wrappers over the Umeng MobclickAgent that record custom events, optionally with string
 * attributes, and page visits. A page is tracked from the onResume call to the onPause call that
 * carries the same page name, each paired with session tracking.
 */
package com.fenvatia.aipim.m.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengUtil {
	// 统计某个事件
	public static void happenEvent(Context context,String eventId){
		MobclickAgent.onEvent(context, eventId);
	}
	public static void happenEvent(Context context,String eventId, HashMap<String, String> map){
		MobclickAgent.onEvent(context, eventId,map);
	}
	//在onResume中调用
	public static void onResume(Context context,String pageName){
		MobclickAgent.onPageStart(pageName);//手动统计页面开始
		MobclickAgent.onResume(context);
	}
	//在onPause中调用
	public static void onPause(Context context,String pageName){
		MobclickAgent.onPageEnd( pageName );//手动统计页面结束
		MobclickAgent.onPause(context);
	}
}
