/*
 * Lists the social users the current user follows, inside a drawer activity. onCreate shows
 * progress and starts LoadFollowingAsyncTask. Its background step builds the adapter and layout
 * manager from SocialFollowing's stored map, and its main-thread step attaches them, restores any
 * saved scroll state, hides progress and reports the count. Tapping a user opens
 * SocialProfileDetailActivity for a result, and the returned follow or unfollow is applied to the
 * adapter and to SocialFollowing through onFollow and onUnfollow. Sticky EventBus subscribers add
 * users, switch to the offline panel, or show a follow error dialog.
 */
package com.renvilia.spotlime.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.renvilia.R;
import com.renvilia.spotlime.dialog.FollowErrorDialog;
import com.renvilia.spotlime.dialog.FollowOfflineDialog;
import com.renvilia.spotlime.events.FollowingUsersErrorEvent;
import com.renvilia.spotlime.events.FollowingUsersEvent;
import com.renvilia.spotlime.events.SocialUserEvent;
import com.renvilia.spotlime.manager.FollowingListAdapter;
import com.renvilia.spotlime.manager.SocialFollowing;
import com.renvilia.spotlime.model.SocialUser;
import com.renvilia.spotlime.tracking.GoogleAnalyticsTracker;
import com.renvilia.spotlime.tracking.MixpanelTracker;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowingActivity extends DrawerActivity
        implements FollowingListAdapter.FollowingListener {

    /**
     * The two request codes let onActivityResult tell a profile detail result from a return from
     * the Facebook friends list.
     */
    private static final int SOCIAL_PROFILE_DETAIL_REQUEST_CODE = 4;
    private static final int FACEBOOK_FRIENDS_REQUEST_CODE = 5;

    @BindView(R.id.following_recycler_view)
    RecyclerView followingRecyclerView;
    FollowingListAdapter followingRecyclerViewAdapter;
    LinearLayoutManager followingRecyclerViewLayoutManager;

    /**
     * Holds the one load in flight, so a new load can cancel the previous one before it starts.
     */
    private LoadFollowingAsyncTask loadFollowingAsyncTask;

    /**
     * Carries the list's scroll state from onRestoreInstanceState until onPostExecute can apply
     * it. The layout manager does not exist before the load has built it.
     */
    Parcelable followingRecyclerViewState;

    @BindView(R.id.following_list_offline)
    ViewGroup offlinePanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Invoke the construction logic from the base class.
        super.onCreate(savedInstanceState);

        // Set the content of the activity from a layout resource.
        setContentView(R.layout.activity_following);

        // Google Analytics tracking
        GoogleAnalyticsTracker.trackFollowingScreen(getApplication());

        ButterKnife.bind(this);

        // Setup progress
        setProgressViewContainer(R.id.following_progress);
        doShowProgress();

        // Setup toolbar
        setupToolbar(R.id.following_toolbar);

        // Setup toolbar display items
        doHideLeftBackIcon();
        doShowLeftMenuIcon();
        doHideRightSwitchIcon();
        doHideRightShareIcon();

        // Setup drawer
        setupDrawer(R.id.drawer_layout, R.id.ll_new_drawer);

        // Retrieve the Following users asynchronously
        if (loadFollowingAsyncTask != null) {
            loadFollowingAsyncTask.cancel(true);
        }
        loadFollowingAsyncTask = new LoadFollowingAsyncTask();
        loadFollowingAsyncTask.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save list state
        if (this.followingRecyclerViewLayoutManager != null)
        {
            this.followingRecyclerViewState = this.followingRecyclerViewLayoutManager.onSaveInstanceState();
            outState.putParcelable("followingRecyclerViewState", this.followingRecyclerViewState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null)
        {
            this.followingRecyclerViewState = savedInstanceState.getParcelable("followingRecyclerViewState");
        }
    }

    // Result from Social user profile
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);


        // A result code of 0 (RESULT_CANCELED) is ignored. The profile comes back as JSON under
        // "SOCIAL_PROFILE" and is decoded with Gson. Code 2 adds and follows the user; any other
        // non-zero code removes the user by id and unfollows.
        if (requestCode == SOCIAL_PROFILE_DETAIL_REQUEST_CODE && resultCode!=0)
        {
            String socialProfileData = data.getExtras().getString("SOCIAL_PROFILE");

            Gson gson = new Gson();

            SocialUser socialUser = gson.fromJson(socialProfileData, SocialUser.class);
            // Result code 2 means the user is now followed
            if (resultCode == 2)
            {
                this.followingRecyclerViewAdapter.addFollowing(socialUser);
                onFollow(socialUser);
            }
            else
            {
                this.followingRecyclerViewAdapter.removeFollowing(socialUser.getId());
                onUnfollow(socialUser);
            }

        }

        // Follows may have changed in the friends list, so the whole list is reloaded from
        // SocialFollowing whatever the result code.
        if (requestCode == FACEBOOK_FRIENDS_REQUEST_CODE) {

            if (this.loadFollowingAsyncTask != null) {
                this.loadFollowingAsyncTask.cancel(true);
            }

            this.loadFollowingAsyncTask = new LoadFollowingAsyncTask();
            this.loadFollowingAsyncTask.execute();
        }
    }

    @Override
    public void onFollowingClick(SocialUser user, ImageView imageView, TextView textView)
    {
        Intent intent = new Intent(this, SocialProfileDetailActivity.class);

        Gson gson = new Gson();

        // The user is handed over as JSON, along with the current follow state, so the detail
        // screen can show the right button.
        intent.putExtra("SOCIAL_PROFILE", gson.toJson(user));
        if (SocialFollowing.isFollowing(this, user))
            intent.putExtra("IS_FOLLOWING", true);
        else
            intent.putExtra("IS_FOLLOWING", false);

        ActivityOptionsCompat socialProfileActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                Pair.create(imageView, "socialProfileImageTransition"));

        // The shared-element transition on the profile image needs Lollipop or later; older
        // versions start the same activity without the options bundle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            startActivityForResult(intent, SOCIAL_PROFILE_DETAIL_REQUEST_CODE);
        else
            startActivityForResult(intent, SOCIAL_PROFILE_DETAIL_REQUEST_CODE, socialProfileActivityOptions.toBundle());
    }

    @Override
    public void onFollow(SocialUser socialUser)
    {
        // Tracking and doFollowUser run only when SocialFollowing reports that it recorded the
        // follow. The drawer count is refreshed either way.
        if (SocialFollowing.followUser(this, socialUser)) {
            this.doFollowUser(socialUser);
            // Google Analytics tracking
            GoogleAnalyticsTracker.trackFollowSocialUser(getApplication(), socialUser);
            // Mixpanel tracking
            MixpanelTracker.trackFollowSocialUser(this, socialUser);
        }

        this.updateDrawerNumberOfFollowing();
    }

    @Override
    public void onUnfollow(SocialUser socialUser)
    {
        // Mirrors onFollow: side effects happen only when the unfollow was recorded, and the
        // drawer count is refreshed regardless.
        if (SocialFollowing.unfollowUser(this, socialUser)) {
            this.doUnfollowUser(socialUser);
            // Google Analytics tracking
            GoogleAnalyticsTracker.trackUnfollowSocialUser(getApplication(), socialUser);
            // Mixpanel tracking
            MixpanelTracker.trackUnfollowSocialUser(this, socialUser);
        }

        this.updateDrawerNumberOfFollowing();
    }

    public void onFindFacebookFriendsClick(View view) {

        // Offline, only a dialog is shown. Online, the friends list opens for a result, with its
        // type passed as the enum's string, so returning triggers the reload above.
        if (!this.isOnline()) {
            FollowOfflineDialog followOfflineDialog = new FollowOfflineDialog(this);
            followOfflineDialog.show();
        } else {
            Intent intent = new Intent(this, SocialUserListActivity.class);
            intent.putExtra("USER_SOCIAL_LIST_TYPE",
                    SocialUserListActivity.UserSocialListType.FACEBOOK_FRIENDS.toString());

            startActivityForResult(intent, FACEBOOK_FRIENDS_REQUEST_CODE);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Delivered on a background thread, so the adapter update is posted to the UI thread. The
     * event is dropped while the adapter has not been built yet.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onFollowingUsersEvent(final FollowingUsersEvent event)
    {
        if (this.followingRecyclerViewAdapter != null) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    followingRecyclerViewAdapter.addUsers(event.getUsers());
                }
            });
        }
    }

    /**
     * Runs on the main thread and swaps the list for the offline panel, ending the progress state
     * the load began.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFollowingUsersErrorEvent(FollowingUsersErrorEvent event)
    {
        followingRecyclerView.setVisibility(View.GONE);
        offlinePanel.setVisibility(View.VISIBLE);
        doHideProgress();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFollowUserError(SocialUserEvent socialUserEvent)
    {
        // The dialog takes the event's flag. Every row is then rebound so its displayed state is
        // refreshed from the adapter's data.
        FollowErrorDialog followErrorDialog =
                new FollowErrorDialog(this, socialUserEvent.isSocialUserFlag());
        followErrorDialog.show();

        if (this.followingRecyclerViewAdapter != null) {
            this.followingRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the list objects off the main thread and attaches them on it, and the activity's
     * fields carry them between the two steps.
     */
    private class LoadFollowingAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params)
        {

            // Reads the stored followed users keyed by id; this is the work kept off the main
            // thread.
            Map<Long, SocialUser> followedUsers = SocialFollowing.getFollowedUsers(FollowingActivity.this);

            FollowingActivity.this.followingRecyclerViewAdapter =
                    new FollowingListAdapter(FollowingActivity.this, followedUsers);
            FollowingActivity.this.followingRecyclerViewAdapter.addListener(FollowingActivity.this);

            FollowingActivity.this.followingRecyclerViewLayoutManager = new LinearLayoutManager(FollowingActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            ((SimpleItemAnimator) FollowingActivity.this.followingRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            FollowingActivity.this.followingRecyclerView.setAdapter(FollowingActivity.this.followingRecyclerViewAdapter);
            FollowingActivity.this.followingRecyclerView.setLayoutManager(FollowingActivity.this.followingRecyclerViewLayoutManager);

            // Restore previous recycler scroll position
            if (FollowingActivity.this.followingRecyclerViewState != null &&
                    FollowingActivity.this.followingRecyclerViewLayoutManager != null)
            {
                FollowingActivity.this.followingRecyclerViewLayoutManager.onRestoreInstanceState(
                        FollowingActivity.this.followingRecyclerViewState);
            }

            doHideProgress();

            // Google Analytics tracking
            GoogleAnalyticsTracker.trackFollowingCount(FollowingActivity.this.getApplication(),
                    FollowingActivity.this.followingRecyclerViewAdapter.getUsers().size());

            // Mixpanel tracking
            MixpanelTracker.trackViewFollowing(FollowingActivity.this,
                    FollowingActivity.this.followingRecyclerViewAdapter.getUsers().size());
        }

    }
}
