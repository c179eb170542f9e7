/*
 * Login result; on success the Bundle carries key_user_id and key_token.
 */
package com.obvadex.union.api;

import android.os.Bundle;

public interface OnLoginListener {
    void onLoginSuccess(Bundle data);

    void onLoginFailed(String errormsg);
}
