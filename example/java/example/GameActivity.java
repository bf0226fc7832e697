/*
 * Acts as the host Activity. onCreate gives the SDK this Activity before any lifecycle call
 * reaches it, and every callback, including activity and permission results, goes to the single
 * U8SDK instance. On the way up the SDK is told after super, and on the way down before it.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.u8.sdk.U8SDK;

/**
 * Stands in for the game's Cocos2d-x Activity: it starts the SDK and forwards its lifecycle and
 * results to U8SDK.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come first so that U8SDK has the Activity when its onCreate runs.
        U8SDK.getInstance().init(this);
        U8SDK.getInstance().onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        U8SDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        U8SDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        U8SDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        U8SDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        U8SDK.getInstance().onDestroy();
        super.onDestroy();
    }

    // public, so that the host can hand a store screen's result back
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        U8SDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
