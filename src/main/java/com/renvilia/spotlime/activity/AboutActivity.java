package com.renvilia.spotlime.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.utils.DateTimeUtilities;

public class AboutActivity extends DrawerActivity {
    private static final String LOG_TAG = AboutActivity.class.getSimpleName();

    private static final String PHONE_NUMBER = "+390200000000";

    private static final String[] RECIPIENTS = {"info@support.example"};


    /**
     * Opens a chooser instead of one mail app, so the user picks the client. The recipients go in
     * EXTRA_EMAIL as an array, and no subject or body is added.
     */
    private static void sendEmail(Context context, String[] emailRecipients) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, emailRecipients);
        context.startActivity(Intent.createChooser(intent, "Send email"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Get tracker.
        Tracker t = ((SpotlimeApp) getApplication()).getGlobalTracker();
        // The screen name is set on the shared tracker before the screen-view hit is built. So
        // this hit, and later hits from the same tracker, count as ABOUT until another screen sets
        // its own name.
        t.setScreenName("ABOUT");
        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Toolbar setup comes first. The show and hide calls after it leave only the left menu
        // icon visible, and then the drawer is bound by its layout ids.
        setupToolbar(R.id.tb_about_activity);
        doHideLeftBackIcon();
        doShowLeftMenuIcon();
        doHideRightSwitchIcon();
        doHideRightShareIcon();
        setupDrawer(R.id.drawer_layout, R.id.ll_new_drawer);

        TextView aboutMessageTextView = (TextView) findViewById(R.id.tv_about_message);
        aboutMessageTextView.setTypeface(getFontRegular());

        // Each button sits in its own include of the same layout, so the lookup is scoped to the
        // include first. Searching bt_active_button from the activity root would return only one
        // of the three buttons.
        Button faqButton = (Button) findViewById(R.id.i_about_button_faq).findViewById(R.id.bt_active_button);
        faqButton.setText(getResources().getString(R.string.bt_about_faq_label));
        faqButton.setTypeface(getFontRegular());
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLaunchFaq();
            }
        });
        Button emailButton = (Button) findViewById(R.id.i_about_button_email).findViewById(R.id.bt_active_button);
        emailButton.setText(getResources().getString(R.string.bt_about_email_label));
        emailButton.setTypeface(getFontRegular());
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLaunchEmail();
            }
        });
        Button callButton = (Button) findViewById(R.id.i_about_button_call).findViewById(R.id.bt_active_button);
        callButton.setText(getResources().getString(R.string.bt_about_call_label));
        callButton.setTypeface(getFontRegular());
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLaunchClickToCall();
            }
        });

        View copyrightIncludeView = (View) findViewById(R.id.i_about_copyright);
        TextView copyrightTermsTextView = (TextView) copyrightIncludeView.findViewById(R.id.tv_copyright_terms);
        TextView copyrightPrivacyTextView = (TextView) copyrightIncludeView.findViewById(R.id.tv_copyright_policy);
        TextView copyrightTextView = (TextView) copyrightIncludeView.findViewById(R.id.tv_copyright_copyrighttext);
        copyrightTermsTextView.setTypeface(getFontRegular());
        copyrightPrivacyTextView.setTypeface(getFontRegular());
        copyrightTextView.setTypeface(getFontRegular());

        // The terms and privacy labels are underlined over their whole length so they read as
        // links. A fresh SpannableString is built for each label.
        SpannableString content = new SpannableString(getResources().getString(R.string.tv_about_terms_label));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        copyrightTermsTextView.setText(content);
        content = new SpannableString(getResources().getString(R.string.tv_about_privacy_label));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        copyrightPrivacyTextView.setText(content);
        String currentYear = DateTimeUtilities.getCurrentYearString();
        copyrightTextView.setText(String.format(getResources().getString(R.string.copyright_label), currentYear));

        copyrightPrivacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLaunchPrivacy();
            }
        });
        copyrightTermsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLaunchTerms();
            }
        });
    }


    private void doLaunchFaq() {
        Intent newFaqIntent = new Intent(this, FaqWebViewActivity.class);
        startActivity(newFaqIntent);
    }


    /**
     * Opens the dialer with the support phone number; does nothing if no dialer is available.
     */
    private void doLaunchClickToCall() {
        try {
            // ACTION_DIAL only opens the dialer with the number taken from the tel: URI; the user
            // still has to start the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + PHONE_NUMBER));
            startActivity(intent);
        } catch (ActivityNotFoundException activityException) {
        }
    }


    /**
     * The terms label leads here, opening PrivacyTwoWebViewActivity.
     */
    private void doLaunchTerms() {
        Intent newFaqIntent = new Intent(this, PrivacyTwoWebViewActivity.class);
        startActivity(newFaqIntent);
    }


    /**
     * this method calls the appropriate view to be see
     */
    private void doLaunchPrivacy() {
        // The privacy label leads here, opening PrivacyOneWebViewActivity.
        Intent newFaqIntent = new Intent(this, PrivacyOneWebViewActivity.class);
        startActivity(newFaqIntent);
    }


    /**
     * Opens an e-mail chooser addressed to the support recipients.
     */
    private void doLaunchEmail() {
        sendEmail(this, RECIPIENTS);
    }

}
