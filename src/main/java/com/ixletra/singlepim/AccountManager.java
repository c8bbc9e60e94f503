package com.ixletra.singlepim;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 默认同步帐号的保存与读取（应用的SharedPreferences）
 */
public class AccountManager {
	private static final String PREFERENCES_NAME = "DefaultAccount";
	private static final String SYNC_TYPE_KEY = "SYNC_TYPE";
	private static final String USERNAME_KEY = "USERNAME";
	private static final String PASSWORD_KEY = "PASSWORD";
	private static final String SERVER_SYNC_ADDRESS_KEY = "SERVER_SYNC_ADDRESS";
	private static final String SERVER_SYNC_PORT_KEY = "SERVER_SYNC_PORT";

	private SharedPreferences mSharedPreferences;

	/**
	 * 使用同步库保存的Context（SyncManager.init中设置）
	 */
	public AccountManager() {
		this(SyncOperater.mContext);
	}

	public AccountManager(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public void setSyncType(String syncType) {
		mSharedPreferences.edit().putString(SYNC_TYPE_KEY, syncType).commit();
	}

	/**
	 * 保存为默认帐号
	 */
	public void setAccount(Account account) {
		mSharedPreferences.edit()
				.putString(USERNAME_KEY, account.getUsername())
				.putString(PASSWORD_KEY, account.getPassword())
				.putString(SERVER_SYNC_ADDRESS_KEY, account.getServer_sync_address())
				.putString(SERVER_SYNC_PORT_KEY, account.getServer_sync_port())
				.commit();
	}

	/**
	 * 读取默认帐号，未保存过时返回null
	 */
	public Account queryDefaultAccount() {
		String username = mSharedPreferences.getString(USERNAME_KEY, null);
		if (username == null) {
			return null;
		}
		Account account = new Account();
		account.setUsername(username);
		account.setPassword(mSharedPreferences.getString(PASSWORD_KEY, null));
		account.setServer_sync_address(mSharedPreferences.getString(SERVER_SYNC_ADDRESS_KEY, null));
		account.setServer_sync_port(mSharedPreferences.getString(SERVER_SYNC_PORT_KEY, null));
		return account;
	}
}
