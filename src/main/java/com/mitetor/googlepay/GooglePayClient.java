/*
 * Talks to the Play billing service through the bound IInAppBillingService. startSetup binds and
 * reports whether in-app billing is supported, and inventory queries, purchases and consumption
 * then call the service. Inventory and consume work run on a new thread and post their result to
 * the main looper; a purchase starts the store screen and finishes in handleActivityResult.
 * asyncOperation serialises all three, so a second call throws ClientException until the first has
 * reached flagEndAsync. Purchases are kept only when their signature checks out against the public
 * key.
 */
package com.mitetor.googlepay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.mitetor.onestore.SignatureVerifier;
import com.mitetor.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Client of Google Play's billing service, API version 3, for in-app products. One async
 * operation runs at a time; its listener is called on the main looper.
 */
public class GooglePayClient {
    private static final String TAG = "GooglePayClient";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";
    /**
     * Negative codes are produced here, not by the service, and the service's 0 means success
     * everywhere in this class.
     */
    static final int RESULT_USER_CANCELED = -1005;
    private static final int RESULT_BAD_RESPONSE = -1002;
    private static final int RESULT_VERIFICATION_FAILED = -1003;

    private final Context context;
    private final String signatureBase64;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * Name of the operation in progress, null when idle; it is set on the calling thread and
     * cleared on the calling thread or the main looper.
     */
    private String asyncOperation;
    /**
     * Request code of the pending purchase screen, matched in handleActivityResult.
     */
    private int requestCode;
    private PurchaseListener purchaseListener;

    public interface SetupListener {
        void onSetupFinished(PayResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(PayResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(PayResult result, Purchase purchase);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, PayResult result);
    }

    public static class ClientException extends Exception {
        public ClientException(String message) {
            super(message);
        }
    }

    public GooglePayClient(Context context, String base64PublicKey) {
        this.context = context;
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final SetupListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The listener is called from the connection callback. 0 from isBillingSupported
                // means supported; any other code, or a failed call, is reported as not supported.
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service == null ? RESULT_BAD_RESPONSE
                            : service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
                } catch (RemoteException e) {
                    response = RESULT_BAD_RESPONSE;
                }
                listener.onSetupFinished(new PayResult(response, response == 0 ? "Setup successful." : "Billing not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Calls made after a disconnect find service null until it connects again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When binding fails there is nothing to unbind, so the connection is dropped and code 3
        // is reported at once.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onSetupFinished(new PayResult(3, "Billing service unavailable on device."));
        }
    }

    public void dispose() throws ClientException {
        // unbindService is called only for a connection that was bound.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
    }

    /**
     * Reads the owned purchases and, when querySkuDetails is set, the details of moreSkus.
     */
    public void queryInventoryWithDetails(final boolean querySkuDetails, final List<String> moreSkus,
                                          List<String> moreSubsSkus, final InventoryListener listener) throws ClientException {
        // Throws before the thread starts if another operation is running, and the listener is
        // then not called.
        flagStartAsync("refresh inventory");
        new Thread(() -> {
            Inventory inventory = new Inventory();
            PayResult result;
            try {
                result = queryPurchases(inventory);
                // SKU details are asked for only after the owned purchases were read successfully;
                // a failure there is what the listener gets.
                if (result.isSuccess() && querySkuDetails) {
                    result = querySkuDetails(inventory, moreSkus);
                }
            } catch (RemoteException | JSONException e) {
                // Service or JSON errors become -1002, and the inventory passed on may hold
                // purchases read before the error.
                result = new PayResult(RESULT_BAD_RESPONSE, "Error refreshing inventory: " + e);
            }
            final PayResult finalResult = result;
            mainHandler.post(() -> {
                // The flag is cleared before the listener runs, so the listener can start the next
                // operation.
                flagEndAsync();
                listener.onQueryInventoryFinished(finalResult, inventory);
            });
        }).start();
    }

    public void queryInventoryAsync(InventoryListener listener) throws ClientException {
        queryInventoryWithDetails(false, null, null, listener);
    }

    /**
     * Opens the store's purchase screen. Its result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                   String payload) throws ClientException {
        // Unlike the other operations, the flag stays set after a successful launch until
        // handleActivityResult clears it.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, payload);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // Any non-zero code ends the operation here, and no screen is started.
            if (response != 0) {
                flagEndAsync();
                listener.onPurchaseFinished(new PayResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            this.requestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onPurchaseFinished(new PayResult(RESULT_BAD_RESPONSE, "Failed to send intent."), null);
        }
    }

    /**
     * Handles the purchase screen's result. Returns false when the request code is not ours.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code, or a result with no purchase pending, is left alone and the flag
        // is not cleared.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        flagEndAsync();
        PurchaseListener listener = purchaseListener;
        // Cleared before the call, so a second delivery of the same result is ignored.
        purchaseListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new PayResult(RESULT_USER_CANCELED, "User canceled."), null);
            return true;
        }
        // Without data the code is -1002, and data without RESPONSE_CODE counts as 0. Example:
        // RESULT_OK with data holding RESPONSE_CODE 7 takes the next branch, and the listener gets
        // 7.
        int response = data == null ? RESULT_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode != Activity.RESULT_OK || response != 0) {
            listener.onPurchaseFinished(new PayResult(response, "Problem purchasing item."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Purchase purchase = null;
        try {
            // A bad signature and unparsable purchase data both end as -1003 with no purchase.
            if (SignatureVerifier.verify(signatureBase64, purchaseData, signature)) {
                purchase = new Purchase(purchaseData, signature);
            }
        } catch (JSONException e) {
            log("Failed to parse purchase data: " + e);
        }
        if (purchase == null) {
            listener.onPurchaseFinished(new PayResult(RESULT_VERIFICATION_FAILED, "Signature verification failed."), null);
        } else {
            listener.onPurchaseFinished(new PayResult(0, "Success"), purchase);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) throws ClientException {
        flagStartAsync("consume");
        new Thread(() -> {
            PayResult result;
            try {
                // Consumption is keyed by the purchase token.
                int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                result = new PayResult(response, response == 0 ? "Successful consume." : "Error consuming.");
            } catch (RemoteException e) {
                result = new PayResult(RESULT_BAD_RESPONSE, "Error consuming: " + e);
            }
            final PayResult finalResult = result;
            mainHandler.post(() -> {
                flagEndAsync();
                listener.onConsumeFinished(purchase, finalResult);
            });
        }).start();
    }

    /**
     * Purchases with a bad signature are left out.
     */
    private PayResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // null as the last argument asks for the first page of owned items only.
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, null);
        int response = owned.getInt("RESPONSE_CODE");
        if (response != 0) {
            return new PayResult(response, "Error refreshing inventory (querying owned items).");
        }
        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The data and signature lists are paired by index, and each entry is kept only if its own
        // signature verifies.
        for (int i = 0; i < dataList.size(); i++) {
            if (SignatureVerifier.verify(signatureBase64, dataList.get(i), signatureList.get(i))) {
                inventory.purchases.add(new Purchase(dataList.get(i), signatureList.get(i)));
            } else {
                log("Purchase signature verification failed: " + dataList.get(i));
            }
        }
        return new PayResult(0, "Inventory refresh successful.");
    }

    private PayResult querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE, query);
        int response = details.getInt("RESPONSE_CODE");
        if (response != 0) {
            return new PayResult(response, "Error refreshing inventory (querying prices of items).");
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            SkuDetails skuDetails = new SkuDetails(json);
            // Keyed by SKU, so a repeated SKU keeps the last details read.
            inventory.skuDetailsMap.put(skuDetails.getSku(), skuDetails);
        }
        return new PayResult(0, "Inventory refresh successful.");
    }

    private void flagStartAsync(String operation) throws ClientException {
        // Example: with "consume" running, starting "refresh inventory" throws "Can't start
        // refresh inventory because consume is in progress."
        if (asyncOperation != null) {
            throw new ClientException("Can't start " + operation + " because " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    private void flagEndAsync() {
        asyncOperation = null;
    }

    private void log(String msg) {
        // Messages are dropped unless enableDebugLogging(true) was called.
        if (debugLog) {
            Logger.getInstance().debug(TAG, msg);
        }
    }
}
