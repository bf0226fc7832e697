package com.onestore.iap.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ONE store IAP SDK's purchase client: a plain store with a catalogue (product
 * ID to price) that tests fill, a logged-in flag and the owned purchases. The login and purchase
 * screens are started for result. A purchase is owned only once a test has paid it on the
 * purchase screen; otherwise the store answers that the user cancelled. Answers come on the main
 * looper.
 */
public class f {
    public static final Map<String, String> catalogue = new LinkedHashMap<>();
    public static final List<g> owned = new ArrayList<>();
    public static boolean loggedIn;
    // the product and developer payload on the purchase screen
    public static String buyingProductId;
    public static String buyingPayload;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private e loginListener;
    private h purchaseListener;

    public interface k {
        void a(d result);

        void b();

        void c();

        void d();
    }

    public interface l {
        void a();

        void b();

        void c();
    }

    public interface a extends k {
        void a();
    }

    public interface e extends k {
        void a();
    }

    public interface j extends k {
        void a(List<g> purchases, String productType);
    }

    public interface b extends k {
        void a(g purchase);
    }

    public interface h extends k {
        void a(g purchase);
    }

    public interface i extends k {
        void a(List<com.onestore.iap.api.e> products);
    }

    public f(Activity activity, String publicKey) {
    }

    // connect
    public void a(l listener) {
        handler.post(listener::a);
    }

    // disconnect
    public void a() {
    }

    // billing supported
    public void a(int apiVersion, a listener) {
        handler.post(() -> {
            if (loggedIn) {
                listener.a();
            } else {
                listener.a(d.RESULT_NEED_LOGIN);
            }
        });
    }

    // login screen
    public void a(int apiVersion, Activity activity, int requestCode, e listener) {
        loginListener = listener;
        activity.startActivityForResult(new Intent("com.onestore.iap.LOGIN"), requestCode);
    }

    // login screen result
    public boolean b(Intent data) {
        if (loginListener == null) {
            return false;
        }
        loggedIn = true;
        handler.post(loginListener::a);
        loginListener = null;
        return true;
    }

    // purchase screen
    public void a(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                  String productType, String developerPayload, String gameUserId, boolean promotionApplicable,
                  h listener) {
        if (!catalogue.containsKey(productId)) {
            handler.post(() -> listener.a(d.RESULT_ITEM_UNAVAILABLE));
            return;
        }
        buyingProductId = productId;
        buyingPayload = developerPayload;
        purchaseListener = listener;
        activity.startActivityForResult(new Intent("com.onestore.iap.PURCHASE"), requestCode);
    }

    // purchase screen result: only an owned purchase succeeds
    public boolean a(Intent data) {
        if (purchaseListener == null) {
            return false;
        }
        final h listener = purchaseListener;
        purchaseListener = null;
        String json = data == null ? null : data.getStringExtra("purchaseData");
        for (g purchase : owned) {
            if (purchase.k().equals(json)) {
                handler.post(() -> listener.a(purchase));
                return true;
            }
        }
        handler.post(() -> listener.a(d.RESULT_USER_CANCELED));
        return true;
    }

    // consume
    public void a(int apiVersion, g purchase, b listener) {
        handler.post(() -> {
            if (owned.remove(purchase)) {
                listener.a(purchase);
            } else {
                listener.a(d.RESULT_ITEM_NOT_OWNED);
            }
        });
    }

    // owned purchases
    public void a(int apiVersion, String productType, j listener) {
        final List<g> purchases = new ArrayList<>(owned);
        handler.post(() -> listener.a(purchases, productType));
    }

    // product details
    public void a(int apiVersion, ArrayList<String> productIds, String productType, i listener) {
        final List<com.onestore.iap.api.e> products = new ArrayList<>();
        for (String id : productIds) {
            if (catalogue.containsKey(id)) {
                products.add(new com.onestore.iap.api.e(id, catalogue.get(id)));
            }
        }
        handler.post(() -> listener.a(products));
    }

    // sends the player to install or update the ONE store service
    public static void a(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("onestore://common/update")));
    }
}
