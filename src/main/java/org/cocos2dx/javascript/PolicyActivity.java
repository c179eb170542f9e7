/*
 * Shows the privacy-agreement dialog as soon as the activity is created and routes the user's
 * choice. Agreeing stores a "policy" flag through SPUtil, points LauncherMain.mMainActivityClass
 * at AppActivity, starts AppActivity and closes this screen, while refusing ends the process. A
 * link tap in the dialog looks up a URL in this activity's manifest meta-data and passes it to
 * openURL, which tries the stock Android browser first and falls back to a system chooser.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.zalsarel.activity.LauncherMain;
import com.zalsarel.utils.PolicyUtil;
import com.zalsarel.utils.SPUtil;

public class PolicyActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set, so the dialog built by PolicyUtil is the only UI this activity shows.
        showPrivatePolicy();
    }

    @JavascriptInterface
    public void openURL(final String url) {
        // Posted to the UI thread so the method also works when a JavaScript bridge calls it from
        // a background thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    startActivity(i);

                } catch (Exception e) {
                    // Reached when the explicit browser component is missing or fails to start;
                    // the chooser lets the user pick any app that handles the URL.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(Intent.createChooser(intent, "请选择浏览器"));
                }
            }
        });
    }

    public void showPrivatePolicy() {
        // 显示隐私协议
        PolicyUtil.createDialog(this, new PolicyUtil.PrivacyClickListener() {
            @Override
            public void onClickAgree() {
                //保存当前用户已经同意隐私协议
                SPUtil.put(PolicyActivity.this, "policy", true);
                LauncherMain.mMainActivityClass = AppActivity.class;
                //打开主Activity
                Intent intent = new Intent(PolicyActivity.this, AppActivity.class);
                //类名(当前Activity.this，跳转到下个Activity.class)
                startActivity(intent);
                // Finishing takes the policy screen off the back stack, so Back from AppActivity
                // does not return to it.
                PolicyActivity.this.finish();
            }

            @Override
            public void onClickRefuse() {
                // Refusing terminates the whole process with status 0 rather than only closing
                // this activity.
                System.exit(0);
            }

            //超链接点击回调
            @Override
            public void onClickLink(String type) {
                PackageManager packageManager = getPackageManager();
                ActivityInfo activityInfo;
                try {
                    // GET_META_DATA is needed for metaData to be filled in; the lookup uses this
                    // activity's own component.
                    activityInfo = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new RuntimeException(e);
                }
                Bundle bundle = activityInfo.metaData;
                // Types other than "yhxy" and "yszc" are ignored; each type doubles as the
                // meta-data key holding the URL to open.
                if ("yhxy".equals(type)) {
                    //用户协议
                    openURL(bundle.getString("yhxy"));
                } else if ("yszc".equals(type)) {
                    //隐私政策
                    openURL(bundle.getString("yszc"));
                }
            }
        });


    }


}
