/*
 * Robolectric tests that start the game screen through GameHarness, step the main looper frame by
 * frame, and check what the screen does. They cover the WebView setup, the splash bar and when the
 * splash hides, connectivity broadcasts, how remote game files are served, each JS bridge call, ad
 * manager wiring and the wake service. Results are read from the last JavaScript the WebView
 * evaluated, the latest toast or dialog, the intents the app started and the shadows of system
 * services. Each test starts its own activity with the Choreographer paused, so work the screen
 * posts to the main looper shows only after the test calls frame().
 */
package com.zalsarel.activity;

import static com.zalsarel.activity.GameHarness.bridge;
import static com.zalsarel.activity.GameHarness.frame;
import static com.zalsarel.activity.GameHarness.lastJs;
import static com.zalsarel.activity.GameHarness.startGame;
import static com.zalsarel.activity.GameHarness.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.zalsarel.SdkHelperBase;
import com.zalsarel.activity.service.ScreenWakeUpService;
import com.zalsarel.ads.BaseAdManager;
import com.zalsarel.ads.BaseAdParams;
import com.zalsarel.base.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SdkHelperImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each frame idles the main looper for 16 ms, so frames(10) moves its clock on by 160 ms.
     */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    /**
     * The bar's progress is measured as the width of the bitmap that the progress ImageView
     * currently draws. The cast holds only while the activity gives that view a BitmapDrawable.
     */
    private static int barWidth(AppActivity activity) {
        ImageView bar = activity.findViewById(R.id.splash_progress_bar);
        return ((BitmapDrawable) bar.getDrawable()).getBitmap().getWidth();
    }

    /**
     * Everything here holds right after setup, before any frame runs. The screen loads the bundled
     * index page, refuses mixed content, registers the bridge, shows the splash, hides the
     * navigation bar and starts the wake service first.
     */
    @Test
    public void gameScreenHidesSystemUiStartsWakeServiceAndLoadsTheGameUnderTheSplash() {
        AppActivity activity = startGame().get();

        assertEquals("file:android_asset/web-mobile/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(activity).getSettings().getMixedContentMode());
        assertTrue(bridge(activity) instanceof SdkHelperImpl);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertEquals(ScreenWakeUpService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    /**
     * The bar must widen between frame 3 and frame 13. At 83 frames, about 1.3 s of looper clock,
     * it is full, yet the splash stays until inited() arrives. After that call, one frame is
     * enough both to evaluate the frame-rate JS and to hide the splash.
     */
    @Test
    public void splashBarGrowsAndTheSplashStaysUntilTheGameIsInited() {
        AppActivity activity = startGame().get();
        frames(3);
        int early = barWidth(activity);
        frames(10);
        assertTrue(barWidth(activity) > early);

        frames(70); // the bar is full, but the game has not said it is ready
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());

        bridge(activity).inited();
        frame();
        assertTrue(lastJs(activity).contains("window.deviceFrameRate = "));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splash).getVisibility());
    }

    /**
     * Here inited() comes before the bar has drawn anything. After one frame the splash still
     * shows, and by the eleventh it is hidden, so hiding waits on the bar as well as on inited.
     */
    @Test
    public void splashInitedEarlyHidesOnlyOnceTheBarIsFull() {
        AppActivity activity = startGame().get();
        bridge(activity).inited();
        frame();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());

        frames(10);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.splash).getVisibility());
    }

    /**
     * Robolectric's default active network counts as connected, so the first broadcast reports
     * true. Setting the active network info to null makes the second broadcast report false. A
     * frame follows each broadcast so that the receiver's work, posted to the main looper, has run
     * before the toast and the JS are checked.
     */
    @Test
    public void connectivityChangeToastsAndEmitsTheNetworkStatus() {
        AppActivity activity = startGame().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        frame();
        assertEquals("网络已连接", ShadowToast.getTextOfLatestToast());
        assertTrue(lastJs(activity).contains("emit?.('onNetworkStatusChange', true)"));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        frame();
        assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());
        assertTrue(lastJs(activity).contains("emit?.('onNetworkStatusChange', false)"));
    }

    /**
     * The first screen is marked as not being the task root and taken through its whole lifecycle.
     * A normal screen is then started and destroyed. A later connectivity broadcast gives no toast
     * at all, which shows that no destroyed screen is still listening.
     */
    @Test
    public void gameScreenOffTheTaskRootResumesAndADestroyedScreenStopsListening() {
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup().pause().stop().destroy();

        startGame().pause().stop().destroy();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        frame();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * The stream is read byte by byte to its end, decoded as UTF-8 and then closed, as a WebView
     * would consume a full download.
     */
    private static String read(WebResourceResponse response) throws IOException {
        try (InputStream in = response.getData()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) out.write(b);
            return out.toString("UTF-8");
        }
    }

    /**
     * The local server answers every path under /game/ with the same script and counts its
     * downloads. The first main.js is read one byte and then closed, which counts one download and
     * caches nothing. The bare root URL and a URL on another host are not intercepted. The next
     * main.js is a full second download, and the one after it comes from the cache, so the count
     * stays at 2. index.html comes back with "<html>", which the server never sends, so it comes
     * from the bundled assets without a download.
     */
    @Test
    public void webClientServesRemoteUrlsFromTheNetworkThenTheCacheAndAssets() throws IOException {
        AtomicInteger downloads = new AtomicInteger();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game/", exchange -> {
            downloads.incrementAndGet();
            byte[] body = "var level = 1;".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            AppActivity activity = startGame().get();
            String remote = "http://127.0.0.1:" + server.getAddress().getPort() + "/game/";
            activity.loadMixGame(remote);
            WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
            InputStream cut = client.shouldInterceptRequest(webView(activity), remote + "src/main.js").getData();
            cut.read();
            cut.close(); // WebView left the download half read: nothing is cached

            assertNull(client.shouldInterceptRequest(webView(activity), remote));
            assertNull(client.shouldInterceptRequest(webView(activity), "https://example.com/other.js"));
            assertEquals("var level = 1;", read(client.shouldInterceptRequest(webView(activity), remote + "src/main.js")));
            assertEquals("var level = 1;", read(client.shouldInterceptRequest(webView(activity), remote + "src/main.js")));
            assertEquals(2, downloads.get());
            assertTrue(read(client.shouldInterceptRequest(webView(activity), remote + "index.html")).contains("<html>"));
            assertEquals(2, downloads.get());
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * The third showModal argument is the callback id answered by the positive button, and the
     * fourth is the id answered by the negative one. The dialog is fetched again for the second
     * call because each call builds a new one. Each click needs a frame before its callback JS
     * appears.
     */
    @Test
    public void showModalButtonsAnswerTheirCallbackIds() {
        AppActivity activity = startGame().get();
        bridge(activity).showModal("是否继续？", "提示", "11", "12");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否继续？", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        frame();
        assertTrue(lastJs(activity).contains("App.doCallbackFunc(12,{errCode:0,data:{}})"));

        bridge(activity).showModal("是否继续？", "提示", "11", "12");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        assertTrue(lastJs(activity).contains("App.doCallbackFunc(11,{errCode:0,data:{}})"));
    }

    /**
     * With no ad manager handed to the bridge, the video ad callback for id 21 is evaluated during
     * the call itself, with errCode 0 and no frame needed.
     */
    @Test
    public void showVideoAdAnswersAtOnce() {
        AppActivity activity = startGame().get();
        bridge(activity).showVideoAd("reward", "21");
        assertTrue(lastJs(activity).contains("App.doCallbackFunc(21,{errCode:0,data:{}})"));
    }

    @Test
    public void clipboardBrowserAppsAndVibration() {
        AppActivity activity = startGame().get();
        SdkHelperImpl bridge = bridge(activity);

        bridge.copyToClipboard("邀请码 8848");
        assertEquals("邀请码 8848", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        bridge.openURL("https://example.com/news");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.com/news", browser.getDataString());
        assertEquals("com.android.browser", browser.getComponent().getPackageName());

        bridge.openApp("com.example.notinstalled");
        assertEquals("https://www.baidu.com", shadowOf(app).getNextStartedActivity().getDataString());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        bridge.openApp("com.example.other");
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

        bridge.doVibrate(0, 300);
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * Each overridden call appends its name to calls, so tests can check both which calls happened
     * and their order. initSdk calls sdkInited() at once, and the base class then goes on to
     * initAds.
     */
    static class RecordingAdManager extends BaseAdManager {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void initSdk() {
            calls.add("initSdk");
            sdkInited();
        }

        @Override
        protected void initAds() {
            calls.add("initAds");
        }

        @Override
        public void showVideoAd(String segmentId, String successCallId) {
            calls.add("video");
        }

        @Override
        public void showInsertAd() {
            calls.add("insert");
        }

        @Override
        public void showBannerAd(boolean isShow) {
            calls.add("banner " + isShow);
        }

        @Override
        public void showBoxAd() {
            calls.add("box");
        }

        @Override
        public void showSplashAd() {
            calls.add("splash");
        }

        @Override
        public void showFullScreenAd() {
            calls.add("fullscreen");
        }
    }

    /**
     * The first init runs initSdk, then initAds, then the given callback, and shows no splash ad.
     * The show calls on the bridge are routed to the manager in the order they are made.
     * setCallback(1, map) answers the map's callbackId, 31, with errCode 1 and the map as JSON
     * data. A second init on the same bridge, with a null callback, is accepted and now shows the
     * splash ad after initAds.
     */
    @Test
    public void adManagerHandedToTheBridgeInitsSkipsTheFirstSplashAndAnswersJs() {
        AppActivity activity = startGame().get();
        SdkHelperBase bridge = bridge(activity);
        BaseAdParams params = new BaseAdParams() {
            @Override
            protected void init() {
                appId = "ad-app";
            }
        };
        List<String> inited = new ArrayList<>();

        RecordingAdManager first = new RecordingAdManager();
        bridge.init(activity, first, params, () -> inited.add("inited"));
        assertEquals(List.of("initSdk", "initAds"), first.calls);
        assertEquals(List.of("inited"), inited);

        bridge.showInsertAd();
        bridge.showBannerAd(true);
        bridge.showFullScreenAd();
        assertEquals(List.of("initSdk", "initAds", "insert", "banner true", "fullscreen"), first.calls);

        HashMap<String, Object> message = new HashMap<>();
        message.put("callbackId", "31");
        first.setCallback(1, message);
        assertTrue(lastJs(activity).contains("App.doCallbackFunc(31,{errCode:1,data:{\"callbackId\":\"31\"}})"));

        RecordingAdManager later = new RecordingAdManager();
        bridge.init(activity, later, params, null);
        assertEquals(List.of("initSdk", "initAds", "splash"), later.calls);
    }

    /**
     * The service is built from the exact intent the activity started. create() acquires the
     * latest wake lock that ShadowPowerManager knows of, and destroy() must release it.
     */
    @Test
    public void wakeServiceHoldsTheScreenUntilDestroyed() {
        AppActivity activity = startGame().get();
        Intent started = shadowOf(activity).getNextStartedService();
        ServiceController<ScreenWakeUpService> service = Robolectric.buildService(ScreenWakeUpService.class, started).create();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        service.destroy();
        assertFalse(lock.isHeld());
    }
}
