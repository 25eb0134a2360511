/*
 * Shows a list of social users as square cards, framed by a header row and a footer row, or as a
 * single empty-state row when there are no users. Each card shows the avatar through Glide and the
 * name split into first name and remainder. It also shows either a following badge or a follow
 * label, chosen from SocialFollowing's stored state when the card is bound. Taps do not change any
 * follow state here; they are forwarded to the registered SocialUserListeners. The labels are
 * swapped locally, and after offline taps a FollowOfflineDialog is shown instead. addUser together
 * with notifyUserChanged inserts a single card, and refresh redraws every card from the stored
 * state.
 */
package com.renvilia.spotlime.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvilia.R;
import com.renvilia.spotlime.Constants;
import com.renvilia.spotlime.dialog.FollowOfflineDialog;
import com.renvilia.spotlime.dialog.UnfollowDialog;
import com.renvilia.spotlime.model.SocialUser;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.utils.FacebookGraphUtils;
import com.renvilia.spotlime.widget.SafeClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SocialUsersAdapter extends RecyclerView.Adapter<SocialUsersAdapter.SocialUserViewHolder> {

    /**
     * This is the caller's list itself, assigned without copying, so addUser also grows the list
     * the caller passed in.
     */
    private List<SocialUser> users;
    /**
     * The list is created by the first addListener call; every click handler below iterates over
     * it.
     */
    List<SocialUserListener> listeners;
    private List<Integer> placeholderColors;
    /**
     * When true, the header and empty-state rows use the follow-all and Facebook-friends layouts;
     * when false they use blank rows.
     */
    private boolean showFollowAllRow;
    Context context;

    public interface SocialUserListener {
        void onSocialUserClick(SocialUser user, ImageView view, TextView nameView);
        void onFollow(SocialUser user);
        void onUnfollow(SocialUser user);
    }

    public SocialUsersAdapter(Context context, List<SocialUser> users, boolean showFollowAllRow) {
        this.context = context;
        this.showFollowAllRow = showFollowAllRow;
        this.users = users;

        this.placeholderColors = Arrays.asList(Constants.Avatars.avatarIcons);
        Collections.shuffle(this.placeholderColors);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 3, a user card, is the default for every position between the header and the
        // footer.
        int viewType = 3;

        // The count is 1 only when there are no users, so a lone position 0 is the empty-state row
        // (type 2), not the header. In that case the users list is never read.
        if (getItemCount() == 1 && position == 0) {
            viewType = 2;

        } else if (position == 0) {
            viewType = 0;

        } else if (position - 1 == users.size()) {
            viewType = 4;
        }

        return viewType;
    }

    @Override
    public SocialUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = null;

        switch (viewType) {
            case 0:
                // Type 0 is the header, which becomes a follow-all row only when showFollowAllRow
                // is set.
                if (showFollowAllRow) {
                    rowView = inflater.inflate(R.layout.row_follow_all, parent, false);

                } else {
                    rowView = inflater.inflate(R.layout.row_empty, parent, false);
                }
                break;

            case 1:
                rowView = inflater.inflate(R.layout.row_empty, parent, false);
                break;

            case 2:
                // Type 2 is the no-users row, which becomes the Facebook-friends empty state only
                // when showFollowAllRow is set.
                if (showFollowAllRow) {
                    rowView = inflater.inflate(R.layout.row_facebook_friends_empty, parent, false);

                } else {
                    rowView = inflater.inflate(R.layout.row_empty, parent, false);
                }
                break;

            case 3:
                rowView = inflater.inflate(R.layout.cell_square_social_user, parent, false);
                break;

            case 4:
                if (showFollowAllRow) {
                    rowView = inflater.inflate(R.layout.row_empty, parent, false);

                } else {
                    rowView = inflater.inflate(R.layout.row_empty, parent, false);
                }
                break;

            default:
                break;
        }
        return new SocialUserViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final SocialUserViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 3:
                // Subtracting one skips the header, so position 1 shows users.get(0).
                final SocialUser socialUser = users.get(position - 1);

                String imageUrl = socialUser.getImageUrl();

                if (imageUrl != null) {
                    if (socialUser.getImageUrl().contains("facebook")) {
                        // Get a larger version of the image
                        imageUrl = FacebookGraphUtils.getLargeProfilePicture(imageUrl);
                    }

                    // The color index uses the position itself, not position - 1; with 5 colors,
                    // position 1 picks the color at index 1 and position 5 wraps back to index 0.
                    Glide.with(holder.avatarView.getContext()).load(imageUrl)
                            .placeholder(placeholderColors.get(position % placeholderColors.size()))
                            .animate(android.R.anim.fade_in)
                            .into(holder.avatarView);

                } else {
                    // Fallback
                    Glide.with(holder.avatarView.getContext()).load(placeholderColors.get(position % placeholderColors.size()))
                            .into(holder.avatarView);
                }

                // The first word of the name goes on top, capitalized, and the rest goes below.
                // For example, "anna maria lopez" becomes "Anna" on top and "maria lopez" below,
                // and a one-word name leaves the bottom line empty.
                holder.topNameView.setText(SocialFollowing.capitalizeFirstName(socialUser.getName()));
                holder.bottomNameView.setText(SocialFollowing.getRemainingName(socialUser.getName()));

                // Trigger listener
                holder.feedbackView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isValid()) {
                            for (SocialUserListener listener : listeners) {
                                listener.onSocialUserClick(socialUser,
                                        holder.avatarView,
                                        holder.topNameView);
                            }
                        }
                    }
                });

                // The labels are set in both branches on every bind because holders are recycled,
                // and they reflect the stored follow state at the time of binding.
                if (SocialFollowing.isFollowing(context, socialUser)) {
                    holder.followingLabel.setVisibility(View.VISIBLE);
                    holder.followLabel.setVisibility(View.GONE);

                } else {
                    holder.followingLabel.setVisibility(View.GONE);
                    holder.followLabel.setVisibility(View.VISIBLE);
                }
                // Trigger listener
                holder.followingLabel.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isValid()) {
                            // When offline, only the dialog is shown, and neither the listeners
                            // nor the labels change.
                            if (!ConnectivityUtils.isConnected(context)) {
                                FollowOfflineDialog noInternetConnectionDialog = new FollowOfflineDialog(context);
                                noInternetConnectionDialog.show();

                            } else {
                                // Unfollowing needs confirmation: the listeners and the label swap
                                // run only from the dialog's onUnfollow callback.
                                UnfollowDialog dialog = new UnfollowDialog(context, socialUser, new UnfollowDialog.UnfollowListener() {
                                    @Override
                                    public void onUnfollow(SocialUser user) {
                                        for (SocialUserListener listener : listeners) {
                                            listener.onUnfollow(user);
                                        }

                                        // The labels flip at once without waiting for the stored
                                        // state; the listeners are responsible for persisting the
                                        // change, and refresh re-reads it.
                                        holder.followingLabel.setVisibility(View.GONE);
                                        holder.followLabel.setVisibility(View.VISIBLE);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                });
                // Trigger listener
                holder.followLabel.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isValid()) {
                            if (!ConnectivityUtils.isConnected(context)) {
                                FollowOfflineDialog noInternetConnectionDialog = new FollowOfflineDialog(context);
                                noInternetConnectionDialog.show();

                            } else {
                                // Following needs no confirmation: the listeners are told first
                                // and the badge replaces the label right away.
                                for (SocialUserListener listener : listeners) {
                                    listener.onFollow(socialUser);
                                }

                                holder.followingLabel.setVisibility(View.VISIBLE);
                                holder.followLabel.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A user count of n gives n + 2 rows (header, cards, footer); a null or empty list gives
        // the single empty-state row.
        return ((users != null && !users.isEmpty()) ? users.size() + 2 : 1);
    }

    /**
     * Appends the user and returns its list index; pass that index to notifyUserChanged so the new
     * card is animated in.
     */
    public int addUser(SocialUser user) {
        users.add(user);
        return users.size()-1;
    }

    /**
     * Returns the live list, so changes made by the caller show up here after a redraw.
     */
    public List<SocialUser> getUsers() {
        return users;
    }

    /**
     * Shows the row of the user that addUser has just put at index.
     */
    public void notifyUserChanged(int index) {
        // The added one accounts for the header row, so list index 0 is inserted at adapter
        // position 1.
        notifyItemInserted(index + 1);
    }

    /**
     * Redraws every row, so follow labels match the stored follow state.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    static class SocialUserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView topNameView;
        TextView bottomNameView;
        ImageView followingLabel;
        TextView followLabel;
        View feedbackView;

        /**
         * Only type 3 cards read these fields, so the other layouts are never asked for them
         * during binding.
         */
        SocialUserViewHolder(View v) {
            super(v);
            avatarView = (ImageView) v.findViewById(R.id.cell_social_user_image);
            topNameView = (TextView) v.findViewById(R.id.cell_social_user_name_top);
            bottomNameView = (TextView) v.findViewById(R.id.cell_social_user_name_bottom);
            followingLabel = (ImageView) v.findViewById(R.id.cell_social_user_following_label);
            followLabel = (TextView) v.findViewById(R.id.cell_social_user_follow_label);
            feedbackView = v.findViewById(R.id.cell_social_user_feedback);
        }
    }

    public void addListener(SocialUserListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<SocialUserListener>(1);
        }

        listeners.add(listener);
    }
}
