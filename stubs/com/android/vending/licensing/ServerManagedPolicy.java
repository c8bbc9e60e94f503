/*
 * Stand-in for the Google Play licensing library (LVL, com.android.vending.licensing): only the
 * members the app calls.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
