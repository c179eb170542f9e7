/*
 * Base for ad managers bound to an Activity and an SdkHelperBase. init stores its arguments, calls
 * the subclass hooks initSdk and then initAds, and then decides about a splash ad; subclasses call
 * sdkInited to notify the SdkListener given to init. Helpers let subclasses run script through the
 * helper, show toasts on the UI thread, host ad views in a full-window layer over the decor view,
 * and send results back to script by callback id.
 */
package com.zalsarel.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalsarel.SdkHelperBase;
import com.zalsarel.utils.SPUtil;

import java.util.HashMap;

public abstract class BaseAdManager implements BaseAdMethods {
    protected Activity activity;
    protected ViewGroup rootView;
    protected BaseAdParams params;
    protected SdkHelperBase sdkHelper;
    private SdkListener sdkListener;


    protected abstract void initSdk();

    protected abstract void initAds();

    protected void sdkInited() {
        if (sdkListener != null) {
            sdkListener.onSdkInited();
        }
    }

    public interface SdkListener {
        void onSdkInited();
    }

    public void init(Activity activity, SdkHelperBase sdkHelper, BaseAdParams params, SdkListener sdkListener) {
        this.activity = activity;
        this.sdkHelper = sdkHelper;
        this.params = params;
        this.sdkListener = sdkListener;
        this.initSdk();
        this.initAds();
        // 开屏广告
        this.checkSplashAd();
    }

    protected void checkSplashAd() {
        // The stored "new" flag defaults to true, so the first launch shows no splash ad; the flag
        // is then set to false, so each later init calls showSplashAd.
        boolean newAccount = (boolean) SPUtil.get(this.activity, "new", true);
        if (!newAccount) {
            this.showSplashAd();
        }
        SPUtil.put(this.activity, "new", false);
    }

    public void evalJS(String js) {
        this.sdkHelper.evalJS(js);
    }

    public Context getContext() {
        return this.activity;
    }

    public ViewGroup getRootView() {
        if (rootView == null) {
            // Created once and added to the decor view at match-parent size, so it covers the
            // whole window; later calls reuse it.
            this.rootView = new RelativeLayout(activity);
            ViewGroup decorView = (ViewGroup) this.activity.getWindow().getDecorView();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            decorView.addView(this.rootView, params);
        }
        return this.rootView;
    }

    public void makeToast(int duration, final String text) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), text, duration)
                        .show();
            }
        });
    }

    public void setCallback(int code, HashMap message) {
        // 回传js端
        this.sdkHelper.doCallbackJs((String) message.get("callbackId"), code, message);
    }
}
