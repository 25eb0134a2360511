/*
 * Immutable description of one category filter: a category code, a key, a label string resource,
 * and icon resources for the unselected and selected states. Each subclass only fixes these values
 * through this constructor.
 */
package com.renvilia.spotlime.filter;

public class Filter {

	private final String category;
	private final String key;
	private final int labelId;
	private final int unselectedImageId;
	private final int selectedImageId;

	public Filter(String category, String key, int labelId,
			int unselectedImageId, int selectedImageId) {
		this.category = category;
		this.key = key;
		this.labelId = labelId;
		this.unselectedImageId = unselectedImageId;
		this.selectedImageId = selectedImageId;
	}

	public String getKey() {
		return this.key;
	}

	public int getLabelId() {
		return this.labelId;
	}

	public int getUnselectedImageId() {
		return this.unselectedImageId;
	}

	public int getSelectedImageId() {
		return this.selectedImageId;
	}

	/**
	 * category has no getter in this class and shows up only here, as cat=.
	 */
	@Override
	public String toString() {
		return "Filter [cat=" + this.category + ", key=" + this.key
				+ ", labelId=" + this.labelId + ", unselectedImageId="
				+ this.unselectedImageId + ", selectedImageId="
				+ this.selectedImageId + "]";
	}

}
