package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.obvadex.union.server.UnionServer;
import com.zalsarel.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The app's start in its host, Robolectric (README): the union server stand-in runs, a launcher
 * opens the manifest's launcher activity, and each screen that opens is printed. On the privacy
 * dialog the user agrees; then the app is started again. Left out of the test run:
 * mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity open(Intent intent) throws Exception {
        ShadowChoreographer.setPaused(true);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("opened: " + type.getName());
        if (activity instanceof AppActivity) {
            System.out.println("  WebView loaded: " + shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        }
        return activity;
    }

    private Activity next() throws Exception {
        return open(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void start() throws Exception {
        Bundle settings = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        UnionServer server = new UnionServer(settings.getString("union_server_url"), settings.getString("union_sdk_params"));
        try {
            System.out.println("== first start");
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            if (next() instanceof PolicyActivity) {
                System.out.println("  privacy dialog shown; the user taps 同意");
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                next();
            }
            System.out.println("== next start");
            app.onCreate(); // a new process: MyApplication picks the first screen again
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            next();
        } finally {
            server.stop();
        }
    }
}
