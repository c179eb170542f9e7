/*
 * Shows a modal privacy dialog whose message holds two clickable titles. Taps on either title, and
 * on agree or refuse, all go to the one PrivacyClickListener. The dialog itself only reports these
 * choices.
 */
package com.zalsarel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * The privacy-policy dialog: the agreement text with its two links, agree and refuse.
 */
public class PolicyUtil {

    public interface PrivacyClickListener {
        void onClickAgree();

        void onClickRefuse();

        void onClickLink(String type);
    }

    public static void createDialog(Activity activity, final PrivacyClickListener listener) {
        String userAgreement = "《用户协议》";
        String privacyPolicy = "《隐私政策》";
        String text = "欢迎来到本游戏！请您仔细阅读" + userAgreement + "和" + privacyPolicy
                + "，了解我们如何收集、使用您的信息。点击“同意”即表示您已阅读并同意以上条款。";
        SpannableString message = new SpannableString(text);
        // Each link spans the whole bracketed title: the text before 《用户协议》 is 14 characters long,
        // so that span runs from 14 to 20, and the privacy title after 和 runs from 21 to 27.
        addLink(message, text.indexOf(userAgreement), userAgreement.length(), "yhxy", listener);
        addLink(message, text.indexOf(privacyPolicy), privacyPolicy.length(), "yszc", listener);

        // Not cancelable, so the back key and outside taps do nothing and only a button closes the
        // dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickAgree();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickRefuse();
                    }
                })
                .create();
        // show comes first because the message TextView exists only once the dialog is shown; the
        // movement method set on it next is what delivers taps to the ClickableSpans.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void addLink(SpannableString message, int start, int length, final String type, final PrivacyClickListener listener) {
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Passes the link's type code as given, yhxy or yszc.
                listener.onClickLink(type);
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
