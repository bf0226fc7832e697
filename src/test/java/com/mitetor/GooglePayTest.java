/*
 * Robolectric tests of the Google Play flow. Each test starts the game with TestGame.start and
 * places an order with deal, which waits for the given condition and returns the key later passed
 * to order. The purchase screen's result is fed back through onActivityResult with request code
 * 10001. The tests then check engine callbacks via called(type, code), the server's order record
 * and the fake store's owned list.
 */
package com.mitetor;

import static com.u8.sdk.TestGame.play;
import static com.u8.sdk.TestGame.deal;
import static com.u8.sdk.TestGame.order;
import static com.u8.sdk.TestGame.server;
import static com.u8.sdk.TestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.ShadowU8JNIHelper.called;

import android.app.Activity;
import android.content.Intent;

import com.u8.sdk.TestGame;
import com.u8.sdk.cocos2d.U8JNIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.GameActivity;

/**
 * Paying through Google Play, from the game's deal call to the engine's pay callback.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    @Test
    public void payVerifiesAndConsumes() throws Exception {
        GameActivity activity = TestGame.start();
        String gameOrder = deal(() -> play.buyingSku != null);
        // The purchase screen is launched as an IntentSender request with code 10001, the code
        // every test reuses when returning the result.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        activity.onActivityResult(10001, Activity.RESULT_OK, play.pay());
        // Verification finishes asynchronously, so the test waits for the (4, 10) callback before
        // checking the order.
        waitFor(() -> called(4, 10));
        assertTrue(order(gameOrder).getBoolean("paid"));
        // An empty owned list shows the purchase was consumed after the server accepted it.
        assertTrue(play.owned.isEmpty());
        // The recharge_60 event can arrive later, hence a separate wait.
        waitFor(() -> server.event("recharge_60") != null);
    }

    @Test
    public void cancelLeavesTheOrderUnpaid() throws Exception {
        GameActivity activity = TestGame.start();
        String gameOrder = deal(() -> play.buyingSku != null);
        // A cancel carries no data Intent. It must end in (4, 11) and leave the order unpaid.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        waitFor(() -> called(4, 11));
        assertFalse(called(4, 10));
        assertFalse(order(gameOrder).getBoolean("paid"));
    }

    @Test
    public void tamperedPurchaseIsNotVerified() throws Exception {
        GameActivity activity = TestGame.start();
        String gameOrder = deal(() -> play.buyingSku != null);
        Intent data = play.pay();
        // Changing the product id inside the signed JSON without re-signing it must make the
        // purchase fail verification.
        data.putExtra("INAPP_PURCHASE_DATA", data.getStringExtra("INAPP_PURCHASE_DATA").replace("ulu_with2_60", "ulu_with2_600"));
        activity.onActivityResult(10001, Activity.RESULT_OK, data);
        waitFor(() -> called(4, 11));
        assertFalse(called(4, 10));
        assertFalse(order(gameOrder).getBoolean("paid"));
    }

    @Test
    public void orderWhileThePurchaseScreenIsOpenFails() throws Exception {
        TestGame.start();
        deal(() -> play.buyingSku != null);
        // The second deal waits for (4, 11), because the first purchase screen was never answered.
        deal(() -> called(4, 11));
    }

    @Test
    public void rejectedVerifyLeavesThePurchaseUnconsumed() throws Exception {
        GameActivity activity = TestGame.start();
        String gameOrder = deal(() -> play.buyingSku != null);
        // the server no longer knows the order, so it rejects the verify
        server.orders.values().remove(order(gameOrder));
        activity.onActivityResult(10001, Activity.RESULT_OK, play.pay());
        // After settle no success has been reported and the purchase is still owned, so a purchase
        // the server rejected is never consumed.
        TestGame.settle();
        assertFalse(called(4, 10));
        assertEquals(1, play.owned.size());
    }

    @Test
    public void unfinishedPurchaseIsRecoveredAtNextLogin() throws Exception {
        TestGame.start();
        String gameOrder = deal(() -> play.buyingSku != null);
        // paid, but the game stopped before the result came back
        play.pay();
        // Passing play keeps the same fake store, and with it the owned purchase, across the
        // restart.
        TestGame.start(play);
        // Login recovers the purchase: it is consumed and the order becomes paid, yet no (4, 10)
        // callback is sent for it.
        U8JNIHelper.login("");
        waitFor(() -> play.owned.isEmpty());
        assertTrue(order(gameOrder).getBoolean("paid"));
        assertFalse(called(4, 10));
    }

    @Test
    public void setupFailureFailsInit() throws Exception {
        // Making the billing bind action unbindable makes setup fail. That must surface as init
        // failure (0, 2), not (0, 1).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        TestGame.start();
        waitFor(() -> called(0, 2));
        assertFalse(called(0, 1));
    }
}
