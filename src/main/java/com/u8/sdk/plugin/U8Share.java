/*
 * Sends ACTION_SEND with plain text built from ShareParams, through a chooser started on U8SDK's
 * Activity. U8SDK.init must therefore have run first.
 */
package com.u8.sdk.plugin;

import android.content.Intent;

import com.u8.sdk.ShareParams;
import com.u8.sdk.U8SDK;

/**
 * Shares through the system share sheet.
 */
public class U8Share {

	private static U8Share instance;

	public static U8Share getInstance() {
		if (instance == null) {
			instance = new U8Share();
		}
		return instance;
	}

	public void share(ShareParams params) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, params.getContent() + " " + params.getUrl());
		// Starting from an Activity needs no FLAG_ACTIVITY_NEW_TASK. The chooser gets the same
		// title as the subject.
		U8SDK.getInstance().getContext().startActivity(Intent.createChooser(intent, params.getTitle()));
	}
}
