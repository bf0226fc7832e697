/*
 * Static entry points through which the game engine reaches Java, turning each request into a
 * U8SDK or plugin call. The action methods login, logout, deal, callOtherFunction,
 * submitExtendData, exit, switchAccount and share wrap their work in a Runnable handed to
 * U8SDK.runOnMainThread and return nothing to the caller. The query methods read U8SDK directly on
 * the calling thread. submitExtendData and share first parse a JSON string into UserExtraData or
 * ShareParams, and drop the request when a required key is missing.
 */
package com.u8.sdk.cocos2d;

import com.u8.sdk.ShareParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Share;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JNI-helper类
 * 描述 ： 引擎调用java方法，均从此类过渡
 */
public class U8JNIHelper {

    /**
     * 初始化SDK（空实现）
     */
    public static void initSDK() {
        U8SDK.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
            }

        });
    }

    /**
     * 返回SDK是否已经初始化
     */
    public static boolean isInitSDK() {
        // Reads U8SDK's init flag, which Ulu2SDK's init success handler sets to true.
        return U8SDK.getInstance().isInitSDK();
    }

    /**
     * 返回appID
     */
    public static int getAppID() {
        return U8SDK.getInstance().getAppID();
    }

    /**
     * 获取应用信息
     */
    public static String getAppInfo() {
        return U8SDK.getInstance().getAppInfo().toString();
    }

    /**
     * 返回渠道ID
     */
    public static String getMainChannel() {
        return U8SDK.getInstance().getMainChannel();
    }

    /**
     * 返回子渠道ID
     */
    public static String getSubChannel() {
        return U8SDK.getInstance().getSubChannel();
    }

    /**
     * 获取用户ID
     */
    public static String getUserID() {
        // Reads U8SDK's SDK user ID; Ulu2SDK hands the ULU uid to U8SDK through onLoginResult.
        return U8SDK.getInstance().getSDKUserID();
    }

    /**
     * 返回是否登录，固定返回true
     */
    public static Boolean isLogined(){
        return true;
    }

    /**
     * 查询是否支持指定功能
     */
    public static boolean isFunctionSupported(int funcCode){
        return U8SDK.getInstance().isFunctionSupported(funcCode);
    }


    /**
     * 用户登录
     *
     * @param param 登录参数，通常登录参数没有，传入空字符串即可
     */
    public static void login(final String param) {
    	U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	U8User.getInstance().login(param);
            }
        });
    }


    /**
     * 回调引擎的本地方法
     */
       public static native void CocosCallbackHelper(int type, int code, String data);

    /**
     * 用户注销
     *
     * @param param 注销参数，通常无参数，传入空字符串即可。
     */
    public static void logout(final String param){
        // U8User.logout takes no argument, so param is not forwarded.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8User.getInstance().logout();
            }
        });
    }

    /**
     * 启动支付
     *
     * @param payInfoJson 支付参数
     */
    public static void deal(final String payInfoJson) {
    	// The payment JSON is passed through unparsed, so this class checks none of its fields.
    	U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	U8SDK.getInstance().placeOrder(payInfoJson);
            }

        });
    }

    /**
     * 执行额外功能函数
     *
     * @param funcType 功能函数代码
     * @param param    参数
     */
    public static void callOtherFunction(final int funcType , final String param) {
    	U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// Code and parameter string are passed through unchecked; this class validates
            	// neither.
            	U8SDK.getInstance().callFunction(funcType, param);
            }

        });
    }

    /**
     * 提交角色数据
     *
     * @param param 角色信息参数
     */
    public static void submitExtendData(final String param){
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Every key read below but main_task_id must be present, and data_type must be an integer. A
                // missing key throws JSONException, which is only printed, and nothing is
                // submitted. Note the JSON names differ from some setters, e.g. "money" feeds
                // setMoneyNum.
                try {
                    LogUtil.i("U8JNIHelper submitExtendData:"+param);
                    UserExtraData userExtraData = new UserExtraData();
                    JSONObject jObject = new JSONObject(param);
                    // data_type is the value Ulu2SDK.submitExtendData switches on, e.g. 4 sends a
                    // "level <role_level>" event and 6 a "vip_<vip_level>" event.
                    userExtraData.setDataType(jObject.getInt("data_type"));
                    userExtraData.setAge(jObject.getString("age"));
                    userExtraData.setExtrasParams(jObject.getString("extras_params"));
                    userExtraData.setMoneyNum(jObject.getString("money"));
                    userExtraData.setPartyID(jObject.getString("party_id"));
                    userExtraData.setPartyName(jObject.getString("party_name"));
                    userExtraData.setPro(jObject.getString("pro"));
                    userExtraData.setRoleCreateTime(jObject.getString("role_create_time"));
                    userExtraData.setRoleID(jObject.getString("role_id"));
                    userExtraData.setRoleLevel(jObject.getString("role_level"));
                    userExtraData.setRoleName(jObject.getString("role_name"));
                    userExtraData.setServerID(jObject.getString("server_id"));
                    userExtraData.setServerName(jObject.getString("server_name"));
                    userExtraData.setSex(jObject.getString("sex"));
                    // Kept as text here; Ulu2SDK.submitExtendData parses it and falls back to 0
                    // when parsing fails.
                    userExtraData.setVipLevel(jObject.getString("vip_level"));
                    userExtraData.setMainTaskId(jObject.optString("main_task_id"));
                    U8SDK.getInstance().submitExtraData(userExtraData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取指定参数值
     */
    public static String getValue(String name){
        // Runs synchronously on the calling thread, unlike the action methods.
        return U8SDK.getInstance().getValue(name);
    }

    /**
     * 应用退出
     */
    public static void exit(){
    	U8SDK.getInstance().runOnMainThread(new Runnable() {
    		@Override
    		public void run() {
    			U8User.getInstance().exit();
    		}

    	});
    }

    /**
     * 切换账号
     * @param param 预留参数，没有需求传一个空字符串即可
     */
    public static void switchAccount(final String param){
        // U8User.switchLogin takes no argument, so param is not forwarded.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                U8User.getInstance().switchLogin();
            }

        });
    }

    /**
     * 发起分享
     *
     * @param param 分享参数
     */
    public static void share(final String param){
    	U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only comment is optional; the other fourteen keys are required, dialog_mode must
                // be a boolean and notify_icon an int. The first missing or mistyped key throws
                // JSONException, which is only printed, so share is never called.
                try {
                    ShareParams params = new ShareParams();
                    JSONObject jObject = new JSONObject(param);
                    // The has() check lets an absent comment leave the ShareParams default in
                    // place instead of throwing.
                    if(jObject.has("comment")){
                        params.setComment(jObject.getString("comment"));
                    }
                    params.setContent(jObject.getString("content"));
                    params.setDialogMode(jObject.getBoolean("dialog_mode"));
                    params.setImgUrl(jObject.getString("image_url"));
                    params.setNotifyIcon(jObject.getInt("notify_icon"));
                    params.setNotifyIconText(jObject.getString("notify_text"));
                    params.setSourceName(jObject.getString("source_name"));
                    params.setSourceUrl(jObject.getString("source_url"));
                    params.setTitle(jObject.getString("title"));
                    params.setTitleUrl(jObject.getString("title_url"));
                    params.setUrl(jObject.getString("url"));
                    params.setThumbImage(jObject.getString("thumb_image"));//设置缩略图
                    params.setThumbSize(jObject.getString("thumb_size"));//设置大小
                    params.setMediaType(jObject.getString("media_type"));

                    params.setVideoPath(jObject.getString("video_path"));//视频路径
                    // Reached only after every required key has parsed.
                    U8Share.getInstance().share(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    	

    }

}
