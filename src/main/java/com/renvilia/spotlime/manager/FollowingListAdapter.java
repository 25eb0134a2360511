/*
 * Lists social users behind a fixed header row and tracks which of them the current user follows.
 * The user list and the followed map both start from the given map, so every initial user shows as
 * followed. The icons in each row toggle that state, asking for confirmation before unfollowing
 * and showing a dialog instead while offline. Listeners hear row taps, follows and unfollows, and
 * callers can add users or change a user's followed state, each change refreshing the affected
 * rows.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FollowingListAdapter extends RecyclerView.Adapter<FollowingListAdapter.FollowingViewHolder> {

	static class FollowingViewHolder extends RecyclerView.ViewHolder {

		ImageView avatar;
		TextView nameText;
		View feedbackArea;
		ImageView followedIcon, unfollowedIcon;


		FollowingViewHolder(View itemView) {
			super(itemView);
			avatar = (ImageView) itemView.findViewById(R.id.row_following_image);
			nameText = (TextView) itemView.findViewById(R.id.row_following_name);
			feedbackArea = itemView.findViewById(R.id.row_following_feedback);
			followedIcon = (ImageView) itemView.findViewById(R.id.row_following_true_label);
			unfollowedIcon = (ImageView) itemView.findViewById(R.id.row_following_false_label);
		}
	}

	private List<SocialUser> users;

	/**
	 * Keyed by user id; membership decides which icon a row shows, and users stay in the list when
	 * they leave this map.
	 */
	private Map<Long, SocialUser> followedUsers;

	private Context context;

	private List<FollowingListener> listeners;

	private List<Integer> placeholderIcons;

	/**
	 * The map is copied so changes here leave the caller's map alone; users keep the caller's
	 * iteration order. A null map gives an empty adapter.
	 */
	public FollowingListAdapter(Context context, Map<Long, SocialUser> followedUsers) {
		this.context = context;
		this.followedUsers = followedUsers == null ? new LinkedHashMap<Long, SocialUser>() : new LinkedHashMap<>(followedUsers);
		if (followedUsers == null) {
			users = new ArrayList<>();
		} else {
			users = new ArrayList<>(followedUsers.values());
		}
		placeholderIcons = Arrays.asList(Constants.Avatars.avatarIcons);
		Collections.shuffle(placeholderIcons);
	}

	/**
	 * Position 0 is always the header (type 0). Position 1 is the empty message (type 1) when
	 * there are no users; otherwise every position from 1 up is a user row (type 2) showing users
	 * index position - 1.
	 */
	@Override public int getItemViewType(int position) {
		int res = 0;
		if (users.size() == 0) {
			if (position == 0) {
				res = 0;
			} else {
				res = 1;
			}
		} else {
			if (position == 0) {
				res = 0;
			} else {
				res = 2;
			}
		}
		return res;
	}

	@Override public FollowingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = null;
		switch (viewType) {
		case 0:
			view = inflater.inflate(R.layout.row_find_facebook_friends, parent, false);
			break;
		case 1:
			// No following
			view = inflater.inflate(R.layout.following_empty, parent, false);
			break;
		case 2:
			// Following normal
			view = inflater.inflate(R.layout.row_following, parent, false);
			break;
		default:
			break;
		}
		return new FollowingViewHolder(view);
	}

	@SuppressWarnings("deprecation")
	@Override public void onBindViewHolder(final FollowingViewHolder holder, final int position) {

		switch (getItemViewType(position)) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			// Following normal
			final SocialUser socialUser = users.get(position - 1);
			String imageUrl = socialUser.getImageUrl();

			if (imageUrl != null) {
				// Facebook pictures use a large variant; other URLs load unchanged.
				String url = socialUser.getImageUrl().contains("facebook") ?
						FacebookGraphUtils.getLargeProfilePicture(imageUrl) : imageUrl;
				// The placeholder is picked by position modulo the icon count, so a given row
				// always gets the same icon; e.g. with 6 icons position 7 uses icon 1.
				Glide.with(holder.avatar.getContext()).load(url).placeholder(placeholderIcons.get(position % placeholderIcons.size())).animate(android.R.anim.fade_in).into(holder.avatar);
			} else {
				// Without a URL the placeholder itself is loaded, so a recycled row drops the
				// previous user's picture.
				Glide.with(holder.avatar.getContext()).load(placeholderIcons.get(position % placeholderIcons.size())).into(holder.avatar);
			}
			holder.nameText.setText(socialUser.getName());
			holder.feedbackArea.setOnClickListener(new SafeClickListener() {
				@Override public void onClick(View view) {
					if (isValid()) {

						for (FollowingListener listener : listeners) {
							listener.onFollowingClick(socialUser, holder.avatar, holder.nameText);
						}
					}
				}
			});

			// Icons reflect the map at bind time; the click handlers below flip them directly
			// without a rebind.
			if (followedUsers.containsKey(socialUser.getId())) {
				holder.followedIcon.setVisibility(View.VISIBLE);
				holder.unfollowedIcon.setVisibility(View.GONE);
			} else {
				holder.followedIcon.setVisibility(View.GONE);
				holder.unfollowedIcon.setVisibility(View.VISIBLE);
			}
			holder.followedIcon.setOnClickListener(new SafeClickListener() {
				@Override public void onClick(View view) {
					if (isValid()) {

						// While offline an informational dialog is shown and nothing changes.
						if (!ConnectivityUtils.isConnected(context)) {
							new FollowOfflineDialog(context).show();
						} else {
							new UnfollowDialog(context, socialUser, new UnfollowDialog.UnfollowListener() {
								// Runs only once the dialog confirms: listeners are told first,
								// then the map entry goes and the icons flip.
								@Override public void onUnfollow(SocialUser user) {
									for (FollowingListener listener : listeners) {
										listener.onUnfollow(user);
									}
									followedUsers.remove(user.getId());
									holder.followedIcon.setVisibility(View.GONE);
									holder.unfollowedIcon.setVisibility(View.VISIBLE);
								}
							}).show();
						}
					}
				}
			});
			holder.unfollowedIcon.setOnClickListener(new SafeClickListener() {
				@Override public void onClick(View view) {
					if (isValid()) {
						if (!ConnectivityUtils.isConnected(context)) {
							new FollowOfflineDialog(context).show();
						} else {
							// Following needs no confirmation: listeners are notified, then the
							// icons and the map update at once.
							for (FollowingListener listener : listeners) {
								listener.onFollow(socialUser);
							}
							holder.followedIcon.setVisibility(View.VISIBLE);
							holder.unfollowedIcon.setVisibility(View.GONE);
							followedUsers.put(socialUser.getId(), socialUser);
						}
					}
				}
			});
			break;
		default:
			break;
		}

	}

	@Override public int getItemCount() {
		// Header plus one row per user, or header plus the empty message when there are none, so
		// the count is never below 2.
		return users != null && users.size() > 0 ? users.size() + 1 : 2;
	}

	/**
	 * Users already in the followed map are skipped; new ones join both the map, so they show as
	 * followed, and the list. The first user replaces the empty message at position 1, hence
	 * notifyItemChanged there; later users are inserted at users.size(), their adapter position
	 * after the header, e.g. the third user lands at position 3.
	 */
	public void addUsers(List<SocialUser> newUsers) {

		for (SocialUser user : newUsers) {
			if (!followedUsers.containsKey(user.getId())) {

				followedUsers.put(user.getId(), user);
				users.add(user);
				if (users.size() == 1) {
					notifyItemChanged(1);
				} else {
					notifyItemInserted(users.size());
				}
			}
		}
	}

	/**
	 * Converts a list index to an adapter position by adding 1 for the header, and calls
	 * notifyItemChanged for every row with that id.
	 */
	private void notifyUserChanged(Long userId) {
		int i = 0;
		for (SocialUser user : users) {
			if (user.getId().equals(userId)) {
				notifyItemChanged(i + 1);
			}
			i++;
		}
	}

	/**
	 * Marks a user as followed and refreshes that user's rows; ids already followed are ignored.
	 */
	public void addFollowing(SocialUser following) {

		if (!followedUsers.containsKey(following.getId())) {
			followedUsers.put(following.getId(), following);
			notifyUserChanged(following.getId());
		}
	}

	/**
	 * Drops the id from the followed map; the user stays in the list and the row redraws with the
	 * unfollowed icon.
	 */
	public void removeFollowing(Long followId) {

		if (followedUsers.containsKey(followId)) {
			followedUsers.remove(followId);
			notifyUserChanged(followId);
		}
	}

	/**
	 * Returns the live list backing the rows, not a copy.
	 */
	public List<SocialUser> getUsers() {
		return users;
	}

	public interface FollowingListener {

		void onFollowingClick(SocialUser user, ImageView avatar, TextView nameText);

		void onUnfollow(SocialUser user);

		void onFollow(SocialUser user);
	}


	public void addListener(FollowingListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<>(1);
		}
		listeners.add(listener);
	}
}
