/*
 * Lazily created singleton. init, which U8SDK.init calls, builds Ulu2User from U8SDK's Activity.
 * userPlugin is null until then, so every other method needs init to have run.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IUser;
import com.u8.sdk.U8SDK;
import com.u8.sdk.Ulu2User;
import com.u8.sdk.UserExtraData;

/**
 * Hands the game's user calls to the channel's user plugin.
 */
public class U8User {

	private static U8User instance;
	private IUser userPlugin;

	public static U8User getInstance() {
		if (instance == null) {
			instance = new U8User();
		}
		return instance;
	}

	public void init() {
		userPlugin = new Ulu2User(U8SDK.getInstance().getContext());
	}

	public void login(String param) {
		// Login goes only through loginCustom, with the engine's parameter passed on as is.
		userPlugin.loginCustom(param);
	}

	public void logout() {
		userPlugin.logout();
	}

	public void exit() {
		userPlugin.exit();
	}

	public void switchLogin() {
		userPlugin.switchLogin();
	}

	public void submitExtraData(UserExtraData data) {
		userPlugin.submitExtraData(data);
	}

	public void callFunction(int functionCode, String functionParams) {
		userPlugin.callFunction(functionCode, functionParams);
	}

	public boolean isFunctionSupported(int functionCode) {
		return userPlugin.isFunctionSupported(functionCode);
	}
}
