/*
 * Whitelists the four credential fields of User. Matching is by name in any class, so a nested
 * object's field named email or password would also be kept.
 */
package com.renvilia.spotlime.serializer;

import com.renvilia.spotlime.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserCredentialsExclusionStrategy extends FieldExclusionStrategy {

	/**
	 * Constructor for UserCredentialsExclusionStrategy: send ONLY credentials (email, password, name, surname) information
	 */
	public UserCredentialsExclusionStrategy() {
		super(buildUserCredentialFieldNames(), User.class);
	}
	
	private static final List<String> buildUserCredentialFieldNames(){
		List<String> fieldsName = new ArrayList<String>();
		// Any User field absent from these four, such as tokenId or userId, is skipped.
		fieldsName.add("email");
		fieldsName.add("password");
		fieldsName.add("firstName");
		fieldsName.add("lastName");
		return fieldsName;
	}

}
