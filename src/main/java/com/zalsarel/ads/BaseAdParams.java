/*
 * Holds the app ID, app key and one ad unit ID per ad format for an ad setup, filled in by a
 * subclass's init, with getters and an untyped extra map for any other settings.
 */
package com.zalsarel.ads;

import java.util.HashMap;

public abstract class BaseAdParams {
    protected String appId;
    protected String appKey;
    protected String videoAdUnitId;

    protected String bannerAdUnitId;
    protected String insertAdUnitId;
    protected String fullscreenAdUnitId;
    protected String nativeAdUnitId;
    protected String splashAdUnitId;

    protected HashMap extra;

    public BaseAdParams() {
        this.extra = new HashMap();
        // init runs from the constructor after extra exists, so subclasses may put entries into
        // extra there, but their own field initializers have not run yet at that point.
        this.init();
    }

    protected abstract void init();

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    public HashMap getExtra() {
        return extra;
    }

    public String getFullscreenAdUnitId() {
        return fullscreenAdUnitId;
    }

    public String getInsertAdUnitId() {
        return insertAdUnitId;
    }

    public String getNativeAdUnitId() {
        return nativeAdUnitId;
    }

    public String getSplashAdUnitId() {
        return splashAdUnitId;
    }

    public String getVideoAdUnitId() {
        return videoAdUnitId;
    }
}
