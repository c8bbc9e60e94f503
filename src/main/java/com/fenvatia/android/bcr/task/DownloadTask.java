/*
 * Downloads a package's APK into the cache directory and broadcasts progress on one reused intent.
 * It accepts the file only if the byte count matches Content-Length and its CRC32 equals the
 * expected value. Arguments arrive as app name, package name, numeric id and the expected checksum
 * as a decimal string. On success it sets the app status to 2 (unless it is already 1) and changes
 * the file mode; on an exception it deletes the file and sets the status to -1.
 */
package com.fenvatia.android.bcr.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.config.LimitCfg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class DownloadTask extends AsyncTask<String, Void, String> {

	private Context mContext;

	public DownloadTask(Context mContext) {
		super();
		this.mContext = mContext;
	}

	protected String doInBackground(String... args) {
		String appName = args[0];
		String packageName = args[1];
		int id = Integer.valueOf(args[2]);
		String cNum = args[3];

		File apkFile = new File(mContext.getCacheDir(), packageName + ".apk");

		String downloadUrl = "http://203.0.113.10:8080/resources/3d_resources/" + packageName
				+ ".apk";

		// Every broadcast reuses this intent, so each later one also carries apkPath, the names,
		// the id and any extras put earlier. The first broadcast goes out before any connection is
		// made.
		Intent intent = new Intent();
		intent.setAction("com.fenvatia.android.bcr.ch.UPGRADE_DOWNLOAD");
		intent.putExtra("apkPath", apkFile.getPath());
		intent.putExtra("appName", appName);
		intent.putExtra("packageName", packageName);
		intent.putExtra("id", id);
		mContext.sendBroadcast(intent);

		try {
			URL url = new URL(downloadUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setConnectTimeout(7000);
			urlConnection.setReadTimeout(10000);

			// apkSize stays 1 when the Content-Length header is missing or empty, and the final
			// check compares the bytes read against it.
			int apkSize = 1;
			int progress = 0;
			String contentLength = urlConnection
					.getHeaderField("content-Length");
			if (contentLength != null && contentLength.length() != 0) {
				apkSize = Integer.valueOf(contentLength);
			}
			Debug.println("apkSize = " + apkSize);
			intent.putExtra("max", apkSize);

			InputStream is = null;
			FileOutputStream os = null;
			try {
				is = urlConnection.getInputStream();
				int respondCode = urlConnection.getResponseCode();
				Debug.println("respondCode = " + respondCode);

				os = new FileOutputStream(apkFile);
				// Copies in 10 KB reads and broadcasts the running byte total after each read,
				// e.g. progress 10240 after the first full buffer.
				byte[] bytes = new byte[1024 * 10];
				int length;
				while ((length = is.read(bytes)) != -1) {
					os.write(bytes, 0, length);
					progress += length;

					Debug.println("progress = " + progress);
					intent.putExtra("progress", progress);
					mContext.sendBroadcast(intent);
				}
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Debug.e("upgrade", e);
					}
				}
				urlConnection.disconnect();
				if (os != null) {
					os.close();
				}
			}

			// When the byte count differs from apkSize, the checksum is skipped and the file is
			// deleted without changing the app status.
			if (progress == apkSize) {
				if (checkFile(apkFile, Long.parseLong(cNum))) {
					intent.putExtra("succeed", true);
					mContext.sendBroadcast(intent);
					if (LimitCfg.getAppStatus(mContext, packageName) != 1) {
						LimitCfg.setAppStatus(mContext, packageName, 2);
					}
					// Mode 604 gives the owner read-write access and everyone else read access to
					// the cached file.
					String command = "chmod 604 " + apkFile.getPath();
					Runtime runtime = Runtime.getRuntime();
					Process process = runtime.exec(command);
					process.waitFor();
				} else {
					intent.putExtra("exit", true);
					mContext.sendBroadcast(intent);

					if (apkFile != null && apkFile.exists()) {
						apkFile.delete();
					}
				}
			} else {
				intent.putExtra("exit", true);
				mContext.sendBroadcast(intent);

				if (apkFile != null && apkFile.exists()) {
					apkFile.delete();
				}
			}
		} catch (MalformedURLException e) {
			Debug.e("upgrade", e);
			intent.putExtra("exit", true);
			mContext.sendBroadcast(intent);

			if (apkFile != null && apkFile.exists()) {
				apkFile.delete();
			}
			LimitCfg.setAppStatus(mContext, packageName, -1);
		} catch (IOException e) {
			Debug.e("upgrade", e);
			intent.putExtra("exit", true);
			mContext.sendBroadcast(intent);

			if (apkFile != null && apkFile.exists()) {
				apkFile.delete();
			}
			LimitCfg.setAppStatus(mContext, packageName, -1);
		} catch (InterruptedException e) {
			Debug.e("upgrade", e);
			intent.putExtra("exit", true);
			mContext.sendBroadcast(intent);

			if (apkFile != null && apkFile.exists()) {
				apkFile.delete();
			}
			LimitCfg.setAppStatus(mContext, packageName, -1);
		}
		return null;
	}

	private boolean checkFile(File file, long cNum) {
		// getCrc32Num returns -1 on a read failure, which never equals an accepted non-negative
		// expected value.
		if (file == null || cNum < 0 || !file.exists()) {
			return false;
		}
		long fCNum = getCrc32Num(file);
		return fCNum == cNum;
	}

	/**
	 * Streams the whole file through a CRC32 checksum in 1 KB reads; the read loop only drives the
	 * checksum.
	 */
	private long getCrc32Num(File file) {
		CheckedInputStream cis = null;
		long value = -1;

		try {
			cis = new CheckedInputStream(new FileInputStream(file), new CRC32());
			byte[] buf = new byte[1024];
			while (cis.read(buf) > 0) {
				// do nothing
			}
			value = cis.getChecksum().getValue();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (cis != null) {
				try {
					cis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
}
