/*
 * Keeps the sync module's saved settings in the private SharedPreferences file named by PIM_CFG:
 * the login name and password, a group sync timestamp, a business-card sync date and six
 * business-card sync counters. Every method opens that file again from the Context it is given, so
 * this class holds no state of its own. Getters read one key and return a default when it is
 * missing. Savers put one value and call commit, so the next getter anywhere in the app sees it.
 * Only the group sync time uses a key that changes with the user.
 */
package com.fenvatia.aipim.b.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvatia.aipim.m.config.MSyncConfig;

public class BSyncConfig {
	 /**
	  * Name of the preferences file that every method here opens; renaming it would leave all
	  * values saved earlier unreadable through this class.
	  */
	 public static final String PIM_CFG = "config_pim_cc";
	 public static final String PIM_USERNAME = "pim_username_cc";
	 public static final String PIM_PASSWORD = "pim_password_cc";
	 /**
	  * This is only the start of the key: the stored key adds an underscore and the user name, so
	  * each user name gets its own entry.
	  */
	 private static final String GROUP_SYNCTIME = "group_synctime_cc";
	 private static final String BIZCARD_SYNC_TIME = "bizcard_sync_time";
	 /**
	  * Six counter keys, one for each direction and operation; their values are stored as strings,
	  * not numbers.
	  */
	 private static final String BIZCARD_SYNC_CLIENT_ADD = "bizcard_sync_client_add";	 
	 private static final String BIZCARD_SYNC_SERVER_ADD = "bizcard_sync_server_add";
	 private static final String BIZCARD_SYNC_CLIENT_UPDATE = "bizcard_sync_client_update";
	 private static final String BIZCARD_SYNC_SERVER_UPDATE = "bizcard_sync_server_update";
	 private static final String BIZCARD_SYNC_CLIENT_DELETE = "bizcard_sync_client_delete";
	 private static final String BIZCARD_SYNC_SERVER_DELETE = "bizcard_sync_server_delete";
	 
	 
	 /**
	  * Returns an empty string, not null, when no name is stored; on Android, saving null removes
	  * the key, so a later read also returns the empty string.
	  */
	 public static String getUserName(Context mcontext){
		 String name="";
		 SharedPreferences preferences=mcontext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 name=preferences.getString(PIM_USERNAME, "");
		 return name; 
	 }
	 
	 public static void saveUserName(Context mContext,String name){
		 SharedPreferences preferences=mContext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit=preferences.edit();
		 edit.putString(PIM_USERNAME, name);
		 // commit blocks until the write finishes, so the new name is visible to the next read.
		 edit.commit();
	 }
	 
	 /**
	  * Unlike getUserName, this returns null when nothing is stored, so callers must treat a
	  * missing password as null rather than as an empty string.
	  */
	 public static String getPassword(Context mcontext){
		 String password = null;
		 SharedPreferences preferences=mcontext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 password=preferences.getString(PIM_PASSWORD, null);
		 return password;
	 }
	 
	 public static void savePassword(Context mContext,String password){
		 SharedPreferences preferences=mContext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit=preferences.edit();	
		 edit.putString(PIM_PASSWORD, password);
		 edit.commit();
	 }
	 
	 /**
	  * Builds the key from MSyncConfig.getUserName, not from getUserName in this class; if that
	  * returns user1, the key read is group_synctime_cc_user1. Returns 0 when that user has no
	  * saved time.
	  */
	 public static long getGroupSyncTime(Context mcontext){	
		 SharedPreferences preferences=mcontext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 return preferences.getLong(GROUP_SYNCTIME+"_"+MSyncConfig.getUserName(mcontext), 0);
	 }	 
	 
	 /**
	  * Writes under the same per-user key that getGroupSyncTime reads, so the two only match while
	  * MSyncConfig.getUserName returns the same name; saving for one user leaves other users'
	  * entries unchanged.
	  */
	 public static void saveGroupSyncTime(Context mcontext,long time){
		 SharedPreferences preferences=mcontext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit=preferences.edit();
		 edit.putLong(GROUP_SYNCTIME+"_"+MSyncConfig.getUserName(mcontext), time);
		 edit.commit();  
	 }	
	 
	 /**
	  * The date is kept as an opaque string and is null when never saved, whereas the counters
	  * below default to the string 0.
	  */
	 public static String getBicardSyncDate(Context mcontext){
		 String date=null;
		 SharedPreferences preferences=mcontext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 date=preferences.getString(BIZCARD_SYNC_TIME, null);
		 return date; 
	 }
	 
	 public static void saveBicardSyncDate(Context mContext,String date){
		 SharedPreferences preferences=mContext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit=preferences.edit();
		 edit.putString(BIZCARD_SYNC_TIME, date);
		 edit.commit();
	 }	 
	
	 /**
	  * Each counter getter returns the stored string, or "0" when none is stored; callers that
	  * need a number must parse it, and a non-numeric string saved earlier comes back unchanged.
	  */
	 public static String getBicardSyncClientAdd(Context mcontext){
		 String num="0";
		 SharedPreferences preferences=mcontext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 num=preferences.getString(BIZCARD_SYNC_CLIENT_ADD, "0");
		 return num; 
	 }
	 
	 /**
	  * Each counter saver overwrites only its own key; saving all six counters takes six separate
	  * commits, so they are not written together as one update.
	  */
	 public static void saveBicardSyncClientAdd(Context mContext,String num){
		 SharedPreferences preferences=mContext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit=preferences.edit();
		 edit.putString(BIZCARD_SYNC_CLIENT_ADD,num);
		 edit.commit();
	 }
	 
	 public static String getBicardSyncServerAdd(Context mcontext){
		 String num="0";
		 SharedPreferences preferences=mcontext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 num=preferences.getString(BIZCARD_SYNC_SERVER_ADD, "0");
		 return num; 
	 }
	 
	 public static void saveBicardSyncServerAdd(Context mContext,String num){
		 SharedPreferences preferences=mContext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit=preferences.edit();
		 edit.putString(BIZCARD_SYNC_SERVER_ADD,num);
		 edit.commit();
	 }
	 
	 public static String getBicardSyncClientUpdate(Context mcontext){
		 String num="0";
		 SharedPreferences preferences=mcontext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 num=preferences.getString(BIZCARD_SYNC_CLIENT_UPDATE, "0");
		 return num; 
	 }
	 
	 public static void saveBicardSyncClientUpdate(Context mContext,String num){
		 SharedPreferences preferences=mContext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit=preferences.edit();
		 edit.putString(BIZCARD_SYNC_CLIENT_UPDATE,num);
		 edit.commit();
	 }
	 
	 public static String getBicardSyncServerUpdate(Context mcontext){
		 String num="0";
		 SharedPreferences preferences=mcontext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 num=preferences.getString(BIZCARD_SYNC_SERVER_UPDATE, "0");
		 return num; 
	 }
	 
	 public static void saveBicardSyncServerUpdate(Context mContext,String num){
		 SharedPreferences preferences=mContext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit=preferences.edit();
		 edit.putString(BIZCARD_SYNC_SERVER_UPDATE,num);
		 edit.commit();
	 }
	 
	 public static String getBicardSyncClientDelete(Context mcontext){
		 String num="0";
		 SharedPreferences preferences=mcontext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 num=preferences.getString(BIZCARD_SYNC_CLIENT_DELETE, "0");
		 return num; 
	 }
	 
	 public static void saveBicardSyncClientDelete(Context mContext,String num){
		 SharedPreferences preferences=mContext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit=preferences.edit();
		 edit.putString(BIZCARD_SYNC_CLIENT_DELETE,num);
		 edit.commit();
	 }
	 
	 public static String getBicardSyncServerDelete(Context mcontext){
		 String num="0";
		 SharedPreferences preferences=mcontext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 num=preferences.getString(BIZCARD_SYNC_SERVER_DELETE, "0");
		 return num; 
	 }
	 
	 public static void saveBicardSyncServerDelete(Context mContext,String num){
		 SharedPreferences preferences=mContext.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit=preferences.edit();
		 edit.putString(BIZCARD_SYNC_SERVER_DELETE,num);
		 edit.commit();
	 }
}
