/* Stand-in for the channel SDK (com.bzsuper.sdk), which no registry serves: only what the plug-in calls. */
package com.bzsuper.sdk.plugin;

import android.util.Log;

import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.UserExtraData;
import com.bzsuper.sdk.verify.UToken;

import java.security.SecureRandom;

/**
 * Signs in one guest account (made at its first login) once the SDK was inited with a usable key,
 * and answers onAuthResult; has no exit of its own; logs the role data it is given.
 */
public class BzUser {
    private static final BzUser instance = new BzUser();
    private String userId;

    public static BzUser getInstance() {
        return instance;
    }

    public void login() {
        String appKey = BzSDK.getInstance().getAppKey();
        if (appKey == null) {
            BzSDK.getInstance().getSDKListener().onAuthResult(new UToken(false, null, null, null));
            return;
        }
        if (userId == null) userId = String.valueOf(100000 + new SecureRandom().nextInt(900000));
        Log.i("BzSDK", "login " + userId);
        BzSDK.getInstance().getSDKListener().onAuthResult(new UToken(true, userId, "guest" + userId, UToken.sign(appKey, userId)));
    }

    public boolean isSupport(String method) {
        return false;
    }

    public void exit() {
        Log.i("BzSDK", "exit");
    }

    public void submitExtraData(UserExtraData data) {
        Log.i("BzSDK", "submitExtraData " + data);
    }
}
