package com.renvilia.spotlime.model;

/**
 * How many seats a purchase or reservation asks for.
 */
public class BuyInformation {

	private final int quantity;

	public BuyInformation(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantity() {
		return quantity;
	}
}
