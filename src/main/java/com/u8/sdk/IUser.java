/*
 * U8User delegates every user-side call to an implementation of this interface. U8User.init
 * creates it as a Ulu2User for the Activity.
 */
package com.u8.sdk;

/**
 * The user plugin of a channel. Login goes through loginCustom.
 */
public interface IUser {

	void submitExtraData(UserExtraData data);

	void switchLogin();

	void logout();

	void loginCustom(String param);

	boolean isSupportMethod(String methodName);

	/**
	 * U8SDK.isFunctionSupported and callFunction pass their codes straight through to these two
	 * methods.
	 */
	boolean isFunctionSupported(int functionCode);

	void exit();

	boolean showAccountCenter();

	void callFunction(int functionCode, String functionParams);

	void queryAntiAddiction();

	String getPluginDetails();

	void realNameRegister();

	String getValue(String name);
}
