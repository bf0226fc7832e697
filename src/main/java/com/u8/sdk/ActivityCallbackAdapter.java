/*
 * Every hook is an empty default, so a subclass overrides only the events it needs. U8SDK calls
 * the one registered adapter from its own lifecycle methods.
 */
package com.u8.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Receives the host Activity's lifecycle from U8SDK. Override only what is needed.
 */
public class ActivityCallbackAdapter {

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onRestart() {
	}

	public void onBackPressed() {
	}

	public void onCreate() {
	}

	public void onStart() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void attachBaseContext(Context newBase) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
