/*
 * Describes a profile picture in one of two ways: by a resource id, type and url read from JSON,
 * or by raw picture data held as a Base64 string. Its own id is generated by ORMLite and kept out
 * of JSON.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ProfilePic {
	@Expose(serialize = false, deserialize = false) @DatabaseField(generatedId = true)
	private final long id;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final long resourceId;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final String resourceType;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final String url;
	/**
	 * Written to JSON but not read from it, so a parsed picture carries only the resource fields.
	 * This field stays null unless a constructor sets it.
	 */
	@Expose(serialize = true, deserialize = false) @DatabaseField
	private final String base64Resource;

	public ProfilePic() {
		this(0, 0, null, null, null);
	}
	
	/**
	 * Builds a picture from the encoded data alone, with id and resourceId at 0 and the type and
	 * url null.
	 */
	public ProfilePic(String base64Resource) {
		this(0, 0, null, null, base64Resource);
	}

	public ProfilePic(long id, long resourceId, String resourceType, String url, String base64Resource) {
		super();
		this.id = id;
		this.resourceId = resourceId;
		this.resourceType = resourceType;
		this.url = url;
		this.base64Resource = base64Resource;
	}

	public long getId() {
		return id;
	}

	public long getResourceId() {
		return resourceId;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getUrl() {
		return url;
	}

	public String getBase64Resource() {
		return base64Resource;
	}

	@Override
	public String toString() {
		return "ProfilePic [resourceId=" + resourceId + ", resourceType=" + resourceType + ", url=" + url + ", base64Resource="
				+ base64Resource + "]";
	}
}
