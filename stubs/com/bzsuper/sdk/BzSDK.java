/* Stand-in for the channel SDK (com.bzsuper.sdk), which no registry serves: only what the plug-in calls. */
package com.bzsuper.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * init answers onResult 1 for a usable appid (above 0) and appkey (not empty), else 2; the
 * lifecycle calls are logged under the tag "BzSDK".
 */
public class BzSDK {
    private static final BzSDK instance = new BzSDK();
    private IBzSDKListener listener;
    private String appKey;

    public static BzSDK getInstance() {
        return instance;
    }

    public void setSDKListener(IBzSDKListener listener) {
        this.listener = listener;
    }

    public IBzSDKListener getSDKListener() {
        return listener;
    }

    public String getAppKey() {
        return appKey;
    }

    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void init(Activity activity, int appId, String appKey) {
        boolean usable = appId > 0 && appKey != null && !appKey.isEmpty();
        this.appKey = usable ? appKey : null;
        Log.i("BzSDK", "init appid=" + appId + " usable=" + usable);
        listener.onResult(usable ? 1 : 2, usable ? "init success" : "init failed: bad appid or appkey");
    }

    public void onCreate() {
        Log.i("BzSDK", "onCreate");
    }

    public void onStart() {
        Log.i("BzSDK", "onStart");
    }

    public void onRestart() {
        Log.i("BzSDK", "onRestart");
    }

    public void onResume() {
        Log.i("BzSDK", "onResume");
    }

    public void onPause() {
        Log.i("BzSDK", "onPause");
    }

    public void onStop() {
        Log.i("BzSDK", "onStop");
    }

    public void onDestroy() {
        Log.i("BzSDK", "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.i("BzSDK", "onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("BzSDK", "onActivityResult " + requestCode + " " + resultCode);
    }
}
