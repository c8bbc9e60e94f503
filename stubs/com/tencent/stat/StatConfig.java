// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat.StatConfig): only the
// members the app calls.
package com.tencent.stat;

public class StatConfig {
	public static void setDebugEnable(boolean debug) {
	}
}
