/*
 * Holds one page of social users with its page number, last-page flag and total page count.
 * Callers can read the page, the flag and the users, while totalPages is kept only for toString.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.SocialUser;

import java.util.List;

/**
 * One page of a social user list (interested, attending or Facebook friends).
 */
public class SocialListPageEvent {

	private final boolean lastPage;
	private final int page;
	private final int totalPages;
	private final List<SocialUser> users;

	public SocialListPageEvent(boolean lastPage, int page, int totalPages, List<SocialUser> users) {
		this.lastPage = lastPage;
		this.page = page;
		this.totalPages = totalPages;
		this.users = users;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public int getPage() {
		return page;
	}

	public List<SocialUser> getUsers() {
		return users;
	}

	@Override
	public String toString() {
		return "SocialListPageEvent [lastPage=" + lastPage + ", page=" + page + ", totalPages=" + totalPages + ", users=" + users + "]";
	}
}
