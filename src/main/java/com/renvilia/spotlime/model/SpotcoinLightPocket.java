/*
 * Local ORMLite record of one spotcoin accrual, stored through CustomizedSpotcoinDao. The event is
 * kept as a title, a venue name and plain event and reservation ids rather than as foreign
 * objects. Every field except isPending is final, so pending status is the only value that can
 * change after construction, through setPending. The database generates the row id, which is
 * separate from accrualId.
 */
package com.renvilia.spotlime.model;

import com.renvilia.spotlime.database.dao.CustomizedSpotcoinDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable(daoClass=CustomizedSpotcoinDao.class)
public class SpotcoinLightPocket {
	/**
	 * Generated key: the constructor leaves it at 0, and ORMLite assigns the real value when the
	 * row is created.
	 */
	@DatabaseField(generatedId = true)
	private final long id;

	@DatabaseField
	private final long accrualId;

	/**
	 * The Joda DateTime is persisted through ORMLite's DATE_TIME data type.
	 */
	@DatabaseField(dataType = DataType.DATE_TIME)
	private final DateTime accruedWhen;

	@DatabaseField(canBeNull=true)
	private final String description;

	@DatabaseField
	private final long spotcoinsAccrued;

	@DatabaseField
	private final String eventTitle;

	@DatabaseField
	private final String venueName;

	@DatabaseField
	private boolean isPending;
	
	@DatabaseField
	private final long eventId;

	@DatabaseField
	private final long reservationId;

	/**
	 * No-argument constructor for ORMLite; every value starts null, zero or false before the row's
	 * columns are filled in.
	 */
	public SpotcoinLightPocket() {
		this(0,null,null,0,null,null,false,0,0);
	}

	/**
	 * Same as the full constructor with a null description; both constructors take reservationId
	 * before eventId, so callers must keep that order.
	 */
	public SpotcoinLightPocket(long accrualId,DateTime accruedWhen,long spotcoinsAccrued,String eventTitle,String venueName,boolean isPending,long reservationId,long eventId){
		this(accrualId,accruedWhen,null,spotcoinsAccrued,eventTitle,venueName,isPending,reservationId,eventId);
	}
	
	public SpotcoinLightPocket(long accrualId,DateTime accruedWhen,String description,long spotcoinsAccrued,String eventTitle,String venueName,boolean isPending,long reservationId,long eventId){
		this.id=0;
		this.accrualId = accrualId;
		this.accruedWhen = accruedWhen;
		this.description = description;
		this.spotcoinsAccrued = spotcoinsAccrued;
		this.eventTitle = eventTitle;
		this.venueName = venueName;
		this.isPending = isPending;
		this.eventId = eventId;
		this.reservationId = reservationId;
	}

	public long getAccrualId() {
		return accrualId;
	}

	public DateTime getAccruedWhen() {
		return accruedWhen;
	}

	public String getDescription() {
		return description;
	}

	public long getSpotcoinsAccrued() {
		return spotcoinsAccrued;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public String getVenueName() {
		return venueName;
	}

	public boolean isPending() {
		return isPending;
	}
	
	/**
	 * Changes the pending state of an accrual that is already stored; the new value reaches the
	 * database only when the row is updated through the DAO.
	 */
	public void setPending(boolean isPending){
		this.isPending = isPending;
	}

	public long getId() {
		return id;
	}
	
	
	public long getEventId() {
		return eventId;
	}

	public long getReservationId() {
		return reservationId;
	}

	@Override
	public String toString() {
		return "SpotcoinLightPocket [id=" + id + ", accrualId=" + accrualId
				+ ", accruedWhen=" + accruedWhen + ", description="
				+ description + ", spotcoinsAccrued=" + spotcoinsAccrued
				+ ", eventTitle=" + eventTitle + ", venueName=" + venueName +", eventId="+eventId + ", reservationId="+reservationId+", isPending=" + isPending
				+ "]";
	}
	
	


}
