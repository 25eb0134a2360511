/*
 * Narrows User output to tokenId alone. Every other field in the object graph is skipped unless it
 * is also named tokenId.
 */
package com.renvilia.spotlime.serializer;

import com.renvilia.spotlime.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserTokenExclusionStrategy extends FieldExclusionStrategy {

	/**
	 * Constructor for UserTokenExclusionStrategy: send ONLY token information
	 */
	public UserTokenExclusionStrategy() {
		super(buildUserTokenFieldNames(), User.class);
	}
	
	private static final List<String> buildUserTokenFieldNames(){
		List<String> fieldsName = new ArrayList<String>();
		fieldsName.add("tokenId");
		return fieldsName;
	}

}
