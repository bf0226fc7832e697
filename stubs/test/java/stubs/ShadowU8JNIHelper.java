package stubs;

import com.u8.sdk.cocos2d.U8JNIHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's native side: records each CocosCallbackHelper call as
 * "type,code,data" and prints it.
 */
@Implements(U8JNIHelper.class)
public class ShadowU8JNIHelper {
    public static final List<String> callbacks = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void CocosCallbackHelper(int type, int code, String data) {
        System.out.println("CocosCallbackHelper(" + type + ", " + code + ", " + data + ")");
        callbacks.add(type + "," + code + "," + data);
    }

    public static boolean called(int type, int code) {
        for (String callback : callbacks) {
            if (callback.startsWith(type + "," + code + ",")) {
                return true;
            }
        }
        return false;
    }
}
