/*
 * Base class of a channel plug-in that EgApplication builds reflectively and EgSDK calls into.
 * Subclasses implement login, pay, exit and role reporting. The base supplies form posts to the
 * union server, token verification and settings from the application's meta-data. It also has
 * notify methods that post each answer to the main thread, where the answer reaches whichever
 * listener EgSDK holds then. Lifecycle hooks do nothing by default, and role creation falls back
 * to a role update.
 */
package com.obvadex.union.link;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.obvadex.union.api.EgSDK;
import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * Base of a channel plug-in: the union server, the game's listeners (always answered on the main
 * thread) and the settings in the application's meta-data.
 */
public abstract class AbsSdkPlugin {
    /**
     * The Application that EgApplication passes in; it is used for meta-data lookups.
     */
    protected Context mContext;
    private UserInfo currentUser;

    /**
     * EgApplication finds this signature by reflection, so each subclass needs a public
     * constructor that takes a single Context.
     */
    public AbsSdkPlugin(Context context) {
        this.mContext = context;
    }

    /**
     * EgApplication calls this once, right after construction, during Application.onCreate on the
     * main thread.
     */
    public abstract void onApplicationCreate(Application application);

    /**
     * EgSDK.invokeLogin stores the login listener before calling this, so the result can go out
     * through notifyLoginSuccess or notifyLoginFailed.
     */
    public abstract void login(Activity activity);

    /**
     * EgSDK.invokePay calls this on the main thread after it has stored the order answer as
     * payInfo's server pay data.
     */
    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener exitListener);

    public abstract void onEnterGame(RoleInfo roleInfo);

    public abstract void onRoleInfoChange(RoleInfo roleInfo);

    /**
     * A new role is reported to the channel as a role update.
     */
    public void onCreateRole(RoleInfo roleInfo) {
        onRoleInfoChange(roleInfo);
    }

    /**
     * AppActivity forwards each of these hooks through EgSDK after its own super call.
     */
    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Reads the meta-data again on every call; a key that is absent gives null.
     */
    private String getSetting(String name) {
        try {
            return mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The channel's params, a JSON object (the "union_sdk_params" meta-data).
     */
    public String getSDKParams() {
        return getSetting("union_sdk_params");
    }

    /**
     * Posts params as a form to the union server's path (under the "union_server_url" meta-data)
     * and returns the answer's body.
     */
    public String requestServer(String path, Map<String, ?> params) throws IOException {
        // Builds a form body: params orderId=cp-1 and price=600 give orderId=cp-1&price=600, with
        // the pairs in the map's iteration order.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            // Keys and values are percent-encoded as UTF-8; a value goes through String.valueOf,
            // so a null value is sent as null and a number as its decimal text.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        // The path is appended to the configured URL as is, so that setting must end with any
        // slash the path needs, as in a base ending in / plus order.
        HttpURLConnection connection = (HttpURLConnection) new URL(getSetting("union_server_url") + path).openConnection();
        // Each of connect and read fails with an IOException after 10 seconds.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Enabling a request body makes the request a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written and closed before getInputStream, which sends the request and waits
        // for the answer.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // getInputStream throws an IOException for an HTTP error status, so only a success body is
        // returned.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096 bytes at a time until end of stream and decodes the whole body once, so
            // a UTF-8 character split across two reads stays intact.
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Has the union server verify the channel's uid and token.
     */
    public TokenVerifyResponse tokenVerify(Activity activity, String uniqueKey, Hashtable<String, Object> params) throws IOException, JSONException {
        // This adds to the caller's table, and Hashtable accepts no null, so uniqueKey must not be
        // null.
        params.put("uniqueKey", uniqueKey);
        // A refused check comes back with isSuccess false, while network errors and a body that is
        // not JSON are thrown.
        return new TokenVerifyResponse(new JSONObject(requestServer("verify", params)));
    }

    /**
     * The union-wide key of a channel user: the channel (this plug-in) and its user id.
     */
    public String createUniqueKey(String uid) {
        // Uses the runtime subclass's simple name: EGameJiWangSDKPlugin with uid 42 gives
        // EGameJiWangSDKPlugin_42.
        return getClass().getSimpleName() + "_" + uid;
    }

    public UserInfo createUsdkUserInfo(TokenVerifyResponse response) {
        // Copies uid and token as they are; both are null when the answer had no data object, so
        // check isSuccess first.
        return new UserInfo(response.uid, response.token);
    }

    public void setCurrentUser(UserInfo userInfo) {
        this.currentUser = userInfo;
    }

    public Activity getCurrentActivity() {
        // Delegates to EgSDK, which holds the activity from the last login, pay, exit or resume.
        return EgSDK.getCurrentActivity();
    }

    public void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs after the current
        // main-thread message.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void notifyLoginSuccess(UserInfo userInfo) {
        // The Bundle is filled on the calling thread, but the listener is looked up only when the
        // posted runnable runs.
        final Bundle data = new Bundle();
        data.putString("key_user_id", userInfo.getUid());
        data.putString("key_token", userInfo.getToken());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EgSDK.getLoginListener().onLoginSuccess(data);
            }
        });
    }

    public void notifyLoginFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EgSDK.getLoginListener().onLoginFailed(msg);
            }
        });
    }

    public void notifyPaySuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EgSDK.getPayListener().onPaySuccess(new Bundle());
            }
        });
    }

    public void notifyPayFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EgSDK.getPayListener().onPayFailed(msg);
            }
        });
    }

    public void notifyPayCancel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EgSDK.getPayListener().onPayCancel();
            }
        });
    }

    /**
     * The plug-in's own exit confirm, shown when the channel has no exit of its own.
     */
    public void showExitDialog(final Activity activity, final OnExitListener exitListener) {
        // Posted because the dialog has to be built and shown on the main thread, while callers
        // may be on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("退出游戏")
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the confirm button reaches the listener; the cancel button
                                // has a null listener and only closes the dialog.
                                exitListener.onSdkExit();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    /**
     * Starts the app's launch activity in a new task and ends this process.
     */
    public void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK lets a non-activity context start it, and CLEAR_TASK removes the old task's
        // activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // Comes after startActivity so the launch request is already with the system when this
        // process ends.
        Process.killProcess(Process.myPid());
    }

    /**
     * The union server's answer to a token check: code 0 and the union user's uid and token.
     */
    public static class TokenVerifyResponse {
        private final boolean success;
        private final String respMsg;
        private final String uid;
        private final String token;

        /**
         * Uses opt lookups, so missing fields never throw: an answer {"code":0} with no data gives
         * success false and null uid and token, and a missing code counts as -1.
         */
        TokenVerifyResponse(JSONObject answer) {
            JSONObject data = answer.optJSONObject("data");
            this.success = answer.optInt("code", -1) == 0 && data != null;
            this.respMsg = answer.optString("msg");
            // Inside data, an absent uid or token becomes an empty string rather than null.
            this.uid = data == null ? null : data.optString("uid");
            this.token = data == null ? null : data.optString("token");
        }

        public boolean isSuccess() {
            return success;
        }

        public String getRespMsg() {
            return respMsg;
        }
    }
}
