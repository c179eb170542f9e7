package org.cocos2dx.javascript;

/**
 * Holds the one bridge object that the game's JS reaches as "SdkHelper".
 */
public class SdkHelper {
    private static final SdkHelperImpl impl = new SdkHelperImpl();

    public static SdkHelperImpl getImpl() {
        return impl;
    }
}
