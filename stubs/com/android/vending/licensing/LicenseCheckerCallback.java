/*
 * Stand-in for the Google Play licensing library (LVL, com.android.vending.licensing): only the
 * members the app calls.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	public void allow();

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);

	public enum ApplicationErrorCode {
	}
}
