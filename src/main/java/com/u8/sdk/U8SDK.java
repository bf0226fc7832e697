/*
 * Singleton that ties the game's Activity to the channel plugins. init loads
 * developer_config.properties from assets into SDKParams, reads U8_LOGIC_CHANNEL, and then creates
 * the user plugin, which reads the Activity back through getContext. placeOrder turns the game's
 * order JSON into PayParams for Ulu2SDK.pay. Lifecycle calls go to the registered
 * ActivityCallbackAdapter, and results reach the engine through onCallback as a type, a code and a
 * JSON string.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.u8.sdk.cocos2d.U8JNIHelper;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the SDK layer. The game's Activity calls init and forwards its lifecycle here, and the
 * results go back to the engine through onCallback.
 */
public class U8SDK {

	private static U8SDK instance;
	/**
	 * Created with the main looper, so runOnMainThread always queues the runnable, even when it is
	 * called on the main thread.
	 */
	private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	private Activity context;
	private SDKParams sdkParams;
	private int logicChannel;
	private ActivityCallbackAdapter activityCallback;
	private boolean initSDK;
	private String sdkUserID;

	public static U8SDK getInstance() {
		if (instance == null) {
			instance = new U8SDK();
		}
		return instance;
	}

	public void init(Activity context) {
		// This must come before U8User.init below, since Ulu2User is built from getContext().
		this.context = context;
		Properties properties = new Properties();
		try (InputStream in = context.getAssets().open("developer_config.properties")) {
			properties.load(in);
		} catch (IOException e) {
			// A missing or unreadable file leaves properties empty. The next getInt then throws
			// NumberFormatException because U8_LOGIC_CHANNEL is absent.
			e.printStackTrace();
		}
		sdkParams = new SDKParams(properties);
		logicChannel = sdkParams.getInt("U8_LOGIC_CHANNEL");
		U8User.getInstance().init();
	}

	public Activity getContext() {
		return context;
	}

	public SDKParams getSDKParams() {
		return sdkParams;
	}

	public int getLogicChannel() {
		return logicChannel;
	}

	public void setLogicChannel(int logicChannel) {
		this.logicChannel = logicChannel;
	}

	public void setActivityCallback(ActivityCallbackAdapter callback) {
		activityCallback = callback;
	}

	public boolean isInitSDK() {
		return initSDK;
	}

	public void setInitSDK(boolean initSDK) {
		this.initSDK = initSDK;
	}

	public String getSDKUserID() {
		return sdkUserID;
	}

	/**
	 * Hands a result to the engine. type groups the event and code gives its outcome; data is JSON.
	 */
	public void onCallback(int type, int code, String data) {
		U8JNIHelper.CocosCallbackHelper(type, code, data);
	}

	public void onLoginResult(String userID, String token) {
		// Stored before onCallback runs, so getSDKUserID returns the new id from this point on.
		sdkUserID = userID;
		JSONObject data = new JSONObject();
		try {
			data.put("userID", userID);
			data.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The login result goes out as type 1, code 4, with a body like
		// {"userID":"u1","token":"t1"}.
		onCallback(1, 4, data.toString());
	}

	public void onPaySuccess(PayParams params) {
		LogUtil.i("pay success orderID: " + params.getOrderID());
	}

	public void runOnMainThread(Runnable runnable) {
		mainThreadHandler.post(runnable);
	}

	public int getAppID() {
		// Parsed on every call. A missing or non-numeric U8_APPID throws NumberFormatException,
		// which getAppInfo does not catch.
		return sdkParams.getInt("U8_APPID");
	}

	public String getMainChannel() {
		return sdkParams.getString("U8_MAIN_CHANNEL");
	}

	public String getSubChannel() {
		return sdkParams.getString("U8_SUB_CHANNEL");
	}

	/**
	 * Builds, for example, {"appID":1,"mainChannel":"m","subChannel":"s","logicChannel":2}.
	 * org.json drops a key whose value is null, so an absent channel setting is simply left out.
	 */
	public JSONObject getAppInfo() {
		JSONObject info = new JSONObject();
		try {
			info.put("appID", getAppID());
			info.put("mainChannel", getMainChannel());
			info.put("subChannel", getSubChannel());
			info.put("logicChannel", logicChannel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public String getValue(String name) {
		return sdkParams.getString(name);
	}

	public boolean isFunctionSupported(int funcCode) {
		return U8User.getInstance().isFunctionSupported(funcCode);
	}

	public void callFunction(int funcCode, String param) {
		U8User.getInstance().callFunction(funcCode, param);
	}

	public void submitExtraData(UserExtraData data) {
		U8User.getInstance().submitExtraData(data);
	}

	/**
	 * Every key is required; a missing one is printed and nothing is paid.
	 */
	public void placeOrder(String json) {
		try {
			// Expects, for example,
			// {"order_id":"A1","product_id":"ulu_with2_60","role_id":"r1","role_name":"n","server_id":"s1","server_name":"S"}.
			JSONObject jObject = new JSONObject(json);
			PayParams params = new PayParams();
			params.setOrderID(jObject.getString("order_id"));
			params.setTdProductId(jObject.getString("product_id"));
			params.setRoleId(jObject.getString("role_id"));
			params.setRoleName(jObject.getString("role_name"));
			params.setServerId(jObject.getString("server_id"));
			params.setServerName(jObject.getString("server_name"));
			// context is the Activity given to init, so init must have run first.
			Ulu2SDK.getInstance().pay(context, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * setActivityCallback must have been called before any lifecycle call, because these forwards
	 * have no null check.
	 */
	public void onCreate() {
		activityCallback.onCreate();
	}

	public void onStart() {
		activityCallback.onStart();
	}

	public void onResume() {
		activityCallback.onResume();
	}

	public void onPause() {
		activityCallback.onPause();
	}

	public void onStop() {
		activityCallback.onStop();
	}

	public void onDestroy() {
		activityCallback.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		activityCallback.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
