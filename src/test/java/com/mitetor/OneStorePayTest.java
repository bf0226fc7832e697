/*
 * Robolectric tests of the ONE store flow, using the same TestGame helpers as the Google Play
 * tests. The static fake store f is reset before each test. Purchases return with request code
 * 2001, and store login uses 1001.
 */
package com.mitetor;

import static com.u8.sdk.TestGame.deal;
import static com.u8.sdk.TestGame.order;
import static com.u8.sdk.TestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.ShadowU8JNIHelper.called;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.mitetor.onestore.OneStorePay;
import com.onestore.iap.api.f;
import com.u8.sdk.TestGame;
import com.u8.sdk.cocos2d.U8JNIHelper;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import example.GameActivity;
import stubs.StoreKeys;

/**
 * Paying through ONE store, with meta-data ulu_pay_channel=onestore.
 */
@RunWith(RobolectricTestRunner.class)
public class OneStorePayTest {

    @Before
    public void useOneStore() throws Exception {
        // Writes ulu_pay_channel into the package's meta-data, which is where SDKTools.getMetaData
        // later reads it, selecting the ONE store channel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.u8.sdk")
                .applicationInfo.metaData.putString("ulu_pay_channel", "onestore");
        // f keeps its catalogue, owned purchases and login flag in static fields, so they are
        // reset here to keep the tests independent. The catalogue maps a product id to a price
        // string.
        f.catalogue.clear();
        f.catalogue.put("ulu_with2_60", "1200");
        f.owned.clear();
        f.loggedIn = true;
    }

    @Test
    public void payVerifiesAndConsumes() throws Exception {
        GameActivity activity = TestGame.start();
        // Waits for init success (0, 1) before ordering.
        waitFor(() -> called(0, 1));
        String gameOrder = deal(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(2001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // BigDecimal.equals also compares scale, so the amount must be exactly 1200 from the
        // catalogue; 1200.00 would not match.
        assertEquals(new BigDecimal("1200"), OneStorePay.getInstance().payAmount);
        // StoreKeys.payOneStore supplies the result Intent of a completed purchase.
        activity.onActivityResult(2001, Activity.RESULT_OK, StoreKeys.payOneStore());
        waitFor(() -> called(4, 10));
        assertTrue(order(gameOrder).getBoolean("paid"));
        assertTrue(f.owned.isEmpty());
    }

    @Test
    public void cancelLeavesTheOrderUnpaid() throws Exception {
        GameActivity activity = TestGame.start();
        String gameOrder = deal(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        activity.onActivityResult(2001, Activity.RESULT_CANCELED, null);
        // RESULT_OK without a paid purchase is not a success either
        String secondOrder = deal(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // An empty Intent carries no purchase, so RESULT_OK alone must not mark this second order
        // paid.
        activity.onActivityResult(2001, Activity.RESULT_OK, new Intent());
        TestGame.settle();
        assertFalse(called(4, 10));
        assertFalse(order(gameOrder).getBoolean("paid"));
        assertFalse(order(secondOrder).getBoolean("paid"));
    }

    @Test
    public void unfinishedPurchaseIsRecoveredAtNextLogin() throws Exception {
        GameActivity activity = TestGame.start();
        String gameOrder = deal(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // paid, but the game stopped before the result came back
        StoreKeys.payOneStore();
        // No store is passed, because f's static state already carries the owned purchase across
        // the restart.
        TestGame.start();
        U8JNIHelper.login("");
        // Login recovers the purchase, so the owned list empties and the order becomes paid
        // without a (4, 10) callback.
        waitFor(() -> f.owned.isEmpty());
        assertTrue(order(gameOrder).getBoolean("paid"));
        assertFalse(called(4, 10));
    }

    @Test
    public void initAsksToLogInToTheStore() throws Exception {
        // With the store logged out, init shows a dialog before anything else.
        f.loggedIn = false;
        GameActivity activity = TestGame.start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Button yes = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        // Checks the positive button's label exactly as written.
        assertEquals("예", yes.getText().toString());
        yes.performClick();
        TestGame.settle();
        // Pressing it starts the store login for a result with code 1001.
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent());
        TestGame.settle();
        assertTrue(f.loggedIn);
        // Even after the store login succeeds, init has not reported (0, 1) in this test.
        assertFalse(called(0, 1));
    }
}
