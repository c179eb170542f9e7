/* Stand-in for the channel SDK (com.bzsuper.sdk), which no registry serves: only what the plug-in calls. */
package com.bzsuper.sdk.plugin;

import android.util.Log;

import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.PayParams;

/**
 * Billing stand-in: every payment answers unpaid (onResult 11).
 */
public class BzPay {
    private static BzPay instance = new BzPay();

    public static BzPay getInstance() {
        return instance;
    }

    public void pay(PayParams params) {
        Log.i("BzSDK", "pay " + params);
        BzSDK.getInstance().getSDKListener().onResult(11, "unpaid");
    }
}
