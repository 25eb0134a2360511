/*
 * Limits profile-picture output to mobilePhone, plus contactId when the flag is set.
 * ProfilePic.class is passed to the parent, but the parent's skip check never reads it.
 */
package com.renvilia.spotlime.serializer;

import com.renvilia.spotlime.model.ProfilePic;

import java.util.ArrayList;
import java.util.List;

public class ProfilePicExclusionStrategy extends FieldExclusionStrategy {

	public ProfilePicExclusionStrategy(boolean isMobilePhoneInput) {
		super(buildProfileFieldNames(isMobilePhoneInput), ProfilePic.class);
	}
	
	/**
	 * With false the list is just mobilePhone. With true it is mobilePhone and contactId.
	 */
	private static final List<String> buildProfileFieldNames(boolean isMobilePhoneInput){
		List<String> fieldsName = new ArrayList<String>();
		fieldsName.add("mobilePhone");
		if (isMobilePhoneInput){
			fieldsName.add("contactId");
		}
		return fieldsName;
	}

	

}
