/*
 * Drives the SDK through U8JNIHelper after TestGame.start and checks the results in three places.
 * These are the engine callbacks ShadowU8JNIHelper records as type and code, the requests the ULU
 * server kept, and the Activities started from the game's Activity. The pairs used are 0,1 after
 * init, 1,4 carrying the login data, and 3,8 after logout. login() clears the recorded callbacks
 * first, so the 1,4 it reads comes from its own login.
 */
package com.u8.sdk;

import static com.u8.sdk.TestGame.server;
import static com.u8.sdk.TestGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.ShadowU8JNIHelper.called;

import android.content.Intent;
import android.net.Uri;

import com.u8.sdk.cocos2d.U8JNIHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.GameActivity;
import stubs.ShadowU8JNIHelper;

/**
 * The framework's jobs, driven as the engine drives them: the game Activity starts the SDK and
 * the script side calls U8JNIHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class U8SDKTest {
    /**
     * Tests derive variants of this role with String.replace, swapping the data_type or dropping
     * the age entry. The texts "\"data_type\":2" and "\"age\":\"1\"," must therefore stay exactly
     * as written.
     */
    static final String ROLE = "{\"data_type\":2,\"age\":\"1\",\"extras_params\":\"\",\"money\":\"10\","
            + "\"party_id\":\"p1\",\"party_name\":\"party\",\"pro\":\"mage\",\"role_create_time\":\"1700000000\","
            + "\"role_id\":\"r42\",\"role_level\":\"15\",\"role_name\":\"hero\",\"server_id\":\"s7\","
            + "\"server_name\":\"S7\",\"sex\":\"0\",\"vip_level\":\"3\"}";

    @Test
    public void startInitialisesTheChannel() throws Exception {
        TestGame.start();
        // The init callback is type 0 code 1. The server's sdk_init_success event comes over HTTP
        // and is awaited separately.
        waitFor(() -> called(0, 1));
        assertTrue(U8JNIHelper.isInitSDK());
        // 1000 from the config plus channel_id 5
        assertEquals(1005, new JSONObject(U8JNIHelper.getAppInfo()).getInt("logicChannel"));
        waitFor(() -> server.event("sdk_init_success") != null);
    }

    @Test
    public void appInfoAnswersFromTheConfig() throws Exception {
        TestGame.start();
        // These values come from the config. The app ID is returned as an int, the channels as
        // strings.
        assertEquals(1, U8JNIHelper.getAppID());
        assertEquals("1", U8JNIHelper.getMainChannel());
        assertEquals("0", U8JNIHelper.getSubChannel());
        assertEquals("1000", U8JNIHelper.getValue("U8_LOGIC_CHANNEL"));
        JSONObject info = new JSONObject(U8JNIHelper.getAppInfo());
        assertEquals(1, info.getInt("appID"));
        assertEquals("1", info.getString("mainChannel"));
        assertFalse(U8JNIHelper.isFunctionSupported(304));
    }

    @Test
    public void loginThenLogout() throws Exception {
        TestGame.start();
        String data = login();
        JSONObject result = new JSONObject(data);
        // The server keys users by device ID, so the userID handed to the game must be one of its
        // values.
        assertTrue(server.users.containsValue(result.getString("userID")));
        assertEquals(result.getString("userID"), U8JNIHelper.getUserID());
        assertTrue(result.getString("token").startsWith("1&&&&"));
        U8JNIHelper.logout("");
        // Type 3 code 8 is a successful logout. ULUManagerTest accepts code 9 when no one is
        // logged in.
        waitFor(() -> called(3, 8));
    }

    @Test
    public void submitExtendDataTracksEachType() throws Exception {
        TestGame.start();
        login();
        U8JNIHelper.submitExtendData(ROLE);
        // Type 17 adds a main_task_id, which the main_task event must carry as params.main_task.
        U8JNIHelper.submitExtendData(ROLE.replace("\"data_type\":2", "\"data_type\":17,\"main_task_id\":\"t9\""));
        // Types 4 and 6 account for the "level 15" and "vip_3" events awaited below, which come
        // from role_level 15 and vip_level 3 in ROLE.
        U8JNIHelper.submitExtendData(ROLE.replace("\"data_type\":2", "\"data_type\":4"));
        U8JNIHelper.submitExtendData(ROLE.replace("\"data_type\":2", "\"data_type\":6"));
        // a missing key submits nothing
        U8JNIHelper.submitExtendData(ROLE.replace("\"data_type\":2", "\"data_type\":9").replace("\"age\":\"1\",", ""));
        // Tracked events arrive over HTTP in no fixed order, so all four are awaited in one
        // condition.
        waitFor(() -> server.event("create_character") != null && server.event("main_task") != null
                && server.event("level 15") != null && server.event("vip_3") != null);
        JSONObject created = server.event("create_character");
        assertEquals("r42", created.getJSONObject("params").getString("role_id"));
        // serverId and roleName sit at the top level of the event, while role_id is inside params.
        assertEquals("s7", created.getString("serverId"));
        assertEquals("hero", created.getString("roleName"));
        assertEquals("t9", server.event("main_task").getJSONObject("params").getString("main_task"));
        assertNull(server.event("first_charge"));
    }

    @Test
    public void otherFunctionsOpenThePages() throws Exception {
        GameActivity activity = TestGame.start();
        login();
        U8JNIHelper.callOtherFunction(304, ROLE);
        // The page opens asynchronously. getNextStartedActivity then takes the Activity out of
        // Robolectric's list, so the wait for 308 below sees only the next one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Uri service = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("/service", service.getPath());
        assertEquals("r42", service.getQueryParameter("roleId"));
        assertEquals("3", service.getQueryParameter("vipLevel"));
        U8JNIHelper.callOtherFunction(308, ROLE);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Uri user = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("/user", user.getPath());
        assertEquals("s7", user.getQueryParameter("serverId"));
    }

    @Test
    public void shareOpensTheShareSheet() throws Exception {
        GameActivity activity = TestGame.start();
        String share = "{\"content\":\"join me\",\"dialog_mode\":true,\"image_url\":\"\",\"notify_icon\":1,"
                + "\"notify_text\":\"\",\"source_name\":\"\",\"source_url\":\"\",\"title\":\"Come\",\"title_url\":\"\","
                + "\"url\":\"http://game\",\"thumb_image\":\"\",\"thumb_size\":\"\",\"media_type\":\"\",\"video_path\":\"\"}";
        // a missing key shares nothing
        U8JNIHelper.share(share.replace("\"title\":\"Come\",", ""));
        U8JNIHelper.share(share);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the content, a space, then the url.
        assertEquals("join me http://game", send.getStringExtra(Intent.EXTRA_TEXT));
        // No second Activity was started, which shows that the share missing its title opened
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static String login() {
        ShadowU8JNIHelper.callbacks.clear();
        U8JNIHelper.login("");
        waitFor(() -> called(1, 4));
        // Each entry is "type,code,data", so cutting the four characters of "1,4," leaves the
        // login JSON. The first such entry after the clear is used.
        return ShadowU8JNIHelper.callbacks.stream().filter(c -> c.startsWith("1,4,")).findFirst().get().substring(4);
    }
}
