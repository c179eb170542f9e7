/* Stand-in for the channel SDK (com.bzsuper.sdk), which no registry serves: only what the plug-in calls. */
package com.bzsuper.sdk.verify;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A channel sign-in: the user and a token that is the user id signed with the app's key, which
 * is how a server that knows the key (the union server) checks it.
 */
public class UToken {
    private final boolean suc;
    private final String userID;
    private final String sdkUsername;
    private final String token;

    public UToken(boolean suc, String userID, String sdkUsername, String token) {
        this.suc = suc;
        this.userID = userID;
        this.sdkUsername = sdkUsername;
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public String getToken() {
        return token;
    }

    /**
     * HMAC-SHA256 of the user id under the app key, in lower-case hex.
     */
    public static String sign(String appKey, String userID) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(userID.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
