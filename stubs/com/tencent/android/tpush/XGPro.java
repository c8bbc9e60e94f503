// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPro): nothing to enable.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPro {
	public static void enableXGPro(Context context, boolean enable) {
	}
}
