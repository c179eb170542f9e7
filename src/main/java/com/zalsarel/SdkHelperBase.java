/*
 * Bridges a WebView page's JavaScript to native Android services. Methods marked
 * @JavascriptInterface are called from the page, and results go back as script through the
 * subclass's evalJS. Either init must run first, because almost every method uses context. The
 * four-argument init also stores an ad manager, and the ad methods do nothing while it is null.
 * The page calls inited once it has started: this publishes device info into window.systemInfo and
 * tells a hosting MixAppActivity to end its splash.
 */
package com.zalsarel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zalsarel.activity.MixAppActivity;
import com.zalsarel.ads.BaseAdManager;
import com.zalsarel.ads.BaseAdParams;
import com.zalsarel.base.R;
import com.zalsarel.utils.DeviceUtil;

public abstract class SdkHelperBase {
    /**
     * Used for system services, the package manager, the UI thread and string resources; it stays
     * null until init runs.
     */
    protected Activity context = null;
    /**
     * Set only by the four-argument init; each ad method checks it for null before forwarding.
     */
    protected BaseAdManager manager = null;

    /**
     * The subclass runs the script in the page; doCallbackJs and inited depend on it.
     */
    public abstract void evalJS(String script);

    @JavascriptInterface
    public abstract void reportEvent(String name, String content);

    public void init(Activity context) {
        this.context = context;
    }

    /**
     * Both fields are set before adManager.init runs, so anything that init triggers on this
     * helper already sees them.
     */
    public <T extends BaseAdManager> void init(Activity context, T adManager, BaseAdParams params, BaseAdManager.SdkListener listener) {
        this.context = context;
        this.manager = adManager;
        adManager.init(context, this, params, listener);
    }

    /**
     * A NameNotFoundException is caught and logged, which leaves packageInfo null, so the result
     * is true only for an installed package.
     */
    private boolean checkPackageInfo(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * callbackId is inserted into the script as raw text, so it must already be a valid JavaScript
     * expression. A null obj becomes {}. For example, "7", 0 and null yield
     * setTimeout(()=>{App.doCallbackFunc(7,{errCode:0,data:{}})},250), which runs 250 ms later.
     */
    public void doCallbackJs(String callbackId, int errCode, Object obj) {
        String data = "{}";
        if (obj != null) {
            data = new Gson().toJson(obj);
        }
        evalJS(String.format("setTimeout(()=>{App.doCallbackFunc(%s,{errCode:%d,data:%s})},250);", callbackId, errCode, data));
    }

    @JavascriptInterface
    public void doShare() {
    }

    @JavascriptInterface
    public void doReview() {
    }

    // ---------------------------------------- 各种服务相关的API start --------------------------------------

    /**
     * 复制到剪贴板
     */
    @JavascriptInterface
    public void copyToClipboard(String value) {
        // The new plain-text clip replaces whatever is on the clipboard; its label is fixed.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", value);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * android内置震动API
     *
     * @param style    未使用
     * @param duration 时长，单位毫秒
     */
    @JavascriptInterface
    public void doVibrate(int style, int duration) {
        // style is ignored, and duration goes straight to the vibrator in milliseconds.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }

    /**
     * 跳转到URL
     *
     * @param url
     */
    @JavascriptInterface
    public void openURL(String url) {
        // JavascriptInterface calls arrive on a WebView background thread, so starting the
        // activity is posted to the UI thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 优先使用系统浏览器打开
                    Intent systemIntent = new Intent();
                    systemIntent.setAction(Intent.ACTION_VIEW);
                    systemIntent.setData(Uri.parse(url));
                    systemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This names one browser activity explicitly. If it is absent, startActivity
                    // throws and the catch below opens a chooser instead.
                    systemIntent.setClassName("com.android.browser",
                            "com.android.browser.BrowserActivity");
                    context.startActivity(systemIntent);
                } catch (Exception ex) {
                    // 失败时让用户选择浏览器
                    Intent systemIntent = new Intent();
                    systemIntent.setAction(Intent.ACTION_VIEW);
                    systemIntent.setData(Uri.parse(url));
                    context.startActivity(Intent.createChooser(systemIntent, context.getString(R.string.tips_choose_browser)));
                }
            }
        });
    }

    /**
     * 启动App
     *
     * @param packageName 包名
     */
    @JavascriptInterface
    public void openApp(String packageName) {
        PackageManager packageManager = context.getPackageManager();

        // An installed package is launched through its launch intent; otherwise a warning is
        // logged and a fixed web page is opened through openURL.
        if (checkPackageInfo(packageName)) {
            Intent mainIntent = packageManager.getLaunchIntentForPackage(packageName);
            // A package with no launcher activity has no launch intent, and nothing is opened.
            if (mainIntent != null) context.startActivity(mainIntent);
        } else {
            Log.w("SdkHelper", "openApp: 没有安装目标应用 -> " + packageName);
            openURL("https://www.baidu.com");
        }
    }
    // ---------------------------------------- 各种服务相关的API end --------------------------------------

    // ---------------------------------------- 广告相关的API start --------------------------------------

    /**
     * 展示视频广告
     *
     * @param segmentId 可观看视频类型
     */
    @JavascriptInterface
    public void showVideoAd(String segmentId, String successCallId) {
        // While manager is null the call is dropped, and no callback reaches the page.
        if (manager != null) manager.showVideoAd(segmentId, successCallId);
    }

    /**
     * 展示插屏广告
     */
    @JavascriptInterface
    public void showInsertAd() {
        if (manager != null) manager.showInsertAd();
    }

    /**
     * 展示横幅广告
     */
    @JavascriptInterface
    public void showBannerAd(boolean isShow) {
        if (manager != null) manager.showBannerAd(isShow);
    }

    @JavascriptInterface
    public void showBoxAd() {
        if (manager != null) manager.showBoxAd();
    }

    @JavascriptInterface
    public void showSplashAd() {
        if (manager != null) manager.showSplashAd();
    }


    @JavascriptInterface
    public void showFullScreenAd() {
        if (manager != null) manager.showFullScreenAd();
    }

    // ---------------------------------------- 广告相关的API end --------------------------------------

    @JavascriptInterface
    public void inited() {
        // The values are wrapped in single quotes inside an object literal, so the page can read
        // window.systemInfo.deviceId and the other fields.
        evalJS("window.systemInfo = " + String.format("{ deviceId: '%s', phoneModel: '%s', phoneBrand: '%s' }",
                DeviceUtil.getDeviceId(context), DeviceUtil.getPhoneModel(), DeviceUtil.getPhoneBrand()));

        // onGameInited changes splash views, so it is posted to the UI thread, and only when the
        // host is a MixAppActivity.
        if (this.context instanceof MixAppActivity) {
            this.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MixAppActivity) SdkHelperBase.this.context).onGameInited();
                }
            });
        }
    }
}
