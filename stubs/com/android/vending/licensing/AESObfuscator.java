/*
 * Stand-in for the Google Play licensing library (LVL, com.android.vending.licensing): only the
 * members the app calls.
 */
package com.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
