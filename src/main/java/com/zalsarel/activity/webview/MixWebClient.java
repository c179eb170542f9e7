/*
 * Serves a WebView's requests from local copies when the URL lies under the base URL that a
 * subclass returns from getRemoteURL. Each such request maps to a path under "web-mobile/" and is
 * looked up first in the app's files cache, then in the bundled assets, and is finally streamed
 * from the network through MixWebInputStream, which also fills that cache. Other URLs, and the
 * base URL itself, are left to the WebView's own loading. After each history update, two script
 * globals are also set on the page.
 */
package com.zalsarel.activity.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsarel.utils.UIUtil;

public abstract class MixWebClient extends WebViewClient {

    private final Context context;
    private final Handler handler;

    public MixWebClient(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

        view.evaluateJavascript("window.globalThis = window.globalThis || window;", null);
        // Gives page scripts the value of UIUtil.getRefreshRate as window.deviceFrameRate; it is
        // set again on every history update, reloads included.
        view.evaluateJavascript("window.deviceFrameRate = " + UIUtil.getRefreshRate(this.context) + ";", null);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The request-based overload passes the URL string on, so both WebView entry points share
        // one lookup.
        return this.shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // 检查拦截
        String remoteURL = this.getRemoteURL();
        // 判断当前url是否为local目录或者是RemoteUrl本身
        boolean isLocalDirectory = url.contains(remoteURL);
        // contains() accepts the base URL anywhere in the string, not only as a prefix. Returning
        // null lets WebView fetch the URL itself.
        if (!isLocalDirectory || remoteURL.equals(url)) {
            Log.e("WebViewHook Network", url);
            return null;
        }

        String relativePath = url.replace(remoteURL, "web-mobile/");
        // 检查files缓存中是存在
        WebResourceResponse responseFile = MixWebFileUtil.getCacheFileResponse(this.context, relativePath);
        if (responseFile != null) {
            Log.e("WebViewHook Cache", url);
            return responseFile;
        }

        // 检查Assets缓存中是存在
        responseFile = MixWebFileUtil.getAssetFileResponse(this.context, relativePath);
        if (responseFile != null) {
            Log.e("WebViewHook Asset", url);
            return responseFile;
        }

        // 创建缓存文件下载并返回
        responseFile = MixWebFileUtil.getNetworkFileResponse(this.context, url, relativePath);
        Log.e("WebViewHook Download", url);
        return responseFile;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads every navigation in this same view and returns true so that the default handling
        // is skipped.
        view.loadUrl(url);
        return true;
    }

    public abstract String getRemoteURL();
}
