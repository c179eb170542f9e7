/*
 * Connects the Bz SDK to the AbsSdkPlugin contract: onApplicationCreate reads appid and appkey
 * from the plugin params, and the first login call initializes the SDK. Login runs as a chain:
 * login, then doInitSDK, then listener code 1, then doSDKlogin, then onAuthResult, then tokenCheck
 * on a worker thread, and finally setCurrentUser and notifyLoginSuccess. Role and server fields
 * cached by onEnterGame and onRoleInfoChange are reused by pay. Each lifecycle hook passes the
 * event to BzSDK before calling super.
 */
package com.obvadex.union.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.IBzSDKListener;
import com.bzsuper.sdk.InitResult;
import com.bzsuper.sdk.PayParams;
import com.bzsuper.sdk.PayResult;
import com.bzsuper.sdk.UserExtraData;
import com.bzsuper.sdk.plugin.BzPay;
import com.bzsuper.sdk.plugin.BzUser;
import com.bzsuper.sdk.verify.UToken;
import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.link.AbsSdkPlugin;

import java.util.Hashtable;

import org.json.JSONObject;

public class EGameJiWangSDKPlugin extends AbsSdkPlugin {
	/**
	 * Set only by onApplicationCreate and read by doInitSDK; if parsing fails there, appid stays 0
	 * and appkey stays null.
	 */
	private int appid;
	private String appkey;
	/**
	 * Becomes true only on listener code 1, so until init succeeds every login call goes through
	 * doInitSDK again.
	 */
	private boolean isInited;
	/**
	 * These "1" defaults are what pay sends when no role info has been reported yet.
	 */
	private String serverId = "1";

	private String roleLevel = "1";

	private String roleId = "1";

	private String roleName = "1";

	private String serverName = "1";
	/**
	 * Lets onRoleInfoChange send the first report as an enter-game event (type 3) and later ones
	 * as changes (type 4).
	 */
	private boolean isEnterGame;

	public EGameJiWangSDKPlugin(Context context) {
		super(context);
	}

	private void doInitSDK(Activity activity) {
		// The listener is registered before init so the init result reaches it; each call to
		// doInitSDK replaces the previous listener.
		BzSDK.getInstance().setSDKListener(new IBzSDKListener() {
			public void onResult(int code, final String msg) {
				BzSDK.getInstance().runOnMainThread(new Runnable() {

					public void run() {
						Log.i("egsdk", "onResult:" + msg);
						// Result codes are handled on the main thread; codes not listed here are
						// only logged.
						switch (code) {
						case 1:
							Log.i("egsdk", "初始化成功");
							isInited = true;
							// Login is chained from init success, so the first login call finishes
							// only after init reports code 1.
							doSDKlogin();
							break;
						case 2:
							Log.i("egsdk", "初始化失败");
							notifyLoginFailed("初始化失败");
							break;

						case 10:
							notifyPaySuccess();
							break;
						case 11:
							notifyPayFailed("支付失败");
							break;
						case 33:
							notifyPayCancel();
							break;
						case 34:
							notifyPayFailed("支付未知错误");
							break;
						case 5:
							notifyLoginFailed("登录失败");
							break;
						}
					}
				});
			}

			@Override
			public void onPayResult(PayResult payResult) {

			}

			@Override
			public void onLoginResult(String msg) {
				Log.i("egsdk", "The sdk login result is " + msg);

			}

			@Override
			public void onLogout() {
				// Logout and account switch both restart the app through the base class instead of
				// resetting state here.
				restartApp(mContext);
			}

			public void onSwitchAccount() {
				restartApp(mContext);
			}

			@Override
			public void onSwitchAccount(String msg) {

			}

			public void onAuthResult(final UToken authResult) {
				runOnUiThread(new Runnable() {
					public void run() {
						// A successful token goes to server-side verification; a failed one ends
						// the login with a toast and a failure notice.
						if (authResult.isSuc()) {
							Log.i("egsdk", "获取Token成功:" + authResult.getUserID() + "," + authResult.getSdkUsername());
							tokenCheck(authResult.getUserID(), authResult.getToken());
						} else {
							Toast.makeText(getCurrentActivity(), "获取Token失败", Toast.LENGTH_SHORT).show();
							notifyLoginFailed("获取Token失败");
						}
					}
				});
			}

			@Override
			public void onInitResult(InitResult initResult) {

			}
		});
		BzSDK.getInstance().init(activity, appid, appkey);
		// onCreate is sent right after init because the activity's own onCreate has already passed
		// when login triggers init.
		BzSDK.getInstance().onCreate();
	}

	private void doSDKlogin() {
		BzSDK.getInstance().runOnMainThread(new Runnable() {
			/* 主线程进行，用户登录、支付使用 */
			public void run() {
				BzUser.getInstance().login();
			}
		});
	}

	/**
	 * 使用用户的唯一标识和Token进行登录验证，验证通过后进行游戏
	 */
	private void tokenCheck(final String uid, final String token) {
		// Verification runs on a new thread to keep it off the UI thread; a null response gives
		// "登录失败." and any exception gives "登录失败..".
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String eguid = createUniqueKey(uid);
					// Hashtable rejects null values, so a null uid or token throws here and is
					// reported as a login failure by the catch.
					Hashtable<String, Object> params = new Hashtable<String, Object>();
					params.put("userID", uid);
					params.put("token", token);
					Activity activity = EGameJiWangSDKPlugin.this.getCurrentActivity();
					TokenVerifyResponse response = tokenVerify(activity, eguid, params);
					if(response != null) {
						if (response.isSuccess()) { // 登录认证成功
							UserInfo userInfo = createUsdkUserInfo(response);  // 根据认证结果创建登录结果对象
							// The current user is stored before listeners are notified, so their
							// callbacks can already read it.
							setCurrentUser(userInfo);
							notifyLoginSuccess(userInfo);
						} else {
							notifyLoginFailed(response.getRespMsg());
						}
					} else {
						notifyLoginFailed("登录失败.");
					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyLoginFailed("登录失败..");
				}
			}

		}).start();
	}
	
	@Override
	public void onApplicationCreate(Application application) {
		String sdkParam = super.getSDKParams();
		try {
			JSONObject jsonObject = new JSONObject(sdkParam);
			// appid is required: getInt throws if it is missing or not numeric, which also skips
			// reading appkey. appkey is optional and becomes "" when absent.
			appid = jsonObject.getInt("appid");
			appkey = jsonObject.optString("appkey");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void login(Activity activity) {
		// Init happens only once it has succeeded; after that, login goes straight to the SDK
		// login.
		if (isInited) {
			doSDKlogin();
		} else {
			doInitSDK(activity);
		}
	}

	@Override
	public void exit(Activity activity, RoleInfo roleInfo, OnExitListener exitListener) {
		// When the SDK supports "exit" it handles exiting itself and exitListener is not called
		// here; otherwise the plugin shows its own dialog.
		if (BzUser.getInstance().isSupport("exit")) {
			BzSDK.getInstance().runOnMainThread(new Runnable() {
				/* 主线程进行 */
				public void run() {
					BzUser.getInstance().exit();
				}
			});
		} else {
			showExitDialog(activity, exitListener);
		}
	}

	@Override
	public void pay(Activity activity, PayInfo payInfo) {
		String serverPayData = payInfo.getServerPayData();
		// serverPayData must be a JSON object with the order fields; null or empty fails at once.
		if (TextUtils.isEmpty(serverPayData)) {
			notifyPayFailed("支付失败.");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(serverPayData);
				String orderID = jsonObject.optString("orderID","");
				String extension = jsonObject.optString("extension","");
				// price must parse as an int: for example "600" gives 600, while a missing price
				// gives "" and throws NumberFormatException, which the catch reports as a failed
				// payment.
				String price = jsonObject.optString("price");
				String productName = jsonObject.optString("productName");
				String productId = jsonObject.optString("productID");
				String productDesc = jsonObject.optString("productDesc");
				PayParams params = new PayParams();
				// Buy count 1, coin count 100 and VIP "vip1" are fixed for every order.
				params.setBuyNum(1);
				params.setCoinNum(100);
				params.setExtension(extension);
				params.setPrice(Integer.valueOf(price));
				params.setProductId(productId);
				params.setProductName(productName);
				params.setProductDesc(productDesc);
				// Role fields come from the last role report or the "1" defaults; roleLevel must
				// also parse as an int.
				params.setRoleId(roleId);
				params.setRoleLevel(Integer.valueOf(roleLevel));
				params.setRoleName(roleName);
				params.setServerId(serverId);
				params.setServerName(serverName);
				params.setVip("vip1");
				params.setOrderID(orderID);
				BzPay.getInstance().pay(params);
			} catch (Exception e) {
				e.printStackTrace();
				notifyPayFailed("支付失败.");
			}
		}
	}

	@Override
	public void onResume(Activity activity) {
		// Each lifecycle hook forwards to BzSDK first and then to the base class.
		BzSDK.getInstance().onResume();
		super.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		BzSDK.getInstance().onPause();
		super.onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		BzSDK.getInstance().onStop();
		super.onStop(activity);
	}

	@Override
	public void onStart(Activity activity) {
		BzSDK.getInstance().onStart();
		super.onStart(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		BzSDK.getInstance().onDestroy();
		super.onDestroy(activity);
	}

	@Override
	public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
		BzSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onRestart(Activity activity) {
		BzSDK.getInstance().onRestart();
		super.onRestart(activity);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		BzSDK.getInstance().onNewIntent(intent);
		super.onNewIntent(activity, intent);
	}

	@Override
	public void onEnterGame(RoleInfo roleInfo) {
		// Each getter sits in its own try so that if one throws, the previous value is kept and
		// the other fields still update.
		isEnterGame = true;
		try {
			serverId = roleInfo.getServerId();
		} catch (Exception e) {

		}
		try {
			roleLevel = roleInfo.getRoleLevel();
		} catch (Exception e) {

		}
		// roleId changes only for a non-empty value other than "0"; for example, a reported "0"
		// keeps the current "1".
		roleId = !TextUtils.isEmpty(roleInfo.getRoleId()) && !"0".equals(roleInfo.getRoleId()) ? roleInfo.getRoleId() : roleId;
		// Fallback order is the new value, then the cached one, then an id: roleName falls back to
		// roleId and serverName to serverId.
		roleName = TextUtils.isEmpty(roleInfo.getRoleName()) ? (TextUtils.isEmpty(roleName) ? roleId : roleName) : roleInfo.getRoleName();
		serverName = TextUtils.isEmpty(roleInfo.getServerName()) ? (TextUtils.isEmpty(serverName) ? ("" + serverId) : serverName) : roleInfo.getServerName();

		Log.i("egsdk", new StringBuilder().append("提交角色信息：")
				.append("serverId = " + serverId).append(",")
				.append("roleId = " + roleId).append(",")
				.append("roleName=" + roleName).append(",")
				.append("serverName=" + serverName).append(",")
				.append("roleLevel=" + roleLevel)
				.toString());
		// The runnable reads the fields when it runs, so an update made before it runs is the one
		// sent.
		BzSDK.getInstance().runOnMainThread(new Runnable() {
			public void run() {
				UserExtraData data = new UserExtraData();
				// Type 3 marks entering the game; creation and level-up times are both the current
				// time in seconds.
				data.setDataType(3);
				data.setRoleCreateTime(System.currentTimeMillis()/1000);
				data.setRoleID(roleId);
				data.setRoleName(roleName);
				data.setRoleLevel(roleLevel);
				data.setRoleLevelUpTime(System.currentTimeMillis()/1000);
				data.setServerID(serverId);
				data.setServerName(serverName);
				BzUser.getInstance().submitExtraData(data);
			}
		});
	}


	@Override
	public void onRoleInfoChange(RoleInfo roleInfo) {
		// A change that arrives before any enter-game call is treated as entering the game, so the
		// SDK gets a type 3 report first.
		if(!isEnterGame) {
			onEnterGame(roleInfo);
		} else {
			try {
				serverId = roleInfo.getServerId();
			} catch (Exception e) {

			}
			try {
				roleLevel = roleInfo.getRoleLevel();
			} catch (Exception e) {

			}
			roleId = !TextUtils.isEmpty(roleInfo.getRoleId()) && !"0".equals(roleInfo.getRoleId()) ? roleInfo.getRoleId() : roleId;
			roleName = TextUtils.isEmpty(roleInfo.getRoleName()) ? (TextUtils.isEmpty(roleName) ? roleId : roleName) : roleInfo.getRoleName();
			serverName = TextUtils.isEmpty(roleInfo.getServerName()) ? (TextUtils.isEmpty(serverName) ? ("" + serverId) : serverName) : roleInfo.getServerName();

			Log.i("egsdk", new StringBuilder().append("提交角色信息：")
					.append("serverId = " + serverId).append(",")
					.append("roleId = " + roleId).append(",")
					.append("roleName=" + roleName).append(",")
					.append("serverName=" + serverName).append(",")
					.append("roleLevel=" + roleLevel)
					.toString());
			BzSDK.getInstance().runOnMainThread(new Runnable() {
				public void run() {
					UserExtraData data = new UserExtraData();
					// Type 4 marks a role update; the rest matches the enter-game report.
					data.setDataType(4);
					data.setRoleCreateTime(System.currentTimeMillis()/1000);
					data.setRoleID(roleId);
					data.setRoleName(roleName);
					data.setRoleLevel(roleLevel);
					data.setRoleLevelUpTime(System.currentTimeMillis()/1000);
					data.setServerID(serverId);
					data.setServerName(serverName);
					BzUser.getInstance().submitExtraData(data);
				}
			});
		}
	}
}
