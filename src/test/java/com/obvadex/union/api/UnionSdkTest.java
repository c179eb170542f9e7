/*
 * Robolectric tests that drive the game through the JS bridge and EgSDK into the channel plug-in
 * and a local union server. They check the JS callback text, the toasts, and the lines the channel
 * SDK logs under the BzSDK tag. Each test starts a fresh UnionServer from the same meta-data the
 * plug-in reads and stops it afterwards. Stopping the server inside a test makes the plug-in's
 * requests fail. Tests wait with waitFor, or call frame() after posting work, before they assert.
 */
package com.obvadex.union.api;

import static com.zalsarel.activity.GameHarness.bridge;
import static com.zalsarel.activity.GameHarness.frame;
import static com.zalsarel.activity.GameHarness.lastJs;
import static com.zalsarel.activity.GameHarness.startGame;
import static com.zalsarel.activity.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.widget.TextView;

import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.PayParams;
import com.bzsuper.sdk.plugin.BzPay;
import com.bzsuper.sdk.verify.UToken;
import com.obvadex.union.impl.EGameJiWangSDKPlugin;
import com.obvadex.union.server.UnionServer;
import com.zalsarel.activity.LauncherMain;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SdkHelperImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnionSdkTest {
    /**
     * money 6 is expected to reach the channel as price=600, a hundred times more, which matches
     * PayInfo's price in fen; orderId cp-1 arrives as extension=cp-1.
     */
    private static final String PAY_JSON = "{\"orderId\":\"cp-1\",\"money\":6,\"serverId\":\"1\",\"serverName\":\"S1\","
            + "\"roleId\":\"1024\",\"roleName\":\"Hero\",\"roleLevel\":12}";
    private final Application app = RuntimeEnvironment.getApplication();
    private UnionServer server;

    @Before
    public void startUnionServer() throws Exception {
        Bundle settings = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // Built from the same URL and params the plug-in reads, so requestServer posts to this
        // server.
        server = new UnionServer(settings.getString("union_server_url"), settings.getString("union_sdk_params"));
    }

    @After
    public void stopUnionServer() {
        server.stop();
    }

    private static void login(AppActivity activity) throws InterruptedException {
        bridge(activity).login("1", "2", "3");
        // Login is answered by the JS callback with id 1, and the helper waits for its text
        // instead of a fixed time.
        waitFor(() -> String.valueOf(lastJs(activity)).contains("App.doCallbackFunc(1,"));
    }

    private static List<String> channelLog(String prefix) {
        List<String> lines = new ArrayList<>();
        // Collects only BzSDK messages that start with the given prefix, in log order, such as pay
        // or submitExtraData lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BzSDK")) {
            if (item.msg.startsWith(prefix)) lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void loginAnswersTheUnionUidAndToken() throws Exception {
        AppActivity activity = startGame().get();
        login(activity);
        String js = lastJs(activity);
        // The uid must start with the plug-in's simple name and an underscore, the form that
        // createUniqueKey builds.
        assertTrue(js, js.contains("App.doCallbackFunc(1,{errCode:0,data:{") && js.contains("\"token\":\"")
                && js.contains("\"uid\":\"EGameJiWangSDKPlugin_"));
    }

    @Test
    public void loginWithTheUnionServerDownToastsAndAnswersErrCode2() throws Exception {
        // Stopped before start-up so the verify post fails; the game expects errCode 2 with empty
        // data and the toast 登录失败.. .
        server.stop();
        AppActivity activity = startGame().get();
        login(activity);
        assertTrue(lastJs(activity).contains("App.doCallbackFunc(1,{errCode:2,data:{}})"));
        assertEquals("登录失败..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAnswersErrCode2WhenTheChannelFailsToInitOrToGiveAToken() throws Exception {
        AppActivity activity = startGame().get();
        // Sets the plug-in's private appid to 0 so the channel's init fails, and keeps the usable
        // value to restore later.
        Field appid = EGameJiWangSDKPlugin.class.getDeclaredField("appid");
        appid.setAccessible(true);
        Object usable = appid.get(EgSDK.plugin);
        appid.set(EgSDK.plugin, 0);
        login(activity);
        assertTrue(lastJs(activity).contains("App.doCallbackFunc(1,{errCode:2,data:{}})"));

        // With appid restored, login succeeds; a failed UToken sent later to the channel listener
        // must still turn the last answer into errCode 2.
        appid.set(EgSDK.plugin, usable);
        bridge(activity).login("1", "2", "3");
        waitFor(() -> lastJs(activity).contains("App.doCallbackFunc(1,{errCode:0"));
        BzSDK.getInstance().getSDKListener().onAuthResult(new UToken(false, null, null, null));
        waitFor(() -> lastJs(activity).contains("App.doCallbackFunc(1,{errCode:2,data:{}})"));
    }

    @Test
    public void payReachesTheChannelWhichAnswersUnpaid() throws Exception {
        AppActivity activity = startGame().get();
        login(activity);
        // Callback id 5 goes with the order; the default channel pay ends unpaid, so the toast
        // 支付失败 is expected.
        bridge(activity).doPay(PAY_JSON, "5");
        waitFor(() -> lastJs(activity).contains("App.doCallbackFunc(5,"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(channelLog("pay ").get(0).contains("price=600, product=pack_600/6元礼包"));
        assertTrue(channelLog("pay ").get(0).contains("extension=cp-1"));
    }

    @Test
    public void payAnswersWhenTheChannelSaysPaid() throws Exception {
        Field instance = BzPay.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object unpaid = instance.get(null);
        // Replaces BzPay's static instance with one whose pay at once reports result 10 with
        // message paid, and restores the original in finally so later tests get the unpaid
        // channel.
        instance.set(null, new BzPay() {
            @Override
            public void pay(PayParams params) {
                BzSDK.getInstance().getSDKListener().onResult(10, "paid");
            }
        });
        try {
            AppActivity activity = startGame().get();
            login(activity);
            bridge(activity).doPay(PAY_JSON, "5");
            waitFor(() -> lastJs(activity).contains("App.doCallbackFunc(5,{errCode:0"));
            // A successful payment shows no toast at all.
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            instance.set(null, unpaid);
        }
    }

    @Test
    public void payWithTheUnionServerDownToastsAndAnswers() throws Exception {
        AppActivity activity = startGame().get();
        login(activity);
        // Stopped after login, so login works but the order post throws and invokePay's catch
        // fails the payment with 下单失败; no pay line is logged because plugin.pay is never reached.
        server.stop();
        bridge(activity).doPay(PAY_JSON, "5");
        waitFor(() -> lastJs(activity).contains("App.doCallbackFunc(5,"));
        assertEquals("下单失败", ShadowToast.getTextOfLatestToast());
        assertTrue(channelLog("pay ").isEmpty());
    }

    @Test
    public void roleReportsReachTheChannelEnterGameFirst() {
        AppActivity activity = startGame().get();
        SdkHelperImpl bridge = bridge(activity);
        String role = "{\"roleIdStr\":\"1024\",\"roleName\":\"Hero\",\"roleLevel\":\"1\",\"serverId\":\"1\",\"serverName\":\"S1\"}";
        // frame() after each report lets its posted work reach the channel before the next one;
        // the expected types are 3, 3 and then 4 for the level-up to level 2.
        bridge.reportEvent("ROLE_CREATE", role);
        frame();
        bridge.reportEvent("MAIN", role);
        frame();
        bridge.reportEvent("LEVEL_UP", role.replace("\"roleLevel\":\"1\"", "\"roleLevel\":\"2\""));
        frame();

        List<String> sent = channelLog("submitExtraData ");
        assertEquals(3, sent.size());
        assertTrue(sent.get(0).startsWith("submitExtraData dataType=3, roleID=1024, roleName=Hero, roleLevel=1"));
        assertTrue(sent.get(1).startsWith("submitExtraData dataType=3"));
        assertTrue(sent.get(2).startsWith("submitExtraData dataType=4, roleID=1024, roleName=Hero, roleLevel=2, serverID=1, serverName=S1"));
    }

    @Test
    public void exitShowsThePluginsExitDialogAndExitCallbackAnswersItsId() throws Exception {
        AppActivity activity = startGame().get();
        login(activity);
        // EXIT_GAME shows the plug-in's own exit dialog, which appears as the latest AlertDialog
        // after frame(); doCallBackExit then answers callback id 2 with errCode 0.
        bridge(activity).reportEvent("EXIT_GAME", "{}");
        frame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        bridge(activity).doCallBackExit();
        assertTrue(lastJs(activity).contains("App.doCallbackFunc(2,{errCode:0,data:{}})"));
    }

    @Test
    public void channelLogoutRestartsTheApp() throws Exception {
        AppActivity activity = startGame().get();
        login(activity);
        // A channel logout is expected to restart the app as restartApp does: LauncherMain is the
        // next activity started, and Robolectric records the kill of this pid instead of ending
        // the test.
        BzSDK.getInstance().getSDKListener().onLogout();
        assertEquals(LauncherMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void activityLifecycleReachesTheChannelSdk() {
        ActivityController<AppActivity> game = startGame();
        game.pause();
        // After each step, the last channel line starting with on must name that step, so pause
        // and resume reach the channel through AppActivity, EgSDK and the plug-in.
        assertEquals("onPause", channelLog("on").get(channelLog("on").size() - 1));
        game.resume();
        assertEquals("onResume", channelLog("on").get(channelLog("on").size() - 1));
    }

    @Test
    public void pluginFailsPayDataThatTheChannelCannotTake() throws Exception {
        AppActivity activity = startGame().get();
        List<String> failures = new ArrayList<>();
        OnPayListener listener = new OnPayListener() {
            @Override
            public void onPaySuccess(Bundle data) {
            }

            @Override
            public void onPayFailed(String errormsg) {
                failures.add(errormsg);
            }

            @Override
            public void onPayCancel() {
            }
        };
        // The refusal has a non-zero code, so invokePay reports 下单失败： followed by the server's
        // msg.
        EgSDK.invokePay(activity, new PayInfo(), listener); // no order id or price: the union server refuses it
        waitFor(() -> failures.size() == 1);
        assertEquals("下单失败：订单参数错误", failures.get(0));

        PayInfo payInfo = new PayInfo();
        // The test shares EgSDK's package, so it can use the package-private setter and plugin.
        // Empty pay data and data holding only orderID and price are each expected to fail with
        // 支付失败. and log no channel pay line.
        payInfo.setServerPayData("");
        EgSDK.plugin.pay(activity, payInfo);
        payInfo.setServerPayData("{\"orderID\":\"EG1\",\"price\":\"6.00\"}");
        EgSDK.plugin.pay(activity, payInfo);
        // Runs the posted failure notices so both reach the list before the check.
        frame();
        assertEquals(List.of("下单失败：订单参数错误", "支付失败.", "支付失败."), failures);
        assertTrue(channelLog("pay ").isEmpty());
    }

    @Test
    public void pluginKeepsKnownRoleFieldsWhenAnUpdateLacksThem() {
        startGame();
        RoleInfo role = new RoleInfo();
        role.setRoleId("1024");
        role.setRoleName("Hero");
        role.setRoleLevel("12");
        role.setServerId("1");
        role.setServerName("S1");
        EgSDK.onEnterGame(role);
        frame();

        RoleInfo update = new RoleInfo();
        // roleId 0 and empty names count as missing: the second submission is expected to keep
        // 1024, Hero and S1 but take level 13 and server 2.
        update.setRoleId("0");
        update.setRoleName("");
        update.setRoleLevel("13");
        update.setServerId("2");
        update.setServerName("");
        EgSDK.onRoleInfoChange(update);
        frame();

        List<String> sent = channelLog("submitExtraData ");
        assertTrue(sent.get(1).startsWith("submitExtraData dataType=4, roleID=1024, roleName=Hero, roleLevel=13, serverID=2, serverName=S1"));
    }
}
