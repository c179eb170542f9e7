package com.zalsarel.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.zalsarel.base.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SdkHelperImpl;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the game screen as Robolectric hosts it, and reaches its WebView and JS bridge.
 */
public final class GameHarness {

    public static ActivityController<AppActivity> startGame() {
        // the splash re-posts a frame callback forever: frames run only when a test idles for one
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    public static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** The object the WebView registered as "SdkHelper", on which the game's JS calls. */
    public static SdkHelperImpl bridge(Activity activity) {
        return (SdkHelperImpl) shadowOf(webView(activity)).getJavascriptInterface("SdkHelper");
    }

    public static String lastJs(Activity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    /**
     * Runs the main looper through one frame: a paused Choreographer holds the views' sync barrier,
     * and so the posted work behind it, until a frame runs.
     */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            frame();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
