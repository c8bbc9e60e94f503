/*
 * Handles the broadcast sent when a pushed notification is clicked. It finds the XGNotification
 * saved under the intent's uuid, marks it read and persists that change. It then acts on the
 * intent's command, opening the store page for the stored package name or viewing the stored URL.
 */
package com.fenvatia.aipim.b.xinge;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fenvatia.aipim.b.xinge.db.NotificationController;
import com.fenvatia.aipim.b.xinge.db.XGNotification;

/**
 * 
 * 点击并且观察推送结果
 *
 */
public class NotificationListenerReceiver extends BroadcastReceiver {

	public static final String ACTION_NOTIFICATION = "com.fenvatia.android.aipim.action_notification";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("收到点击广播", "收到点击广播");
		if (intent != null) {
			String uuid = intent.getStringExtra("uuid");
			String command = intent.getStringExtra("command");
			
			// Both extras are required and the record must exist; otherwise the broadcast is
			// ignored.
			if (uuid != null  && command != null) {
				XGNotification xgNotification = NotificationController.getInstance(context).findByUUId(uuid);
				if (xgNotification != null) {
					//设置被点击过
					xgNotification.setRead(true);
					NotificationController.getInstance(context).update(xgNotification);
					
					if (command.equals("command_open_market")) {
						String packageName = xgNotification.getActivity();
						// The stored package name is appended to the market details scheme to form
						// the store page URI.
						Uri uri = Uri.parse("market://details?id="+ packageName);  
						Intent openMarketintent = new Intent(Intent.ACTION_VIEW, uri);  
						// Starting an activity from a receiver's context needs
						// FLAG_ACTIVITY_NEW_TASK, since there is no calling activity's task. If no
						// app handles the URI, the exception is logged.
						try {
						//注意,这个选项是必须要传入的
						openMarketintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(openMarketintent);  						
						} catch (ActivityNotFoundException e) {
							Log.e("NotificationListener", "no activity to open market", e);
						}
					} else if (command.equals("command_open_url")) {
						String url = xgNotification.getActivity();
						// An empty stored URL is skipped without opening anything.
						if (!TextUtils.isEmpty(url)) {
							Uri uri = Uri.parse(url);  
							Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, uri);  
							openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								context.startActivity(openUrlIntent);  	
							} catch (ActivityNotFoundException e) {
								Log.e("NotificationListener", "no activity to open url", e);
							}
						}
					}					
					
				}
				
			}
		}
	}

}
