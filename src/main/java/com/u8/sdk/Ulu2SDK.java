/*
 * Bridges the U8 plugin layer to the ULUManager SDK through a lazily created singleton. initSDK
 * reads the environment flag and channel meta-data, adjusts U8SDK's logic channel, registers an
 * activity callback that forwards lifecycle events, and then starts ULUManager with the shared
 * listener. That listener turns ULU results into U8SDK callbacks or a login result, and caches the
 * ULU user ID on login. callFunction needs that ID before it opens customer service or the account
 * center. pay and submitExtendData turn U8 parameter objects into ULUOrder and ULURole values and
 * report tracking events to ULUManager.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.u8.sdk.utils.LogUtil;
import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULURole;
import com.mitetor.Bean.ULUUser;
import com.mitetor.ULUManager;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.uluinterface.ULUPayListenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Ulu2SDK {

	private static Ulu2SDK instance;
	/**
	 * Set from the ULU user on login success; callFunction opens nothing while it is null.
	 */
	private String userID;
	/**
	 * Overwritten by initSDK with the ulu_env resource value; onLoginSuccess puts it in front of
	 * every login token.
	 */
	private String isSandBox = "1";
	public static Ulu2SDK getInstance() {
		if(instance == null){
			instance = new Ulu2SDK();
		}
		return instance;
	}

	private void parseSDKParams(SDKParams params){

	}

	public void initSDK(Activity context, SDKParams params) {
		parseSDKParams(params);
		initSDK(context);
	}

	public void initSDK(final Activity context) {
		LogUtil.i("init begin1");
		final Resources res = context.getResources();
		// The ulu_env string resource must exist in the app package: getIdentifier returns 0 when
		// it does not, and getString(0) then throws Resources.NotFoundException.
		int id = res.getIdentifier("ulu_env", "string", context.getPackageName()); 
		isSandBox = context.getResources().getString(id);
		int logicChannel = U8SDK.getInstance().getLogicChannel();
		LogUtil.i("init channel_id: "+ SDKTools.getMetaData(context, "channel_id"));
		// The channel_id meta-data must parse as an integer and is added to the current logic
		// channel, e.g. logic channel 1000 with channel_id "12" becomes 1012.
		U8SDK.getInstance().setLogicChannel(logicChannel+Integer.parseInt(SDKTools.getMetaData(context, "channel_id")));
		// Each forwarding method passes the activity given to initSDK rather than any later one;
		// the empty overrides leave those events unhandled by the ULU SDK.
		U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				ULUManager.getInstance().ULUOnActivityResult(requestCode, resultCode, data);
			}

			@Override
			public void onNewIntent(Intent intent) {

			}

			@Override
			public void onRestart() {

			}

			@Override
			public void onBackPressed() {

			}

			@Override
			public void onCreate() {
				ULUManager.getInstance().ULUOnCreat(context);
			}

			@Override
			public void onStart() {
				ULUManager.getInstance().ULUOnStart(context);
			}

			@Override
			public void onPause() {
				ULUManager.getInstance().ULUOnPause(context);
			}

			@Override
			public void onResume() {
				ULUManager.getInstance().ULUOnResume(context);
			}

			@Override
			public void onStop() {
				ULUManager.getInstance().ULUOnStop(context);
			}

			@Override
			public void onDestroy() {
				ULUManager.getInstance().ULUOnDestory(context);
			}

			@Override
			public void onConfigurationChanged(Configuration newConfig) {

			}

			@Override
			public void attachBaseContext(Context newBase) {
				 // The one forwarded call that passes its own argument, the new base context,
				 // instead of the captured activity.
				 ULUManager.getInstance().ULUAttachBaseContext(newBase);
			}

			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				ULUManager.getInstance().ULUOnRequestPermissionsResult(requestCode, permissions, grantResults);			
			}
		});
		// The ulu2_gameId meta-data value becomes the ULU game ID, and init reports its outcome to
		// _uluListener.
		final String gameId = SDKTools.getMetaData(context, "ulu2_gameId");
		LogUtil.i("init begin2");
		ULUManager.getInstance().init(context, gameId, _uluListener);
	}

	/**
	 * Passed to both init and logout; each handler turns a ULU result into a U8SDK call with a
	 * fixed type and code pair and "{}" as data, except login success, which goes through
	 * onLoginResult instead.
	 */
	ULUListener _uluListener = new ULUListener() {

		@Override
		public void onInitSuccess() {
			LogUtil.i("init success");
			// Marks U8SDK as initialized before the success callback fires, so code reacting to
			// that callback on this thread already sees the flag set.
			U8SDK.getInstance().setInitSDK(true);
			ULUManager.getInstance().uluTrackEvent(null, "sdk_init_success", null);
			U8SDK.getInstance().onCallback(0, 1, "{}");
		}

		@Override
		public void onInitFail(String errorMsg) {
			LogUtil.i("init fail:"+errorMsg);
			ULUManager.getInstance().uluTrackEvent(null, "sdk_init_fail", null);
			U8SDK.getInstance().onCallback(0, 2, "{}");
		}

		@Override
		public void onLoginSuccess(ULUUser uluUser) {
			LogUtil.i("login success uluUser:"+uluUser);
			// Cached so that callFunction can tell whether a login has succeeded.
			userID = uluUser.getUid();
			LogUtil.i("isSandBox2: "+isSandBox);
			// token passed on as "<env>&&&&<sdk token>"
			String token = isSandBox+"&&&&"+uluUser.getToken();
			U8SDK.getInstance().onLoginResult(userID, token);
		}

		@Override
		public void onLoginFail(String errorMsg) {
			LogUtil.i("login fail errorMsg:"+errorMsg);
			U8SDK.getInstance().onCallback(1, 5, "{}");
		}

		@Override
		public void onLogoutSuccess() {
			LogUtil.i("logout success");
			U8SDK.getInstance().onCallback(3, 8, "{}");
		}

		@Override
		public void onLogoutFail(String errorMsg) {
			LogUtil.i("logout fail errorMsg:"+errorMsg);
			U8SDK.getInstance().onCallback(3, 9, "{}");
		}
	};


	public void login(final Activity context) {
		LogUtil.i("ulu2 login");
		ULUManager.getInstance().login();
	}

	public void logout(final Activity context) {
		LogUtil.i("ulu2 logout");
		ULUManager.getInstance().logout(_uluListener);	
	}

	public void exit(final Activity context) {
		
	}

	/**
	 * Only codes 304 and 308 with non-empty data do anything; other codes and null or empty data
	 * are ignored without a log. The data must be a JSON object with role_level, role_name,
	 * server_name, server_id, vip_level and role_id, all read with getString, and a missing key
	 * lands in the JSONException catch so nothing opens.
	 */
	public void callFunction(final Activity context, int funcType, String data){
		// 304: customer service, 308: account center
		if (!TextUtils.isEmpty(data) && (funcType == 304 || funcType == 308)) {
			LogUtil.i(data); 
			try { 
				JSONObject jdata = new JSONObject(data);
				ULURole uluRole = new ULURole();
				uluRole.setRoleLevel(jdata.getString("role_level"));
				uluRole.setRoleName(jdata.getString("role_name"));
				uluRole.setServerName(jdata.getString("server_name"));
				uluRole.setServerId(jdata.getString("server_id"));
				// vip_level must hold decimal integer text, e.g. "5" gives VIP level 5.
				uluRole.setVipLevel(Integer.parseInt(jdata.getString("vip_level")));
				uluRole.setRoleId(jdata.getString("role_id"));
				switch (funcType) {
				case 304:
					// Nothing opens until a login success has set userID.
					if (userID!= null) {
						ULUManager.getInstance().openCustomerService(uluRole);
					}
					
					break;
				case 308:
					LogUtil.i("call account_center");
					if (userID!= null) {
						LogUtil.i("open account_center");
						ULUManager.getInstance().openUserCenter(uluRole);
					}
					break;
				default:
					break;
				}
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The U8 order ID travels as the order's extra data and the TD product ID selects the ULU
	 * product; the role carries name, server and role ID only.
	 */
	public void pay(final Activity context, final PayParams payParams) {
		ULUOrder uluOrder = new ULUOrder();
		uluOrder.setExtraData(payParams.getOrderID());
		uluOrder.setUluProductId(payParams.getTdProductId());
		LogUtil.i("pay payParams.getTdProductId():"+payParams.getTdProductId());
		final ULURole uluRole = new ULURole();
		uluRole.setRoleName(payParams.getRoleName());
		uluRole.setServerName(payParams.getServerName());
		uluRole.setServerId(payParams.getServerId());
		uluRole.setRoleId(payParams.getRoleId());
		LogUtil.i("pay uluRole:"+uluRole);
		ULUManager.getInstance().pay(uluOrder, uluRole, new ULUPayListenter() {
			@Override
			public void onPaySuccess(String orderId, String extraData) {
				LogUtil.i("pay succesee extraData:"+extraData);		
				// U8SDK is told of the success before the callback pair is sent, and the tracking
				// event follows both.
				U8SDK.getInstance().onPaySuccess(payParams);
				U8SDK.getInstance().onCallback(4, 10, "{}");
				// The event name is the product ID with each "ulu_with2" replaced by "recharge",
				// e.g. "ulu_with2_30" becomes "recharge_30"; an ID without that text is sent
				// unchanged.
				String recharge = payParams.getTdProductId().replace("ulu_with2", "recharge");
				ULUManager.getInstance().uluTrackEvent(uluRole, recharge, null);
			}
			
			@Override
			public void onPayFail(String orderId, String errorMsg, String extraData) {
				LogUtil.i("pay fail errorMsg:"+errorMsg);
				U8SDK.getInstance().onCallback(4, 11, "{}");
			}
		});
	}

	/**
	 * Sends one tracking event chosen by data type; any type other than 11, 12, 3, 2, 9, 4, 6 or
	 * 17 builds the role but sends nothing.
	 */
	public void submitExtendData(final Activity context, final UserExtraData data){
		LogUtil.i("submitExtendData dataType: "+data.getDataType());
		final ULURole uluRole = new ULURole();
		uluRole.setRoleName(data.getRoleName());
		uluRole.setServerName(data.getServerName());
		uluRole.setServerId(data.getServerID());
		// Any parse failure, such as a null, empty or non-numeric VIP level, falls back to VIP
		// level 0 instead of dropping the event.
		try {
			uluRole.setVipLevel(Integer.parseInt(data.getVipLevel()));	
		} catch (Exception e) {
			uluRole.setVipLevel(0);
		}
		uluRole.setRoleId(data.getRoleID());
		// Extra event values are attached only for create_character and main_task; every other
		// event passes null.
		Map<String, String> map = new HashMap<String, String>();
		 if (data.getDataType() == 11) {
			 LogUtil.i("loading_start");
			 ULUManager.getInstance().uluTrackEvent(uluRole,"loading_start",null);
		}
        else if (data.getDataType() == 12) {
        	LogUtil.i("loading_complete");
        	ULUManager.getInstance().uluTrackEvent(uluRole,"loading_complete",null);

        }
		else if (data.getDataType() == 3) {
			LogUtil.i("enter_game");
			ULUManager.getInstance().uluTrackEvent(uluRole,"enter_game",null);

        }
		else if (data.getDataType() == 2) {
			LogUtil.i("create_character");
			map.put("role_id", data.getRoleID());
			ULUManager.getInstance().uluTrackEvent(uluRole,"create_character",map);
        }
		else if (data.getDataType() == 9) {
			LogUtil.i("first_charge");
			ULUManager.getInstance().uluTrackEvent(uluRole,"first_charge",null);
		}
		else if (data.getDataType() == 4) {
			// The event name embeds the level text, e.g. role level "25" gives "level 25".
			String rolelevel = "level "+data.getRoleLevel();
			LogUtil.i(rolelevel);
			ULUManager.getInstance().uluTrackEvent(uluRole,rolelevel,null );
        }
		else if (data.getDataType() == 6) {
			// Uses the raw VIP text rather than the parsed value, e.g. "3" gives "vip_3".
			String vip_level = "vip_"+data.getVipLevel();
			LogUtil.i(vip_level);
			ULUManager.getInstance().uluTrackEvent(uluRole,vip_level,null);
		}
		else if (data.getDataType() == 17) {
			// The task ID goes in as the map value while the event name stays fixed as main_task.
			map.put("main_task", data.getMainTaskId());
			ULUManager.getInstance().uluTrackEvent(uluRole,"main_task",map);
		}
	}
}
