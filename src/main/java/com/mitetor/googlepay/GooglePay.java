/*
 * Connects the shared BasePay flow to a GooglePayClient. init builds the client from a key in the
 * app resources and records the setup outcome in setupStatus, which decides whether product
 * queries may run. Store prices flow back through onSkuDetailsLoaded into the shared products
 * list. A purchase from purchaseListener or inventoryListener is stored in purchase, flagged by
 * hasPurchase and turned into signed verifyParams by buildPayload; consumeListener clears the flag
 * and reports the result. The order-check listener is stepped through the CheckStatus values
 * START_CHECK, HAS_ORDER or NO_ORDER, and CHECK_END, and init must run first, since every store
 * call goes through billingClient.
 */
package com.mitetor.googlepay;

import android.app.Activity;
import android.content.Intent;

import com.mitetor.BasePay;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.CheckStatus;
import com.mitetor.uluinterface.GooglePayApi;
import com.mitetor.utils.AppUtils;
import com.mitetor.utils.GameInfo;
import com.mitetor.utils.Logger;
import com.mitetor.utils.PayConstants;
import com.mitetor.utils.ResourceHelper;
import com.mitetor.view.PayView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay extends BasePay implements GooglePayApi {
    private GooglePayClient billingClient;
    /**
     * Created lazily by getInstance, which is the only route to an object because the constructor
     * is private.
     */
    protected static GooglePay instance;
    /**
     * Latest purchase, written by purchaseListener, inventoryListener and consumeListener;
     * consumePurchase hands it back to the client.
     */
    private Purchase purchase;
    /**
     * Set only when the store returns exactly one product entry.
     */
    private SkuDetails skuDetails;
    private ArrayList<String> productIds;
    /**
     * Setup outcome: empty until setup answers, "0" on success, "-2" when the setup result fails
     * and "-3" when billingClient was already cleared by destroy; queryProductInfo runs only on
     * "0".
     */
    private String setupStatus = "";
    /**
     * Timestamp of the latest payload, written into it and also handed to AppUtils.sign so both
     * use the same value.
     */
    private long lastTimestamp;

    private GooglePay() {
    }

    public static GooglePay getInstance() {
        if (instance == null) {
            instance = new GooglePay();
        }
        return instance;
    }

    @Override
    public void init(Activity activity, PayView payView) {
        Logger.getInstance().debug(tag, "ULUGooglePay pay int  ");
        super.init(activity, payView);
        // The key comes from the string resource google_pay_key and is the second argument of the
        // new client.
        payKey = payActivity.getResources().getString(ResourceHelper.getStringId("google_pay_key"));
        billingClient = new GooglePayClient(payActivity, payKey);
        billingClient.enableDebugLogging(true);
        Logger.getInstance().info(this.getClass().getSimpleName(), "Starting setup.");
        // Setup answers asynchronously; until onSetupFinished runs, setupStatus keeps its initial
        // value and product queries fail at once.
        billingClient.startSetup(new GooglePayClient.SetupListener() {
            @Override
            public void onSetupFinished(PayResult result) {
                Logger.getInstance().info("ULUGooglePay", "Setup finished.");
                if (!result.isSuccess()) {
                    Logger.getInstance().info("ULUGooglePay", "Setup fail1");
                    setupStatus = "-2";
                    initListener.onInitFail(result.getMessage());
                    return;
                }
                // A null client here means destroy ran while setup was pending, so init is
                // reported as failed even though the setup result was a success.
                if (billingClient == null) {
                    Logger.getInstance().info("ULUGooglePay", "Setup fail2");
                    setupStatus = "-3";
                    initListener.onInitFail(result.getMessage());
                    return;
                }
                setupStatus = "0";
                Logger.getInstance().info("ULUGooglePay", "Setup success.");
                initListener.onInitSuccess();
            }
        });
    }

    @Override
    public void verifyOrder() {
        // With a stored purchase the base handler receives message -2; with none, the order query
        // callback hears there is no order.
        if (hasPurchase) {
            handler.sendEmptyMessage(-2);
        } else {
            orderQueryCallback.onNoOrder();
        }
    }

    /**
     * Replaces verifyParams with a fresh object of five fields, then adds the signature that
     * AppUtils.sign computes from that object and the same timestamp. orderId is the field as it
     * stands, so inventoryListener sets it from the developer payload before calling here. On
     * JSONException the stack trace is printed and verifyParams keeps only the keys put so far.
     */
    private void buildPayload(Purchase purchase) {
        verifyParams = new JSONObject();
        try {
            verifyParams.put("gameId", GameInfo.getGameId());
            lastTimestamp = System.currentTimeMillis();
            verifyParams.put("timestamp", lastTimestamp);
            verifyParams.put("orderId", orderId);
            verifyParams.put("googleOrderId", purchase.getOrderId());
            verifyParams.put("purchaseData", purchase.getOriginalJson());
            verifyParams.put("signature", AppUtils.sign(verifyParams, lastTimestamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadProducts() {
        queryProductInfo(productIdList, this);
    }

    /**
     * Precondition: productIds holds at least one id, because the log line calls get(0) and throws
     * on an empty list before any callback runs. Any setupStatus other than "0" fails at once,
     * with that status as the message.
     */
    public void queryProductInfo(List<String> productIds, GooglePayApi callback) {
        Logger.getInstance().debug(tag, "queryProductInfo id==" + productIds.get(0));
        if (!setupStatus.equals("0")) {
            callback.onSkuQueryFail(setupStatus);
            return;
        }
        try {
            // An exception thrown here, such as a busy client, goes to the fail callback.
            billingClient.queryInventoryWithDetails(true, productIds, null, new GooglePayClient.InventoryListener() {
                @Override
                public void onQueryInventoryFinished(PayResult result, Inventory inventory) {
                    if (result.isSuccess()) {
                        // Success hands over the whole details map, which onSkuDetailsLoaded reads
                        // by store product id.
                        callback.onSkuDetailsLoaded(inventory.getSkuDetailsMap());
                    } else {
                        callback.onSkuQueryFail(result.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onSkuQueryFail(e.getMessage());
        }
    }

    @Override
    public void launchPurchase() {
        // Buys only the first entry of products and passes orderId along; a client exception
        // becomes a pay failure.
        try {
            // 10001 is the request code matched again in onActivityResult
            billingClient.launchPurchaseFlow(payActivity, products.get(0).getStoreProductId(), 10001, purchaseListener, orderId);
        } catch (GooglePayClient.ClientException e) {
            e.printStackTrace();
            onPayFail(e.getMessage());
        }
    }


    @Override
    public void consumePurchase() {
        try {
            // A client exception is routed into consumeListener with a -1 result, so both outcomes
            // share one handling path.
            billingClient.consumeAsync(purchase, consumeListener);
        } catch (GooglePayClient.ClientException e) {
            e.printStackTrace();
            consumeListener.onConsumeFinished(purchase, new PayResult(-1, e.getMessage()));
        }
    }

    @Override
    public void queryPurchases() {
        Logger.getInstance().info(this.getClass().getSimpleName(), "Query inventory start");
        try {
            // An exception reuses the listener's failure path with a -1 result and a null
            // inventory; the listener reads the inventory only when the result reports success.
            billingClient.queryInventoryAsync(inventoryListener);
        } catch (GooglePayClient.ClientException e) {
            e.printStackTrace();
            inventoryListener.onQueryInventoryFinished(new PayResult(-1, e.getMessage()), null);
        }
    }

    @Override
    public void initPayChannel() {
        // These two values identify this channel to BasePay; OneStorePay uses payType "3".
        payType = "2";
        payChannel = PayConstants.GOOGLE_PAY_CHANNEL;
    }

    @Override
    public void onSkuDetailsLoaded(Map<String, SkuDetails> idPriceMap) {
        // With exactly one entry, the shared skuDetails, currency and payAmount come from the
        // first product's id; with several entries, only per-product values are set.
        if (idPriceMap.size() > 0) {
            if (idPriceMap.size() == 1) {
                skuDetails = idPriceMap.get(products.get(0).getStoreProductId());
                currency = skuDetails.getPriceCurrencyCode();
                // prices are reported in micros
                payAmount = BigDecimal.valueOf(skuDetails.getPriceAmountMicros() / 1000000.0);
            }
            for (ULUProduct uluProduct : products) {
                // a product the store did not return keeps no price
                if (!idPriceMap.containsKey(uluProduct.getStoreProductId())) {
                    continue;
                }
                // Example: 1990000 micros divided by 1000000.0 gives 1.99, which
                // BigDecimal.valueOf keeps as 1.99.
                uluProduct.setPayAmount(BigDecimal.valueOf(idPriceMap.get(uluProduct.getStoreProductId()).getPriceAmountMicros() / 1000000.0));
                Logger.getInstance().debug(GooglePay.class.getSimpleName(), uluProduct.getStoreProductId() + "==" + uluProduct.getPayAmount());
                uluProduct.setPayCurrency(idPriceMap.get(uluProduct.getStoreProductId()).getPriceCurrencyCode());
                uluProduct.setDisplayPrice(idPriceMap.get(uluProduct.getStoreProductId()).getPrice());
            }
            // The whole list is reported as a success even when some ids were missing from the
            // map.
            queryListener.onQuerySuccess(products);
        } else {
            // An empty map counts as a failed query.
            queryListener.onQueryFail("查询商品id不存在");
        }

    }

    @Override
    public void onSkuQueryFail(String errorMsg) {
        queryListener.onQueryFail(errorMsg);
    }

    @Override
    public void destroy() {
        // If dispose throws, billingClient stays set and the exception is only printed.
        if (billingClient != null) {
            try {
                billingClient.dispose();
                billingClient = null;
            } catch (GooglePayClient.ClientException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code used by launchPurchase is forwarded; any other result is ignored
        // here.
        if (requestCode == 10001) {
            billingClient.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private GooglePayClient.ConsumeListener consumeListener = new GooglePayClient.ConsumeListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, PayResult data) {
            Logger.getInstance().info(this.getClass().getSimpleName(), "Consumption finished. Purchase: " + purchase + ", result: " + data);
            GooglePay.this.purchase = purchase;
            // hasPurchase is cleared whatever the outcome, so after any consume verifyOrder
            // reports no order until a new purchase is stored.
            hasPurchase = false;
            if (data.isSuccess()) {
                consumeCallback.onConsumed();
            } else {
                // A consume that follows a check which found an order ends that check as failed; a
                // pay failure is reported only when the active consume callback is not the check's
                // own callback.
                if (checkStatus == CheckStatus.HAS_ORDER) {
                    checkStatus = CheckStatus.CHECK_END;
                    checkOrderListener.onCheckOrderFail(data.getMessage());
                }
                if (consumeCallback != checkConsumeCallback) {
                    onPayFail(data.getMessage());
                }
            }
        }
    };

    private GooglePayClient.InventoryListener inventoryListener = new GooglePayClient.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(PayResult result, Inventory inventory) {
            Logger.getInstance().info(this.getClass().getSimpleName(), "Query inventory finished.");
            if (result.isSuccess()) {
                // Only the first owned purchase is taken; its developer payload becomes orderId
                // before buildPayload reads that field.
                if (inventory.getAllPurchases().size() > 0) {
                    // During a check this moves START_CHECK to HAS_ORDER, leaving consumeListener
                    // to end the check on failure.
                    if (checkStatus == CheckStatus.START_CHECK) {
                        checkStatus = CheckStatus.HAS_ORDER;
                    }
                    purchase = inventory.getAllPurchases().get(0);
                    hasPurchase = true;
                    orderId = purchase.getDeveloperPayload();
                    buildPayload(purchase);
                    orderQueryCallback.onOrderFound();
                } else {
                    // Finding nothing ends a running check as a success, passing false.
                    if (checkStatus == CheckStatus.START_CHECK) {
                        checkStatus = CheckStatus.NO_ORDER;
                        checkStatus = CheckStatus.CHECK_END;
                        checkOrderListener.onCheckOrderSuccess(false);
                    }
                    orderQueryCallback.onNoOrder();
                }
            } else {
                // A failed query ends a running check as failed; the order query callback is told
                // in every case.
                if (checkStatus == CheckStatus.START_CHECK) {
                    checkStatus = CheckStatus.CHECK_END;
                    checkOrderListener.onCheckOrderFail(result.getMessage());
                }
                orderQueryCallback.onOrderQueryFail(result.message);
            }
        }
    };

    /**
     * Callback that notifies when a new purchase is represented as the result of an in-app billing Activity.
     */
    private GooglePayClient.PurchaseListener purchaseListener = new GooglePayClient.PurchaseListener() {
        @Override
        public void onPurchaseFinished(PayResult result, Purchase purchase) {
            Logger.getInstance().info(this.getClass().getSimpleName(), "Purchase finished: " + result + ", purchase: " + purchase);
            // A failure reports a cancel when the user cancelled and a fail otherwise.
            if (result.isFailure()) {
                Logger.getInstance().info(this.getClass().getSimpleName(), "Error purchasing: " + result);
                if (result.getResponse() == GooglePayClient.RESULT_USER_CANCELED) {
                    onPayCancel();
                } else {
                    Logger.getInstance().info(this.getClass().getSimpleName(), "purchase!=null ");
                    onPayFail(result.getMessage());
                }
                return;
            }
            // hasPurchase must be true before verifyOrder, or verifyOrder would report no order
            // instead of sending message -2.
            if (result.isSuccess()) {
                GooglePay.this.purchase = purchase;
                hasPurchase = true;
                buildPayload(GooglePay.this.purchase);
                verifyOrder();
                Logger.getInstance().info(tag, "Purchase successful.");
            }

        }
    };
}
