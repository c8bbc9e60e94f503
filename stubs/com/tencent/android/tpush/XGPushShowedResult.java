// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushShowedResult):
// the app only receives it and reads nothing from it.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
