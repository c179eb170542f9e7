/*
 * Called when the player confirms leaving the game.
 */
package com.obvadex.union.api;

public interface OnExitListener {
    void onSdkExit();
}
