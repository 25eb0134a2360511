/*
 * Pairs a SocialUser with a flag; the fields are not final, but with no setters they stay as the
 * constructor set them.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.SocialUser;

public class SocialUserEvent {

	private SocialUser socialUser;
	private boolean socialUserFlag;

	public SocialUserEvent(SocialUser socialUser, boolean socialUserFlag) {
		this.socialUser = socialUser;
		this.socialUserFlag = socialUserFlag;
	}

	public SocialUser getSocialUser() {
		return socialUser;
	}

	public boolean isSocialUserFlag() {
		return socialUserFlag;
	}
}
