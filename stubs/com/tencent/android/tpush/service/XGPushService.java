// Stand-in for the Tencent XG push SDK's service (com.tencent.android.tpush.service.XGPushService):
// the app starts it on old systems only; it does nothing and binds nothing.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
