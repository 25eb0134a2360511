/*
 * Builds and owns a custom, non-cancelable Android Dialog whose layout is picked by an integer
 * panel type. It fills up to four HTML-formatted text views and wires the close icon and up to two
 * buttons. All of this happens in the constructor: missing button labels fall back to the platform
 * OK/Cancel strings (or literal words without a context), fonts are fetched, and buildDialog
 * creates the window. Each control first dismisses the window and then calls an empty protected
 * hook (onOkClick, onKoClick, onCloseClick) that subclasses override. A window exists only when
 * the context is an Activity; otherwise show and dismiss do nothing and isShowing reports false.
 */
package com.renvilia.spotlime.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.utils.FontCache;

/**
 * Subclasses fix the panel type and the labels, and override the hooks (calling super first) to
 * react to the controls.
 */
public class BaseDialog
{
    private final int panelType;  // Tipo di pannello (layout) da mostrare.
    /**
     * The title and the three messages are parsed as HTML; a null or empty value hides the
     * matching view instead of leaving blank space.
     */
    private final String title;
    private final String message;
    private final String message2;
    private final String message3;
    /**
     * Kept exactly as given, even when it is not an Activity, and returned by getContext.
     */
    private final Context context;
    /**
     * Never null after construction: either the caller's label or a default.
     */
    private final String okText;
    private final String cancelText;
    /**
     * Null when no Activity was supplied; show, dismiss and isShowing all check for this.
     */
    private final Dialog dialog;
    /**
     * Non-null only when context is an Activity, because the window is created on it.
     */
    private final Activity activity;
    private final Typeface mediumFont;
    private final Typeface regularFont;

    public BaseDialog(final Context context,
        final String title,
        final String message,
        final String message2,
        final String message3,
        final String okText,
        final String cancelText,
        final int panelType)
    {
        this.context = context;
          // A plain Context such as an application context yields null here, and buildDialog then
          // returns no dialog at all.
          this.activity = context instanceof Activity ? (Activity) context : null;
        this.panelType = panelType;
        this.title = title;
        this.message = message;
        this.message2 = message2;
        this.message3 = message3;

        // Example: null with an Activity gives the platform's localized OK string; null with no
        // context gives the literal fallback.
        if (okText != null)
        {
            this.okText = okText;
        }
        else
        {
            if (context != null)
            {
                this.okText = context.getResources().getString(android.R.string.ok);
            }
            else
            {
                this.okText = "ok";
            }
        }

        // Same fallback chain as okText, using the platform cancel string.
        if (cancelText != null)
        {
            this.cancelText = cancelText;
        }
        else
        {
            if (context != null)
            {
                this.cancelText = context.getResources().getString(android.R.string.cancel);
            }
            else
            {
                this.cancelText = "cancel";
            }
        }

        // Without a context there is nothing to load fonts from, so both stay null; no window is
        // built in that case anyway.
        if (context != null)
        {
            mediumFont = FontCache.get("font/BrandonGrotesque-Medium.ttf", context);
            regularFont = FontCache.get("font/BrandonGrotesque-Regular.ttf", context);
        }
        else
        {
            mediumFont = null;
            regularFont = null;
        }

        // Runs last so every field it reads is set; it runs inside this constructor before any
        // subclass field is assigned, which is why it only registers listeners and never calls the
        // hooks itself.
        dialog = buildDialog();
    }

    /**
     * Returns null without an Activity; otherwise inflates the layout for panelType and configures
     * only the views that layout looked up, skipping any control left null.
     */
    private Dialog buildDialog()
    {
        Dialog d = null;

        if (activity != null)
        {
            d = new Dialog(activity);

            // Must come before setContentView, because Android rejects window feature requests
            // once content has been added.
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Replaces the default window background so only the layout's own drawing shows.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // The back key and taps outside cannot dismiss it, so the wired controls or dismiss()
            // are the only way to close it.
            d.setCancelable(false);

            TextView tvTitle = null;
            TextView tvMessage = null;
            TextView tvMessage2 = null;
            TextView tvMessage3 = null;

            ImageView ivSmileIcon = null;
            ImageView ivCloseIcon = null;

            Button btOk = null;
            Button btKo = null;

            // Layout in base al tipo di pannello.
            switch (panelType)
            {
                // Types -1, 1, 2 and 7 look up only texts and icons; 4, 5 and 6 add an OK button;
                // only 3 adds both OK and KO.
                case -1:
                    d.setContentView(R.layout.panel_e);
                    tvTitle = d.findViewById(R.id.tv_panel_e_title);

                    tvMessage = d.findViewById(R.id.tv_panel_e_message);
                    tvMessage2 = d.findViewById(R.id.tv_panel_e_message2);
                    tvMessage3 = d.findViewById(R.id.tv_panel_e_message3);

                    ivSmileIcon = d.findViewById(R.id.iv_panel_e_smile_icon);
                    ivCloseIcon = d.findViewById(R.id.iv_panel_e_close_icon);

                    break;

                // Type 0 sets no content view, and any unlisted value acts the same: an empty
                // dialog with every view reference null.
                case 0:
                    break;

                case 1:
                    d.setContentView(R.layout.panel_c);
                    tvTitle = d.findViewById(R.id.tv_panel_c_title);

                    tvMessage = d.findViewById(R.id.tv_panel_c_message);
                    tvMessage2 = d.findViewById(R.id.tv_panel_c_message2);
                    tvMessage3 = d.findViewById(R.id.tv_panel_c_message3);

                    ivSmileIcon = d.findViewById(R.id.iv_panel_c_smile_icon);
                    ivCloseIcon = d.findViewById(R.id.iv_panel_c_close_icon);
                    break;

                case 2:
                    d.setContentView(R.layout.panel_i);
                    tvTitle = d.findViewById(R.id.tv_panel_i_title);

                    tvMessage = d.findViewById(R.id.tv_panel_i_message);
                    tvMessage2 = d.findViewById(R.id.tv_panel_i_message2);
                    tvMessage3 = d.findViewById(R.id.tv_panel_i_message3);

                    ivSmileIcon = d.findViewById(R.id.iv_panel_i_smile_icon);
                    ivCloseIcon = d.findViewById(R.id.iv_panel_i_close_icon);
                    break;

                case 3:
                    d.setContentView(R.layout.panel_q_2);
                    tvTitle = d.findViewById(R.id.tv_panel_q_2_title);

                    tvMessage = d.findViewById(R.id.tv_panel_q_2_message);
                    tvMessage2 = d.findViewById(R.id.tv_panel_q_2_message2);
                    tvMessage3 = d.findViewById(R.id.tv_panel_q_2_message3);

                    ivSmileIcon = d.findViewById(R.id.iv_panel_q_2_smile_icon);
                    ivCloseIcon = d.findViewById(R.id.iv_panel_q_2_close_icon);

                    // Only this layout wires a KO button, so a button press can reach onKoClick
                    // only for panel type 3.
                    btOk = d.findViewById(R.id.bt_panel_q_2_ok_button);
                    btKo = d.findViewById(R.id.bt_panel_q_2_ko_button);
                    break;

                case 4:
                    d.setContentView(R.layout.panel_q_1);
                    tvTitle = d.findViewById(R.id.tv_panel_q_1_title);

                    tvMessage = d.findViewById(R.id.tv_panel_q_1_message);
                    tvMessage2 = d.findViewById(R.id.tv_panel_q_1_message2);
                    tvMessage3 = d.findViewById(R.id.tv_panel_q_1_message3);

                    ivSmileIcon = d.findViewById(R.id.iv_panel_q_1_smile_icon);
                    ivCloseIcon = d.findViewById(R.id.iv_panel_q_1_close_icon);

                    btOk = d.findViewById(R.id.bt_panel_q_1_ok_button);
                    break;

                case 5:
                    d.setContentView(R.layout.panel_i_1);
                    tvTitle = d.findViewById(R.id.tv_panel_i_1_title);

                    tvMessage = d.findViewById(R.id.tv_panel_i_1_message);
                    tvMessage2 = d.findViewById(R.id.tv_panel_i_1_message2);
                    tvMessage3 = d.findViewById(R.id.tv_panel_i_1_message3);

                    ivSmileIcon = d.findViewById(R.id.iv_panel_i_1_smile_icon);
                    ivCloseIcon = d.findViewById(R.id.iv_panel_i_1_close_icon);

                    btOk = d.findViewById(R.id.bt_panel_i_1_ok_button);
                    break;

                case 6:
                    d.setContentView(R.layout.panel_e_1);
                    tvTitle = d.findViewById(R.id.tv_panel_e_1_title);

                    tvMessage = d.findViewById(R.id.tv_panel_e_1_message);
                    tvMessage2 = d.findViewById(R.id.tv_panel_e_1_message2);
                    tvMessage3 = d.findViewById(R.id.tv_panel_e_1_message3);

                    ivSmileIcon = d.findViewById(R.id.iv_panel_e_1_smile_icon);
                    ivCloseIcon = d.findViewById(R.id.iv_panel_e_1_close_icon);

                    btOk = d.findViewById(R.id.bt_panel_e_1_ok_button);
                    break;

                case 7:
                    d.setContentView(R.layout.panel_book);
                    tvTitle = d.findViewById(R.id.tv_panel_book_title);

                    tvMessage = d.findViewById(R.id.tv_panel_book_message);
                    tvMessage2 = d.findViewById(R.id.tv_panel_book_message2);
                    tvMessage3 = d.findViewById(R.id.tv_panel_book_message3);

                    ivSmileIcon = d.findViewById(R.id.iv_panel_book_smile_icon);
                    ivCloseIcon = d.findViewById(R.id.iv_panel_book_close_icon);
                    break;
            }

            // Each text view follows one pattern: apply the regular face, then show parsed HTML or
            // collapse with GONE; for example a title "<b>Hi</b>" renders bold, while an empty
            // title frees its space.
            if (panelType != 0 && tvTitle != null)
            {
                tvTitle.setTypeface(regularFont);

                if (isTitleEmpty() == false)
                {
                    tvTitle.setText(Html.fromHtml(title));
                    tvTitle.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvTitle.setVisibility(View.GONE);
                }
            }

            if (panelType != 0 && tvMessage != null)
            {
                tvMessage.setTypeface(regularFont);

                if (isMessageEmpty() == false)
                {
                    tvMessage.setText(Html.fromHtml(message));
                    tvMessage.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvMessage.setVisibility(View.GONE);
                }
            }

            if (panelType != 0 && tvMessage2 != null)
            {
                tvMessage2.setTypeface(regularFont);

                if (isMessage2Empty() == false)
                {
                    tvMessage2.setText(Html.fromHtml(message2));
                    tvMessage2.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvMessage2.setVisibility(View.GONE);
                }
            }

            if (panelType != 0 && tvMessage3 != null)
            {
                tvMessage3.setTypeface(regularFont);

                if (isMessage3Empty() == false)
                {
                    tvMessage3.setText(Html.fromHtml(message3));
                    tvMessage3.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvMessage3.setVisibility(View.GONE);
                }
            }

            // The close icon is looked up for every listed layout; it dismisses first, then runs
            // onCloseClick, which subclasses route to OK, KO or their own action.
            if (ivCloseIcon != null)
            {
                // A final copy is required because d is assigned twice and cannot be captured by
                // the anonymous class; it also shadows the dialog field, which is still unassigned
                // at this point.
                final Dialog dialog = d;

                ivCloseIcon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The window is gone before the hook runs, so no hook needs to dismiss it.
                        dialog.dismiss();

                        onCloseClick();
                    }
                });
            }

            if (btOk != null)
            {
                btOk.setTypeface(regularFont);

                // okText is never null here thanks to the constructor fallback.
                btOk.setText(okText);

                final Dialog dialog = d;

                btOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();

                        onOkClick();
                    }
                });
            }

            if (btKo != null)
            {
                btKo.setTypeface(regularFont);

                btKo.setText(cancelText);

                final Dialog dialog = d;

                btKo.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();

                        onKoClick();
                    }
                });
            }
        }

        return d;
    }

    private boolean isTitleEmpty()
    {
        return isEmpty(title);
    }

    /**
     * Null and zero-length count as empty; whitespace-only text counts as content and keeps its
     * view visible.
     */
    private boolean isEmpty(String s)
    {
        if (s == null || s.isEmpty())
        {
            return true;
        }

        return false;
    }

    private boolean isMessageEmpty()
    {
        return isEmpty(message);
    }

    private boolean isMessage2Empty()
    {
        return isEmpty(message2);
    }

    private boolean isMessage3Empty()
    {
        return isEmpty(message3);
    }

    /**
     * The three hooks are empty here, so a subclass that does not override one gets only the
     * dismissal.
     */
    protected void onOkClick()
    {
    }

    protected void onKoClick()
    {
    }

    protected void onCloseClick()
    {
    }

    /**
     * Does nothing without a window; any exception from Dialog.show is printed and swallowed, so
     * the caller is never told the dialog failed to appear.
     */
    public void show()
    {
        if (dialog != null)
        {
            try
            {
                dialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void dismiss()
    {
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

    /**
     * False when no window exists, so callers need not check for an Activity first.
     */
    public boolean isShowing()
    {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Returns the context exactly as passed, whether or not it was an Activity.
     */
    protected Context getContext()
    {
        return context;
    }
}
