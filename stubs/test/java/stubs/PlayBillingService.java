package stubs;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for Google Play's billing service, bound through Robolectric. It holds a catalogue
 * (product ID to price in micros) that tests fill and the owned purchases. getBuyIntent opens a
 * purchase screen; only pay(), a test's own call, buys the product on it.
 */
public class PlayBillingService extends IInAppBillingService.Stub {
    public final Map<String, Long> catalogue = new ConcurrentHashMap<>();
    // purchase token to {purchase JSON, signature}
    public final Map<String, String[]> owned = new ConcurrentHashMap<>();
    // the product and developer payload on the purchase screen
    public volatile String buyingSku;
    private String buyingPayload;

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Google Play also answers 0 for later API versions and for subscriptions. This stub
        // answers 3 for anything but version 3 in-app.
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                Long micros = catalogue.get(sku);
                if (micros != null) {
                    // The price is "$" followed by micros divided by a million, so 990000 gives
                    // "$0.99". It is always in dollars, unlike Play's localised price.
                    details.add(new JSONObject().put("productId", sku).put("price", "$" + micros / 1e6)
                            .put("price_amount_micros", micros).put("price_currency_code", "USD").toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!catalogue.containsKey(sku)) {
            return response(4);
        }
        buyingPayload = developerPayload;
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        buyingSku = sku;
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    /**
     * The player pays on the purchase screen: the purchase is owned, and the screen's signed
     * result data goes back to the game.
     */
    public Intent pay() throws Exception {
        String token = UUID.randomUUID().toString();
        String json = new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.u8.sdk")
                .put("productId", buyingSku).put("purchaseState", 0).put("developerPayload", buyingPayload)
                .put("purchaseToken", token).toString();
        String signature = StoreKeys.sign(json);
        owned.put(token, new String[]{json, signature});
        buyingSku = null;
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
