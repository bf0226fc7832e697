/*
 * Connects the game to the ULU server and to one store channel. init keeps the Activity and
 * listener, reads the app key and server URL from resources, and picks OneStorePay or GooglePay,
 * which shares that listener. login, pay and tracking then post signed JSON bodies through
 * request. The logged-in user is the shared state: login sets it, logout clears it and every
 * request sends its uid. A payment creates the order on the server first, and only then hands the
 * returned orderId to the store channel.
 */
package com.mitetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULURole;
import com.mitetor.Bean.ULUUser;
import com.mitetor.googlepay.GooglePay;
import com.mitetor.onestore.OneStorePay;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.utils.AppUtils;
import com.mitetor.utils.GameInfo;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.Logger;
import com.mitetor.utils.PayConstants;
import com.mitetor.utils.ResourceHelper;
import com.mitetor.view.PayView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the ULU channel SDK: account, payment and tracking on the ULU server, with payment
 * through the store channel named by the meta-data ulu_pay_channel.
 */
public class ULUManager {
    private static final String TAG = "ULUManager";
    private static ULUManager instance;
    private Activity activity;
    private ULUListener listener;
    private BasePay payChannel;
    private ULUUser user;

    /**
     * Created on the first call and kept for the process, so every caller shares the same
     * Activity, listener and channel.
     */
    public static ULUManager getInstance() {
        if (instance == null) {
            instance = new ULUManager();
        }
        return instance;
    }

    /**
     * The store channel's setup result is reported as the init result.
     */
    public void init(Activity activity, String gameId, ULUListener listener) {
        this.activity = activity;
        this.listener = listener;
        ResourceHelper.init(activity);
        GameInfo.gameId = gameId;
        GameInfo.appKey = ResourceHelper.getString("ulu_app_key");
        GameInfo.serverUrl = ResourceHelper.getString("ulu_server_url");
        String channel = null;
        // A missing package name is only printed; channel stays null and the GooglePay branch is
        // taken.
        try {
            channel = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("ulu_pay_channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the exact ONE_STORE_CHANNEL value selects OneStore; null or any other value gives
        // GooglePay.
        payChannel = PayConstants.ONE_STORE_CHANNEL.equals(channel) ? OneStorePay.getInstance() : GooglePay.getInstance();
        // Set before init, so the listener is in place when initPayChannel runs.
        payChannel.initListener = listener;
        payChannel.init(activity, new PayView(activity));
    }

    /**
     * Guest login by device. After it the store is asked for purchases left unconsumed.
     */
    public void login() {
        JSONObject body = new JSONObject();
        try {
            // The guest account is keyed by the device's ANDROID_ID.
            body.put("deviceId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            request("/login", body, result -> {
                // An answer without a code reads as -1 and fails the login.
                if (result.optInt("code", -1) != 0) {
                    listener.onLoginFail(result.optString("msg"));
                    return;
                }
                // The user is stored before the game hears of success, so a pay started from
                // onLoginSuccess already sends the uid.
                user = new ULUUser(result.optString("uid"), result.optString("token"));
                listener.onLoginSuccess(user);
                // The leftover-purchase check runs after every successful login, and its outcome
                // is only logged.
                payChannel.checkOrder(new BasePay.CheckOrderListener() {
                    @Override
                    public void onCheckOrderSuccess(boolean hasOrder) {
                        Logger.getInstance().info(TAG, "check order success, hasOrder: " + hasOrder);
                    }

                    @Override
                    public void onCheckOrderFail(String errorMsg) {
                        Logger.getInstance().error(TAG, "check order fail: " + errorMsg);
                    }
                });
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the listener passed here, not the one from init; logging out twice gives "not logged
     * in" the second time.
     */
    public void logout(ULUListener listener) {
        if (user == null) {
            listener.onLogoutFail("not logged in");
            return;
        }
        user = null;
        listener.onLogoutSuccess();
    }

    public void pay(final ULUOrder order, ULURole role, final ULUPayListenter listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", getUid());
            body.put("uluProductId", order.getUluProductId());
            body.put("extraData", order.getExtraData());
            putRole(body, role);
            body.put("payType", payChannel.payType);
            body.put("payChannel", payChannel.payChannel);
            request("/order", body, result -> {
                if (result.optInt("code", -1) == 0) {
                    // The store gets the server's orderId; on failure the listener gets a null
                    // orderId, since no order was made.
                    payChannel.pay(result.optString("orderId"), order, listener);
                } else {
                    listener.onPayFail(null, result.optString("msg"), order.getExtraData());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent without waiting for the answer. role and params may be null.
     */
    public void uluTrackEvent(ULURole role, String event, Map<String, String> params) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", getUid());
            body.put("event", event);
            if (role != null) {
                putRole(body, role);
            }
            // Putting a null value removes the key in org.json, so null params leaves "params"
            // out; the same holds for uid before login.
            body.put("params", params == null ? null : new JSONObject(params));
            request("/track", body, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openCustomerService(ULURole role) {
        openPage("/service", role);
    }

    public void openUserCenter(ULURole role) {
        openPage("/user", role);
    }

    public void ULUOnActivityResult(int requestCode, int resultCode, Intent data) {
        payChannel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the store channel has teardown; the other lifecycle hooks do nothing.
     */
    public void ULUOnDestory(Activity activity) {
        payChannel.destroy();
    }

    public void ULUOnCreat(Activity activity) {
    }

    public void ULUOnStart(Activity activity) {
    }

    public void ULUOnPause(Activity activity) {
    }

    public void ULUOnResume(Activity activity) {
    }

    public void ULUOnStop(Activity activity) {
    }

    public void ULUAttachBaseContext(Context newBase) {
    }

    public void ULUOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private String getUid() {
        return user == null ? null : user.getUid();
    }

    private void putRole(JSONObject body, ULURole role) throws JSONException {
        body.put("roleId", role.getRoleId());
        body.put("roleName", role.getRoleName());
        body.put("serverId", role.getServerId());
        body.put("serverName", role.getServerName());
        body.put("roleLevel", role.getRoleLevel());
        body.put("vipLevel", role.getVipLevel());
    }

    private void openPage(String page, ULURole role) {
        // String.valueOf turns a missing uid into the text "null" in the URL.
        Uri uri = Uri.parse(GameInfo.serverUrl + page).buildUpon()
                .appendQueryParameter("gameId", GameInfo.getGameId())
                .appendQueryParameter("uid", String.valueOf(getUid()))
                .appendQueryParameter("roleId", role.getRoleId())
                .appendQueryParameter("serverId", role.getServerId())
                .appendQueryParameter("roleName", role.getRoleName())
                .appendQueryParameter("vipLevel", String.valueOf(role.getVipLevel()))
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Adds gameId, timestamp and the signature over all other fields, which is put last.
     */
    private void request(String path, JSONObject body, HttpUtils.Callback callback) throws JSONException {
        // gameId and timestamp go in before sign is called so that they are covered; the caller's
        // body object is changed in place.
        long timestamp = System.currentTimeMillis();
        body.put("gameId", GameInfo.getGameId());
        body.put("timestamp", timestamp);
        body.put("signature", AppUtils.sign(body, timestamp));
        HttpUtils.post(path, body.toString(), callback);
    }
}
