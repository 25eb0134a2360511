/*
 * Builds and wraps a login popup. The constructor loads two typefaces and builds a dialog with no
 * title bar from the panel_fb layout; its message carries two clickable spans, and its accept view
 * triggers login. Each tap is forwarded to the optional DialogLaunchHandler as a login, terms or
 * privacy request. With a null activity the typefaces and the dialog stay null, show and dismiss
 * do nothing, and isShowing returns false.
 */
package com.renvilia.spotlime.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.manager.LanguageManager2;
import com.renvilia.spotlime.utils.FontCache;

import java.util.Locale;

public class FbPopupDialog {

    private final Activity activity;
    private final DialogLaunchHandler listener;
    private final Typeface regularTypeface;
    /**
     * Used only when the clickable spans are drawn, so link text renders italic while the rest of
     * the message uses the regular face.
     */
    private final Typeface italicTypeface;
    /**
     * Built once in the constructor; it is null exactly when the activity was null.
     */
    private final Dialog dialog;

    public FbPopupDialog(Activity p_activity, DialogLaunchHandler p_listener) {
        activity = p_activity;
        listener = p_listener;
        if (activity != null) {
            italicTypeface = FontCache.get("font/BrandonGrotesque-Regular-Italic.ttf", activity);
            regularTypeface = FontCache.get("font/BrandonGrotesque-Regular.ttf", activity);
        } else {
            italicTypeface = null;
            regularTypeface = null;
        }
        // Must run after the typeface fields are set, because buildDialog applies them to the
        // views.
        dialog = buildDialog();
    }

    private Dialog buildDialog() {
        Dialog d1 = null;
        if (activity != null) {
            Dialog d2 = new Dialog(activity);
            d2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background means only the layout's own content is drawn,
            // without the default dialog window background.
            d2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d2.setCancelable(false);
            d2.setCanceledOnTouchOutside(true);
            d2.setContentView(R.layout.panel_fb);
            TextView tv_title = (TextView) d2.findViewById(R.id.tv_panel_fb_title);
            TextView tv_message = (TextView) d2.findViewById(R.id.tv_panel_fb_message);
            View rl = d2.findViewById(R.id.i_fb_popup_link_accept);
            // The accept text sits inside an included view, so its container is looked up first
            // and then searched for the text view.
            TextView tv_accept = (TextView) rl.findViewById(R.id.tv_fb_popup_link);
            String title = activity.getResources().getString(R.string.tv_panel_fb_title_label);
            if (tv_title != null) {
                tv_title.setTypeface(regularTypeface, Typeface.BOLD);
                tv_title.setText(title);
                tv_title.setVisibility(View.VISIBLE);
            }

            // message
            String message = activity.getResources().getString(R.string.tv_panel_fb_message_label);
            if (tv_message != null) {
                tv_message.setTypeface(regularTypeface);
                tv_message.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString(message);
                // terms
                ClickableSpan ct = new ClickableSpan() {
                    public void onClick(View widget) {
                        launchTerms();
                    }

                    // Runs each time the span is drawn. It keeps the default link paint from
                    // super, then underlines the text, switches to the italic face and applies the
                    // panel colour.
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        ds.setTypeface(italicTypeface);
                        ds.setColor(activity.getResources().getColor(R.color.tv_panel_fb_message_fg_color));
                    }
                };
                // privacy
                ClickableSpan cp = new ClickableSpan() {
                    public void onClick(View widget) {
                        launchPrivacy();
                    }

                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        ds.setTypeface(italicTypeface);
                        ds.setColor(activity.getResources().getColor(R.color.tv_panel_fb_message_fg_color));
                    }
                };

                // The spans use fixed character offsets into the localized message and are applied
                // only for Italian or English; any other language gets the message with no links.
                // Each offset pair must lie within the resource string's length, otherwise setSpan
                // throws an IndexOutOfBoundsException.
                String currentLanguage = LanguageManager2.getCurrentLanguage(activity);
                if (currentLanguage.equals(Locale.ITALIAN.getLanguage()) == true) {
                    ss.setSpan(cp, 36, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(ct, 120, 140, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (currentLanguage.equals(Locale.ENGLISH.getLanguage()) == true) {
                    ss.setSpan(cp, 31, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(ct, 108, 129, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                tv_message.setText(ss);
                // LinkMovementMethod lets the ClickableSpans receive taps; without it the link
                // text would be styled but would not respond.
                tv_message.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // accept
            String accept = activity.getResources().getString(R.string.fb_panel_accept_label);
            if (tv_accept != null) {
                tv_accept.setTypeface(regularTypeface, Typeface.BOLD);
                tv_accept.setText(accept);
                tv_accept.setVisibility(View.VISIBLE);
            }
            tv_accept.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    launchFbLogin();
                }
            });
            d1 = d2;
        }
        return d1;
    }

    /**
     * Each launch method does nothing when no listener was given.
     */
    private void launchFbLogin() {
        if (listener != null) {
            listener.doLaunchFbLogin();
        }
    }

    private void launchTerms() {
        if (listener != null) {
            listener.doLaunchTerms();
        }
    }

    private void launchPrivacy() {
        if (listener != null) {
            listener.doLaunchPrivacy();
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns false when no dialog was built.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
