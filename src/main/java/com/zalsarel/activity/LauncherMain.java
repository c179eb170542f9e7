/*
 * Launcher activity that at once opens the class in mMainActivityClass and finishes, so it never
 * stays in the back stack; that field must be set before it starts.
 */
package com.zalsarel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher entry: opens the activity that MyApplication chose and finishes.
 */
public class LauncherMain extends Activity {
    public static Class<? extends Activity> mMainActivityClass;
    public static Activity mAppActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, mMainActivityClass));
        finish();
    }
}
