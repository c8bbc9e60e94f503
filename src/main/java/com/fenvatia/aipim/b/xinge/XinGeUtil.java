/*
 * Wraps the push SDK for the app. register starts push registration and analytics at startup, and
 * getPushData turns the custom JSON payload of a clicked push into a flat string map.
 * showNotification posts a custom-layout notification whose tap is sent as a broadcast to
 * NotificationListenerReceiver, carrying the command and uuid extras. Stored notifications are
 * read back through NotificationController, and gotoMarketToComment opens a package's store page.
 * The methods are static and share no state.
 */
package com.fenvatia.aipim.b.xinge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.tencent.android.tpush.XGPro;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.fenvatia.aipim.b.xinge.command.Command;
import com.fenvatia.aipim.b.xinge.db.NotificationController;
import com.fenvatia.aipim.b.xinge.db.XGNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import scan.bcr.ch.R;

public class XinGeUtil {

	/**
	 * A failure to enable the Pro mode is only logged, so registration with the push service still
	 * goes ahead.
	 */
	public static final void register(Context context) {
		StatService.trackCustomEvent(context, "onCreate", "");
		// 初始化push推送服务
		try {
			XGPro.enableXGPro(context, true);
			StatConfig.setDebugEnable(false);
		} catch (Exception err) {
			Log.e("TPush", "开启信鸽Pro失败", err);
		}
		XGPushManager.registerPush(context);
		int APILEVEL = Build.VERSION.SDK_INT;
		// Below API 11 the push service is started by hand; a failure to start it is printed and
		// swallowed, so this step never throws.
		if (APILEVEL < 11) {
			// 低版本系统需要手动启动信鸽push服务
			Intent service = new Intent(context, XGPushService.class);
			try {
				context.startService(service); // 启动信鸽服务
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final HashMap<String, String> getPushData(
			XGPushClickedResult data) {

		// Returns null only for a null result; an absent or empty custom content gives an empty
		// map.
		if (data == null) {
			return null;
		}

		HashMap<String, String> datas = new HashMap<String, String>();
		String customContent = data.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(customContent);
				Iterator<String> it = jsonObj.keys();
				// 可以遍历key，然后用getString获得值
				while (it.hasNext()) {
					// Keys are trimmed and values read with getString, so numbers come back in
					// string form, e.g. {"command":"command_open_url","id":3} gives command ->
					// command_open_url and id -> 3; a parse or lookup failure is printed and the
					// pairs read so far are returned.
					String key = it.next().toString().trim();
					String value = jsonObj.getString(key);
					datas.put(key, value);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return datas;
	}

	public static final List<XGNotification> getAllNotification(Context context) {
		return NotificationController.getInstance(context).findAll();
	}

	// 显示自定义布局的Notification
	public static void showNotification(Context context, NotificationBarInfo notificationBarInfo,Bitmap logoBitmap) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);

		RemoteViews mRemoteViews = new RemoteViews(context
				.getApplicationContext().getPackageName(),
				R.layout.notification_layout);
		mRemoteViews.setTextViewText(R.id.tv_title,
				notificationBarInfo.getContentTitle());
		mRemoteViews.setTextViewText(R.id.tv_time,
				getSystemTimeText(System.currentTimeMillis()));
		mRemoteViews.setTextViewText(R.id.tv_content,
				notificationBarInfo.getContentText());
		mRemoteViews.setImageViewBitmap(R.id.iv_logo, logoBitmap);
		
		// Taps go to NotificationListenerReceiver as a broadcast with this action, carrying the
		// command under the Command.JSON_TYPE_COMMAND key plus the uuid for the receiver to use.
		Intent intent = new Intent(context, NotificationListenerReceiver.class);
		intent.setAction("com.fenvatia.android.aipim.action_notification");
		intent.putExtra(Command.JSON_TYPE_COMMAND, notificationBarInfo.getCommand());
		intent.putExtra("uuid", notificationBarInfo.getUuid());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// A random request code from 0 to 9999 keeps PendingIntents of different notifications
		// apart; with FLAG_UPDATE_CURRENT, a matching code and intent would rewrite the extras of
		// an earlier one.
		PendingIntent mPI = PendingIntent
				.getBroadcast(context, new Random().nextInt(10000), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContent(mRemoteViews).setContentIntent(mPI)
				.setWhen(System.currentTimeMillis())
				.setTicker(notificationBarInfo.getTicker()).setOngoing(false)
				.setAutoCancel(true).setSmallIcon(R.drawable.icon);

		Notification notify = mBuilder.build();
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 每条通知要有一个独一无二的id值，这样他们才不会互相覆盖！
		mNotificationManager.notify(notificationBarInfo.getId(), notify);

	}

	/**
	 * Formats hours and minutes on a 24-hour clock in the default time zone, e.g. 14:05; a new
	 * formatter per call avoids sharing a SimpleDateFormat across threads.
	 */
	private static String getSystemTimeText(long time) {

		SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
		return sf.format(new Date(time));
	}
	
	public static void gotoMarketToComment(Context context, String packageName) {

		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets this start from a non-Activity context; with no store app installed, the
		// ActivityNotFoundException is printed and nothing opens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
