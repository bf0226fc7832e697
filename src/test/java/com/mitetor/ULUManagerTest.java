/*
 * Checks that AppUtils.sign digests a known set of pairs, and tests two failure callbacks: login
 * reports type 1 code 5 when the ULU server is down, and a logout after a logout reports type 3
 * code 9.
 */
package com.mitetor;

import static com.u8.sdk.TestGame.server;
import static com.u8.sdk.TestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static stubs.ShadowU8JNIHelper.called;

import com.mitetor.utils.AppUtils;
import com.u8.sdk.TestGame;
import com.u8.sdk.cocos2d.U8JNIHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ShadowU8JNIHelper;

/**
 * The channel SDK's rules and error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ULUManagerTest {

    @Test
    public void signSortsThePairsThenAddsTimestampAndAppKey() throws Exception {
        TestGame.start();
        // The keys are put out of order, and the values are an int and a string, so the expected
        // digest relies on sign's own key ordering and formatting.
        JSONObject params = new JSONObject().put("b", "2").put("a", 1);
        // MD5 of "a=1&b=25ulu-test-app-key"
        assertEquals("b029f4303cf75fad2e69e0eb4e74e466", AppUtils.sign(params, 5));
    }

    @Test
    public void loginFailsWhenTheServerIsUnreachable() throws Exception {
        TestGame.start();
        server.stop();
        try {
            U8JNIHelper.login("");
            waitFor(() -> called(1, 5));
        } finally {
            // The server is restarted even if the wait times out, because every test shares
            // TestGame's single server.
            server.start();
        }
    }

    @Test
    public void logoutWithoutLoginFails() throws Exception {
        TestGame.start();
        U8JNIHelper.logout("");
        // The first logout only brings the channel to a known logged-out state, so either code
        // passes; after the clear, the second logout must report 9.
        waitFor(() -> called(3, 8) || called(3, 9));
        ShadowU8JNIHelper.callbacks.clear();
        U8JNIHelper.logout("");
        waitFor(() -> called(3, 9));
    }
}
