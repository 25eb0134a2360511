/*
 * Immutable record of one seat type offered for an event, mapped both for Gson, where every field
 * is @Expose in both directions, and for ORMLite, which persists it through CustomizedSeatDao. The
 * three prices and the bonus are foreign objects. The table keeps only their ids, and ORMLite
 * reloads the full objects when a seat is read. The string-based constructors parse numeric text
 * and pass everything to the all-primitive constructor, which is the only one that assigns fields.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.renvilia.spotlime.database.dao.CustomizedSeatDao;
import com.renvilia.spotlime.parsing.JsonObjectDeserializer;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents a Seat Type available for an Event
 * 
 */
@DatabaseTable(daoClass = CustomizedSeatDao.class)
public class Seat {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = Seat.class.getSimpleName();

	/**
	 * The seat id is the table's primary key and is taken as supplied rather than generated by the
	 * database.
	 */
	@DatabaseField(id = true)
	@Expose(serialize = true, deserialize = true)
	private final long seatId;

	@DatabaseField
	@Expose(serialize = true, deserialize = true)
	private final int minimumSeatsReservable;

	@DatabaseField
	@Expose(serialize = true, deserialize = true)
	private final int maximumSeatsReservable;

	@DatabaseField
	@Expose(serialize = true, deserialize = true)
	private final String seatType;

	@DatabaseField
	@Expose(serialize = true, deserialize = true)
	private final String notes;

	/**
	 * Foreign with auto-refresh: only the Price id is stored in this row, and the full Price is
	 * fetched again whenever a Seat is loaded; originalPrice and price below work the same way.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	@Expose(serialize = true, deserialize = true)
	private final Price creditPrice;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	@Expose(serialize = true, deserialize = true)
	private final Price originalPrice;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	@Expose(serialize = true, deserialize = true)
	private final Price price;

	@DatabaseField
	@Expose(serialize = true, deserialize = true)
	private final boolean soldout;
	
	@DatabaseField
	@Expose(serialize = true, deserialize = true)
	private final int thresholdReserveAfterStart;

	@DatabaseField
	@Expose(serialize = true, deserialize = true)
	private final int thresholdBillBeforeStart;

	/**
	 * Besides being a foreign row, the bonus is read from JSON by JsonObjectDeserializer instead
	 * of Gson's default field mapping.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	@Expose(serialize = true, deserialize = true)
	@JsonAdapter(value =JsonObjectDeserializer.class)
	private final Bonus bonuses;

	/**
	 * Gives ORMLite and Gson a no-argument constructor; every field starts as null, zero or false
	 * and is then filled by reflection.
	 */
	public Seat() {

		this(null,0,0,null,null,null,null,null,0,false,0,0);

	}

	
	/**
	 * The int seatId is widened to the long field, so ids built through this constructor are
	 * limited to the int range.
	 */
	public Seat(Bonus bonuses, int maximumSeatsReservable,
			int minimumSeatsReservable,String notes,Price creditPrice,Price originalPrice,Price price,String seatType,int seatId,boolean soldout, int thresholdReserveAfterStart, int thresholdBillBeforeStart) {

		super();
		this.bonuses = bonuses;
		this.maximumSeatsReservable = maximumSeatsReservable;
		this.minimumSeatsReservable = minimumSeatsReservable;
		this.notes = notes;
		this.creditPrice = creditPrice;
		this.originalPrice = originalPrice;
		this.price = price;
		this.seatType = seatType;
		this.seatId = seatId;
		this.soldout = soldout;
		this.thresholdReserveAfterStart = thresholdReserveAfterStart;
		this.thresholdBillBeforeStart = thresholdBillBeforeStart;
	}


	/**
	 * Same as the string constructor below, with soldout fixed to false.
	 */
	public Seat(Bonus bonuses, String maximumSeatsReservable,
			String minimumSeatsReservable,String notes,Price creditPrice,Price originalPrice,Price price,String seatType,String seatId,int thresholdReserveAfterStart,int thresholdBillBeforeStart) {
		this(bonuses,maximumSeatsReservable,minimumSeatsReservable,notes,creditPrice,originalPrice,price,seatType,seatId,false,thresholdReserveAfterStart,thresholdBillBeforeStart);

	}
	
	/**
	 * Each numeric string goes through Integer.valueOf, so "4" becomes 4. A null or non-numeric
	 * string throws NumberFormatException before any field is set, and the boxed results are
	 * unboxed into the int parameters.
	 */
	public Seat(Bonus bonuses, String maximumSeatsReservable,
			String minimumSeatsReservable,String notes,Price creditPrice,Price originalPrice,Price price,String seatType,String seatId,boolean soldout, int thresholdReserveAfterStart,int thresholdBillBeforeStart) {
		this(bonuses,Integer.valueOf(maximumSeatsReservable),Integer.valueOf(minimumSeatsReservable),notes,creditPrice,originalPrice,price,seatType,Integer.valueOf(seatId),soldout,thresholdReserveAfterStart,thresholdBillBeforeStart);

	}

	public int getMaximumSeatsReservable() {
		return maximumSeatsReservable;
	}

	public int getMinimumSeatsReservable() {
		return minimumSeatsReservable;
	}

	public String getNotes() {
		return notes;
	}


	public Price getCreditPrice() {
		return creditPrice;
	}


	public Price getOriginalPrice() {
		return originalPrice;
	}


	public Price getPrice() {
		return price;
	}



	public String getSeatType() {
		return seatType;
	}
	public Bonus getBonuses() {
		return bonuses;
	}

	public long getSeatId() {
		return seatId;
	}
	
	public boolean isSoldout() {
		return soldout;
	}

	public int getThresholdReserveAfterStart() {
		return thresholdReserveAfterStart;
	}


	public int getThresholdBillBeforeStart() {
		return thresholdBillBeforeStart;
	}

	
	/**
	 * Builds a one-line debug view in which the bonus and the original and current prices print
	 * through their own toString.
	 */
	@Override
	public String toString() {
		return "Seat [seatId=" + seatId + ", bonuses=" + bonuses
				+ ", maximumSeatsReservable=" + maximumSeatsReservable
				+ ", minimumSeatsReservable=" + minimumSeatsReservable
				+ ", notes=" + notes + ", originalPrice=" + originalPrice
				+ ", price=" + price + ", seatType=" + seatType + ", soldout="
				+ soldout + ", thresholdReserveAfterStart=" + thresholdReserveAfterStart
				+ ", thresholdBillBeforeStart = "+ thresholdBillBeforeStart +"]";
	}
	
	

	


}
