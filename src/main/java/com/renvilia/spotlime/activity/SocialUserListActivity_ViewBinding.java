/*
 * Binds SocialUserListActivity's views and string fields. The one-argument constructor uses the
 * window's decor view as the root. The two-argument constructor looks up each required view by id,
 * failing with the field name in the message if the view is missing or of the wrong type, then
 * loads the five strings from the root's resources. unbind clears only the view fields and may run
 * only once.
 */
package com.renvilia.spotlime.activity;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvilia.R;

public class SocialUserListActivity_ViewBinding implements Unbinder {
    private SocialUserListActivity target;

    public SocialUserListActivity_ViewBinding(SocialUserListActivity socialUserListActivity) {
        // Delegates with the decor view, so lookups cover the whole window, including the toolbar.
        this(socialUserListActivity, socialUserListActivity.getWindow().getDecorView());
    }

    public SocialUserListActivity_ViewBinding(SocialUserListActivity socialUserListActivity, View view) {
        this.target = socialUserListActivity;
        socialUserListActivity.toolbarTitle = Utils.findRequiredViewAsType(view, R.id.toolbar_tv_title, "field 'toolbarTitle'", TextView.class);
        socialUserListActivity.socialUserRecyclerView = Utils.findRequiredViewAsType(view, R.id.social_user_list_recycler_view, "field 'socialUserRecyclerView'", RecyclerView.class);
        socialUserListActivity.offlinePanel = Utils.findRequiredViewAsType(view, R.id.social_user_list_offline, "field 'offlinePanel'", ViewGroup.class);
        socialUserListActivity.offlinePanelTextView = Utils.findRequiredViewAsType(view, R.id.social_user_list_offline_text, "field 'offlinePanelTextView'", TextView.class);
        // Strings are read through the root view's context, matching the view passed in.
        Resources resources = view.getContext().getResources();
        socialUserListActivity.offlinePanelText = resources.getString(R.string.social_user_list_offline);
        socialUserListActivity.interestedText = resources.getString(R.string.interested);
        socialUserListActivity.attendingText = resources.getString(R.string.participants);
        socialUserListActivity.facebookFriendsText = resources.getString(R.string.social_user_list_facebook_friends_title);
        socialUserListActivity.facebookFriendsOfflineText = resources.getString(R.string.social_user_list_facebook_friends_offline);
    }

    public void unbind() {
        SocialUserListActivity socialUserListActivity = this.target;
        // target is cleared on the first call, so a second unbind throws.
        if (socialUserListActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        socialUserListActivity.toolbarTitle = null;
        socialUserListActivity.socialUserRecyclerView = null;
        socialUserListActivity.offlinePanel = null;
        socialUserListActivity.offlinePanelTextView = null;
    }
}
