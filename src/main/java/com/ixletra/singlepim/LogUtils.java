package com.ixletra.singlepim;

import android.util.Log;

import java.text.SimpleDateFormat;

/**
 * Debug log print
 */
public class LogUtils {
	public static Boolean debug = false;      //true:enable debug log ; false:disable debug log
	
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * System.out output information
	 * @param content output information
	 */
	public static void printWithSystemOut(String content){
		
		if(debug){
			System.out.println(sdf.format(System.currentTimeMillis())+"   ----   "+content);
		}
	}
	
	/**
	 * LogCat output information
	 * @param tag label information
	 * @param content output information
	 */
	public static void printWithLogCat(String tag,String content){
		
		if(debug){
			Log.i(tag, sdf.format(System.currentTimeMillis())+"   ----   "+content);
		}
	}
	
}
