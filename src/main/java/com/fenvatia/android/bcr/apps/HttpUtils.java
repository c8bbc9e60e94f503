/*
 * Declares the HttpUtils class, which has no fields or methods.
 */
package com.fenvatia.android.bcr.apps;

public class HttpUtils {

}
