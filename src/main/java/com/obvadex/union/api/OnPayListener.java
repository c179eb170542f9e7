/*
 * Payment outcome; AbsSdkPlugin reports success with an empty Bundle.
 */
package com.obvadex.union.api;

import android.os.Bundle;

public interface OnPayListener {
    void onPaySuccess(Bundle data);

    void onPayFailed(String errormsg);

    void onPayCancel();
}
