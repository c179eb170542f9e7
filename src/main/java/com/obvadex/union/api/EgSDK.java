/*
 * Static facade between the game and the channel plug-in: each call goes to the plug-in that
 * EgApplication put in plugin, so EgApplication must run first. Login, pay, exit and resume record
 * the calling activity. Login and pay keep the game's listener in a static field that the plug-in
 * reads back through the getters when it answers, so each new call replaces the previous listener.
 */
package com.obvadex.union.api;

import android.app.Activity;
import android.content.Intent;

import com.obvadex.union.link.AbsSdkPlugin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's entry to the union SDK: hands each call to the channel plug-in that EgApplication
 * created, keeps the game's listeners and the current activity.
 */
public class EgSDK {
    /**
     * Package-private so EgApplication can set it; it is null until then.
     */
    static AbsSdkPlugin plugin;
    /**
     * Read by AbsSdkPlugin.getCurrentActivity, so it follows the last activity that logged in,
     * paid, exited or resumed.
     */
    private static Activity currentActivity;
    private static OnLoginListener loginListener;
    private static OnPayListener payListener;
    private static OnLogoutListener logoutListener;
    private static OnSwitchAccountListener switchAccountListener;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static OnLoginListener getLoginListener() {
        return loginListener;
    }

    public static OnPayListener getPayListener() {
        return payListener;
    }

    public static void setOnLogoutListener(OnLogoutListener listener) {
        logoutListener = listener;
    }

    public static void setOnSwitchAccountListener(OnSwitchAccountListener listener) {
        switchAccountListener = listener;
    }

    public static void invokeLogin(Activity activity, OnLoginListener listener) {
        currentActivity = activity;
        // Stored before plugin.login so that a notifyLogin call from the plug-in finds this
        // listener, even if the plug-in answers at once.
        loginListener = listener;
        plugin.login(activity);
    }

    /**
     * Asks the union server for an order off the main thread; its answer is the server pay data
     * that the plug-in pays with on the main thread. A failed order is a failed payment.
     */
    public static void invokePay(final Activity activity, final PayInfo payInfo, OnPayListener listener) {
        currentActivity = activity;
        payListener = listener;
        // A new thread because requestServer does blocking network I/O, which Android does not
        // allow on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null field still goes into the map, and requestServer sends it as the text
                // null; an unset price is 0.
                Map<String, Object> params = new HashMap<>();
                params.put("orderId", payInfo.orderId);
                params.put("price", payInfo.price);
                params.put("priceUnit", payInfo.priceUnit);
                params.put("serverId", payInfo.serverId);
                params.put("serverName", payInfo.serverName);
                params.put("roleId", payInfo.roleId);
                params.put("roleName", payInfo.roleName);
                params.put("roleLevel", payInfo.roleLevel);
                params.put("ext1", payInfo.ext1);
                params.put("ext2", payInfo.ext2);
                try {
                    JSONObject answer = new JSONObject(plugin.requestServer("order", params));
                    // A missing code counts as -1 and fails; an answer with a non-zero code and
                    // msg 订单参数错误 reaches the listener as 下单失败：订单参数错误.
                    if (answer.optInt("code", -1) != 0) {
                        plugin.notifyPayFailed("下单失败：" + answer.optString("msg"));
                        return;
                    }
                    // getJSONObject throws when data is absent, and the catch below turns that
                    // into a plain failure.
                    payInfo.setServerPayData(answer.getJSONObject("data").toString());
                    // Posted to the main thread, where the plug-in's pay runs with the activity.
                    plugin.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            plugin.pay(activity, payInfo);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    plugin.notifyPayFailed("下单失败");
                }
            }
        }).start();
    }

    public static void invokeExit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {
        currentActivity = activity;
        plugin.exit(activity, roleInfo, listener);
    }

    public static void onCreateRole(RoleInfo roleInfo) {
        plugin.onCreateRole(roleInfo);
    }

    public static void onEnterGame(RoleInfo roleInfo) {
        plugin.onEnterGame(roleInfo);
    }

    public static void onRoleInfoChange(RoleInfo roleInfo) {
        plugin.onRoleInfoChange(roleInfo);
    }

    public static void onStart(Activity activity) {
        plugin.onStart(activity);
    }

    public static void onRestart(Activity activity) {
        plugin.onRestart(activity);
    }

    /**
     * Among the lifecycle calls only resume updates currentActivity, so returning to the game
     * screen makes it current again.
     */
    public static void onResume(Activity activity) {
        currentActivity = activity;
        plugin.onResume(activity);
    }

    public static void onPause(Activity activity) {
        plugin.onPause(activity);
    }

    public static void onStop(Activity activity) {
        plugin.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        plugin.onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        plugin.onNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        plugin.onActivityResult(activity, requestCode, resultCode, data);
    }
}
