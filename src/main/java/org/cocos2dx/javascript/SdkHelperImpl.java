/*
 * Bridges the game's script layer and the EgSDK channel SDK: script calls the @JavascriptInterface
 * methods, which turn their arguments into EgSDK calls or Android UI, and results return to script
 * through doCallbackJs with a callback id and a status code. Callback ids are kept in fields when
 * login or doPay runs and read later by the listener objects, so logout, account-switch and exit
 * events reach script only after login has stored their ids. initSdk registers the logout and
 * switch-account listeners globally, while the login and pay listeners are passed with each call.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.obvadex.union.api.EgSDK;
import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.OnLoginListener;
import com.obvadex.union.api.OnLogoutListener;
import com.obvadex.union.api.OnPayListener;
import com.obvadex.union.api.OnSwitchAccountListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.google.gson.Gson;
import com.zalsarel.SdkHelperBase;
import com.zalsarel.activity.MixAppActivity;
import com.zalsarel.utils.UIUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkHelperImpl extends SdkHelperBase {

    /**
     * Callback ids supplied by script; each listener reports to whichever id was stored most
     * recently.
     */
    String loginCallbackId;
    String exitGameCallbackId;
    String logOutCallbackId;
    String videoCallbackId;
    String payCallbackId;

    @Override
    @JavascriptInterface
    public void copyToClipboard(String str) {
        // Replaces the primary clip with the plain text; the clip label is fixed.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", str);
        clipboard.setPrimaryClip(clip);
    }

    @JavascriptInterface
    public void doCallBackExit() {
        // Reports status 0 to the exit id stored by the last login call; before any login that id
        // is still null.
        doCallbackJs(exitGameCallbackId, 0, new HashMap<>());
    }

    @JavascriptInterface
    public void doPay(String json, String payCallbackId) {
        // Kept in a field because the shared mOnPayListener reports to this id when the SDK
        // finishes.
        this.payCallbackId = payCallbackId;
        // Gson turns untyped JSON numbers into Double, so numeric values print as "6.0" and are
        // parsed back below; every key read here must be present, since a missing one gives null
        // and the toString call throws.
        Map map = new Gson().fromJson(json, HashMap.class);
        PayInfo payInfo = new PayInfo();
        String orderId = map.get("orderId").toString();
        // Money is truncated to whole units before scaling by 100: 6.0 gives 600, and 6.5 also
        // gives 600.
        payInfo.setPrice(Double.valueOf(map.get("money").toString()).intValue() * 100);
        payInfo.setPriceUnit(0);
        payInfo.setOrderId(orderId);
        payInfo.setServerId(map.get("serverId").toString());
        payInfo.setServerName(map.get("serverName").toString());
        payInfo.setRoleId(map.get("roleId").toString());
        payInfo.setRoleName(map.get("roleName").toString());
        // Level goes out as an integer string, so 12.0 becomes "12".
        payInfo.setRoleLevel(Double.valueOf(map.get("roleLevel").toString()).intValue() + "");
        payInfo.setExt1("ext1");
        payInfo.setExt2("ext2");
        EgSDK.invokePay(context, payInfo, mOnPayListener);
    }

    @Override
    public void evalJS(final String script) {
        // Uses the singleton's context rather than this instance's and requires it to be an
        // AppActivity.
        Log.d("SdkHelper", "evalJS: " + script);
        ((AppActivity) SdkHelper.getImpl().context).evalJs(script, null);
    }

    public void exitGame() {
        // Ends the process with status 0; reached through the SDK exit callback set up in
        // setRoleInfo.
        System.exit(0);
    }

    public void exitGameModal() {

    }

    @JavascriptInterface
    public void initSdk() {
        // Only these two listeners are registered globally; login and pay listeners travel with
        // each call.
        EgSDK.setOnLogoutListener(mOnLogoutListener);
        EgSDK.setOnSwitchAccountListener(mOnSwitchAccountListener);
    }

    @Override
    @JavascriptInterface
    public void inited() {

        // Sent to script before the host activity is told the game is ready.
        evalJS("window.deviceFrameRate = " + UIUtil.getRefreshRate(context));
        // Only a MixAppActivity host gets onGameInited, posted to the UI thread because bridge
        // calls arrive off it.
        if (context instanceof MixAppActivity) {
            context.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            ((MixAppActivity) context).onGameInited();
                        }
                    });
        }
    }

    @JavascriptInterface
    public void login(String callbackId, String exitCallbackId, String logoutCallbackId) {
        // All three ids are stored before the SDK login starts, so later logout, switch-account
        // and exit events know where to report.
        loginCallbackId = callbackId;
        exitGameCallbackId = exitCallbackId;
        logOutCallbackId = logoutCallbackId;
        context.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        EgSDK.invokeLogin(context, mOnLoginListener);
                    }
                });
    }

    @Override
    @JavascriptInterface
    public void openURL(final String url) {
        // Same browser-first, chooser-fallback flow as PolicyActivity.openURL, but started from
        // the host activity held in context.
        this.context.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    context.startActivity(i);

                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void reportEvent(String name, String content) {
        HashMap<String, String> map = new HashMap<>();
        try {
            // map.getClass() is HashMap, so Gson yields an untyped map; on a parse failure the
            // empty map is kept and any non-empty raw content is stored under "data".
            map = new Gson().fromJson(content, map.getClass());
        } catch (Exception e) {
            if (!"".equals(content))
                map.put("data", content);
        }
        // Gson gives null for empty or null content, which stands for no fields.
        if (map == null) map = new HashMap<>();
        // Names other than these four are ignored; each maps to the type number setRoleInfo
        // dispatches on.
        switch (name) {
            case "ROLE_CREATE":
                setRoleInfo(map, 1);
                break;
            case "MAIN":
                setRoleInfo(map, 2);
                break;
            case "LEVEL_UP":
                setRoleInfo(map, 3);
                break;
            case "EXIT_GAME":
                setRoleInfo(map, 4);
                break;
        }
    }

    public void setRoleInfo(HashMap<String, String> map, int type) {
        RoleInfo roleInfo = new RoleInfo();
        // The role id is read from "roleIdStr", not the "roleId" key doPay reads; any absent key
        // leaves its field null.
        roleInfo.setRoleId(map.get("roleIdStr"));
        roleInfo.setRoleName(map.get("roleName"));
        roleInfo.setRoleLevel(map.get("roleLevel"));
        roleInfo.setServerId(map.get("serverId"));
        roleInfo.setServerName(map.get("serverName"));
        roleInfo.setType(type);
        // 1: create role, 2: enter game, 3: level up, 4: exit game
        switch (type) {
            case 1:
                EgSDK.onCreateRole(roleInfo);
                break;
            case 2:
                EgSDK.onEnterGame(roleInfo);
                break;
            case 3:
                EgSDK.onRoleInfoChange(roleInfo);
                break;
            case 4:
                // Exit hands control to the SDK, whose onSdkExit callback ends the process through
                // exitGame.
                EgSDK.invokeExit(context, roleInfo, new OnExitListener() {
                    @Override
                    public void onSdkExit() {
                        exitGame();
                    }
                });
        }

    }

    @JavascriptInterface
    public void showModal(String content, String title, String sureCbid, String cancelCbid) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each button reports status 0 to its own callback id, so script tells confirm
                // from cancel by which id fires.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title).setMessage(content).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doCallbackJs(sureCbid, 0, new HashMap<>());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doCallbackJs(cancelCbid, 0, new HashMap<>());
                    }
                }).create().show();
            }
        });

    }

    @Override
    @JavascriptInterface
    public void showVideoAd(String adid, String cbid) {
        // Reports status 0 at once without any SDK call, so script sees every request as a
        // finished video.
        this.videoCallbackId = cbid;
        doCallbackJs(cbid, 0, new HashMap<>());
    }


    /**
     * Success reports status 0 with the SDK's user id and token under "uid" and "token"; failure
     * shows the SDK message as a toast and reports status 2 with no data.
     */
    private OnLoginListener mOnLoginListener = new OnLoginListener() {
        @Override
        public void onLoginSuccess(Bundle data) {
            //登陆成功后，处理value字符串
            String userId = data.getString("key_user_id");
            String token = data.getString("key_token");
            HashMap<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("uid", userId);
            doCallbackJs(loginCallbackId, 0, map);
        }

        @Override
        public void onLoginFailed(String errormsg) {
            Toast.makeText(context, errormsg, Toast.LENGTH_SHORT).show();
            HashMap<String, String> map = new HashMap<>();
            doCallbackJs(loginCallbackId, 2, map);
        }
    };

    /**
     * Logout and account switch both report status 2 to the logout id, so script handles them the
     * same way.
     */
    private OnLogoutListener mOnLogoutListener = new OnLogoutListener() {
        @Override
        public void onLogout(Bundle data) {
            doCallbackJs(logOutCallbackId, 2, new HashMap<>());
        }
    };


    private OnSwitchAccountListener mOnSwitchAccountListener = new OnSwitchAccountListener() {
        @Override
        public void onSwitchAccount(Bundle data) {
            doCallbackJs(logOutCallbackId, 2, new HashMap<>());
        }
    };

    /**
     * Failure and success both report status 0 with no data to payCallbackId; failure also shows
     * the SDK message as a toast, and cancel sends nothing.
     */
    private OnPayListener mOnPayListener = new OnPayListener() {
        @Override
        public void onPayFailed(String errormsg) {
            Toast.makeText(context, errormsg, Toast.LENGTH_SHORT).show();
            doCallbackJs(payCallbackId , 0 , new HashMap<>());
        }

        @Override
        public void onPayCancel() {

        }


        @Override
        public void onPaySuccess(Bundle data) {
            doCallbackJs(payCallbackId , 0 , new HashMap<>());
        }
    };
    /**
     * Filled once by the static block below with twelve entries keyed by price strings.
     */
    private static Map<String, Double> priceMap = new HashMap<String, Double>();

    static {
        // The map starts empty, so at class initialization this check always passes.
        if (priceMap.size() <= 0) {
            priceMap.put("6", .99);
            priceMap.put("12", 1.99);
            priceMap.put("18", 2.99);
            priceMap.put("30", 4.99);
            priceMap.put("68", 9.99);
            priceMap.put("98", 14.99);
            priceMap.put("128", 19.99);
            priceMap.put("168", 24.99);
            priceMap.put("198", 29.99);
            priceMap.put("328", 49.99);
            priceMap.put("448", 69.99);
            priceMap.put("648", 99.99);
        }

    }
}
