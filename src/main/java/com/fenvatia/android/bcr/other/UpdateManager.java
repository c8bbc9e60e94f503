/*
 * Decides whether a newer build exists by comparing the installed versionCode with a number read
 * from a plain-text file on a fixed HTTP server. getOnlineVersion does the blocking network read
 * and hands back the version string or null. checkUpdate parses that string and treats every
 * failure as no update. Because of the network call, it must run off the Android main thread.
 */
package com.fenvatia.android.bcr.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查APP是否有更新
 * 
 */
public class UpdateManager {

	public static boolean checkUpdate(Context context) {
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			int code = pi.versionCode;
			// A null from getOnlineVersion makes parseInt throw NumberFormatException, which is
			// caught below, so network errors and unlisted packages both return false.
			int onlineVer = Integer.parseInt(getOnlineVersion(packageName));
			if (code < onlineVer) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NumberFormatException e) {
		}
		return false;
	}

	private static String getOnlineVersion(String packageName) {
		try {
			URL url = new URL("http://www.update-host.example/publicfiles/versionCode.txt");
			HttpURLConnection hconn = (HttpURLConnection) url.openConnection();
			try {
			hconn.setConnectTimeout(30000);
			if (hconn.getResponseCode() >= 400) {
				return null;
			} else {
				InputStreamReader iReader = new InputStreamReader(hconn.getInputStream());
				BufferedReader bReader = new BufferedReader(iReader);
				try {
				String line = "";
				String allversion = "";
				// Lines are joined without a separator, so the whole file is read as one comma
				// list.
				while ((line = bReader.readLine()) != null) {
					allversion += line;
				}
				if (allversion.length() > 0) {
					String[] versions = allversion.split(",");
					// The list alternates package name and version, e.g. "a.b,12,c.d,7" returns
					// "7" for c.d; stopping one short keeps i + 1 in range.
					for (int i = 0; i < versions.length - 1; i++) {
						if (versions[i].equals(packageName)) {
							return versions[i + 1];
						}
					}
				}
				} finally {
					bReader.close();
				}
			}
			} finally {
				hconn.disconnect();
			}
		} catch (IOException e) {
		}
		return null;
	}
}
