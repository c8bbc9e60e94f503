// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat.StatService): only the
// members the app calls; nothing is reported anywhere.
package com.tencent.stat;

import android.content.Context;

public class StatService {
	public static void trackCustomEvent(Context context, String event, String... args) {
	}
}
