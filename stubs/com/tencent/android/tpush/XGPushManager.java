// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushManager): there is
// no push server. registerPush answers the app's receiver with a per-install token, and
// deliverTextMessage (the stand-in's own call, for a run or a test) hands a text message
// to the app's receiver as the SDK would after a push.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {
	public static void registerPush(Context context) {
		SharedPreferences sp = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("token", token).commit();
		}
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra("errorCode", XGPushBaseReceiver.SUCCESS);
		intent.putExtra("token", token);
		context.sendBroadcast(intent);
	}

	public static void deliverTextMessage(Context context, String title, String content, String customContent) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("custom_content", customContent);
		context.sendBroadcast(intent);
	}
}
