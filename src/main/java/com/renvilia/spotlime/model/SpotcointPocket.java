/*
 * Holds a spotcoin accrual as received from the server. Every exposed field is deserialize-only,
 * so Gson fills it from responses but never writes it into outgoing JSON. Most fields are also
 * ORMLite columns, and the event is stored as a foreign row, while the reservation and bonus are
 * kept only in memory. accruedWhen stays as the raw string received, not a parsed date.
 */
package com.renvilia.spotlime.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.renvilia.spotlime.parsing.JsonObjectDeserializer;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 
 * The status of the server-side spotcoins pocket
 *         
 */
@DatabaseTable
public class SpotcointPocket {
	@DatabaseField
	@Expose(serialize = false, deserialize = true)
	private final long accrualId;

	@DatabaseField
	@Expose(serialize = false, deserialize = true)
	private final String accruedWhen;

	@DatabaseField
	@Expose(serialize = false, deserialize = true)
	private final String description;

	@DatabaseField
	@Expose(serialize = false, deserialize = true)
	private final String accruedByAdministrator;

	@DatabaseField
	@Expose(serialize = false, deserialize = true)
	private final long spotcoinsAccrued;

	/**
	 * Only the Event id is stored in this table; ORMLite loads the full Event whenever a pocket is
	 * read.
	 */
	@DatabaseField(foreign=true,foreignAutoRefresh=true)
	@Expose(serialize = false, deserialize = true)
	private final Event event;
	
	private final Reservation reservation; //not persisted to DB

	
	/**
	 * Read from JSON by JsonObjectDeserializer rather than by Gson's default field mapping.
	 */
	@Expose(serialize = false, deserialize = true)
	@JsonAdapter(value=JsonObjectDeserializer.class)
	private final Bonus bonus; //not persisted to DB
	
	/**
	 * The no-argument form starts accrualId at 1 rather than 0, with every other value null or
	 * zero.
	 */
	public SpotcointPocket() {
		this(1,null,null,null,0,null,null,null,null);
	}

	/**
	 * accrualId and spotcoinsAccrued arrive as int and are widened to the long fields.
	 */
	public SpotcointPocket(int accrualId, String accruedWhen,String accruedByAdministrator,String description,
			int spotcoinsAccrued,Event event,Reservation reservation, Bonus bonus, Venue venue) {
		super();
		this.accrualId = accrualId;
		this.accruedWhen = accruedWhen;
		this.description = description;
		this.accruedByAdministrator = accruedByAdministrator;
		this.spotcoinsAccrued = spotcoinsAccrued;
		this.event = event;
		this.reservation = reservation;
		this.bonus = bonus;
	}

	public long getAccrualId() {
		return accrualId;
	}

	public String getAccruedWhen() {
		return accruedWhen;
	}

	public String getDescription() {
		return description;
	}

	public long getSpotcoinsAccrued() {
		return spotcoinsAccrued;
	}

	public Event getEvent() {
		return event;
	}
	
	public Reservation getReservation() {
		return reservation;
	}

	public Bonus getBonus() {
		return bonus;
	}

	public String getAccruedByAdministrator() {
		return accruedByAdministrator;
	}

	@Override
	public String toString() {
		return "SpotcointPocket [accrualId=" + accrualId + ", accruedWhen="
				+ accruedWhen + ", accruedByAdministrator="+accruedByAdministrator+", description="
				+ description + ", spotcoinsAccrued=" + spotcoinsAccrued
				+ ", event=" + event + ", reservation=" + reservation
				+ ", bonus=" + bonus;
	}


}
