/*
 * Runs one store purchase, or one check for a leftover purchase, as a chain of callbacks that
 * subclasses drive. pay stores the order and calls loadProducts, and a successful query leads to
 * launchPurchase. The subclass then fills verifyParams and posts message -2, and requestVerify
 * sends them to /verify. On code 0, consumePurchase follows and consumeCallback ends the chain.
 * checkOrder enters the same chain at queryPurchases, and the shared fields allow only one payment
 * or check in flight; consumeCallback and checkStatus say which one it is.
 */
package com.mitetor;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULUProduct;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.uluinterface.ULUPayListenter;
import com.mitetor.utils.HttpUtils;
import com.mitetor.view.PayView;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A store channel. A payment loads the product, buys it in the store, verifies the purchase on
 * the ULU server and consumes it. checkOrder does the same for a purchase left unconsumed.
 */
public abstract class BasePay {
    protected String tag = getClass().getSimpleName();
    protected String payKey;
    protected Activity payActivity;
    protected PayView loadingDialog;
    protected ULUListener initListener;
    /**
     * Filled by the subclass before it posts message -2; handleMessage reads it on the main
     * looper.
     */
    protected JSONObject verifyParams;
    protected String orderId;
    protected boolean hasPurchase;
    protected List<String> productIdList;
    protected List<ULUProduct> products;
    protected String currency;
    protected BigDecimal payAmount;
    protected String payType;
    protected String payChannel;
    protected CheckStatus checkStatus;
    protected CheckOrderListener checkOrderListener;
    /**
     * Set only by pay, together with payListener, so a non-null payListener means order is
     * non-null too.
     */
    private ULUOrder order;
    private ULUPayListenter payListener;

    public interface QueryListener {
        void onQuerySuccess(List<ULUProduct> products);

        void onQueryFail(String errorMsg);
    }

    public interface OrderQueryCallback {
        void onOrderFound();

        void onNoOrder();

        void onOrderQueryFail(String errorMsg);
    }

    public interface ConsumeCallback {
        void onConsumed();
    }

    public interface CheckOrderListener {
        void onCheckOrderSuccess(boolean hasOrder);

        void onCheckOrderFail(String errorMsg);
    }

    public abstract void verifyOrder();

    public abstract void loadProducts();

    public abstract void launchPurchase();

    public abstract void consumePurchase();

    public abstract void queryPurchases();

    public abstract void initPayChannel();

    public abstract void destroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    // message -2 sends verifyParams to the server
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -2) {
                requestVerify(verifyParams.toString());
            }
        }
    };

    protected QueryListener queryListener = new QueryListener() {
        @Override
        public void onQuerySuccess(List<ULUProduct> products) {
            launchPurchase();
        }

        @Override
        public void onQueryFail(String errorMsg) {
            onPayFail(errorMsg);
        }
    };

    /**
     * Used while checking: a found purchase goes on to verification, while no purchase or a failed
     * query only closes the dialog.
     */
    protected OrderQueryCallback orderQueryCallback = new OrderQueryCallback() {
        @Override
        public void onOrderFound() {
            verifyOrder();
        }

        @Override
        public void onNoOrder() {
            loadingDialog.dismiss();
        }

        @Override
        public void onOrderQueryFail(String errorMsg) {
            loadingDialog.dismiss();
        }
    };

    /**
     * End of a payment: the dialog closes and the listener gets the server's order ID and the
     * game's extraData.
     */
    private final ConsumeCallback payConsumeCallback = () -> {
        loadingDialog.dismiss();
        payListener.onPaySuccess(orderId, order.getExtraData());
    };

    protected ConsumeCallback consumeCallback = payConsumeCallback;

    /**
     * End of a check: it reports that an order was found and consumed, then restores the payment
     * callback so a later pay ends normally.
     */
    protected ConsumeCallback checkConsumeCallback = () -> {
        checkStatus = CheckStatus.CHECK_END;
        checkOrderListener.onCheckOrderSuccess(true);
        consumeCallback = payConsumeCallback;
    };

    public void init(Activity activity, PayView payView) {
        payActivity = activity;
        loadingDialog = payView;
        initPayChannel();
    }

    /**
     * The store product ID is the ULU product ID.
     */
    public void pay(String orderId, ULUOrder order, ULUPayListenter listener) {
        this.orderId = orderId;
        this.order = order;
        payListener = listener;
        consumeCallback = payConsumeCallback;
        // Both lists hold exactly the one product of this order, and that product's price fields
        // stay empty until the store answers.
        productIdList = Collections.singletonList(order.getUluProductId());
        products = Collections.singletonList(new ULUProduct(order.getUluProductId()));
        loadProducts();
    }

    public void checkOrder(CheckOrderListener listener) {
        checkOrderListener = listener;
        checkStatus = CheckStatus.START_CHECK;
        // Switched before the query so that consumePurchase, wherever it is reached, ends in
        // checkConsumeCallback.
        consumeCallback = checkConsumeCallback;
        queryPurchases();
    }

    protected void requestVerify(String params) {
        HttpUtils.post("/verify", params, result -> {
            // A missing code counts as -1, a failure. Only HAS_ORDER sends a failure to the check
            // listener; START_CHECK or CHECK_END falls through to onPayFail, which reaches no
            // listener if pay has never run.
            if (result.optInt("code", -1) == 0) {
                consumePurchase();
            } else if (checkStatus == CheckStatus.HAS_ORDER) {
                checkStatus = CheckStatus.CHECK_END;
                checkOrderListener.onCheckOrderFail(result.optString("msg"));
            } else {
                onPayFail(result.optString("msg"));
            }
        });
    }

    protected void onPayFail(String msg) {
        loadingDialog.dismiss();
        if (payListener != null) {
            payListener.onPayFail(orderId, msg, order.getExtraData());
        }
    }

    protected void onPayCancel() {
        // A cancel reaches the game as a payment failure with the message "cancel".
        onPayFail("cancel");
    }
}
