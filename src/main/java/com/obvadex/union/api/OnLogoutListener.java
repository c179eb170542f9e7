/*
 * Receives a logout Bundle; set through EgSDK.setOnLogoutListener.
 */
package com.obvadex.union.api;

import android.os.Bundle;

public interface OnLogoutListener {
    void onLogout(Bundle data);
}
