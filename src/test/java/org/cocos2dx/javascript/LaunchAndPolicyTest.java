/*
 * Robolectric tests of which screen the launcher opens and of the privacy-policy screen. launch()
 * resolves the package's launch intent, checks that it targets LauncherMain, sees LauncherMain
 * finish during setup and returns the class of the activity it started. Whether the game or the
 * policy screen comes next depends on the "policy" flag stored through SPUtil, and a test changes
 * that flag before running app.onCreate() again. PolicyActivity shows a dialog that cannot be
 * cancelled: its positive button stores the flag, opens the game and finishes, and its message
 * holds two clickable links.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.zalsarel.activity.LauncherMain;
import com.zalsarel.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndPolicyTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherMain.class.getName(), launch.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(LauncherMain.class, launch).setup().get().isFinishing());
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensThePolicyFirstAndTheGameOnceAgreed() {
        assertEquals(PolicyActivity.class.getName(), launch());

        SPUtil.put(app, "policy", true);
        app.onCreate(); // the app's next start
        assertEquals(AppActivity.class.getName(), launch());
    }

    @Test
    public void agreeStoresTheFlagOpensTheGameAndFinishes() {
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the flag, the started
        // activity and finishing are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((Boolean) SPUtil.get(app, "policy", false));
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheirPagesInTheBrowser() {
        Robolectric.buildActivity(PolicyActivity.class).setup();
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        // Exactly two clickable spans are expected in the dialog message. The first opens the user
        // agreement and the second opens the privacy policy, and the browser package is checked
        // only for the first.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(message);
        Intent userAgreement = shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.example.com/easygame/user-agreement.html", userAgreement.getDataString());
        assertEquals("com.android.browser", userAgreement.getComponent().getPackageName());
        links[1].onClick(message);
        assertEquals("https://www.example.com/easygame/privacy-policy.html", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
