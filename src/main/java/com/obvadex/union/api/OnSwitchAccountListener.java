/*
 * Receives an account switch Bundle; set through EgSDK.setOnSwitchAccountListener.
 */
package com.obvadex.union.api;

import android.os.Bundle;

public interface OnSwitchAccountListener {
    void onSwitchAccount(Bundle data);
}
