/*
 * Persists ReservedEvent rows through ORMLite and keeps the linked Reservation and Event rows in
 * step with them. Saving a reserved event first saves its reservation and its event through their
 * own DAOs, and only then the reserved event itself, so the referenced rows exist when its foreign
 * columns are written. Deleting removes the reservation, detaches the event from it and updates
 * that event, then deletes the reserved event row.
 */
package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.database.interfaces.ReservedEventDao;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.ReservedEvent;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedReservedEventDao extends BaseDaoImpl<ReservedEvent, Long> implements ReservedEventDao
{
    private static final String LOG_TAG = "CustomizedReservedEventDao";

    /**
     * Both helper DAOs share the connection source passed to the constructor, so all three tables
     * use the same database.
     */
    private final Dao<Reservation, Long> reservationDao;
    private final Dao<Event, Long> eventDao;

    public CustomizedReservedEventDao(ConnectionSource connectionSource) throws SQLException
    {
        super(connectionSource, ReservedEvent.class);

        this.reservationDao = DaoManager.createDao(connectionSource, Reservation.class);
        this.eventDao = DaoManager.createDao(connectionSource, Event.class);
    }

    @Override
    public ReservedEvent createIfNotExists(final ReservedEvent reservedEvent) throws SQLException {

        // Related rows are saved only when both links are set. If either link is missing, only the
        // reserved event row itself is written.
        if (reservedEvent != null && reservedEvent.getReservation() != null && reservedEvent.getEvent() != null)
        {
            reservationDao.createIfNotExists(reservedEvent.getReservation());
            eventDao.createIfNotExists(reservedEvent.getEvent());
        }

        return super.createIfNotExists(reservedEvent);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(final ReservedEvent reservedEvent) throws SQLException {

        // Uses the same rule as createIfNotExists: both links must be present, or neither related
        // row is touched.
        if (reservedEvent != null && reservedEvent.getReservation() != null && reservedEvent.getEvent() != null)
        {
            reservationDao.createOrUpdate(reservedEvent.getReservation());
            eventDao.createOrUpdate(reservedEvent.getEvent());
        }

        return super.createOrUpdate(reservedEvent);
    }

    @Override
    public int delete(final ReservedEvent reservedEvent) throws SQLException {

        // Each related object is handled on its own, so a missing reservation still lets the event
        // be detached, and a missing event still lets the reservation be deleted.
        if (reservedEvent != null)
        {
            if (reservedEvent.getReservation() != null) {
                reservationDao.delete(reservedEvent.getReservation());
            }

            if (reservedEvent.getEvent() != null) {
                final Event event = reservedEvent.getEvent();
                // The event row is kept, not deleted. Clearing its reservation link before the
                // update stops it from pointing at the reservation row removed just above.
                event.setReservation(null);

                eventDao.update(event);
            }
        }

        return super.delete(reservedEvent);
    }
}
