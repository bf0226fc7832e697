/*
 * Drives the SDK end to end under Robolectric the way the engine's script side would.
 * TestGame.start brings up GameActivity, and each later step calls a static U8JNIHelper method and
 * then blocks in waitFor until its result shows up, because init, login, tracking and store work
 * finish asynchronously. Login must finish before the role data and the payment, because the ULU
 * requests carry the user's uid. Values are printed rather than asserted.
 */
package example;

import static com.u8.sdk.TestGame.play;
import static com.u8.sdk.TestGame.waitFor;
import static org.robolectric.Shadows.shadowOf;
import static stubs.ShadowU8JNIHelper.called;

import android.app.Activity;

import com.u8.sdk.TestGame;
import com.u8.sdk.cocos2d.U8JNIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's start: the Activity starts the SDK, then the script side calls U8JNIHelper as the
 * engine does. Each engine callback is printed as it arrives. Run with
 * mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Role data in the JSON form the script side sends; the same text feeds the tracked role event
     * and the page opened by callOtherFunction.
     */
    private static final String ROLE = "{\"data_type\":2,\"age\":\"18\",\"extras_params\":\"\",\"money\":\"100\","
            + "\"party_id\":\"1\",\"party_name\":\"guild\",\"pro\":\"mage\",\"role_create_time\":\"1700000000\","
            + "\"role_id\":\"r42\",\"role_level\":\"15\",\"role_name\":\"hero\",\"server_id\":\"s7\","
            + "\"server_name\":\"S7\",\"sex\":\"0\",\"vip_level\":\"3\"}";

    @Test
    public void run() throws Exception {
        GameActivity activity = TestGame.start();
        // Init reports back through the helper's callback, so the getters below are read only
        // after called reports one of these two results.
        waitFor(() -> called(0, 1) || called(0, 2));
        System.out.println("isInitSDK: " + U8JNIHelper.isInitSDK());
        System.out.println("getAppID: " + U8JNIHelper.getAppID());
        System.out.println("getAppInfo: " + U8JNIHelper.getAppInfo());
        System.out.println("getMainChannel: " + U8JNIHelper.getMainChannel() + ", getSubChannel: " + U8JNIHelper.getSubChannel());
        System.out.println("getValue(U8_LOGIC_CHANNEL): " + U8JNIHelper.getValue("U8_LOGIC_CHANNEL"));

        U8JNIHelper.login("");
        waitFor(() -> called(1, 4));
        System.out.println("getUserID: " + U8JNIHelper.getUserID());

        U8JNIHelper.submitExtendData(ROLE);
        // submitExtendData's tracking request is sent without waiting, so the run polls the stub
        // server until it has recorded the event.
        waitFor(() -> TestGame.server.event("create_character") != null);
        System.out.println("tracked: " + TestGame.server.event("create_character"));

        // the player leaves the store's purchase screen without paying
        String gameOrder = TestGame.deal(() -> play.buyingSku != null);
        System.out.println("purchase screen: " + shadowOf(activity).getNextStartedActivity() + " for order " + TestGame.order(gameOrder));
        // The host hands the store screen's result back through the public onActivityResult, and a
        // canceled result leaves the order unpaid.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        TestGame.settle();
        System.out.println("after leaving unpaid: " + TestGame.order(gameOrder));

        U8JNIHelper.callOtherFunction(308, ROLE);
        // peek leaves the started Intent in place, so getNextStartedActivity on the next line
        // still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        System.out.println("account center: " + shadowOf(activity).getNextStartedActivity().getData());

        U8JNIHelper.share("{\"content\":\"Play with me\",\"dialog_mode\":false,\"image_url\":\"\",\"notify_icon\":0,"
                + "\"notify_text\":\"\",\"source_name\":\"\",\"source_url\":\"\",\"title\":\"Invite\",\"title_url\":\"\","
                + "\"url\":\"http://localhost/game\",\"thumb_image\":\"\",\"thumb_size\":\"\",\"media_type\":\"\",\"video_path\":\"\"}");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        System.out.println("share sheet: " + shadowOf(activity).getNextStartedActivity());

        U8JNIHelper.logout("");
        waitFor(() -> called(3, 8));
    }
}
