/*
 * Records a bonus against an event and a reservation, together with a consumed text, a killed flag
 * and a timestamp, as a row handled by ORMLite's default DAO. Instances are immutable. The public
 * constructor leaves the row id for the database to generate.
 */
package com.renvilia.spotlime.model;

import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable
public class BonusStorage {

    @DatabaseField(generatedId = true)
    private final long id;

    @DatabaseField
    private final long eventId;

    @DatabaseField
    private final long reservationId;

    @DatabaseField
    private final long bonusId;

    @DatabaseField
    private final String consumed;

    @DatabaseField
    private final boolean killed;

    /**
     * Declared NOT NULL and stored through ORMLite's Joda DateTime type, so a null passed to the
     * public constructor makes the insert fail.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_TIME)
    private final DateTime when;

    public BonusStorage() {
        // Fills when with the current time so even a default instance satisfies the non-null
        // column; ORMLite overwrites it when reading a row.
        this(0L, 0L, 0L, 0L, null, false, DateTimeUtilities.getCurrentDateTime());
    }

    public BonusStorage(long eventId, long reservationId, long bonusId, String consumed, boolean killed, DateTime when) {
        // Passes 0 as id so a newly created row receives a generated id.
        this(0L, eventId, reservationId, bonusId, consumed, killed, when);
    }

    private BonusStorage(long id, long eventId, long reservationId, long bonusId, String consumed, boolean killed, DateTime when) {
        this.id = id;
        this.eventId = eventId;
        this.reservationId = reservationId;
        this.bonusId = bonusId;
        this.consumed = consumed;
        this.killed = killed;
        this.when = when;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @return the eventId
     */
    public long getEventId() {
        return eventId;
    }

    /**
     * @return the reservationId
     */
    public long getReservationId() {
        return reservationId;
    }

    /**
     * @return the bonusId
     */
    public long getBonusId() {
        return bonusId;
    }

    /**
     * @return the consumed
     */
    public String isConsumed() {
        return consumed;
    }

    /**
     * @return the killed
     */
    public boolean isKilled() {
        return killed;
    }

    /**
     * @return the when
     */
    public DateTime getWhen() {
        return when;
    }

    @Override
    public String toString() {
        return "BonusStorage [id=" + id + ", eventId=" + eventId + ", reservationId=" + reservationId + ", bonusId=" + bonusId +
                ", consumed=" + consumed + ", killed=" + killed + ", when=" + when + "]";
    }
}
