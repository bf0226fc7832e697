/*
 * Brings the game up under Robolectric the way its host does. start launches the ULU server once
 * per JVM, clears the recorded engine callbacks, and binds a fresh Play billing service under
 * Play's component name with one product priced at 990000 micros. It then builds GameActivity.
 * waitFor and settle drive asynchronous work by idling the main looper again and again. deal
 * places an order through U8JNIHelper, and order finds the server's copy of it by the game's order
 * ID.
 */
package com.u8.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.u8.sdk.cocos2d.U8JNIHelper;

import java.io.IOException;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import example.GameActivity;
import stubs.PlayBillingService;
import stubs.ShadowU8JNIHelper;
import stubs.UluServer;

/**
 * Starts the game as its host does, with the ULU server and Play billing stand-ins running, and
 * waits for asynchronous answers by idling the main looper.
 */
public class TestGame {
    /**
     * There is one server for every test, and start only launches it the first time. A test that
     * stops it must start it again itself.
     */
    public static final UluServer server = new UluServer();
    public static PlayBillingService play;
    private static boolean serverStarted;

    public static GameActivity start() throws IOException {
        return start(new PlayBillingService());
    }

    public static GameActivity start(PlayBillingService playService) throws IOException {
        // start runs at the top of every test, and this guard keeps the server's port from being
        // bound twice.
        if (!serverStarted) {
            server.start();
            serverStarted = true;
        }
        ShadowU8JNIHelper.callbacks.clear();
        play = playService;
        // Every start offers the product that deal orders, at 990000 micros.
        play.catalogue.put("ulu_with2_60", 990000L);
        // From here on, the app's bind to Play's billing component connects to play in-process, so
        // the game's billing calls land on its methods directly.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), play);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // This runs whatever the Activity's setup posted to the main looper before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void waitFor(BooleanSupplier condition) {
        // The limit is 10 s. A condition that is already true returns at once, without idling.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Callbacks that the SDK posts to the main looper run only when it is idled here. The
            // sleep gives replies from other threads time to arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Gives any asynchronous work that is under way time to end.
     */
    public static void settle() throws InterruptedException {
        // This waits a fixed 400 ms or so, in 20 steps of 20 ms each followed by an idle, and
        // checks no condition.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The game orders the 60 product; returns the game's order ID once the store screen is open.
     */
    public static String deal(BooleanSupplier storeScreenOpen) throws JSONException {
        // Each deal gets a random order ID, so order() can tell this deal apart from earlier
        // orders kept in the shared server.
        String gameOrder = UUID.randomUUID().toString();
        U8JNIHelper.deal(new JSONObject().put("order_id", gameOrder).put("product_id", "ulu_with2_60")
                .put("role_id", "r42").put("role_name", "hero").put("server_id", "s7").put("server_name", "S7").toString());
        waitFor(storeScreenOpen);
        return gameOrder;
    }

    public static JSONObject order(String gameOrder) {
        for (JSONObject order : server.orders.values()) {
            // The game's order ID is looked for in the extraData of each order request the server
            // stored. null means no such order reached the server.
            if (gameOrder.equals(order.optString("extraData"))) {
                return order;
            }
        }
        return null;
    }
}
