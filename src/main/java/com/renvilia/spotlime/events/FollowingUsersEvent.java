/*
 * Carries one page of followed users with its page number, page count and last-page flag. Only the
 * user list can be read; the paging fields appear only in toString.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.SocialUser;

import java.util.List;

/**
 * One page of the users the current user follows.
 */
public class FollowingUsersEvent {

	private final boolean lastPage;
	private final int currentPage;
	private final int totalPages;
	private final List<SocialUser> users;

	public FollowingUsersEvent(boolean lastPage, int currentPage, int totalPages, List<SocialUser> users) {
		this.lastPage = lastPage;
		this.currentPage = currentPage;
		this.totalPages = totalPages;
		this.users = users;
	}

	public List<SocialUser> getUsers() {
		return users;
	}

	public boolean hasFollowingUsers() {
		// Returns false for a null list as well as an empty one, so callers need no null check.
		return users != null && !users.isEmpty();
	}

	@Override
	public String toString() {
		return "FollowingUsersEvent [lastPage=" + lastPage + ", currentPage=" + currentPage + ", totalPages=" + totalPages + ", users=" + users + "]";
	}
}
