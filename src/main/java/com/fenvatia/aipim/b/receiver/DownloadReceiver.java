/*
 * Turns each download broadcast into a status-bar notification built from a custom RemoteViews
 * layout. The tag comes from the packageName extra and the id from the id extra (default 1001), so
 * repeated broadcasts for one download update the same entry. While the download runs, the layout
 * shows a percentage and a progress bar. Once progress reaches max with the succeed flag set,
 * those views are hidden and tapping opens the APK at apkPath with a VIEW intent. An exit extra
 * instead removes the notification and shows a short error toast.
 */
package com.fenvatia.aipim.b.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenvatia.aipim.m.base.Debug;

import java.io.File;

import scan.bcr.ch.R;

/**
 * 下载进度
 *
 */
public class DownloadReceiver extends BroadcastReceiver {

	/**
	 * Action string for these broadcasts; onReceive never checks the action, so any intent
	 * delivered here is handled.
	 */
	public static final String ACTION_DOWNLOAD = "com.ixletra.bcr.ch.UPGRADE_DOWNLOAD";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Debug.println("onReceive()---"+intent.getAction());
		
		boolean exit = intent.getBooleanExtra("exit", false);

		// Clamped to at least 1 so the percentage division below cannot divide by zero when max is
		// missing or zero.
		long MAX = Math.max(intent.getLongExtra("max", 1), 1);
		long progress = intent.getLongExtra("progress", 0);
		String apkPath = intent.getStringExtra("apkPath");
		String appName = intent.getStringExtra("appName");
		String packageName = intent.getStringExtra("packageName");
		int nId = intent.getIntExtra("id", 1001);

		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification n = new Notification(R.drawable.icon, context.getString(R.string.download_ing), System.currentTimeMillis());

		n.flags = Notification.FLAG_NO_CLEAR;

		PendingIntent push = null;
		Intent mIntent = new Intent();
		// 远程通知栏显示方法
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.bcr_notification_remoteview_download);
		rv.setTextViewText(R.id.notification_download_title, appName);

		// 判断是否下载完毕
		if (progress == MAX && intent.getBooleanExtra("succeed", false)) {
			// Assignment, not OR, replaces FLAG_NO_CLEAR, so a finished download can be swiped
			// away and is dismissed when tapped.
			n.flags = Notification.FLAG_AUTO_CANCEL;

			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.setAction("android.intent.action.VIEW");
			Debug.println("apkPath = "+apkPath);
			mIntent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");

			rv.setViewVisibility(R.id.notification_download_progress_percent, View.GONE);
			rv.setViewVisibility(R.id.notification_download_progress, View.GONE);
			rv.setViewVisibility(R.id.notification_download_done, View.VISIBLE);
			
		} else {
			// Integer percentage from long math, e.g. progress 512 of max 2048 gives 51200 / 2048
			// = 25%.
			rv.setTextViewText(R.id.notification_download_progress_percent, (progress * 100) / MAX + "%");
			rv.setProgressBar(R.id.notification_download_progress, (int) MAX, (int) progress, false); 
		}
		// Built in both branches, with mIntent still empty until the download has finished;
		// FLAG_CANCEL_CURRENT drops the earlier PendingIntent with request code 0 so the new one
		// carries the current intent.
		push = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		n.setLatestEventInfo(context, "", "", push);
		// Set after setLatestEventInfo so the custom layout replaces the default content view that
		// call fills in.
		n.contentView = rv;

		if (!exit) {
			nManager.notify(packageName, nId, n);
		} else {
			nManager.cancel(packageName, nId);
			Toast.makeText(context, appName + "  " + context.getString(R.string.download_receiver_error_msg), Toast.LENGTH_SHORT).show();
		}
	}
}
