/*
 * Same SocialUser and flag as SocialUserEvent, but without getters or toString, so receivers get
 * only its type.
 */
package com.renvilia.spotlime.events;

import com.renvilia.spotlime.model.SocialUser;

public class SocialUserStatusEvent {

	private SocialUser socialUser;
	private boolean socialUserFlag;

	public SocialUserStatusEvent(SocialUser socialUser, boolean socialUserFlag) {
		this.socialUser = socialUser;
		this.socialUserFlag = socialUserFlag;
	}
}
