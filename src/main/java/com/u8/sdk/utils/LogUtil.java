/*
 * Info-level logging under the fixed tag U8SDK.
 */
package com.u8.sdk.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "U8SDK";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
