/*
 * Screen that invites friends to earn spotcoins. Its title fills the referral reward count into a
 * string resource, and it shows the stored nickname. The invite button is throttled, checks
 * connectivity and, when the current user has a non-empty nickname, opens the share panel with it.
 * Each resume reports an "EARN_SPOTCOIN" screen view to Google Analytics.
 */
package com.renvilia.spotlime.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.widget.ClickThrottleListener;

public class ReferralActivity extends SpotlimeToolbarActivity {
    private static final String LOG_TAG = "ReferralActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_referral);

        setProgressViewContainer(R.id.i_referral_progress);
        doHideProgress();

        setupToolbar(R.id.tb_referral_activity);
        doHideLeftMenuIcon();
        doHideRightSwitchIcon();
        doHideRightShareIcon();
        doShowLeftBackIcon();

        setupFacebookCallback();

        int referralSpotcoins = getResources().getInteger(R.integer.referral_spotcoins_s1);

        TextView title = (TextView) findViewById(R.id.tv_invitation);

        String stringInvite = getResources().getString(R.string.tv_invitation_label);
        // The string resource is used as a format pattern that takes the spotcoin count from the
        // integer resource.
        String formattedInvite = String.format(stringInvite, referralSpotcoins);

        title.setText(formattedInvite);

        Button invitationButton = (Button) findViewById(R.id.i_invitation_button_view).findViewById(R.id.bt_active_button);
        invitationButton.setText(getResources().getString(R.string.bt_invitation_button_label));
        invitationButton.setOnClickListener(new InvitationButtonClickListener());


        // Nickname Label.
        String nickname = UserManager.getNickname2(this);
        // The label shows UserManager.getNickname2, while sharing reads the nickname from the
        // current user's social details.
        TextView nicknameTextView = (TextView) findViewById(R.id.referral_nickname_label);
        nicknameTextView.setText(nickname);
    }

    /**
     * The screen view is sent on every resume, not only on first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SpotlimeApp gApplication = (SpotlimeApp) getApplication();
        Tracker mTracker = gApplication.getGlobalTracker();

        // For Google Analytics
        mTracker.setScreenName("EARN_SPOTCOIN");
        mTracker
                .send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Without a connection, a network warning dialog appears instead of the share flow.
     */
    private void doOnInvitationButtonClick() {
        if (ConnectivityUtils.isConnected(this)) {
            doSubmitInvitation();
        } else {
            doShowNetworkWarningDialog();
        }
    }

    /**
     * Sharing happens only when a current user exists with social details and a non-null,
     * non-empty nickname; in any other case the click does nothing.
     */
    private void doSubmitInvitation() {
        String nickname = null;

        User currentUser = UserManager.getCurrentUser(this);

        // The user has the nickname
        if (currentUser != null && currentUser.getSocialDetails() != null && currentUser.getSocialDetails().getNickname() != null && !currentUser.getSocialDetails().getNickname().isEmpty()) {
            // Get the User Nickname.
            nickname = currentUser.getSocialDetails().getNickname();
        }

        if (nickname != null) {
            sharePanel(nickname);
        }
    }

    /**
     * Clicks arriving before the throttle's elapsed-time threshold are ignored; updateClickTime
     * marks an accepted click so the next one is measured from it.
     */
    private class InvitationButtonClickListener extends ClickThrottleListener {
        @Override
        public void onClick(View view) {
            if (isElapsedTimeAboveThereshold()) {
                updateClickTime();
                doOnInvitationButtonClick();
            }
        }
    }
}
