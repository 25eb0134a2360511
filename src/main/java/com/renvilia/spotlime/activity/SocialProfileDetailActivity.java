/*
 * Shows one social user's profile from a JSON extra, with picture, split name and a follow or
 * unfollow button, and reports a changed follow state to the caller on back. The state is held as
 * an initial and a final flag: button taps change only the final flag and the visible button, and
 * only when online. onBackPressed hides the controls with a transition and sets a result carrying
 * the profile JSON only when the two flags differ.
 */
package com.renvilia.spotlime.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.renvilia.R;
import com.renvilia.spotlime.Constants;
import com.renvilia.spotlime.dialog.FollowOfflineDialog;
import com.renvilia.spotlime.manager.SocialFollowing;
import com.renvilia.spotlime.model.SocialUser;
import com.renvilia.spotlime.tracking.GoogleAnalyticsTracker;
import com.renvilia.spotlime.tracking.MixpanelTracker;
import com.renvilia.spotlime.utils.FacebookGraphUtils;
import com.transitions.TransitionHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SocialProfileDetailActivity extends SpotlimeToolbarActivity {

    /**
     * Result codes returned on back: REMOVE_FOLLOWING when the user stopped following on this
     * screen, ADD_FOLLOWING when they started.
     */
    public static final int REMOVE_FOLLOWING = 1;
    public static final int ADD_FOLLOWING = 2;

    @BindView(R.id.social_profile_detail_layout)
    ViewGroup socialProfileDetailLayout;

    @BindView(R.id.social_profile_detail_close_icon)
    ImageView socialProfileDetailCloseIcon;

    @BindView(R.id.social_profile_detail_image)
    ImageView socialProfileImage;

    @BindView(R.id.social_profile_detail_name_top)
    TextView socialProfileNameTop;

    @BindView(R.id.social_profile_detail_name_bottom)
    TextView socialProfileNameBottom;

    @BindView(R.id.social_profile_detail_follow_button)
    TextView followButton;

    @BindView(R.id.social_profile_detail_unfollow_button)
    ViewGroup unfollowButton;

    /**
     * The initial state comes from the launching intent and the final one starts equal to it;
     * comparing them on back decides whether any result is set.
     */
    private boolean isFollowingInitialState;
    private boolean isFollowingFinalState;

    private List<Integer> userAvatars = Arrays.asList(Constants.Avatars.avatarIcons);
    private SocialUser socialUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsTracker.trackSocialUserDetailScreen(getApplication());
        Intent intent = getIntent();
        // Without extras there is no profile to show, so the activity finishes before setting a
        // layout.
        if (intent != null && intent.getExtras() != null) {
            String jsonUser = intent.getExtras().getString("SOCIAL_PROFILE");
            socialUser = new Gson().fromJson(jsonUser, SocialUser.class);
            // A missing IS_FOLLOWING extra reads as false, so the follow button is shown.
            isFollowingInitialState = intent.getExtras().getBoolean("IS_FOLLOWING");
            isFollowingFinalState = isFollowingInitialState;
            // Window transitions are set before setContentView, on Lollipop and later where these
            // APIs exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setEnterTransition(new Fade(Fade.MODE_IN));
                getWindow().setExitTransition(new Fade(Fade.MODE_OUT));
                getWindow().setSharedElementsUseOverlay(true);
            }
            GoogleAnalyticsTracker.trackSocialUserDetail(getApplication(), socialUser);
            MixpanelTracker.trackViewSocialUserDetail(this, socialUser);
            setContentView(R.layout.activity_social_profile_detail);
            ButterKnife.bind(this);
            Collections.shuffle(userAvatars);

            String imageUrl = socialUser.getImageUrl();
            // Facebook-hosted pictures are swapped for the larger version from FacebookGraphUtils;
            // other URLs are loaded as given.
            boolean isFacebookImage = imageUrl != null && socialUser.getImageUrl().contains("facebook");
            if (isFacebookImage) {
                imageUrl = FacebookGraphUtils.getLargeProfilePicture(imageUrl);
            }

            Glide.with(this).load(imageUrl).into(socialProfileImage);
            // The name is split across two views: the top one from capitalizeFirstName, the bottom
            // one from getRemainingName.
            socialProfileNameTop.setText(SocialFollowing.capitalizeFirstName(socialUser.getName()));
            socialProfileNameBottom.setText(SocialFollowing.getRemainingName(socialUser.getName()));
            if (isFollowingInitialState) {
                followButton.setVisibility(View.INVISIBLE);
                unfollowButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                unfollowButton.setVisibility(View.INVISIBLE);
            }

        } else {
            finish();
        }
    }

    @OnClick(R.id.social_profile_detail_close_icon)
    public void onClose(View view) {
        onBackPressed();
    }

    @OnClick(R.id.social_profile_detail_follow_button)
    public void onFollow() {
        // Offline taps only show the offline dialog and leave state and buttons unchanged; online
        // taps change local state only, and the caller learns of it from the result set in
        // onBackPressed.
        if (!isOnline()) {
            new FollowOfflineDialog(this).show();
        } else {
            isFollowingFinalState = true;
            followButton.setVisibility(View.INVISIBLE);
            unfollowButton.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.social_profile_detail_unfollow_button)
    public void onUnfollow() {
        if (!isOnline()) {
            new FollowOfflineDialog(this).show();
        } else {
            isFollowingFinalState = false;
            followButton.setVisibility(View.VISIBLE);
            unfollowButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Controls are hidden inside a delayed transition so the change animates before the
        // activity closes.
        TransitionHelper.beginDelayedTransition(socialProfileDetailLayout);
        socialProfileNameTop.setVisibility(View.INVISIBLE);
        socialProfileNameBottom.setVisibility(View.INVISIBLE);
        socialProfileDetailCloseIcon.setVisibility(View.INVISIBLE);
        followButton.setVisibility(View.INVISIBLE);
        unfollowButton.setVisibility(View.INVISIBLE);

        // A result is set only on a real change: following at start then unfollow gives
        // REMOVE_FOLLOWING; unfollow then follow again returns to the initial state and sets
        // nothing.
        if (isFollowingFinalState != isFollowingInitialState) {
            Intent intent = new Intent();
            String socialProfileJson = new Gson().toJson(socialUser);
            intent.putExtra("SOCIAL_PROFILE", socialProfileJson);
            if (isFollowingFinalState) {
                setResult(ADD_FOLLOWING, intent);
            } else {
                setResult(REMOVE_FOLLOWING, intent);
            }
        }
        super.onBackPressed();
    }
}
