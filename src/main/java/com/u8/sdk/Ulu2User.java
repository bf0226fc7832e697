/*
 * Adapts the U8 IUser interface to Ulu2SDK: constructing it initializes the SDK with the given
 * activity and U8SDK's parameters, and each supported call forwards to the singleton with that
 * stored activity. The capability queries report false and the value lookups return null.
 */
package com.u8.sdk;

import android.app.Activity;

public class Ulu2User implements IUser {

	/**
	 * Kept for the object's lifetime and passed to every Ulu2SDK call.
	 */
	private Activity context;

	public Ulu2User(Activity context) {
		this.context = context;
		Ulu2SDK.getInstance().initSDK(this.context, U8SDK.getInstance().getSDKParams());
	}

	@Override
	public void submitExtraData(UserExtraData data) {
		Ulu2SDK.getInstance().submitExtendData(context, data);
	}

	@Override
	public void switchLogin() {

	}

	@Override
	public void logout() {
		Ulu2SDK.getInstance().logout(context);
	}

	@Override
	public void loginCustom(String param) {
		Ulu2SDK.getInstance().login(context);
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return false;
	}

	@Override
	public boolean isFunctionSupported(int functionCode) {
		return false;
	}

	@Override
	public void exit() {
		Ulu2SDK.getInstance().exit(context);
	}

	@Override
	public boolean showAccountCenter() {
		return false;
	}

	@Override
	public void callFunction(int functionCode, String functionParams) {
		Ulu2SDK.getInstance().callFunction(context, functionCode, functionParams);
	}

	@Override
	public void queryAntiAddiction() {

	}

	@Override
	public String getPluginDetails() {
		return null;
	}

	@Override
	public void realNameRegister() {

	}

	@Override
	public String getValue(String name) {
		return null;
	}

}
