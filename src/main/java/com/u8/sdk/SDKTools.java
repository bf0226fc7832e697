/*
 * Reads application meta-data from the manifest, such as the ulu_pay_channel value the ONE store
 * tests set.
 */
package com.u8.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SDKTools {

	/**
	 * Returns the application meta-data value as a String, or null when it is absent. aapt stores
	 * numbers as Integer, so every value goes through String.valueOf.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest declares no meta-data at all, and that case is
			// treated like a missing key.
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
