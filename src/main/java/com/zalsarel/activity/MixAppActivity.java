/*
 * Hosts a web game in a full-screen WebView behind a splash screen with a bitmap progress bar.
 * onCreate builds the views and exposes the subclass's SdkHelperBase to the page as "SdkHelper".
 * It also draws the splash images and registers a connectivity receiver that forwards network
 * changes to the page; subclasses then call loadMixGame. A Choreographer loop, running between
 * onResume and onPause, advances the bar by 1/progressFrames each frame. The splash goes away only
 * once the bar reaches 1.0 and the page has reported start-up through onGameInited.
 */
package com.zalsarel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalsarel.SdkHelperBase;
import com.zalsarel.activity.receiver.NetworkChangeReceiver;
import com.zalsarel.activity.service.ScreenWakeUpService;
import com.zalsarel.activity.webview.MixWebClient;
import com.zalsarel.base.R;
import com.zalsarel.utils.UIUtil;

public abstract class MixAppActivity extends Activity {
    private ImageView progressImageView;
    private Bitmap progressOriginalBitmap;
    private Bitmap progressLastBitmap;
    private Choreographer.FrameCallback frameCallback;
    /**
     * Starts at 0, so the first delta is the whole frame timestamp; updateProgress ignores the
     * delta, so the bar is unaffected.
     */
    private long lastFrameTimeNanos = 0;
    // 定义变量 NetworkChangeReceiver 用于动态监听网络的变化
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * One of the two conditions checkSplashEnd needs; it is set only by onGameInited.
     */
    private boolean gameInited = false;

    protected WebView webView;
    protected int splashBgId = R.drawable.splash_bg;
    protected int splashProgressBarId = R.drawable.splash_progress_bar;
    protected int splashProgressBarBgId = R.drawable.splash_progress_bar_bg;
    /**
     * With 60, each frame adds 1/60 ≈ 0.0167; after onGameInited raises progress to 0.95, only
     * 0.05 × 60 = 3 frames remain.
     */
    protected double progressFrames = 60.0;  // 进度条更新一次，需要多少帧。60通常为1秒
    /**
     * Read once in initWebView, so a subclass must set it in a field initializer or before calling
     * super.onCreate.
     */
    protected boolean isDebuggable = false; // 是否开启 WebView 调试
    /**
     * Kept within 0 to 1 by the clamp in updateProgress.
     */
    private double progress = 0.0;
    /**
     * Null until loadMixGame; the web client reads it through getRemoteURL.
     */
    private String gameUrl;

    protected abstract SdkHelperBase getSdkHelperImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不是任务根时不做初始化
        if (!isTaskRoot()) {
            // Returning here leaves webView, frameCallback and the receiver null; the null checks
            // in onResume, onPause and onDestroy rely on that.
            return;
        }
        UIUtil.hideSystemUI(this);

        // start a service
        Intent serviceIntent = new Intent(this, ScreenWakeUpService.class);
        startService(serviceIntent);

        setContentView(R.layout.layout_mixapp);
        // Needs the splash container that setContentView has just created.
        setSplashView(R.layout.layout_splash);

        // The callback is only created here; onResume posts it.
        initFrameCallback();
        initWebView();
        initSplash();
        initNetworkChangeReceiver(); // 初始化网络监听器
    }

    private void initFrameCallback() {
        this.frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                long diff = frameTimeNanos - MixAppActivity.this.lastFrameTimeNanos;
                MixAppActivity.this.lastFrameTimeNanos = frameTimeNanos;
                double timeInMs = diff / 1_000_000.0;
                MixAppActivity.this.onUpdate(timeInMs);
                // Re-posting on every frame keeps the loop running until onPause removes it.
                Choreographer.getInstance().postFrameCallback(this);
            }
        };
    }

    private void initWebView() {
        // enable webView debug before create instance
        WebView.setWebContentsDebuggingEnabled(this.isDebuggable);

        this.webView = findViewById(R.id.webView);

        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings settings = this.webView.getSettings();
        // maybe needed to access html5 local storage
        settings.setDomStorageEnabled(true);

        settings.setJavaScriptEnabled(true);
        // These two settings let a page loaded from a file URL, such as the default asset in
        // loadMixGame, read other files and make cross-origin requests.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // An HTTPS page may not load HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(this.getCacheDir().getPath() + "/web-cache");

        // gameUrl is read each time getRemoteURL is called, so it reflects the latest loadMixGame.
        this.webView.setWebViewClient(new MixWebClient(this) {
            @Override
            public String getRemoteURL() {
                return gameUrl;
            }
        });

        SdkHelperBase sdkHelper = this.getSdkHelperImpl();
        sdkHelper.init(this);
        // The page reaches the helper as window.SdkHelper, and only its @JavascriptInterface
        // methods are callable.
        this.webView.addJavascriptInterface(sdkHelper, "SdkHelper");
    }

    /**
     * register network change receiver and define change action
     */
    private void initNetworkChangeReceiver() {
        this.networkChangeReceiver = new NetworkChangeReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (networkChangeReceiver.isNetworkAvailable(context)) {
                    Toast.makeText(context, "网络已连接", Toast.LENGTH_SHORT).show();
                    // Optional chaining stops this script from throwing when the page has no event
                    // manager yet.
                    getSdkHelperImpl().evalJS("App?.Utils?.EventManager?.emit?.('onNetworkStatusChange', true);");
                } else {
                    Toast.makeText(context, "网络已断开", Toast.LENGTH_SHORT).show();
                    getSdkHelperImpl().evalJS("App?.Utils?.EventManager?.emit?.('onNetworkStatusChange', false);");
                }
            }
        };

        // register receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(this.networkChangeReceiver, intentFilter);
    }

    private void initSplash() {
        // move progressBar to middle of the bottom
        FrameLayout progress = findViewById(R.id.splash_progress);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progress.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The bar sits 12.5% of the screen height above the bottom; on a 1920 px tall screen that
        // is 240 px.
        layoutParams.bottomMargin = (int) (metrics.heightPixels * 0.125);
        progress.setLayoutParams(layoutParams);

        adaptImage(R.id.splash_bg, splashBgId, 1.0f);  // splash_bg
        // 0 is passed as the same third argument that updateProgress later fills with the current
        // progress, so the bar starts at progress zero while both backgrounds use 1.0.
        adaptImage(R.id.splash_progress_bar, splashProgressBarId, 0);
        adaptImage(R.id.splash_progress_bar_bg, splashProgressBarBgId, 1.0f);

        this.findViewById(R.id.splash).setVisibility(View.VISIBLE);
    }

    /**
     * The work is posted to the UI thread because evalJs may be called from other threads.
     */
    public void evalJs(final String script, final ValueCallback callback) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, callback);
            }
        });
    }

    protected void onUpdate(double deltaTimeInMs) {
        this.updateProgress(deltaTimeInMs);
    }

    public void onGameInited() {
        this.gameInited = true;
        // Raising progress to 0.95 lets the bar finish within a few frames; a higher value is left
        // as it is.
        if (this.progress < 0.95) this.progress = 0.95;
        // Handles the case where the bar already finished before the game reported start-up.
        this.checkSplashEnd();
    }

    private void updateProgress(double deltaTimeInMs) {
        // The first frame at 1.0 clears progressImageView and checks for the end; later frames
        // return at once.
        if (this.progress >= 1.0) {
            if (this.progressImageView != null) {
                this.progressImageView = null;
                this.checkSplashEnd();
            }
            return;
        }
        // The first frame only fetches the view and decodes the bitmap, without advancing, which
        // gives layout a frame to measure the view.
        if (this.progressImageView == null) {
            this.progressImageView = this.findViewById(R.id.splash_progress_bar);
            this.progressOriginalBitmap = BitmapFactory.decodeResource(this.getResources(), splashProgressBarId);
            return;
        }

        // update progress of splash
        this.progress += 1.0 / this.progressFrames;
        if (this.progress > 1) this.progress = 1;

        int viewWidth = this.progressImageView.getMeasuredWidth();
        int viewHeight = this.progressImageView.getMeasuredHeight();
        int originalWidth = this.progressOriginalBitmap.getWidth();
        int originalHeight = this.progressOriginalBitmap.getHeight();
        // The smaller ratio fits the bitmap inside the view and keeps its aspect ratio. For
        // example, a 600×40 view and a 300×30 bitmap give 2.0 and about 1.33, and 1.33 is used.
        float widthFactor = viewWidth / (float) originalWidth;
        float heightFactor = viewHeight / (float) originalHeight;

        Bitmap bitmap = UIUtil.scaleBitmap(this.progressOriginalBitmap, widthFactor < heightFactor ? widthFactor : heightFactor, (float) this.progress);

        // The previous bitmap is recycled only after the view no longer shows it.
        this.progressImageView.setImageBitmap(null);
        this.progressImageView.setImageBitmap(bitmap);

        if (this.progressLastBitmap != null) this.progressLastBitmap.recycle();
        this.progressLastBitmap = bitmap;
    }

    private void checkSplashEnd() {
        // Both updateProgress and onGameInited call this, so whichever condition is met second
        // triggers the teardown.
        if (this.gameInited && this.progress >= 1) {
            if (this.progressOriginalBitmap != null) this.progressOriginalBitmap.recycle();
            if (this.progressLastBitmap != null) this.progressLastBitmap.recycle();
            this.progressOriginalBitmap = null;
            this.progressLastBitmap = null;

            FrameLayout splashLayout = this.findViewById(R.id.splash);
            // Removing the children releases their images, and the container is hidden.
            splashLayout.removeAllViews();
            splashLayout.setVisibility(View.INVISIBLE);
            System.gc();
        }
    }

    private void adaptImage(final int viewId, final int imageId, final float progress) {
        final ImageView imageView = this.findViewById(viewId);
        final Bitmap originalBitmap = BitmapFactory.decodeResource(this.getResources(), imageId);

        // Posting makes the code run after layout, so the measured sizes are set.
        imageView.post(new Runnable() {
            public void run() {
                int viewWidth = imageView.getMeasuredWidth();
                int viewHeight = imageView.getMeasuredHeight();
                int originalWidth = originalBitmap.getWidth();
                int originalHeight = originalBitmap.getHeight();
                float widthFactor = viewWidth / (float) originalWidth;
                float heightFactor = viewHeight / (float) originalHeight;

                Bitmap bitmap = UIUtil.scaleBitmap(originalBitmap, widthFactor < heightFactor ? widthFactor : heightFactor, progress);

                imageView.setImageDrawable(null);
                imageView.setImageBitmap(null);
                imageView.setImageBitmap(bitmap);
                // Only the decoded original is recycled; the scaled copy stays in the view.
                originalBitmap.recycle();
            }
        });
    }

    protected void loadMixGame() {
        this.loadMixGame("file:android_asset/web-mobile/index.html");
    }

    protected void loadMixGame(String url) {
        // Stored before loading so that the web client sees the URL.
        this.gameUrl = url;
        this.webView.loadUrl(url);
    }

    private void setSplashView(int splashId) {
        // The inflated splash layout is attached to the splash container.
        View.inflate(this, splashId, this.findViewById(R.id.splash));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // frameCallback is null when onCreate returned early, so no loop starts.
        if (this.frameCallback != null) Choreographer.getInstance().postFrameCallback(this.frameCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.frameCallback != null) Choreographer.getInstance().removeFrameCallback(this.frameCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when onCreate returned early, and unregistering it then is skipped.
        if (this.networkChangeReceiver != null) unregisterReceiver(this.networkChangeReceiver);
    }
}
