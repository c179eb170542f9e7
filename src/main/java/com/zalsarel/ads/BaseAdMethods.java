package com.zalsarel.ads;

/**
 * The ad calls that the JS bridge hands to an ad manager.
 */
public interface BaseAdMethods {
    void showVideoAd(String segmentId, String successCallId);

    void showInsertAd();

    void showBannerAd(boolean isShow);

    void showBoxAd();

    void showSplashAd();

    void showFullScreenAd();
}
