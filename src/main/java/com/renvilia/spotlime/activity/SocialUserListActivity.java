/*
 * Shows a paged grid of social users: the interested or attending list for the current event, or
 * the FACEBOOK_FRIENDS list, chosen by the USER_SOCIAL_LIST_TYPE extra. onCreate sets the title
 * and starts the matching request when online. Pages then arrive as sticky bus events: page 0
 * builds the adapter and layout manager, and each later page appends rows on the UI thread, with
 * lastPageDownloaded enforcing order. Tapping a row opens SocialProfileDetailActivity for a
 * result, and its result code is routed back through onFollow or onUnfollow, which update
 * SocialFollowing before calling the follow helpers and trackers. Error events replace the list
 * with the offline panel or show a dialog.
 */
package com.renvilia.spotlime.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.renvilia.R;
import com.renvilia.spotlime.dialog.FacebookProfileNotFoundDialog;
import com.renvilia.spotlime.dialog.FacebookProfileNotFoundDialog.FacebookDialogListener;
import com.renvilia.spotlime.dialog.FollowErrorDialog;
import com.renvilia.spotlime.events.FacebookProfileNotFoundErrorEvent;
import com.renvilia.spotlime.events.SocialListPageEvent;
import com.renvilia.spotlime.events.SocialUserEvent;
import com.renvilia.spotlime.events.SocialUsersErrorEvent;
import com.renvilia.spotlime.manager.SocialFollowing;
import com.renvilia.spotlime.manager.SocialUserRecyclerViewLayoutManager;
import com.renvilia.spotlime.manager.SocialUsersAdapter;
import com.renvilia.spotlime.manager.SocialUsersAdapter.SocialUserListener;
import com.renvilia.spotlime.model.SocialUser;
import com.renvilia.spotlime.tracking.GoogleAnalyticsTracker;
import com.renvilia.spotlime.tracking.MixpanelTracker;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SocialUserListActivity extends EventActivity implements SocialUserListener {
    /**
     * Tags are compared as strings against the intent extra; for all three constants the tag
     * returned by toString equals the constant name.
     */
    enum UserSocialListType {
        INTERESTED("INTERESTED"), ATTENDING("ATTENDING"), FACEBOOK_FRIENDS("FACEBOOK_FRIENDS");

        private final String tag;

        UserSocialListType(String str) {
            this.tag = str;
        }

        @Override
        public String toString() {
            return this.tag;
        }
    }

    /**
     * Links the result in onActivityResult to the profile-detail launch made in onSocialUserClick.
     */
    private static final int SOCIAL_PROFILE_DETAIL_REQUEST_CODE = 4;
    @BindString(R.string.participants)
    String attendingText;
    @BindString(R.string.social_user_list_facebook_friends_offline)
    String facebookFriendsOfflineText;
    @BindString(R.string.social_user_list_facebook_friends_title)
    String facebookFriendsText;
    @BindString(R.string.interested)
    String interestedText;
    /**
     * Index of the last accepted page; -1 means no page yet, so only page 0 can be accepted first.
     */
    private int lastPageDownloaded;
    @BindView(R.id.social_user_list_offline)
    ViewGroup offlinePanel;
    @BindString(R.string.social_user_list_offline)
    String offlinePanelText;
    @BindView(R.id.social_user_list_offline_text)
    TextView offlinePanelTextView;
    @BindView(R.id.social_user_list_recycler_view)
    RecyclerView socialUserRecyclerView;
    SocialUsersAdapter socialUserRecyclerViewAdapter;
    GridLayoutManager socialUserRecyclerViewLayoutManager;
    Parcelable socialUserRecyclerViewState;
    @BindView(R.id.toolbar_tv_title)
    TextView toolbarTitle;
    /**
     * Raw extra value compared against the UserSocialListType tags; a value matching none leaves
     * the title unchanged and starts no request.
     */
    private String userSocialListType;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_social_user_list);
        ButterKnife.bind(this);
        // Without the extra nothing is set up and the activity finishes immediately.
        if (getIntent().hasExtra("USER_SOCIAL_LIST_TYPE")) {
            this.userSocialListType = getIntent().getExtras().getString("USER_SOCIAL_LIST_TYPE");
            setProgressViewContainer(R.id.social_user_list_progress);
            doShowProgress();
            setupToolbar(R.id.social_user_list_toolbar);
            if (this.userSocialListType.equals(UserSocialListType.INTERESTED.toString())) {
                this.toolbarTitle.setText(this.interestedText);
            } else if (this.userSocialListType.equals(UserSocialListType.ATTENDING.toString())) {
                this.toolbarTitle.setText(this.attendingText);
            } else if (this.userSocialListType.equals(UserSocialListType.FACEBOOK_FRIENDS.toString())) {
                this.toolbarTitle.setText(this.facebookFriendsText);
            }
            doShowLeftBackIcon();
            doHideLeftMenuIcon();
            doHideRightSwitchIcon();
            doHideRightShareIcon();
            // When offline no request is made and the offline panel is shown in place of the list.
            if (isOnline()) {
                if (this.userSocialListType.equals(UserSocialListType.INTERESTED.toString())) {
                    // The interested and attending lists are scoped to the event from getEvent;
                    // the friends request takes no event id.
                    doRetrieveInterestedUsers(getEvent().getEventId());
                    GoogleAnalyticsTracker.trackInterestedListScreen(getApplication());
                } else if (this.userSocialListType.equals(UserSocialListType.ATTENDING.toString())) {
                    doRetrieveAttendingUsers(getEvent().getEventId());
                    GoogleAnalyticsTracker.trackAttendingListScreen(getApplication());
                } else if (this.userSocialListType.equals(UserSocialListType.FACEBOOK_FRIENDS.toString())) {
                    doRetrieveFacebookFriends();
                    GoogleAnalyticsTracker.trackFacebookFriendsScreen(getApplication());
                }
            } else {
                doHideProgress();
                showOfflinePanel();
            }
            // With -1 here, the first page onSocialUsersEvent accepts must be page 0.
            this.lastPageDownloaded = -1;
            return;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel leaves follow state untouched.
        if (requestCode == SOCIAL_PROFILE_DETAIL_REQUEST_CODE && resultCode != RESULT_CANCELED) {
            // The detail screen returns the user as JSON under the same SOCIAL_PROFILE key this
            // activity sent it in.
            SocialUser socialUser = new Gson().fromJson(data.getExtras().getString("SOCIAL_PROFILE"), SocialUser.class);
            // ADD_FOLLOWING asks for a follow, any other non-cancel code for an unfollow
            if (resultCode == SocialProfileDetailActivity.ADD_FOLLOWING) {
                this.socialUserRecyclerViewAdapter.refresh();
                onFollow(socialUser);
            } else {
                this.socialUserRecyclerViewAdapter.refresh();
                onUnfollow(socialUser);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide after the default back handling finishes the activity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Picks the offline message by list type: interested and attending format their label into
     * offlinePanelText, friends use their own text, and any other type clears it.
     */
    private void showOfflinePanel() {
        if (this.userSocialListType.equals(UserSocialListType.INTERESTED.toString())) {
            this.offlinePanelTextView.setText(String.format(this.offlinePanelText, this.interestedText));
        } else if (this.userSocialListType.equals(UserSocialListType.ATTENDING.toString())) {
            this.offlinePanelTextView.setText(String.format(this.offlinePanelText, this.attendingText));
        } else if (this.userSocialListType.equals(UserSocialListType.FACEBOOK_FRIENDS.toString())) {
            this.offlinePanelTextView.setText(this.facebookFriendsOfflineText);
        } else {
            this.offlinePanelTextView.setText("");
        }
        this.offlinePanel.setVisibility(View.VISIBLE);
    }

    private void createSocialList(List<SocialUser> list) {
        // The third argument tells the adapter whether this is the friends list.
        this.socialUserRecyclerViewAdapter = new SocialUsersAdapter(this, list, this.userSocialListType.equals(UserSocialListType.FACEBOOK_FRIENDS.toString()));
        this.socialUserRecyclerViewAdapter.addListener(this);
        // The adapter and layout manager are built on the calling background thread; only
        // attaching them to the view is posted to the UI thread.
        this.socialUserRecyclerViewLayoutManager = new SocialUserRecyclerViewLayoutManager(this, this.socialUserRecyclerViewAdapter);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((SimpleItemAnimator) SocialUserListActivity.this.socialUserRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                SocialUserListActivity.this.socialUserRecyclerView.setLayoutManager(SocialUserListActivity.this.socialUserRecyclerViewLayoutManager);
                SocialUserListActivity.this.socialUserRecyclerView.setAdapter(SocialUserListActivity.this.socialUserRecyclerViewAdapter);
                // The progress view stays up until the first page is attached.
                SocialUserListActivity.this.doHideProgress();
            }
        });
    }

    /**
     * Runs on the event bus background thread. Each user is added and its row notified on the
     * UI thread.
     */
    private void updateSocialList(List<SocialUser> list) {
        // createSocialList assigns the adapter synchronously, so after page 0 this check passes;
        // before that, the users are skipped.
        if (this.socialUserRecyclerViewAdapter != null) {
            for (final SocialUser socialUser : list) {
                // Use the index returned by addUser so the notification targets the right row.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int addUser = SocialUserListActivity.this.socialUserRecyclerViewAdapter.addUser(socialUser);
                        SocialUserListActivity.this.socialUserRecyclerViewAdapter.notifyUserChanged(addUser);
                    }
                });
            }
        }
    }

    /**
     * Sticky delivery hands over a page that was posted before this activity subscribed;
     * BACKGROUND mode runs this off the main thread, so view work is posted with runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onSocialUsersEvent(SocialListPageEvent socialListPageEvent) {
        // Pages are only accepted in order
        if (socialListPageEvent.getPage() == this.lastPageDownloaded + 1) {
            // Example: with lastPageDownloaded at 0, page 1 is appended, while a repeated page 0
            // or a jump to page 2 is ignored.
            if (socialListPageEvent.getPage() == 0) {
                createSocialList(socialListPageEvent.getUsers());
            } else {
                updateSocialList(socialListPageEvent.getUsers());
            }
            // Advanced only when a page is accepted, so it stays one below the next expected page.
            this.lastPageDownloaded = socialListPageEvent.getPage();
            if (socialListPageEvent.isLastPage()) {
                // On the last page the friends list reports its total user count; the other types
                // track a view of the event's list.
                if (this.userSocialListType.equals(UserSocialListType.FACEBOOK_FRIENDS.toString())) {
                    // Posted behind the rows that updateSocialList posted, so the count includes
                    // this page.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int count = SocialUserListActivity.this.socialUserRecyclerViewAdapter.getUsers().size();
                            GoogleAnalyticsTracker.trackFacebookFriendsCount(getApplication(), count);
                            MixpanelTracker.trackViewFacebookFriends(SocialUserListActivity.this, count);
                        }
                    });
                    // Returning here skips the event-based tracking below, which applies only to
                    // the interested and attending lists.
                    return;
                }
                GoogleAnalyticsTracker.trackUserSocialList(getApplication(), getEvent());
                MixpanelTracker.trackViewUserSocialList(this, getEvent());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSocialUsersErrorEvent(SocialUsersErrorEvent socialUsersErrorEvent) {
        // Hides the list and shows the same offline panel that is used when the device is offline
        // at start.
        this.socialUserRecyclerView.setVisibility(View.GONE);
        doHideProgress();
        showOfflinePanel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFacebookProfileNotFoundErrorEvent(FacebookProfileNotFoundErrorEvent facebookProfileNotFoundErrorEvent) {
        // Closing the dialog leaves the screen through onBackPressed, with its slide-out
        // animation.
        FacebookProfileNotFoundDialog facebookProfileNotFoundDialog = new FacebookProfileNotFoundDialog(this);
        facebookProfileNotFoundDialog.setListener(new FacebookDialogListener() {
            @Override
            public void onDialogClose() {
                SocialUserListActivity.this.onBackPressed();
            }
        });
        facebookProfileNotFoundDialog.show();
        doHideProgress();
    }

    /**
     * Shows the follow error dialog and refreshes the rows so their follow state redraws; the
     * adapter is null if no first page has been accepted.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFollowUserError(SocialUserEvent socialUserEvent) {
        new FollowErrorDialog(this, socialUserEvent.isSocialUserFlag()).show();
        if (this.socialUserRecyclerViewAdapter != null) {
            this.socialUserRecyclerViewAdapter.refresh();
        }
    }

    @Override
    public void onSocialUserClick(SocialUser socialUser, ImageView imageView, TextView textView) {
        Intent intent = new Intent(this, SocialProfileDetailActivity.class);
        intent.putExtra("SOCIAL_PROFILE", new Gson().toJson(socialUser));
        // Passes the current follow state from SocialFollowing to the detail screen.
        if (SocialFollowing.isFollowing(this, socialUser)) {
            intent.putExtra("IS_FOLLOWING", true);
        } else {
            intent.putExtra("IS_FOLLOWING", false);
        }
        // Shares the avatar as a transition element; below API 21 the options bundle is not
        // passed, so the screen opens without it.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create(imageView, "socialProfileImageTransition"));
        if (Build.VERSION.SDK_INT < 21) {
            startActivityForResult(intent, SOCIAL_PROFILE_DETAIL_REQUEST_CODE);
        } else {
            startActivityForResult(intent, SOCIAL_PROFILE_DETAIL_REQUEST_CODE, options.toBundle());
        }
    }

    @Override
    public void onFollow(SocialUser socialUser) {
        // The request and tracking run only when SocialFollowing.followUser returns true;
        // onUnfollow applies the same guard with unfollowUser.
        if (SocialFollowing.followUser(this, socialUser)) {
            doFollowUser(socialUser);
            GoogleAnalyticsTracker.trackFollowSocialUser(getApplication(), socialUser);
            MixpanelTracker.trackFollowSocialUser(this, socialUser);
        }
    }

    @Override
    public void onUnfollow(SocialUser socialUser) {
        if (SocialFollowing.unfollowUser(this, socialUser)) {
            doUnfollowUser(socialUser);
            GoogleAnalyticsTracker.trackUnfollowSocialUser(getApplication(), socialUser);
            MixpanelTracker.trackUnfollowSocialUser(this, socialUser);
        }
    }

    /**
     * Follows each loaded user through the same guard as onFollow, then leaves the screen without
     * hiding the progress view.
     */
    public void onFollowAllClick(View view) {
        doShowProgress();
        for (SocialUser socialUser : this.socialUserRecyclerViewAdapter.getUsers()) {
            if (SocialFollowing.followUser(this, socialUser)) {
                doFollowUser(socialUser);
                GoogleAnalyticsTracker.trackFollowSocialUser(getApplication(), socialUser);
                MixpanelTracker.trackFollowSocialUser(this, socialUser);
            }
        }
        onBackPressed();
    }

    public void onInviteFacebookFriendsClick(View view) {
    }
}
