/*
 * Ties the channel SDK glue to the game's activity: each lifecycle, new-intent, activity-result
 * and focus callback first runs the engine activity's own handling, then passes the same arguments
 * on to the SDK method of the same name.
 */
package com.brarirex.hqg;

import android.content.Intent;
import android.os.Bundle;

import com.brarirex.hqg.sdk.SDK;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first, so Cocos2dxActivity.getContext already returns this activity when SDK
        // runs.
        super.onCreate(savedInstanceState);
        // This must come before SDK.onCreate, because SDKTest checks that the channel's onCreate
        // and init receive this very activity.
        SDK.setActivity(this);
        SDK.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDK.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDK.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDK.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDK.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDK.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDK.onWindowFocusChanged(hasFocus);
    }
}
