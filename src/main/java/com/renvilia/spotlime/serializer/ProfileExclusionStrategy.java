/*
 * Serializes a user profile tree by keeping a separate set of field names for each known model
 * class. The decision depends on the class that declares the field, not on the runtime class of
 * the object. A field declared in a superclass is therefore judged by that superclass. Nested
 * objects survive only when their parent's list names the field that holds them, and their own
 * fields are then checked against their own list.
 */
package com.renvilia.spotlime.serializer;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.renvilia.spotlime.model.ContactDetails;
import com.renvilia.spotlime.model.Profile;
import com.renvilia.spotlime.model.ProfilePic;
import com.renvilia.spotlime.model.SocialDetails;
import com.renvilia.spotlime.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A single strategy for the whole profile tree. It picks the allowed names by comparing
 * getDeclaringClass() with each known class. ContactDetails, ProfilePic, SocialDetails or Profile,
 * and User each get their own list.
 */
public class ProfileExclusionStrategy implements ExclusionStrategy {
	
	/**
	 * These class references are compared with == in shouldSkipField, so only exact classes match.
	 * A subclass that declares its own fields falls into the skip-all branch.
	 */
	private final Class<?> contactClass;
	private final Class<?> userClass;
	private final Class<?> socialDetailsClass;
	private final Class<?> profilePicClass;
	private final Class<?> profileClass;
	private final List<String> contactFieldNames;
	private final List<String> userFieldNames;
	/**
	 * This list is applied to fields declared in ProfilePic.
	 */
	private final List<String> resourceFieldNames;
	private final List<String> socialFieldNames;

	public ProfileExclusionStrategy() {
		this.contactClass = ContactDetails.class;
		this.userClass = User.class;
		this.socialDetailsClass = SocialDetails.class;
		this.profilePicClass = ProfilePic.class;
		this.profileClass = Profile.class;
		// Each list is built once per instance and only read after that.
		this.contactFieldNames = buildContactFieldNames();
		this.userFieldNames = buildUserFieldNames();
		this.resourceFieldNames = buildResourceFieldNames();
		this.socialFieldNames = buildSocialFieldNames();
	}
	
	private static final List<String> buildContactFieldNames(){
		List<String> fieldsName = new ArrayList<String>();
		fieldsName.add("contactId");
		fieldsName.add("mobilePhone");
		fieldsName.add("mobileVerified");
		return fieldsName;
	}
	
	private static final List<String> buildSocialFieldNames(){
		List<String> fieldsName = new ArrayList<String>();
		fieldsName.add("nickname");
		fieldsName.add("displayNickname");
		fieldsName.add("displayPicture");
		fieldsName.add("displayProfileInfo");
		fieldsName.add("displayReservations");
		// Keeping profilePic lets the nested picture object through, and its inner fields are then
		// filtered by resourceFieldNames.
		fieldsName.add("profilePic");
		return fieldsName;
	}
	
	private static final List<String> buildResourceFieldNames(){
		List<String> fieldsName = new ArrayList<String>();
		fieldsName.add("contentLength");
		fieldsName.add("contentType");
		fieldsName.add("resourceId");
		fieldsName.add("resourceType");
		fieldsName.add("url");
		return fieldsName;
	}
	
	private static final List<String> buildUserFieldNames(){
		List<String> fieldsName = new ArrayList<String>();
		fieldsName.add("email");
		fieldsName.add("firstName");
		fieldsName.add("lastName");
		fieldsName.add("noPromotionalNotifications");
		// socialDetails and contactDetails open the way to the nested objects, whose own fields
		// are then filtered by socialFieldNames and contactFieldNames.
		fieldsName.add("socialDetails");
		fieldsName.add("spotcoinsAccrued");
		fieldsName.add("contactDetails");
		fieldsName.add("status");
		fieldsName.add("tokenId");
		fieldsName.add("userId");
		return fieldsName;
	}
	

	@Override
	public boolean shouldSkipField(FieldAttributes fieldAttributes) {
		boolean isSkipField = false;
		// The lists do not overlap in use. For example, a field named email declared in
		// ContactDetails is skipped, because only userFieldNames contains email.
		if (fieldAttributes.getDeclaringClass() == contactClass) {
			if (!contactFieldNames.contains(fieldAttributes.getName())) {
				isSkipField = true;
			}
		} else if (fieldAttributes.getDeclaringClass() == profilePicClass) {
			if (!resourceFieldNames.contains(fieldAttributes.getName())) {
				isSkipField = true;
			}
		} else if (fieldAttributes.getDeclaringClass() == socialDetailsClass || fieldAttributes.getDeclaringClass() == profileClass) {
			if (!socialFieldNames.contains(fieldAttributes.getName())) {
				isSkipField = true;
			}
		} else if (fieldAttributes.getDeclaringClass() == userClass) {
			if (!userFieldNames.contains(fieldAttributes.getName())) {
				isSkipField = true;
			}
		} else {
			// Fields declared in any other class, including Object-level or unrelated types
			// reached through kept fields, are always skipped.
			isSkipField = true;
		}
		return isSkipField;
		
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazzType) {
		return false;
	}

}
