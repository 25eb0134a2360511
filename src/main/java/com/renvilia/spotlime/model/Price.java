/*
 * Stores an amount of money as a currency code and a float amount, with an id that ORMLite
 * generates on insert.
 */
package com.renvilia.spotlime.model;

import com.renvilia.spotlime.parsing.MandatoryField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Price {
	/**
	 * Unlike the other fields, this one is not final. Both constructors leave it 0 until ORMLite
	 * writes the generated key into it.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	@MandatoryField @DatabaseField(canBeNull = false)
	private final String currencyCodeISO4217;
	@MandatoryField @DatabaseField(canBeNull = false)
	private final float amount;

	public Price() {
		this(null, 0);
	}

	public Price(String currencyCodeISO4217, float amount) {
		this.currencyCodeISO4217 = currencyCodeISO4217;
		this.amount = amount;
	}

	/**
	 * Returns the currency code field under a shorter name, and toString labels it the same way.
	 */
	public String getCurrency() {
		return currencyCodeISO4217;
	}

	public float getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return "Price [currency=" + currencyCodeISO4217 + ", amount=" + amount + "]";
	}
}
