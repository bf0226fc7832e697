/*
 * Connects the shared BasePay flow to purchaseClient, whose results all return through the
 * listener fields declared here. Init is finished only by a run of listener callbacks, with a
 * detour through a confirmation dialog and a login flow when the billing check answers
 * RESULT_NEED_LOGIN. A purchase from purchaseFlowListener or an owned one from
 * queryPurchasesListener is kept in ownedPurchase, signed into verifyParams by buildPayload and
 * passed to requestVerify, and consumeListener clears hasPurchase once consumption succeeds.
 * Request codes 1001 and 2001 link the login and purchase flows to onActivityResult, while
 * CheckStatus moves through the same steps as in GooglePay.
 */
package com.mitetor.onestore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.onestore.iap.api.c;
import com.onestore.iap.api.e;
import com.onestore.iap.api.f;
import com.onestore.iap.api.g;
import com.mitetor.BasePay;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.CheckStatus;
import com.mitetor.uluinterface.OneStorePayApi;
import com.mitetor.utils.AppUtils;
import com.mitetor.utils.GameInfo;
import com.mitetor.utils.Logger;
import com.mitetor.utils.PayConstants;
import com.mitetor.utils.ResourceHelper;
import com.mitetor.view.PayView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStorePay extends BasePay implements OneStorePayApi {
    /**
     * Created lazily by getInstance; the private constructor leaves no other way to get an object.
     */
    private static OneStorePay instance;
    private f purchaseClient;
    /**
     * Passed first in the purchaseClient calls for purchase, consume, owned-purchase query,
     * billing check, login and product lookup; it is separate from the activity request codes 1001
     * and 2001.
     */
    private static final int PAY_REQUEST_CODE = 5;
    /**
     * Latest purchase from the purchase flow or the owned-purchase query; consumePurchase hands it
     * back to purchaseClient.
     */
    private g ownedPurchase;

    private OneStorePay() {
    }

    public static OneStorePay getInstance() {
        if (instance == null) {
            instance = new OneStorePay();
        }
        return instance;
    }

    @Override
    public void init(Activity activity, PayView payView) {
        super.init(activity, payView);
        Logger.getInstance().debug(tag, "ULUOneStorePay pay int  ");
        // Currency is fixed to KRW before any product query, and onProductsLoaded gives each
        // product the same value.
        currency = "KRW";
        purchaseClient = new f(payActivity, SignatureVerifier.getPublicKey());
        // Init success is reported only through the chain serviceListener.a(), then
        // checkBillingAndLoadPurchases, billingSupportListener.a(), loadPurchases and
        // loadPurchase.
        purchaseClient.a(serviceListener);
    }

    @Override
    public void launchPurchase() {
        // Only the first id in productIdList is bought, with orderId passed along; 2001 is the
        // request code that onActivityResult matches for this flow.
        purchaseClient.a(PAY_REQUEST_CODE, payActivity, 2001, productIdList.get(0), "", "inapp", orderId ,"",false, purchaseFlowListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.getInstance().error(tag, "onActivityResult resultCode "+resultCode);
        // For both flows a non-OK result counts as a user cancel; an OK result hands the data to
        // purchaseClient, and a false return is only logged. Other request codes fall through with
        // no action.
        switch (requestCode) {
            case 1001: { // 登录回调
                if (resultCode == Activity.RESULT_OK) {
                    if (!purchaseClient.b(data)) {
                        Logger.getInstance().error(tag, "onActivityResult handleLoginData false ");
                    }
                } else {
                    onPayCancel();
                }
                break;
            }
            case 2001: { // 购买回调
                if (resultCode == Activity.RESULT_OK) {
                    if (!purchaseClient.a(data)) {
                        Logger.getInstance().error(tag, "onActivityResult handlePurchaseData false ");
                    }
                } else {
                    onPayCancel();
                }
                break;
            }
        }
    }

    @Override
    public void consumePurchase() {
        // Without a client the consume is dropped after a log line, so no consume callback fires.
        if (purchaseClient == null) {
            Logger.getInstance().debug(tag, "PurchaseClient is not initialized");
            return;
        }
        purchaseClient.a(PAY_REQUEST_CODE,
                ownedPurchase, consumeListener);
    }

    @Override
    public void queryPurchases() {
        // The loading dialog shown here is dismissed in consumeListener's success method.
        loadingDialog.show();
        purchaseClient.a(PAY_REQUEST_CODE,
                "inapp", queryPurchasesListener);
    }

    @Override
    public void initPayChannel() {
        // payType "3" marks this channel, against "2" in GooglePay.
        payType = "3";
        payChannel = PayConstants.ONE_STORE_CHANNEL;
    }

    @Override
    public void destroy() {
        Logger.getInstance().debug(tag, "onDestroy()");
        // Without a client there is nothing to release, so only a log line is written.
        if (purchaseClient == null) {
            Logger.getInstance().debug(tag, " ULUOnDestory PurchaseClient is not initialized");
            return;
        }
        purchaseClient.a();
    }

    @Override
    public void verifyOrder() {
        // A pending purchase goes straight to requestVerify with the serialized payload built by
        // buildPayload.
        if (hasPurchase) {
            requestVerify(verifyParams.toString());
        } else {
            orderQueryCallback.onNoOrder();
        }
    }

    @Override
    public void loadProducts() {
        // A copy is made because queryProducts takes an ArrayList; the ids themselves are
        // unchanged.
        queryProducts(new ArrayList<>(productIdList), this);
    }

    @Override
    public void onProductsLoaded(List<e> productDetails) {
        // With exactly one result the shared payAmount comes from it. Every result is compared
        // with every product by store id, so products with no match keep their earlier values.
        // toPlainString avoids exponent notation, so a value of 1.1E+3 still shows as ₩1100.
        if (productDetails.size() > 0) {
            if (productDetails.size() == 1) {
                payAmount = new BigDecimal(productDetails.get(0).d());
            }
            for (e detail : productDetails) {
                for (ULUProduct uluProduct : products) {
                    if (detail.b().equals(uluProduct.getStoreProductId())) {
                        uluProduct.setPayAmount(new BigDecimal(detail.d()));
                        uluProduct.setPayCurrency("KRW");
                        uluProduct.setDisplayPrice("₩"+new BigDecimal(detail.d()).toPlainString());
                    }
                }
            }
            queryListener.onQuerySuccess(products);
        } else {
            // An empty result counts as a failed query.
            queryListener.onQueryFail("商品id不存在");
        }
    }
     @Override
    public void onProductQueryFail(String errorMsg) {
        queryListener.onQueryFail(errorMsg);
    }

    /**
     * a() logs and continues init through checkBillingAndLoadPurchases; b() only logs; c() logs
     * and calls handleConnectError.
     */
    f.l serviceListener = new f.l() {
        @Override
        public void a() {
            Logger.getInstance().debug(tag, "Service connected");
            // 서비스가 정상적으로 연결 되었으므로, 상품을 조회하거나 구매 가능한 상태를 조회하여 다음 작업을 진행해 주시면 됩니다.
            checkBillingAndLoadPurchases();
        }

        @Override
        public void b() {
            Logger.getInstance().debug(tag, "Service disconnected");
        }

        @Override
        public void c() {
            Logger.getInstance().error(tag, "connect onError, not install Onestore");
            handleConnectError();
        }
    };
    /**
     * a() continues init through loadPurchases. For a(errorCode) only RESULT_NEED_LOGIN leads
     * anywhere, into loadLoginFlow; other codes, b() and c() are only logged, and d() calls
     * handleConnectError.
     */
    f.a billingSupportListener = new f.a() {
        @Override
        public void a() {
            Logger.getInstance().debug(tag, "isBillingSupportedAsync onSuccess");
            loadPurchases();
        }

        @Override
        public void a(com.onestore.iap.api.d errorCode) {
            Logger.getInstance().error(tag, "isBillingSupportedAsync onError, " + errorCode.toString());
            if (com.onestore.iap.api.d.RESULT_NEED_LOGIN == errorCode) {
                loadLoginFlow();
            }
        }

        @Override
        public void b() {
            Logger.getInstance().error(tag, "isBillingSupportedAsync onError,onErrorRemoteException ");
        }

        @Override
        public void c() {
            Logger.getInstance().error(tag, "isBillingSupportedAsync onError, onErrorSecurityException() ");
        }

        @Override
        public void d() {
            Logger.getInstance().error(tag, "isBillingSupportedAsync onError, onErrorNeedUpdateException ");
            // 원스토어 서비스앱의 업데이트 혹은 설치가 필요합니다.
            handleConnectError();
        }
    };
    /**
     * Every method here only logs except d(), which calls handleConnectError; the activity result
     * for request code 1001 is handled in onActivityResult.
     */
    f.e loginFlowListener = new f.e() {
        @Override
        public void a() {
            Logger.getInstance().debug(tag, "launchLoginFlowAsync onSuccess");
        }

        @Override
        public void a(com.onestore.iap.api.d errorCode) {
            Logger.getInstance().error(tag, "launchLoginFlowAsync onError, " + errorCode.toString());
        }

        @Override
        public void b() {
            Logger.getInstance().error(tag, "launchLoginFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
        }

        @Override
        public void c() {
            Logger.getInstance().error(tag, "launchLoginFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
        }

        @Override
        public void d() {
            Logger.getInstance().error(tag, "launchLoginFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            // 원스토어 서비스 앱의 업데이트 혹은 설치가 필요합니다.
            handleConnectError();
        }
    };
    private f.j queryPurchasesListener = new f.j() {
        @Override
        public void a(List<g> purchases, String productType) {
            Logger.getInstance().debug(tag, "queryPurchasesAsync onSuccess, " + purchases.toString());
            // A reply for any other product type is ignored, with no callback at all.
            if (c.a.IN_APP.a().equalsIgnoreCase(productType)) {
                // 인앱 상품 리스트가 purchases에 전달 됩니다.
                if (purchases.size() > 0) {
                    // During a check, START_CHECK moves to HAS_ORDER, so a later consume failure
                    // can end the check.
                    if (checkStatus == CheckStatus.START_CHECK) {
                        checkStatus = CheckStatus.HAS_ORDER;
                    }
                    // Only the first owned purchase is used; orderId takes its f() value, the same
                    // value buildPayload writes under the orderId key.
                    ownedPurchase = purchases.get(0);
                    orderId = ownedPurchase.f();
                    buildPayload(ownedPurchase);
                    hasPurchase = true;
                    orderQueryCallback.onOrderFound();
                } else {
                    // Owning nothing ends a running check as a success with false and clears
                    // hasPurchase.
                    if (checkStatus == CheckStatus.START_CHECK) {
                        checkStatus = CheckStatus.NO_ORDER;
                        checkStatus = CheckStatus.CHECK_END;
                        checkOrderListener.onCheckOrderSuccess(false);
                    }
                    hasPurchase = false;
                    orderQueryCallback.onNoOrder();
                }
            }
        }

        // Remote, security and error-code failures all end a running check as failed and report
        // the query failure with the same text.
        @Override
        public void b() {
            Logger.getInstance().error(tag, "queryPurchasesAsync onError, onErrorRemoteException ");
            if (checkStatus == CheckStatus.START_CHECK) {
                checkStatus = CheckStatus.CHECK_END;
                checkOrderListener.onCheckOrderFail("queryPurchasesAsync onError, onErrorRemoteException ");
            }
            orderQueryCallback.onOrderQueryFail("queryPurchasesAsync onError, onErrorRemoteException ");
        }

        @Override
        public void c() {
            Logger.getInstance().error(tag, "queryPurchasesAsync onError, onErrorSecurityException");
            if (checkStatus == CheckStatus.START_CHECK) {
                checkStatus = CheckStatus.CHECK_END;
                checkOrderListener.onCheckOrderFail("queryPurchasesAsync onError, onErrorSecurityException");
            }
            orderQueryCallback.onOrderQueryFail("queryPurchasesAsync onError, onErrorSecurityException");
        }

        // This failure neither ends a check nor notifies orderQueryCallback; it only logs and
        // calls handleConnectError.
        @Override
        public void d() {
            Logger.getInstance().error(tag, "queryPurchasesAsync onError, onErrorNeedUpdateException");
            // 원스토어 서비스 업데이트 및 설치가 필요합니다.
            handleConnectError();
        }

        @Override
        public void a(com.onestore.iap.api.d errorCode) {
            Logger.getInstance().error(tag, "queryPurchasesAsync onError, " + errorCode.toString());
            if (checkStatus == CheckStatus.START_CHECK) {
                checkStatus = CheckStatus.CHECK_END;
                checkOrderListener.onCheckOrderFail("queryPurchasesAsync onError, " + errorCode.toString());
            }
            orderQueryCallback.onOrderQueryFail("queryPurchasesAsync onError, " + errorCode.toString());
        }
    };
    f.b consumeListener = new f.b() {
        @Override
        public void a(g purchase) {

            // Success dismisses the dialog from queryPurchases, clears hasPurchase and reports the
            // consume.
            loadingDialog.dismiss();
            Logger.getInstance().debug(tag, "consumeAsync onSuccess, " + purchase.toString());
            // 소비 처리가 완료되었습니다.
            hasPurchase = false;
            consumeCallback.onConsumed();
        }

        // Every failure ends a check that had found an order and reports a pay failure;
        // hasPurchase stays set, so verifyOrder would still verify the same purchase.
        @Override
        public void b() {
            Logger.getInstance().error(tag, "consumeAsync onError, onErrorRemoteException");
            if (checkStatus == CheckStatus.HAS_ORDER) {
                checkStatus = CheckStatus.CHECK_END;
                checkOrderListener.onCheckOrderFail("consumeAsync onError, onErrorRemoteException");
            }
            onPayFail("onErrorRemoteException");
        }

        @Override
        public void c() {
            Logger.getInstance().error(tag, "consumeAsync onError, onErrorSecurityException");
            if (checkStatus == CheckStatus.HAS_ORDER) {
                checkStatus = CheckStatus.CHECK_END;
                checkOrderListener.onCheckOrderFail("consumeAsync onError, onErrorSecurityException");
            }
            onPayFail("onErrorSecurityException");
        }

        // Besides the failure reports, this variant also calls handleConnectError.
        @Override
        public void d() {
            Logger.getInstance().error(tag, "consumeAsync onError, onErrorNeedUpdateException");
            if (checkStatus == CheckStatus.HAS_ORDER) {
                checkStatus = CheckStatus.CHECK_END;
                checkOrderListener.onCheckOrderFail("consumeAsync onError, onErrorNeedUpdateException");
            }
            onPayFail("onErrorNeedUpdateException");
            // 원스토어 서비스앱의 업데이트가 필요합니다.
            handleConnectError();
        }

        // The error-code variant reports the pay failure before ending the check, the reverse of
        // the order used by the other failures.
        @Override
        public void a(com.onestore.iap.api.d errorCode) {
            onPayFail("consumeAsync onError, " + errorCode.toString());
            if (checkStatus == CheckStatus.HAS_ORDER) {
                checkStatus = CheckStatus.CHECK_END;
                checkOrderListener.onCheckOrderFail("consumeAsync onError, " + errorCode.toString());
            }
            Logger.getInstance().error(tag, "consumeAsync onError, " + errorCode.toString());
        }
    };
    f.h purchaseFlowListener = new f.h() {
        @Override
        public void a(g purchaseData) {
            Logger.getInstance().debug(tag, "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
            // 결제 성공이 되었습니다.
            boolean verifyPurchase = SignatureVerifier.verify(purchaseData.k(), purchaseData.i());
            Logger.getInstance().debug(tag, "onSuccess() :: verifyPurchase " + verifyPurchase);
            ownedPurchase = purchaseData;

            if (verifyPurchase) {
                hasPurchase = true;
                buildPayload(ownedPurchase);
                verifyOrder();
            } else {
                onPayFail("signature_invalid"); // verify 실패, 서명 비정상
            }
        }

        @Override
        public void a(com.onestore.iap.api.d errorCode) {
            Logger.getInstance().error(tag, "launchPurchaseFlowAsync onError, " + errorCode.toString());
            // A user cancel maps to onPayCancel; every other error code is a pay failure.
            if (errorCode == com.onestore.iap.api.d.RESULT_USER_CANCELED) {
                onPayCancel();
            } else {
                onPayFail("launchPurchaseFlowAsync onError, " + errorCode.toString());
            }
        }

        @Override
        public void b() {
            Logger.getInstance().error(tag, "launchPurchaseFlowAsync onError, onErrorRemoteException");
            onPayFail("launchPurchaseFlowAsync onError, onErrorRemoteException");
        }

        @Override
        public void c() {
            Logger.getInstance().error(tag, "launchPurchaseFlowAsync onError, onErrorSecurityException");
            onPayFail("launchPurchaseFlowAsync onError, onErrorSecurityException");
        }

        // Unlike b() and c(), this variant calls handleConnectError and never onPayFail.
        @Override
        public void d() {
            Logger.getInstance().error(tag, "launchPurchaseFlowAsync onError,onErrorNeedUpdateException");
            // 원스토어 서비스앱의 업데이트 및 설치가 필요합니다.
            handleConnectError();
        }
    };

    /**
     * A missing client fails init here; otherwise billingSupportListener is passed to
     * purchaseClient with PAY_REQUEST_CODE.
     */
    private void checkBillingAndLoadPurchases() {
        Logger.getInstance().debug(tag, "checkBillingSupportedAndLoadPurchases()");
        if (purchaseClient == null) {
            Logger.getInstance().debug(tag, "PurchaseClient is not initialized");
            initListener.onInitFail(" checkBillingSupportedAndLoadPurchases PurchaseClient is not initialized");
            return;
        }

        purchaseClient.a(PAY_REQUEST_CODE, billingSupportListener);
    }

    /**
     * Always loads the IN_APP type.
     */
    private void loadPurchases() {
        Logger.getInstance().debug(tag, "loadPurchases()");

        loadPurchase(c.a.IN_APP);

    }

    /**
     * productType is only logged; with a client present, init is reported as successful here,
     * which ends the init run.
     */
    private void loadPurchase(c.a productType) {
        Logger.getInstance().info(tag, "loadPurchase() :: productType - " + productType.a());

        if (purchaseClient == null) {
            Logger.getInstance().debug(tag, "PurchaseClient is not initialized");
            initListener.onInitFail("loadPurchase PurchaseClient is not initialized");
            return;
        }

        initListener.onInitSuccess();
    }

    /**
     * Called by serviceListener.c() and by every d() handler except the one in queryProducts; it
     * passes payActivity to the static f.a.
     */
    private void handleConnectError() {
        f.a(payActivity);
    }

    /**
     * Without a client it returns silently. Otherwise the login flow starts only after the user
     * confirms the dialog, using request code 1001, which onActivityResult matches.
     */
    private void loadLoginFlow() {
        Logger.getInstance().debug(tag, "loadLoginFlow()");

        if (purchaseClient == null) {
            Logger.getInstance().debug(tag, "PurchaseClient is not initialized");
            return;
        }

        showDialog("원스토어 계정 정보를 확인 할 수 없습니다. 로그인 하시겠습니까?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                purchaseClient.a(PAY_REQUEST_CODE,
                        payActivity, 1001, loginFlowListener);
            }
        });
    }

    /**
     * Posts to the UI thread so callers on other threads can use it; the negative button has no
     * listener, so it only closes the dialog.
     */
    public void showDialog(final String message, final DialogInterface.OnClickListener listener) {
        payActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(payActivity)
                        .setMessage(message)
                        .setPositiveButton(ResourceHelper.getStringId("ulu_one_store_yes"), listener)
                        .setNegativeButton(ResourceHelper.getStringId("ulu_one_store_no"), null)
                        .create();
                alertDialog.show();
            }
        });
    }

    /**
     * 查询商品信息
     */
    public void queryProducts(ArrayList<String> productIds, final OneStorePayApi payAPI) {
        // Precondition: productIds is non-empty, since the log line reads get(0). Each failure
        // kind reaches payAPI.onProductQueryFail with its own message, and the error-code variant
        // uses errorCode.a().
        Logger.getInstance().debug(this.getClass().getSimpleName(), "uluGooglePay==" + productIds.get(0));
        final String productType = c.a.IN_APP.a();
        purchaseClient.a(PAY_REQUEST_CODE, productIds, productType, new f.i() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void a(List<e> productDetails) {
                Logger.getInstance().debug(tag, "queryProductsAsync list==" + productDetails.size());
                payAPI.onProductsLoaded(productDetails);
            }

            @Override
            public void a(com.onestore.iap.api.d errorCode) {
                payAPI.onProductQueryFail("onError===" + errorCode.a());
            }

            @Override
            public void b() {
                payAPI.onProductQueryFail("onErrorRemoteException");
            }

            @Override
            public void c() {
                payAPI.onProductQueryFail("onErrorSecurityException");
            }

            @Override
            public void d() {
                payAPI.onProductQueryFail("onErrorNeedUpdateException");
            }
        });
    }

    /**
     * Builds a fresh verifyParams with seven keys, five read from purchaseData, then adds the
     * signature from AppUtils.sign over that object and the same time. Unlike GooglePay, orderId
     * comes from purchaseData rather than the orderId field, and the timestamp is not kept. On
     * JSONException verifyParams keeps only the keys put so far.
     */
    protected void buildPayload(g purchaseData) {
        try {
            verifyParams = new JSONObject();
            verifyParams.put("gameId", GameInfo.getGameId());
            long currentTime = System.currentTimeMillis();
            verifyParams.put("timestamp", currentTime);
            verifyParams.put("purchaseData", purchaseData.k());
            verifyParams.put("orderId", purchaseData.f());
            verifyParams.put("purchaseId", purchaseData.g());
            verifyParams.put("packageName", purchaseData.c());
            verifyParams.put("oneStoreOrderId", purchaseData.b());
            verifyParams.put("signature", AppUtils.sign(verifyParams, currentTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
