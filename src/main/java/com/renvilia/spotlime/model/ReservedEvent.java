/*
 * Joins one Reservation with its Event in a table handled by CustomizedReservedEventDao. The
 * constructor derives the row's id, the event dates and the pending flag from the two objects it
 * receives. Those values are therefore copies taken at construction time and do not follow later
 * changes to either object.
 */
package com.renvilia.spotlime.model;

import com.renvilia.spotlime.database.dao.CustomizedReservedEventDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable(daoClass = CustomizedReservedEventDao.class)
public class ReservedEvent {
	private static final String LOG_TAG = "ReservedEvent";
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private final Reservation reservation;
	/**
	 * Raises ORMLite's limit on nested auto-refresh, so the event's own linked objects are loaded
	 * further down when this row is read.
	 */
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 6)
	private final Event event;
	/**
	 * Copied from the reservation's id, so each reservation maps to at most one row. For example,
	 * reservation 42 gives id 42, and a null reservation gives 0.
	 */
	@DatabaseField(generatedId = false, id = true)
	private final long id;
	/**
	 * Copied from the event so the dates sit in this table's own columns, which ORMLite stores as
	 * Joda DateTime values.
	 */
	@DatabaseField(dataType = DataType.DATE_TIME)
	private final DateTime eventStartDate;
	@DatabaseField(dataType = DataType.DATE_TIME)
	private final DateTime eventFinishDate;
	@DatabaseField
	private boolean isReservationPending;
	

	/**
	 * Leaves both links null, which the non-null columns would reject on insert, so this instance
	 * only serves as a shell for ORMLite to fill when loading.
	 */
	public ReservedEvent() {
		this(null, null);
	}

	public ReservedEvent(Reservation reservation, Event event) {
		this.reservation = reservation;
		this.event = event;

		if (reservation != null)
			id = reservation.getReservationId();
		else
			id = 0L;

		if (event != null && event.getEventStartDate() != null)
			this.eventStartDate = event.getEventStartDate();
		else
			this.eventStartDate = null;

		if (event != null && event.getEventFinishDate() != null)
			this.eventFinishDate = event.getEventFinishDate();
		else
			this.eventFinishDate = null;
		// Without a reservation, the flag keeps Java's default of false.
		if (reservation != null)
		this.isReservationPending = reservation.isPending(); 
	}

	public Reservation getReservation() {
		return reservation;
	}

	public Event getEvent() {
		return event;
	}

	public long getId() {
		return id;
	}

	public boolean isPending() {
		return isReservationPending;
	}
	public void setPending(boolean isReservationPending) {
		this.isReservationPending = isReservationPending;
	}

	@Override
	public String toString() {
		return "ReservedEvent [id=" + id + ", reservation=" + reservation + ", event=" + event + ", eventStartDate=" + eventStartDate
				+ ", isReservationPending=" + isReservationPending + "]";
	}

}
