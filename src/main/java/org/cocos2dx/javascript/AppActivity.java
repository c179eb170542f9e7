/*
 * Game activity that loads the mixed game only when it is its task's root. It forwards each
 * lifecycle, new-intent and activity-result call to EgSDK after its own super call, so the channel
 * plug-in sees the same steps.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.obvadex.union.api.EgSDK;
import com.zalsarel.SdkHelperBase;
import com.zalsarel.activity.MixAppActivity;

/**
 * The game screen: loads the web game and hands its lifecycle to the union SDK.
 */
public class AppActivity extends MixAppActivity {

    @Override
    protected SdkHelperBase getSdkHelperImpl() {
        // Gives the base class the single shared bridge object held by SdkHelper.
        return SdkHelper.getImpl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不是任务根时不做初始化
        if (!isTaskRoot()) {
            // super.onCreate has already run and lifecycle forwarding stays active; only the game
            // load is skipped.
            return;
        }
        loadMixGame();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EgSDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EgSDK.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EgSDK.onResume also makes this the SDK's current activity.
        EgSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EgSDK.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EgSDK.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EgSDK.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EgSDK.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EgSDK.onActivityResult(this, requestCode, resultCode, data);
    }
}
