/*
 * Extends the social-details whitelist with profilePic and base64Resource, so the picture object
 * and that field inside it are serialized as well.
 */
package com.renvilia.spotlime.serializer;

import com.renvilia.spotlime.model.SocialDetails;

import java.util.List;

public class SocialDetailsPicExclusionStrategy extends FieldExclusionStrategy {

	public SocialDetailsPicExclusionStrategy() {
		super(buildSocialDetailsPicFieldNames(), SocialDetails.class);
	}
	
	private static final List<String> buildSocialDetailsPicFieldNames(){
		// The method returns a new list each time, so these additions stay local to this strategy.
		List<String> fieldsName = SocialDetailsExclusionStrategy.buildSocialDetailsFieldNames();
		fieldsName.add("profilePic");
		fieldsName.add("base64Resource");
		return fieldsName;
	}

}
