/*
 * Keeps only the nickname and the four display flags of social details, matched by field name
 * alone.
 */
package com.renvilia.spotlime.serializer;

import com.renvilia.spotlime.model.SocialDetails;

import java.util.ArrayList;
import java.util.List;

public class SocialDetailsExclusionStrategy extends FieldExclusionStrategy {

	public SocialDetailsExclusionStrategy() {
		super(buildSocialDetailsFieldNames(), SocialDetails.class);
	}
	
	/**
	 * This method is public and returns a new list on every call. That is why
	 * SocialDetailsPicExclusionStrategy can append to it without changing this strategy's
	 * whitelist.
	 */
	public static final List<String> buildSocialDetailsFieldNames(){
		List<String> fieldsName = new ArrayList<String>();
		fieldsName.add("nickname");
		fieldsName.add("displayNickname");
		fieldsName.add("displayPicture");
		fieldsName.add("displayProfileInfo");
		fieldsName.add("displayReservations");
		return fieldsName;
	}

}
