/*
 * Sets up start-up routing and tracks activities. On create, it reads the "needPolicy" manifest
 * meta-data and picks LauncherMain's target activity: PolicyActivity while the stored "policy"
 * flag is false, otherwise AppActivity. Lifecycle callbacks keep LauncherMain.mAppActivity
 * pointing at the live main activity and count started activities to detect when the app goes to
 * the background.
 */
package com.zalsarel.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.obvadex.union.api.EgApplication;
import com.zalsarel.activity.LauncherMain;
import com.zalsarel.utils.SPUtil;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PolicyActivity;

public class MyApplication extends EgApplication implements Application.ActivityLifecycleCallbacks {
    protected static String MAIN_ACTIVITY_NAME = "org.cocos2dx.javascript.AppActivity";
    protected int mActivityCount = 0;

    protected boolean enteredBackground = false;


    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);

        PackageManager pm = this.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail; if it does, start-up stops
            // with an unchecked exception.
            throw new RuntimeException(e);
        }
        String needPolicy = appInfo.metaData.getString("needPolicy");
        // Only the exact string "yes" turns on the policy check; any other value or an absent key
        // goes straight to AppActivity.
        if ("yes".equals(needPolicy)) {
            boolean policy = (boolean) SPUtil.get(this.getApplicationContext(), "policy", false);
            if (!policy) {
                LauncherMain.mMainActivityClass = PolicyActivity.class;
            } else {
                LauncherMain.mMainActivityClass = AppActivity.class;
            }
        } else {
            LauncherMain.mMainActivityClass = AppActivity.class;
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity.getLocalClassName().equals(MAIN_ACTIVITY_NAME)) {
            LauncherMain.mAppActivity = activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Rises on each start and falls on each stop, so it counts started activities, and 0 means
        // none is visible.
        mActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivityCount--;
        Log.d("TAG", "onActivityStopped: " + activity.getLocalClassName());
        if (activity.getLocalClassName().equals(MAIN_ACTIVITY_NAME)) {
            if (activity.isFinishing()) {
                // Cleared only when the activity is finishing, so a main activity that is stopped
                // but still alive stays referenced.
                LauncherMain.mAppActivity = null;
            }

            // Example: if the main activity was the only started one, its stop brings the count
            // from 1 to 0 and marks the background state; enteredBackground is never reset here.
            if (mActivityCount == 0) {
                enteredBackground = true;
                Log.e("Application", "onActivityStopped: 真退到后台！！！！");
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
