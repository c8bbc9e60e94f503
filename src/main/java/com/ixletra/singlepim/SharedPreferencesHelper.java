/*
 * Wraps one private preferences file named "SharedPreferences". Instance methods reuse a handle
 * cached by the constructor and fetch it again if it is null, while the static String methods take
 * a Context on each call. Every setter commits at once through a fresh editor. Missing keys read
 * as "" from the instance getter, null from the static getter, and 0 from the numeric getters.
 */
package com.ixletra.singlepim;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description 类功能描述 保存Preferences里的内容
 *
 */
public class SharedPreferencesHelper {
	/**
	 * Only the four sync keys are used by the clear methods; the others are left for callers to
	 * use.
	 */
	private static final String LAST_SYNC_TIME_KEY       = "LAST_SYNC_TIME";
	private static final String LAST_SYNC_FLOW_KEY       = "LAST_SYNC_FLOW";
	private static final String TOTAL_SYNC_TIME_KEY      = "TOTAL_SYNC_TIME";
	private static final String TOTAL_SYNC_FLOW_KEY      = "TOTAL_SYNC_FLOW";
	private static final String TRIALTIMES_KEY           = "TRIALTIMES";
	private static final String SELECT_ACCOUNTNAME_KEY   = "SELECT_ACCOUNTNAME";
	private static final String ACTIVATION_KEY           = "ACTIVATION";
	
	private Context mContext                 = null;
	private SharedPreferences mSharedPreferences = null;
	/**
	 * Replaced by a new editor on every set call, so it holds no pending changes between calls.
	 */
	private SharedPreferences.Editor mEditor                 = null;
	
	public SharedPreferencesHelper(Context context)
	{
		mContext = context;
		mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
	}
	//返回String类型
	public String getStringValue(String key)
	{
		if(mSharedPreferences == null)
			mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		// Returns "" when the key is missing.
		return mSharedPreferences.getString(key, "");
	}
	/**
	 * Returns null for a null context, a null key or a missing key.
	 */
	public static String getStringValue(Context mContext, String key)
	{
		if(mContext == null) return null;
		if(key == null) return null;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		return mSharedPreferences.getString(key, null);
	}
	public static void setStringValue(Context mContext, String key, String value)
	{
		// Null arguments make the call return without writing, and the boolean result of commit()
		// is ignored.
		if(mContext == null) return ;
		if(key == null) return;
		if(value == null) return;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(key, value);
		mEditor.commit();
	}		
	//设置String类型
	public void setStringValue(String key, String value)
	{
		if(mSharedPreferences == null)
			mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		mEditor.putString(key, value);	
		mEditor.commit();
	}	
	//返回Long类型
	public Long getLongValue(String key)
	{
		if(mSharedPreferences == null)
			mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		// Returns 0 for a missing key, boxed as a Long.
		return mSharedPreferences.getLong(key, 0);
	}
	//设置Long类型
	public void setLongValue(String key, long value)
	{
		if(mSharedPreferences == null)
			mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		mEditor.putLong(key, value);				
		mEditor.commit();
	}
	//返回Int类型
	public int getIntValue(String key)
	{
		if(mSharedPreferences == null)
			mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		// Returns 0 for a missing key.
		return mSharedPreferences.getInt(key, 0);
	}
	//设置Int类型
	public void setIntValue(String key, int value)
	{
		if(mSharedPreferences == null)
			mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		mEditor.putInt(key, value);
		mEditor.commit();
	}
	
	//清除LastSync数据
	public void clearLastSyncData(){
		if(mSharedPreferences == null){	
			mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		}
		// Each setLongValue call commits on its own, so the two resets are two separate writes
		// rather than one.
		setLongValue(LAST_SYNC_FLOW_KEY, 0);
		setLongValue(LAST_SYNC_TIME_KEY, 0);
	}
	
	//清除TotalSync数据
	public void clearTotalSyncData(){
		if(mSharedPreferences == null){
			mSharedPreferences = mContext.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		}
		// Like clearLastSyncData, this performs two separate commits, one per key.
		setLongValue(TOTAL_SYNC_TIME_KEY, 0);
		setLongValue(TOTAL_SYNC_FLOW_KEY, 0);
	}
}
