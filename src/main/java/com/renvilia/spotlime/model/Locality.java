/*
 * Holds one locality record that Gson reads from and writes to JSON and that ORMLite stores as a
 * row through CustomizedLocalityDao. Every field is final and set once by the full constructor.
 * The no-arg constructor gives the libraries a blank instance, and they fill the fields in
 * afterwards by reflection. The image is kept as a link to a separate MultimediaResource row.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.renvilia.spotlime.database.dao.CustomizedLocalityDao;
import com.renvilia.spotlime.parsing.JsonObjectDeserializer;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = CustomizedLocalityDao.class)
public class Locality {
	private static final String LOG_TAG = "Locality";
	/**
	 * The primary key is the locality id passed in, not one ORMLite generates, so two objects with
	 * the same id map to the same row.
	 */
	@Expose(serialize = true, deserialize = true) @DatabaseField(generatedId = false, id = true)
	private final long localityId;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final String name;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final String description;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final String defaultLanguage;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final String created;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final String activeFrom;
	@Expose(serialize = true, deserialize = false) @DatabaseField
	private final boolean isSelected;
	/**
	 * ORMLite stores only the resource's id in this column and reloads the full object when the
	 * row is read. During parsing, Gson hands this field to JsonObjectDeserializer instead of
	 * using its default handling.
	 */
	@Expose(serialize = true, deserialize = true) @JsonAdapter(JsonObjectDeserializer.class) @DatabaseField(foreign = true, foreignAutoRefresh = true)
	private final MultimediaResource image;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final double latitude;
	@Expose(serialize = true, deserialize = true) @DatabaseField
	private final double longitude;

	/**
	 * Passes zero, null and false everywhere, giving ORMLite and Gson the blank instance they need
	 * before they set fields.
	 */
	public Locality() {
		this(0, null, null, null, null, null, false, null, 0, 0);
	}

	public Locality(long localityId, String name, String description, String defaultLanguage, String created, String activeFrom,
			boolean isSelected, MultimediaResource image, double latitude, double longitude) {
		super();
		this.localityId = localityId;
		this.name = name;
		this.description = description;
		this.defaultLanguage = defaultLanguage;
		this.created = created;
		this.activeFrom = activeFrom;
		this.isSelected = isSelected;
		this.image = image;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public long getLocalityId() {
		return localityId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public String getCreated() {
		return created;
	}

	public String getActiveFrom() {
		return activeFrom;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public MultimediaResource getImage() {
		return image;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return "Locality [localityId=" + localityId + ", name=" + name + ", description=" + description + ", defaultLanguage="
				+ defaultLanguage + ", created=" + created + ", activeFrom=" + activeFrom + ", image=" + image + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", isSelected=" + isSelected + "]";
	}
}
