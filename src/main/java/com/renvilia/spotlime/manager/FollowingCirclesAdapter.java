/*
 * Feeds a RecyclerView of circular avatars for the profiles attached to an EventSocialProfile,
 * with a blank cell before them and a view-all cell after them. The users are read from the
 * profile's ORMLite foreign collection into socialUsers, either by the constructor or by
 * setSocialProfile, which then redraws the whole list. Each adapter position maps to a list index
 * offset by one: getItemCount adds the two extra cells, getItemViewType picks a layout per
 * position, and onBindViewHolder binds only the avatar cells. It loads their pictures with Glide
 * and highlights the users that SocialFollowing reports as followed.
 */
package com.renvilia.spotlime.manager;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.renvilia.R;
import com.renvilia.spotlime.Constants;
import com.renvilia.spotlime.model.EventSocialProfile;
import com.renvilia.spotlime.model.Profile;
import com.renvilia.spotlime.model.SocialUser;
import com.renvilia.spotlime.utils.FacebookGraphUtils;
import com.renvilia.spotlime.widget.UserCircleAvatarView;
import com.j256.ormlite.dao.CloseableIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FollowingCirclesAdapter extends RecyclerView.Adapter<FollowingCirclesAdapter.AvatarViewHolder> {

    /**
     * Position p of the RecyclerView shows element p - 1 of this list, because position 0 is the
     * blank lead cell.
     */
    private List<SocialUser> socialUsers;
    private List<Integer> placeholderColors;

    public FollowingCirclesAdapter(EventSocialProfile tmpSocialProfile) {
        socialUsers = loadSocialUsers(tmpSocialProfile);
        // Arrays.asList writes through to its array, so the shuffle also reorders
        // Constants.Avatars.avatarIcons in place; each new adapter starts from a random color
        // order.
        placeholderColors = Arrays.asList(Constants.Avatars.avatarIcons);
        Collections.shuffle(placeholderColors);
    }

    /**
     * Builds a new list, assigns it to the field and also returns it. A null profile, a profile of
     * type "FRESH", or one without a foreign collection gives an empty list. If iteration throws,
     * the stack trace is printed and the users read up to that point are kept.
     */
    private List<SocialUser> loadSocialUsers(EventSocialProfile tmpSocialProfile) {
        socialUsers = new ArrayList<>(6);

        if (tmpSocialProfile != null && !tmpSocialProfile.getType().equals("FRESH")) {
            if (tmpSocialProfile.getProfilesForeignCollection() != null) {
                try {
                    CloseableIterator<Profile> it = tmpSocialProfile.getProfilesForeignCollection().closeableIterator();
                    while (it.hasNext()) {
                        SocialUser socialUser = new SocialUser(it.next());
                        socialUsers.add(socialUser);
                    }

                    // Closing the ORMLite iterator releases the database cursor it holds open.
                    it.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return socialUsers;
    }

    public void setSocialProfile(EventSocialProfile tmpSocialProfile) {
        socialUsers = loadSocialUsers(tmpSocialProfile);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the blank cell (type 0), position size + 1 is the view-all cell (type 2),
        // and every position between them is a user (type 1). With three users, positions 1 to 3
        // are avatars and position 4 is view-all; with none, position 1 is view-all.
        return (position == 0 ? 0 : position == socialUsers.size()+1 ? 2 : 1);
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = null;

        switch (viewType) {
            case 0:
                rowView = inflater.inflate(R.layout.cell_social_user_empty, parent, false);
                break;

            case 1:
                rowView = inflater.inflate(R.layout.cell_circle_social_user, parent, false);
                break;

            case 2:
                rowView = inflater.inflate(R.layout.cell_social_user_view_all, parent, false);
                break;

            default:
                break;
        }
        return new AvatarViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                // Subtracting one skips the blank lead cell, so position 1 shows the first user.
                SocialUser socialUser = socialUsers.get(position - 1);
                String imageUrl = socialUser.getImageUrl();

                if (imageUrl != null) {
                    if (socialUser.getImageUrl().contains("facebook")) {
                        // Get a larger version of the image
                        imageUrl = FacebookGraphUtils.getLargeProfilePicture(imageUrl);
                    }

                    // The placeholder cycles through the shuffled colors by user index; with 5
                    // colors, the sixth user (position 6) gets index 0 again.
                    Glide.with(holder.avatar.getContext()).load(imageUrl)
                            .placeholder(placeholderColors.get((position - 1) % placeholderColors.size()))
                            .animate(android.R.anim.fade_in)
                            .into(holder.avatar);

                    // The highlight is set in both branches because a recycled holder still
                    // carries the state of the row it showed before.
                    if (SocialFollowing.isFollowing(holder.avatar.getContext(), socialUser)) {
                        holder.avatar.setHighlight(true);
                    } else {
                        holder.avatar.setHighlight(false);
                    }

                } else {
                    // Fallback
                    Glide.with(holder.avatar.getContext()).load(placeholderColors.get((position - 1) % placeholderColors.size()))
                            .into(holder.avatar);

                    holder.avatar.setHighlight(false);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // There are always at least the two extra cells, so a null or empty list still shows the
        // blank cell and the view-all cell.
        return ((socialUsers != null && !socialUsers.isEmpty()) ? socialUsers.size() + 2 : 2);
    }

    static class AvatarViewHolder extends RecyclerView.ViewHolder {
        UserCircleAvatarView avatar;

        AvatarViewHolder(View v) {
            super(v);
            avatar = (UserCircleAvatarView) v.findViewById(R.id.cell_social_user_image);
        }
    }
}
