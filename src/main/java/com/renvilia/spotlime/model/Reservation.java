/*
 * Holds one booking as parsed from JSON and stored by ORMLite through CustomizedReservationDao.
 * The bonus, price and seat are kept as linked rows loaded by id. All fields except the pending
 * flag are final and set by the full constructor. The pending flag starts false and changes only
 * through setPending. The user is held in memory only.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.JsonAdapter;
import com.renvilia.spotlime.database.dao.CustomizedReservationDao;
import com.renvilia.spotlime.parsing.JsonObjectDeserializer;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = CustomizedReservationDao.class)
public class Reservation {
	/**
	 * Gson parses this field with JsonObjectDeserializer. The table stores only the bonus id, and
	 * the bonus is reloaded on read.
	 */
	@JsonAdapter(JsonObjectDeserializer.class) @DatabaseField(foreign = true, foreignAutoRefresh = true)
	private final Bonus assignedBonuses;
	@DatabaseField
	private final long numberOfSeatsReserved;
	@DatabaseField
	private final String reservationDatetime;
	/**
	 * The reservation id passed in becomes the primary key; ORMLite does not generate it.
	 */
	@DatabaseField(generatedId = false, id = true)
	private final long reservationId;
	@DatabaseField
	private final String bankAuthorizationCode;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private final Price transactionAmount;
	@JsonAdapter(JsonObjectDeserializer.class) @DatabaseField(foreign = true, foreignAutoRefresh = true)
	private final Seat seat;
	private final User user;
	@DatabaseField
	private final String vtCustref;
	@DatabaseField
	private final String hexReservationCode;
	@DatabaseField
	private final String vtTransCode;
	/**
	 * Not final and not taken from any constructor argument; the constructor always sets it to
	 * false.
	 */
	@DatabaseField
	private boolean isReservationPending;

	public Reservation() {
		// Passes 0L rather than null for the boxed id, because the full constructor unboxes it and
		// a null would throw NullPointerException.
		this(null, 0, null, 0L, null, null, null, null, null, null, null);
	}

	/**
	 * The parameter order differs from the field order: hexReservationCode comes before vtCustref,
	 * so callers pass the hex code ninth and vtCustref tenth. The int seat count is widened to the
	 * long field.
	 */
	public Reservation(Bonus assignedBonuses, int numberOfSeatsReserved, String reservationDatetime, Long reservationId,
			String bankAuthorizationCode, Price transactionAmount, Seat seat, User user, String hexReservationCode, String vtCustref,
			String vtTransCode) {
		super();
		this.assignedBonuses = assignedBonuses;
		this.numberOfSeatsReserved = numberOfSeatsReserved;
		this.reservationDatetime = reservationDatetime;
		this.reservationId = reservationId;
		this.bankAuthorizationCode = bankAuthorizationCode;
		this.transactionAmount = transactionAmount;
		this.seat = seat;
		this.user = user;
		this.vtCustref = vtCustref;
		this.hexReservationCode = hexReservationCode;
		this.vtTransCode = vtTransCode;
		this.isReservationPending = false;
	}

	public long getNumberOfSeatsReserved() {
		return numberOfSeatsReserved;
	}

	public String getReservationDatetime() {
		return reservationDatetime;
	}

	public long getReservationId() {
		return reservationId;
	}

	public String getBankAuthorizationCode() {
		return bankAuthorizationCode;
	}

	public Price getTransactionAmount() {
		return transactionAmount;
	}

	public Bonus getAssignedBonuses() {
		return assignedBonuses;
	}

	public Seat getSeat() {
		return seat;
	}

	public User getUser() {
		return user;
	}

	public String getVtCustref() {
		return vtCustref;
	}

	public String getHexReservationCode() {
		return hexReservationCode;
	}

	public String getVtTransCode() {
		return vtTransCode;
	}

	public boolean isPending() {
		return isReservationPending;
	}
	/**
	 * ReservedEvent copies this flag when it is built, so a change made here afterwards does not
	 * reach an existing ReservedEvent.
	 */
	public void setPending(boolean isReservationPending) {
		this.isReservationPending = isReservationPending;
	}
	@Override
	public String toString() {
		return "Reservation [reservationId=" + reservationId + ", assignedBonuses=" + assignedBonuses + ", numberOfSeatsReserved="
				+ numberOfSeatsReserved + ", reservationDatetime=" + reservationDatetime + ", hexReservationCode=" + hexReservationCode
				+ ", seat=" + seat + ", user=" + user + ", transactionAmount=" + transactionAmount + ", vtCustref=" + vtCustref
				+ ", bankAuthorizationCode=" + bankAuthorizationCode + ", vtTransCode=" + vtTransCode + ", isReservationPending="
				+ isReservationPending + "]";
	}
}
