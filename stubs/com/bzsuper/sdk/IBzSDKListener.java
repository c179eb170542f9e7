/* Stand-in for the channel SDK (com.bzsuper.sdk), which no registry serves: only what the plug-in calls. */
package com.bzsuper.sdk;

import com.bzsuper.sdk.verify.UToken;

public interface IBzSDKListener {
    void onResult(int code, String msg);

    void onPayResult(PayResult result);

    void onLoginResult(String msg);

    void onLogout();

    void onSwitchAccount();

    void onSwitchAccount(String msg);

    void onAuthResult(UToken token);

    void onInitResult(InitResult result);
}
