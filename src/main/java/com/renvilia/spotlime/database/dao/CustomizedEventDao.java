/*
 * Stores events along with their venue, seat, optional social profile and list of multimedia
 * resources. Both save paths write the related rows first and then replace the event's stored
 * resources. Old resources linked to the event id are deleted, the first incoming resource is
 * saved and set as the event's main resource, and the event row is written. Every resource is then
 * saved with its link to the event. createOrUpdate also carries reservation and persistence
 * details from the stored row onto the incoming event before writing it.
 */
package com.renvilia.spotlime.database.dao;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.database.interfaces.EventDao;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.EventSocialProfile;
import com.renvilia.spotlime.model.MultimediaResource;
import com.renvilia.spotlime.model.Seat;
import com.renvilia.spotlime.model.Venue;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedEventDao extends BaseDaoImpl<Event, Long> implements EventDao {


    private static final String LOG_TAG = CustomizedEventDao.class.getSimpleName();

    /**
     * All four helper DAOs share this DAO's connection source.
     */
    private final Dao<Venue, Long> venueDao;
    private final Dao<Seat, Long> seatDao;
    private final Dao<MultimediaResource, Long> multimediaResourceDao;
    private final Dao<EventSocialProfile, Long> eventSocialProfileDao;

    public CustomizedEventDao(ConnectionSource connectionSource)
            throws SQLException {
        super(connectionSource, Event.class);
        venueDao = DaoManager.createDao(connectionSource, Venue.class);
        seatDao = DaoManager.createDao(connectionSource, Seat.class);
        multimediaResourceDao = DaoManager.createDao(connectionSource, MultimediaResource.class);
        eventSocialProfileDao = DaoManager.createDao(connectionSource, EventSocialProfile.class);
    }

    @Override
    public Event createIfNotExists(Event event) throws SQLException {
        // Venue and seat are written before the event so the event row can reference them.
        venueDao.createIfNotExists(event.getVenue());
        seatDao.createIfNotExists(event.getSeats());
        if(event.getEventSocialProfile() != null)
            eventSocialProfileDao.createIfNotExists(event.getEventSocialProfile());
        MultimediaResource[] multimediaResources = event.getListMultimediaResourceArray();
        if (multimediaResources != null && multimediaResources.length > 0) {
            // Clearing the stored resources first makes the incoming array replace what was stored
            // rather than add to it. A null or empty array leaves the old resources untouched.
            deleteMultimediaResources(event.getEventId());
            multimediaResources[0].setEvent(event);
            multimediaResourceDao.createIfNotExists(multimediaResources[0]);
            // get first image found
            event.setMultimediaResource(multimediaResources[0]);
        }

        // If an event with this id already exists, the base class returns the stored row instead
        // of inserting, yet the resources below are still written.
        Event retVal = super.createIfNotExists(event);

        if (multimediaResources != null && multimediaResources.length > 0) {
            // Each resource, the first included, gets the event link again and is created if its
            // id is not already stored.
            for (MultimediaResource multimediaResource : multimediaResources) {
                multimediaResource.setEvent(event);
                multimediaResourceDao.createIfNotExists(multimediaResource);
            }
        }

        return retVal;
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(Event event) throws SQLException {
        venueDao.createOrUpdate(event.getVenue());
        seatDao.createOrUpdate(event.getSeats());
        if(event.getEventSocialProfile() != null)
            eventSocialProfileDao.createOrUpdate(event.getEventSocialProfile());


        // The stored copy is consulted only when the incoming event has an id that is already in
        // the table; for a new event nothing is carried over.
        Long eventId = extractId(event);

        if (eventId != null && idExists(eventId)) {
            Event eventToUpdate = queryForId(eventId);
            if (eventToUpdate != null && eventToUpdate.getReservation() != null)
                event.setReservation(eventToUpdate.getReservation());
            // Persistence flag, date and order are copied only when the stored row is marked
            // persistent, so an incoming event cannot clear them. Otherwise the incoming values
            // are kept.
            if (eventToUpdate != null && eventToUpdate.isPersistent()){
                event.setPersistent(eventToUpdate.isPersistent());
                event.setPersistentDate(eventToUpdate.getPersistentDate());
                event.setOrder(eventToUpdate.getOrder());
            }
        }
        MultimediaResource[] multimediaResources = event.getListMultimediaResourceArray();
        if (multimediaResources != null && multimediaResources.length > 0) {
            deleteMultimediaResources(event.getEventId());
            multimediaResources[0].setEvent(event);
            multimediaResourceDao.createIfNotExists(multimediaResources[0]);
            event.setMultimediaResource(multimediaResources[0]);
        }
        CreateOrUpdateStatus retVal = super.createOrUpdate(event);


        if (multimediaResources != null && multimediaResources.length > 0) {
            for (MultimediaResource multimediaResource : multimediaResources) {
                multimediaResource.setEvent(event);
                multimediaResourceDao.createIfNotExists(multimediaResource);
            }
        }
        return retVal;
    }

    @Override
    public int delete(Event event) throws SQLException {
        // Seat and social profile rows are deleted before the event row; the venue and multimedia
        // rows are not removed here.
        if (event != null) {
            if (event.getSeats() != null)
                seatDao.delete(event.getSeats());
            if(event.getEventSocialProfile() != null)
                eventSocialProfileDao.delete(event.getEventSocialProfile());
        }

        return super.delete(event);
    }

    /**
     * Deletes every multimedia row whose event_id column equals eventId. An SQLException is
     * printed and not rethrown, so the calling save goes on.
     */
    private void deleteMultimediaResources(long eventId) {

        if (this.multimediaResourceDao != null) {
            DeleteBuilder<MultimediaResource, Long> builder = multimediaResourceDao.deleteBuilder();

            if (builder != null) {
                Where<MultimediaResource, Long> where = builder.where();
                try {
                    where.eq("event_id", eventId);
                    builder.delete();
                } catch (SQLException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }
}
