/*
 * Keeps the app's events, venues, reservations, spotcoin pockets, filters, localities and their
 * related rows in one SQLite file through ORMLite, and serves the reads and writes the rest of the
 * app runs on them. The platform's open-helper callbacks create and upgrade the tables. The data
 * methods get a DAO from a lazily filled getter and then build a query, update or delete on it.
 * Event rows carry two list-state columns, isVisibleInListEvent and order: addListEvents sets
 * them, updateIsVisibleInListEvents clears them, and the event list queries filter or sort on
 * them. Only addListFilters and addListEvents are synchronized on the helper.
 */
package com.renvilia.spotlime.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.FilterManager;
import com.renvilia.spotlime.model.Address;
import com.renvilia.spotlime.model.Bonus;
import com.renvilia.spotlime.model.BonusStorage;
import com.renvilia.spotlime.model.Category;
import com.renvilia.spotlime.model.CategoryOfEvent;
import com.renvilia.spotlime.model.CategoryOfVenue;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.EventCategory;
import com.renvilia.spotlime.model.EventSocialProfile;
import com.renvilia.spotlime.model.GPSPosition;
import com.renvilia.spotlime.model.LikeEvent;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.model.MultimediaResource;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.Paginator;
import com.renvilia.spotlime.model.Price;
import com.renvilia.spotlime.model.Profile;
import com.renvilia.spotlime.model.ProfilePic;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.ReservedEvent;
import com.renvilia.spotlime.model.Seat;
import com.renvilia.spotlime.model.SpotcoinLightPocket;
import com.renvilia.spotlime.model.Venue;
import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * ORMLite helper for the app's SQLite file. It caches one DAO per model class and exposes the
 * queries and updates the app runs against these tables. SQL errors are caught and passed to
 * ThrowableExtension.printStackTrace, so failing reads return null, false or 0, and failing writes return silently.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final boolean SORT_LIST_EVENTS_WITH_RESERVATIONS = true;

    /**
     * Tag for the Log.d call in getListOfDownloadableMultimediaResources.
     */
    private static final String LOG_TAG = "DatabaseHelper";
    /**
     * File name passed to SQLiteOpenHelper, which keeps the database under the app's databases
     * directory with this name.
     */
    private static final String DATABASE_NAME ="spotlime.sqlite";
    /**
     * Raising this number makes the platform call onUpgrade the next time an older file is opened.
     * onUpgrade drops and recreates the tables, so their rows are lost, apart from localities in
     * the case onUpgrade keeps.
     */
    private static final int DATABASE_VERSION = 28;

    /**
     * DAO cache fields. Each starts null and its getter sets it on first use, so getDao runs once
     * per class while the helper is open. If getDao throws, the field stays null and the next
     * getter call tries again.
     */
    private Dao<GPSPosition, Long> gpsPositionDao=null;
    private Dao<Address, Long> addressDao=null;
    private Dao<Venue, Long> venueDao=null;
    private Dao<Price, Long> priceDao=null;
    private Dao<Bonus, Long> bonusDao=null;
    private Dao<Seat, Long> seatDao=null;
    private Dao<MultimediaResource, Long> multimediaResourceDao=null;
    private Dao<Event, Long> eventDao=null;
	private Dao<ClientFilter, Long> filterDao=null;
    private Dao<CategoryOfEvent, Long> categoryOfEventDao=null;
    private Dao<CategoryOfVenue, Long> categoryOfVenueDao=null;
    private Dao<Reservation, Long> reservationDao=null;
    private Dao<NetworkRequest, Long> networkRequestDao=null;
    private Dao<ReservedEvent, Long> reservedEventDao=null;
    private Dao<SpotcoinLightPocket, Long> spotcoinDao=null;
    private Dao<EventSocialProfile, Long> eventSocialProfileDao=null;
    private Dao<LikeEvent, Long> likeEventDao =null;
    private Dao<BonusStorage, Long> bonusStorageDao =null;
    private Dao<Locality, Long> localityDao =null;
    /**
     * Category is the only model here keyed by a String id; the other DAOs use Long keys.
     */
    private Dao<Category, String> categoryDao =null;
    private Dao<EventCategory, Long> eventCategoryDao =null;
    /**
     * Passed to Event.convertDatesFromISO before events are saved.
     */
    private final Context context;
	
	public DatabaseHelper(Context context){
		
		// The null argument keeps SQLite's default cursor factory. The name and version decide
		// whether the platform calls onCreate or onUpgrade when the file is opened.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

	}
	
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Tables are created one after another with no transaction. If one call throws, the later
		// tables are not created and the exception is only printed. createTableIfNotExists lets
		// onUpgrade run this again while a kept Locality table still exists.
		try {
			// creo le tabelle
            TableUtils.createTableIfNotExists(connectionSource, Locality.class);
			TableUtils.createTableIfNotExists(connectionSource, GPSPosition.class);
			TableUtils.createTableIfNotExists(connectionSource, Address.class);
			TableUtils.createTableIfNotExists(connectionSource, Venue.class);
			TableUtils.createTableIfNotExists(connectionSource, Price.class);
			TableUtils.createTableIfNotExists(connectionSource, Bonus.class);
			TableUtils.createTableIfNotExists(connectionSource, Seat.class);
			TableUtils.createTableIfNotExists(connectionSource, MultimediaResource.class);
			TableUtils.createTableIfNotExists(connectionSource, Event.class);
			TableUtils.createTableIfNotExists(connectionSource, NetworkRequest.class);
			TableUtils.createTableIfNotExists(connectionSource, Reservation.class);
			TableUtils.createTableIfNotExists(connectionSource, ReservedEvent.class);
			TableUtils.createTableIfNotExists(connectionSource, SpotcoinLightPocket.class);
            TableUtils.createTableIfNotExists(connectionSource, EventSocialProfile.class);
            TableUtils.createTableIfNotExists(connectionSource, Profile.class);
            TableUtils.createTableIfNotExists(connectionSource, ProfilePic.class);
            TableUtils.createTableIfNotExists(connectionSource, LikeEvent.class);
            TableUtils.createTableIfNotExists(connectionSource, BonusStorage.class);
            TableUtils.createTableIfNotExists(connectionSource, Category.class);
            TableUtils.createTableIfNotExists(connectionSource, EventCategory.class);

            TableUtils.createTableIfNotExists(connectionSource, ClientFilter.class);
            TableUtils.createTableIfNotExists(connectionSource, CategoryOfEvent.class);
            TableUtils.createTableIfNotExists(connectionSource, CategoryOfVenue.class);


        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Every drop passes ignoreErrors as true, so a table missing from the old file does not
		// stop the upgrade.
		try {
			// cancello le tabelle
			TableUtils.dropTable(connectionSource, GPSPosition.class,true);
			TableUtils.dropTable(connectionSource, Address.class, true);
			TableUtils.dropTable(connectionSource, Venue.class, true);
			TableUtils.dropTable(connectionSource, Price.class, true);
			TableUtils.dropTable(connectionSource, Bonus.class, true);
			TableUtils.dropTable(connectionSource, Seat.class, true);
			TableUtils.dropTable(connectionSource, MultimediaResource.class, true);
			TableUtils.dropTable(connectionSource, Event.class, true);
			TableUtils.dropTable(connectionSource, NetworkRequest.class, true);
			TableUtils.dropTable(connectionSource, Reservation.class, true);
			TableUtils.dropTable(connectionSource, ReservedEvent.class, true);
			TableUtils.dropTable(connectionSource, SpotcoinLightPocket.class, true);
            TableUtils.dropTable(connectionSource, EventSocialProfile.class, true);
            TableUtils.dropTable(connectionSource, Profile.class, true);
            TableUtils.dropTable(connectionSource, ProfilePic.class, true);
            TableUtils.dropTable(connectionSource, LikeEvent.class, true);
            TableUtils.dropTable(connectionSource, BonusStorage.class, true);
            TableUtils.dropTable(connectionSource, ClientFilter.class, true);
            TableUtils.dropTable(connectionSource, CategoryOfEvent.class, true);
            TableUtils.dropTable(connectionSource, CategoryOfVenue.class, true);

            // Locality is kept only when the old file is at version 10 or later and older than the
            // new one. An upgrade from 12 to 28 keeps its rows and one from 9 to 28 drops them.
            // The createTableIfNotExists call in onCreate leaves a kept table as it is.
            if ((oldVersion >=10) && (oldVersion < newVersion)) {

            } else {
                TableUtils.dropTable(connectionSource, Locality.class, true);
            }

            // Category and EventCategory are dropped on every upgrade whatever the old version,
            // and onCreate then recreates all the tables.
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, EventCategory.class, true);

            // Ricreo le tabelle
			onCreate(db, connectionSource);
		} catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
		}
		
	}
	
	/**
     * To be used only for resetting the DB on upgrade
     */
    public void resetOnUpgrade() {
        // Runs on the helper's own connection source, so the app can call it on an open file,
        // while onUpgrade is driven by the platform. The cached DAO fields are left as they are.
        try {
            ConnectionSource connectionSource = getConnectionSource();
            // cancello le tabelle
            TableUtils.dropTable(connectionSource, GPSPosition.class,true);
            TableUtils.dropTable(connectionSource, Address.class, true);
            TableUtils.dropTable(connectionSource, Venue.class, true);
            TableUtils.dropTable(connectionSource, Price.class, true);
            TableUtils.dropTable(connectionSource, Bonus.class, true);
            TableUtils.dropTable(connectionSource, Seat.class, true);
            TableUtils.dropTable(connectionSource, MultimediaResource.class, true);
            TableUtils.dropTable(connectionSource, Event.class, true);
            TableUtils.dropTable(connectionSource, NetworkRequest.class, true);
            TableUtils.dropTable(connectionSource, Reservation.class, true);
            TableUtils.dropTable(connectionSource, ReservedEvent.class, true);
            TableUtils.dropTable(connectionSource, SpotcoinLightPocket.class, true);
            TableUtils.dropTable(connectionSource, EventSocialProfile.class, true);
            TableUtils.dropTable(connectionSource, Profile.class, true);
            TableUtils.dropTable(connectionSource, ProfilePic.class, true);
            TableUtils.dropTable(connectionSource, LikeEvent.class, true);
            TableUtils.dropTable(connectionSource, BonusStorage.class, true);
            TableUtils.dropTable(connectionSource, ClientFilter.class, true);
            TableUtils.dropTable(connectionSource, CategoryOfEvent.class, true);
            TableUtils.dropTable(connectionSource, CategoryOfVenue.class, true);

            // Locality is not in the drop list above, so its rows survive this reset and the
            // createTableIfNotExists call for it below leaves the table as it is.
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, EventCategory.class, true);

            // Tables are recreated in the same order as in onCreate.
            TableUtils.createTableIfNotExists(connectionSource, Locality.class);
            TableUtils.createTableIfNotExists(connectionSource, GPSPosition.class);
            TableUtils.createTableIfNotExists(connectionSource, Address.class);
            TableUtils.createTableIfNotExists(connectionSource, Venue.class);
            TableUtils.createTableIfNotExists(connectionSource, Price.class);
            TableUtils.createTableIfNotExists(connectionSource, Bonus.class);
            TableUtils.createTableIfNotExists(connectionSource, Seat.class);
            TableUtils.createTableIfNotExists(connectionSource, MultimediaResource.class);
            TableUtils.createTableIfNotExists(connectionSource, Event.class);
            TableUtils.createTableIfNotExists(connectionSource, NetworkRequest.class);
            TableUtils.createTableIfNotExists(connectionSource, Reservation.class);
            TableUtils.createTableIfNotExists(connectionSource, ReservedEvent.class);
            TableUtils.createTableIfNotExists(connectionSource, SpotcoinLightPocket.class);
            TableUtils.createTableIfNotExists(connectionSource, EventSocialProfile.class);
            TableUtils.createTableIfNotExists(connectionSource, Profile.class);
            TableUtils.createTableIfNotExists(connectionSource, ProfilePic.class);
            TableUtils.createTableIfNotExists(connectionSource, LikeEvent.class);
            TableUtils.createTableIfNotExists(connectionSource, BonusStorage.class);
            TableUtils.createTableIfNotExists(connectionSource, Category.class);
            TableUtils.createTableIfNotExists(connectionSource, EventCategory.class);
            TableUtils.createTableIfNotExists(connectionSource, ClientFilter.class);
            TableUtils.createTableIfNotExists(connectionSource, CategoryOfEvent.class);
            TableUtils.createTableIfNotExists(connectionSource, CategoryOfVenue.class);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns the cached DAO or asks ORMLite for one on first use. On SQLException it prints the
     * error and returns null.
     */
    public Dao<Event, Long> getEventDao() {
        if (null == eventDao) {
            try {
				eventDao = (Dao<Event, Long>) getDao(Event.class);
			} catch (SQLException e) {
				ThrowableExtension.printStackTrace(e);
			}
        }
        return eventDao;
    }

    /**
     * Same lazy pattern for the ClientFilter table. The filter queries below read the filterDao
     * field directly once this getter has set it.
     */
    public Dao<ClientFilter, Long> getFilterDao() {
        if (null == filterDao) {
            try {
                filterDao = (Dao<ClientFilter, Long>) getDao(ClientFilter.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return filterDao;
    }

    public Dao<CategoryOfEvent, Long> getCategoryOfEventDao() {
        if (null == categoryOfEventDao) {
            try {
                categoryOfEventDao = (Dao<CategoryOfEvent, Long>) getDao(CategoryOfEvent.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return categoryOfEventDao;
    }

    public Dao<CategoryOfVenue, Long> getCategoryOfVenueDao() {
        if (null == categoryOfVenueDao) {
            try {
                categoryOfVenueDao = (Dao<CategoryOfVenue, Long>) getDao(CategoryOfVenue.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return categoryOfVenueDao;
    }

    public Dao<SpotcoinLightPocket, Long> getSpotcoinLightPocketDao() {
        if (null == spotcoinDao) {
            try {
                spotcoinDao = (Dao<SpotcoinLightPocket, Long>) getDao(SpotcoinLightPocket.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return spotcoinDao;
    }

    public Dao<GPSPosition, Long> getGPSPositionDao() {
        if (null == gpsPositionDao) {
            try {
                gpsPositionDao = (Dao<GPSPosition, Long>) getDao(GPSPosition.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return gpsPositionDao;
    }

    public Dao<Address, Long> getAddressDao() {
        if (null == addressDao) {
            try {
                addressDao = (Dao<Address, Long>) getDao(Address.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return addressDao;
    }

    public Dao<Venue, Long> getVenueDao() {
        if (null == venueDao) {
            try {
                venueDao = (Dao<Venue, Long>) getDao(Venue.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return venueDao;
    }

    public Dao<Price, Long> getPriceDao() {
        if (null == priceDao) {
            try {
                priceDao = (Dao<Price, Long>) getDao(Price.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return priceDao;
    }

    public Dao<Bonus, Long> getBonusDao() {
        if (null == bonusDao) {
            try {
                bonusDao = (Dao<Bonus, Long>) getDao(Bonus.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return bonusDao;
    }

    public Dao<Seat, Long> getSeatDao() {
        if (null == seatDao) {
            try {
                seatDao = (Dao<Seat, Long>) getDao(Seat.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return seatDao;
    }

    public Dao<MultimediaResource, Long> getMultimediaResourceDao() {
        if (null == multimediaResourceDao) {
            try {
                multimediaResourceDao = (Dao<MultimediaResource, Long>) getDao(MultimediaResource.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return multimediaResourceDao;
    }

    public Dao<NetworkRequest, Long> getNetworkRequestDao() {
        if (null == networkRequestDao) {
            try {
                networkRequestDao = (Dao<NetworkRequest, Long>) getDao(NetworkRequest.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return networkRequestDao;
    }
    /**
     * Its callBatchTasks also hosts the batch in addListReservedEvents.
     */
    public Dao<Reservation, Long> getReservationDao() {
        if (null == reservationDao) {
            try {
                reservationDao = (Dao<Reservation, Long>) getDao(Reservation.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return reservationDao;
    }

    public Dao<ReservedEvent, Long> getReservedEventDao() {
        if (null == reservedEventDao) {
            try {
                reservedEventDao = (Dao<ReservedEvent, Long>) getDao(ReservedEvent.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return reservedEventDao;
    }

    public Dao<EventSocialProfile, Long> getEventSocialProfileDao() {
        if (null == eventSocialProfileDao) {
            try {
                eventSocialProfileDao = (Dao<EventSocialProfile, Long>) getDao(EventSocialProfile.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return eventSocialProfileDao;
    }

    public Dao<LikeEvent, Long> getLikeEventDao() {
        if (null == likeEventDao) {
            try {
                likeEventDao = (Dao<LikeEvent, Long>) getDao(LikeEvent.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return likeEventDao;
    }

    public Dao<BonusStorage, Long> getBonusStorageDao() {
        if (null == bonusStorageDao) {
            try {
                bonusStorageDao = (Dao<BonusStorage, Long>) getDao(BonusStorage.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return bonusStorageDao;
    }

    public Dao<Locality, Long> getLocalityDao() {
        if (null == localityDao) {
            try {
                localityDao = (Dao<Locality, Long>) getDao(Locality.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return localityDao;
    }

    /**
     * Same lazy pattern, with a String id type to match Category's key.
     */
    public Dao<Category, String> getCategoryDao() {
        if (null == categoryDao) {
            try {
                categoryDao = (Dao<Category, String>) getDao(Category.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return categoryDao;
    }

    public Dao<EventCategory, Long> getEventCategoryDao() {
        if (null == eventCategoryDao) {
            try {
                eventCategoryDao = (Dao<EventCategory, Long>) getDao(EventCategory.class);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return eventCategoryDao;
    }

    /**
     * Removes the events that are neither reserved nor persistent, then clears list visibility and
     * order on every event left. The clearing runs even when the delete failed.
     */
    public void deleteEventsNotReserved() {
        DeleteBuilder<Event, Long> db = getEventDao().deleteBuilder();
        if (db!=null) {
            Where<Event, Long> w = db.where();
            try {
                // SQL's <> never matches NULL, so a row is deleted only when isReserved is false
                // and isPersistent is false; a NULL in either column keeps it.
                w.eq("isReserved", false).and().ne("isPersistent",true);
                db.delete();
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // After this the event list queries return nothing until events are saved as visible
        // again, as addListEvents does.
        updateIsVisibleInListEvents();
    }

    public void deleteFilters() {
        DeleteBuilder<ClientFilter, Long> db = getFilterDao().deleteBuilder();
        if (db!=null) {
            try {
                // The condition matches every row that has a filterId, so all stored filters with
                // one are removed.
                db.where().isNotNull("filterId");
                db.delete();
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
    public void deleteOldPersistentEvents(DateTime timeBeforeWich){
        DeleteBuilder<Event, Long> db = getEventDao().deleteBuilder();
        if (db!=null) {
            Where<Event, Long> w = db.where();
            try {
                // Deletes the events flagged isCancellable whose isCancellableDate is at or before
                // timeBeforeWich; the persistence flags are not checked.
                w.eq("isCancellable",true).and().le("isCancellableDate", timeBeforeWich);
                db.delete();
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * It deletes all the reserved events
     */
    public void deleteListReservedEvents(){
        try {
            // Loads every row and then deletes that list by id, so rows added between the two
            // calls remain. android.database.SQLException is the unchecked error of the platform
            // SQLite layer and java.sql.SQLException is the checked one from ORMLite; both are
            // only printed.
            List<ReservedEvent> reservedEvents = getReservedEventDao().queryForAll();
            getReservedEventDao().delete(reservedEvents);
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
    /**
     * It deletes all the spotcoins
     */
    public void deleteListSpotcoin(){
        try {
            // Same read-then-delete as deleteListReservedEvents, here for every spotcoin pocket
            // whatever its pending flag.
            List<SpotcoinLightPocket> spotcoins=getSpotcoinLightPocketDao().queryForAll();
            getSpotcoinLightPocketDao().delete(spotcoins);
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }
    /**
     * It deletes all the like event operations that are older than the time param.
     */
    public void deleteOldLikeEvent(DateTime timeBeforeWich){
        DeleteBuilder<LikeEvent, Long> db = getLikeEventDao().deleteBuilder();
        if (db!=null) {
            Where<LikeEvent, Long> w = db.where();
            try {
                // le makes the cut-off inclusive, so a row whose when equals timeBeforeWich is
                // deleted too.
                w.le("when", timeBeforeWich);
                db.delete();
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * It deletes all the bonus storage operations that are older than the time param.
     */
    public void deleteOldBonusStorage(DateTime timeBeforeWich){
        DeleteBuilder<BonusStorage, Long> db = getBonusStorageDao().deleteBuilder();
        if (db!=null) {
            Where<BonusStorage, Long> w = db.where();
            try {
                // Same inclusive cut-off as deleteOldLikeEvent. Once a row is removed,
                // isBonusAlreadyKilled no longer finds that bonus.
                w.le("when", timeBeforeWich);
                db.delete();
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * It deletes all the reservations marked as pending
     */
    private void deletePendingReservation(){
        DeleteBuilder<ReservedEvent, Long> db = getReservedEventDao().deleteBuilder();
        if (db!=null) {
            Where<ReservedEvent, Long> w = db.where();
            try {
                // Only rows with isReservationPending true are deleted; rows with false or NULL
                // stay.
                w.eq("isReservationPending", true);
                db.delete();
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    /**
     * It deletes all the spotcoins marked as pending.
     */
    private void deletePendingSpotcoin(){
        DeleteBuilder<SpotcoinLightPocket, Long> db = getSpotcoinLightPocketDao().deleteBuilder();
        if (db!=null) {
            Where<SpotcoinLightPocket, Long> w = db.where();
            try {
                // Removes the pending pockets of every reservation; getPendingSpotcoinLightPocket
                // reads the same flag for one reservation.
                w.eq("isPending", true);
                db.delete();
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    public void deleteLocality() {
        try {
             // Removes every locality, the selected one included, so afterwards
             // markLocalityAsSelected finds no row to mark until localities are stored again.
             List<Locality> localities=getLocalityDao().queryForAll();
            getLocalityDao().delete(localities);
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /** Remove the passed pendingRequest from the Database */
    public void deletePendingRequest(NetworkRequest pendingRequest) {
                try {
                    // ORMLite deletes by the object's id, so pendingRequest must carry the id it
                    // was stored with.
                    getNetworkRequestDao().delete(pendingRequest);
                } catch (android.database.SQLException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (SQLException e) {
                    ThrowableExtension.printStackTrace(e);
                }
    }
	
	public void resetDatabase(){

        try {
            // Empties the listed tables but keeps their schema, unlike resetOnUpgrade. The calls
            // run in order without a transaction, so a failure leaves the earlier tables empty and
            // the later ones full. EventCategory is not in the list and keeps its rows.
            TableUtils.clearTable(getConnectionSource(), GPSPosition.class);
            TableUtils.clearTable(getConnectionSource(), Address.class);
            TableUtils.clearTable(getConnectionSource(), Venue.class);
            TableUtils.clearTable(getConnectionSource(), Price.class);
            TableUtils.clearTable(getConnectionSource(), Bonus.class);
            TableUtils.clearTable(getConnectionSource(), Seat.class);
            TableUtils.clearTable(getConnectionSource(), MultimediaResource.class);
            TableUtils.clearTable(getConnectionSource(), Event.class);
            TableUtils.clearTable(getConnectionSource(), EventSocialProfile.class);
            TableUtils.clearTable(getConnectionSource(), Profile.class);
            TableUtils.clearTable(getConnectionSource(), ProfilePic.class);
            TableUtils.clearTable(getConnectionSource(), NetworkRequest.class);
            TableUtils.clearTable(getConnectionSource(), Reservation.class);
            TableUtils.clearTable(getConnectionSource(), ReservedEvent.class);
            TableUtils.clearTable(getConnectionSource(), SpotcoinLightPocket.class);
            TableUtils.clearTable(getConnectionSource(), LikeEvent.class);
            TableUtils.clearTable(getConnectionSource(), BonusStorage.class);
            TableUtils.clearTable(getConnectionSource(), Locality.class);
            TableUtils.clearTable(getConnectionSource(), Category.class);
            TableUtils.clearTable(getConnectionSource(), ClientFilter.class);
            TableUtils.clearTable(getConnectionSource(), CategoryOfEvent.class);
            TableUtils.clearTable(getConnectionSource(), CategoryOfVenue.class);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
	}

    public void resetListOfPendingRequests() {
        // Delete the pending requests
        DeleteBuilder<NetworkRequest, Long> db = getNetworkRequestDao().deleteBuilder();
        if (db!=null) {
            Where<NetworkRequest, Long> w = db.where();
            try {
                // Uses the same PENDING column as getPendingNetworkRequests, so that query returns
                // an empty list after this call succeeds.
                w.eq("PENDING", true);
                db.delete();
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
	
	public void deleteSingleReservation(ReservedEvent singleReservedEvent){
        try {
            // A null reservation is ignored; otherwise the row is deleted by its id.
            if (singleReservedEvent!=null) {
                getReservedEventDao().delete(singleReservedEvent);
            }
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
	}

    public void deleteSingleEventSocialProfile(EventSocialProfile socialProfile){
        try {
            // Deletes by the profile's id; getEventSocialProfile looks these rows up by event id.
            getEventSocialProfileDao().delete(socialProfile);
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * It deletes all the stored events social profile
     */
    public void deleteListEventSocialProfile() {
        DeleteBuilder<EventSocialProfile, Long> db = getEventSocialProfileDao().deleteBuilder();
        if (db != null) {
            try {
                // isNotNull on id matches any row with a key, so one DELETE removes all stored
                // profiles, instead of the read-then-delete used for reserved events.
                db.where().isNotNull("id");
                db.delete();
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

	// Synchronized with addListEvents: a filter save running beside its transaction would hold the shared
	// resource DAO while waiting for the connection that the transaction holds.
	public synchronized void addListFilters(final ClientFilter[] filters){
		
		// Each filter is written with its own createOrUpdate and no batch, so a failing one is
		// printed and the loop goes on. A null array throws from the loop itself, outside the try.
		for (ClientFilter f: filters){
            try {
                getFilterDao().createOrUpdate(f);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
		
	}

    /**
     * Stores one page of the event list. Every event is marked visible and numbered by its place
     * across pages, so later pages continue the numbering of earlier ones.
     */
    public synchronized void addListEvents(final Event[] events, final Paginator paginatorToUse){

        // use a batcb task, perform all database operations
        // for the events objects on the database, all or nothing
        try {
            getEventDao().callBatchTasks(new Callable<Event>() {
                public Event call() {

                    // An empty array writes nothing. A null array throws inside the callable and
                    // ends up in the outer catch.
                    if (events.length > 0) {

                        // must call convertDatesFromISO
                        int offset = 0;
                        if (paginatorToUse!=null) {
                            // Example: page index 2 with 20 results per page gives offset 40, so
                            // the events of this call get order 40, 41, 42 and onward. With no
                            // paginator the numbering starts at 0.
                            offset = paginatorToUse.getIndexCurrentPage() * paginatorToUse.getMaximumResultsPerPage();
                        }
                        for (int i = 0; i < events.length; i++) {

                            int order = offset+i;

                            try {
                                Event event =  events[i];
                                // Runs before createOrUpdate so the row is written from the
                                // converted object.
                                event.convertDatesFromISO(context);
                                // Save if visible in Home List and order (see FilterManager)
                                event.setVisibleInListEvent(true);
                                event.setOrder(order);
                                // createOrUpdate inserts a new id and overwrites an existing row
                                // with the same id. A failing event is printed and the rest still
                                // save.
                                getEventDao().createOrUpdate(event);
                            } catch (SQLException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }

                    // The callable's result is not used.
                    return null;
                }
            });
        } catch (android.database.SQLException e) {
            // The first catch takes the unchecked platform SQLite error; the second takes anything
            // else callBatchTasks throws, including errors from the callable.
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Saves reserved events without disturbing the event list: an event already stored keeps its
     * visibility and order, and a new one is stored hidden with order -1.
     */
    public void addListReservedEvents(final ReservedEvent[] reservedEvents){
        try {
            // The batch is opened on the reservation DAO while the writes go through the event and
            // reserved-event DAOs. A null or empty array writes nothing.
            getReservationDao().callBatchTasks(new Callable<Reservation>() {
                public Reservation call() {
                    if (reservedEvents!=null && reservedEvents.length>0) {
                        for (int i=0;i<reservedEvents.length;i++) {
                            try {
                                ReservedEvent reservedEventToSave;

                                // extractId reads the event's id field; a null id makes the event
                                // count as new.
                                Long eventId= getEventDao().extractId(reservedEvents[i].getEvent());
                                Event eventToSave=reservedEvents[i].getEvent();
                                // Example: an event stored visible at order 7 keeps order 7 and
                                // stays visible; an unknown id gets order -1 and is hidden, so the
                                // list queries leave it out.
                                if (eventId!=null && getEventDao().idExists(eventId)) {
                                    // The object is already present. Take backup columns and then update them.
                                    Event eventInDatabase = getEventDao().queryForId(eventId);
                                    eventToSave.setVisibleInListEvent(eventInDatabase.isVisibleInListEvent());
                                    eventToSave.setOrder(eventInDatabase.getOrder());
                                } else {
                                    // this is the case of a new event to be added (new id)
                                    eventToSave.setVisibleInListEvent(false);
                                    eventToSave.setOrder(-1);
                                }
                                // The conversion runs after the flags are copied and before the
                                // reservation is attached and the row is built.
                                eventToSave.convertDatesFromISO(context);
                                eventToSave.setReservation(reservedEvents[i].getReservation());

                                // Builds a new ReservedEvent from the same reservation and the
                                // prepared event rather than saving the passed object.
                                reservedEventToSave=new ReservedEvent(reservedEvents[i].getReservation(), eventToSave);

                                // getReservedEvent later finds this row with queryForId and a
                                // reservation id.
                                getReservedEventDao().createOrUpdate(reservedEventToSave);

                            } catch (SQLException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }

                    return null;
                }
            });
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**It stores the array of spotcoin in the database*/
    public void addListSpotcoin(final SpotcoinLightPocket[] spotcoins){
        try {
            getSpotcoinLightPocketDao().callBatchTasks(new Callable<SpotcoinLightPocket>() {
                public SpotcoinLightPocket call() {
                // Null and empty arrays write nothing. Each pocket is created or overwritten by
                // id, and a failing one is printed without stopping the others.
                if (spotcoins!=null && spotcoins.length>0){
                    for (SpotcoinLightPocket spotcoin:spotcoins){
                        try {
                            getSpotcoinLightPocketDao().createOrUpdate(spotcoin);
                        } catch (android.database.SQLException e) {
                            ThrowableExtension.printStackTrace(e);
                        } catch (SQLException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
                return null;
                }
            });
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * It stores the array of localities in the database
     * @param localities the localities to store
     */
    public void addListLocality(final Locality[] localities){
        // Localities are created or overwritten by id, so the isSelected of a stored locality is
        // replaced by the value in the passed object.
        try {
            getLocalityDao().callBatchTasks(new Callable<Locality>() {
                public Locality call() {

                    // A null array throws inside the callable and ends up in the outer catch; an
                    // empty one writes nothing.
                    if (localities.length>0){
                        for (int i=0;i<localities.length;i++){
                            try {
                                Locality L = localities[i];
                                getLocalityDao().createOrUpdate(L);
                            } catch (SQLException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }

                    return null;
                }
            });
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * It stores the array of categories in the database
     * @param categories the categories to store
     */
    public void addListCategory(final Category[] categories){
        try {
            // Same pattern as addListLocality, keyed by Category's String id.
            getCategoryDao().callBatchTasks(new Callable<Category>() {
                public Category call() {

                    if (categories.length>0){
                        for (int i=0;i<categories.length;i++){
                            try {
                                Category C = categories[i];
                                getCategoryDao().createOrUpdate(C);
                            } catch (SQLException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }

                    return null;
                }
            });
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**It stores one single spotcoinpocket in the database */
    public void addSingleSpotcoinPocket(final SpotcoinLightPocket spotcoin){
        try {
                // Creates the pocket or overwrites the stored one with the same id, the same call
                // updatePendingSpotcoin(SpotcoinLightPocket) makes.
                getSpotcoinLightPocketDao().createOrUpdate(spotcoin);
            } catch (android.database.SQLException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
    }

    public void addLikeEvent(final LikeEvent likeEvent){
        try {
            // createIfNotExists leaves an existing row untouched, so a second LikeEvent with the
            // same id keeps the first row and its when value, which deleteOldLikeEvent compares
            // with its cut-off.
            getLikeEventDao().createIfNotExists(likeEvent);
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void addBonusStorage(final BonusStorage bonusStorage){
        try {
            // A second BonusStorage with the same id is not written. isBonusAlreadyKilled counts
            // these rows by event, reservation and bonus id, and deleteOldBonusStorage removes
            // them by their when value.
            getBonusStorageDao().createIfNotExists(bonusStorage);
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /** adds a single event to the database
     * @param event the event to store
     * @param isPersistent whether the event is marked as persistent
     */
    public void addSingleEvent(final Event event,boolean isPersistent){
            try {

                // Dates are converted before the flags are set and the row is written.
                event.convertDatesFromISO(context);

                // set the persistent flag
                event.setPersistent(isPersistent);
                // A persistent event gets the current time as persistentDate and order -1. A
                // non-persistent one keeps whatever order and visibility the object already had.
                if (isPersistent){
                    event.setPersistentDate(DateTimeUtilities.getCurrentDateTime());
                    // persistent event doesn't enter to home list
                    event.setOrder(-1);
                }


                // Overwrites any stored event with the same id, its list visibility and order
                // included.
                getEventDao().createOrUpdate(event);
            } catch (android.database.SQLException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
    }

    public void addSingleEventSocialProfile(final EventSocialProfile socialProfile) {
        try {
            // The multi-catch prints the platform and the ORMLite SQLException alike.
            getEventSocialProfileDao().createOrUpdate(socialProfile);
        } catch (android.database.SQLException | SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void addSingleReservedEvent(final ReservedEvent reservedEvent){
            try {


                // Unlike addListReservedEvents, this does not copy the stored event's visibility
                // and order, so the values on the passed event are written as they are. A null
                // reservedEvent throws outside the catches.
                Event eventToSave=reservedEvent.getEvent();

                eventToSave.convertDatesFromISO(context);

                eventToSave.setReservation(reservedEvent.getReservation());
                ReservedEvent reservedEventToSave=new ReservedEvent(reservedEvent.getReservation(), eventToSave);

                getReservedEventDao().createOrUpdate(reservedEventToSave);

            } catch (android.database.SQLException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
    }

    /** stores a single reservation.
     * It creates a reservedEvent from the event and the reservation
     *
     * @param event the reserved event
     * @param reservation the reservation
     * @param isReservationPending whether the reservation is pending
     */
    public void addSingleReservation(final Event event,final Reservation reservation , final boolean isReservationPending) {
            try {

                // The pending flag is set on the reservation before the ReservedEvent is built
                // from it. updatePendingReservation later changes the isReservationPending column
                // in both tables.
                reservation.setPending(isReservationPending);
                event.convertDatesFromISO(context);
                event.setReservation(reservation);
                ReservedEvent reservedEvent = new ReservedEvent(reservation, event);
                getReservedEventDao().createOrUpdate(reservedEvent);

            } catch (android.database.SQLException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
    }

    /**
     * It stores or updates a network request in the database
     */
    public void createOrUpdateNetworkRequest(NetworkRequest pendingRequest) {
        try {
            // createOrUpdate keeps one row per request id, so saving a request again replaces its
            // stored columns.
            getNetworkRequestDao().createOrUpdate(pendingRequest);
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * It stores a single item locality in the database
     *
     * @param  singleLocality the locality to store
     *
     */
    public void addSingleLocality(Locality singleLocality) {
        try {

            // createIfNotExists keeps an existing row unchanged, so a stored locality's isSelected
            // survives, unlike in addListLocality, which overwrites by id.
            getLocalityDao().createIfNotExists(singleLocality);

        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Return the Filter in position 0
     */
    public ClientFilter getHomeFilter() {
        ClientFilter homeFilter = null;
        QueryBuilder<ClientFilter, Long> queryBuilder = getFilterDao().queryBuilder();
        try {
            // Ordering 0 marks the filter returned here, the value getAllFiltersByOrdering leaves
            // out. With no match queryForFirst gives null; with several matches there is no ORDER
            // BY, so SQLite decides which comes first.
            queryBuilder.where().eq("ordering", 0);
            PreparedQuery<ClientFilter> preparedQuery = queryBuilder.prepare();
            // filterDao is read directly; getFilterDao() above has just set it.
            homeFilter = filterDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return homeFilter;
    }

    public ClientFilter getFilterById(int filterId) {
        ClientFilter filterById = null;
        QueryBuilder<ClientFilter, Long> queryBuilder = getFilterDao().queryBuilder();
        try {
            // filterId is compared as a column value, not as the primary key; the result is null
            // when no filter matches.
            queryBuilder.where().eq("filterId", filterId);
            PreparedQuery<ClientFilter> preparedQuery = queryBuilder.prepare();
            filterById = filterDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return filterById;
    }

    /**
     * Return the list of Home Filters sorted by Position (all the filters that
     * have a Main Category Position).
     */
    public List<ClientFilter> getHomeFiltersByPosition() {
        List<ClientFilter> homeFilters = null;
        QueryBuilder<ClientFilter, Long> queryBuilder = getFilterDao().queryBuilder();
        try {
            // Filters with a NULL mainCategoryPosition are left out; the rest come in ascending
            // position.
            queryBuilder.where().isNotNull("mainCategoryPosition");
            queryBuilder.orderBy("mainCategoryPosition", true);
            PreparedQuery<ClientFilter> preparedQuery = queryBuilder.prepare();
            homeFilters = filterDao.query(preparedQuery);
            // load the image picture of each filter from the database
            for (ClientFilter filter : homeFilters) {
                // refresh reloads each filter's image resource from the multimedia table by its id
                // and fills the object the caller reads.
                getMultimediaResourceDao().refresh(filter.getImagePicture());
            }
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return homeFilters;
    }

    /**
     * All the filters with ordering value != 0 . ORDER BY ordering.
     */
    public List<ClientFilter> getAllFiltersByOrdering() {
        List<ClientFilter> userFilters = null;
        QueryBuilder<ClientFilter, Long> queryBuilder = getFilterDao().queryBuilder();
        try {
            // SQL's <> excludes ordering 0 and NULL alike, and the result is ascending by
            // ordering, so the filter from getHomeFilter never appears here.
            queryBuilder.where().ne("ordering", 0);
            queryBuilder.orderBy("ordering", true);
            PreparedQuery<ClientFilter> preparedQuery = queryBuilder.prepare();
            userFilters = filterDao.query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return userFilters;
    }

    /**
     * List of visible Events not finished yet, ordered by the ordering column.
     */
    public List<Event> getAllEventsByOrdering() {
        List<Event> allEventsByOrdering = null;
        QueryBuilder<Event, Long> queryBuilder = getEventDao().queryBuilder();
        try {
            // Keeps events that have not finished by now and are marked visible, sorted ascending
            // by the ordering column.
            queryBuilder.where().ge("eventFinishDate", DateTimeUtilities.getCurrentDateTime()).
                    and().eq("isVisibleInListEvent", true);
            queryBuilder.orderBy("ordering", true);
            PreparedQuery<Event> preparedQuery = queryBuilder.prepare();
            allEventsByOrdering = eventDao.query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return allEventsByOrdering;
    }

    /**
     * List of visible Events not finished yet, ordered by the startDate column.
     */
    public List<Event> getAllEventsByStartDate() {
        List<Event> allEventsByStartDate = null;
        QueryBuilder<Event, Long> queryBuilder = getEventDao().queryBuilder();
        try {
            // Same filter as getAllEventsByOrdering but sorted by start date ascending; both
            // category filters start from this list.
            queryBuilder.where().ge("eventFinishDate", DateTimeUtilities.getCurrentDateTime()).
                    and().eq("isVisibleInListEvent", true);
            queryBuilder.orderBy("eventStartDate", true);
            PreparedQuery<Event> preparedQuery = queryBuilder.prepare();
            allEventsByStartDate = eventDao.query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return allEventsByStartDate;
    }

    public List<Event> getEventsByIdsAndOffset(List<Long> eventIds, Integer offset) {
        List<Event> listById = null;
        QueryBuilder<Event, Long> queryBuilder = getEventDao().queryBuilder();
        try {
            // Offset 2 is open-ended and takes every later start date. Other offsets take a single
            // window between getStartOfToday().plusDays(offset) and plusDays(offset + 1), with both ends
            // included by between. The result is not sorted.
            if (offset == 2) {
                // A null offset throws on the comparison with 2, and that exception is not caught
                // here.
                queryBuilder.where().ge("eventStartDate", DateTimeUtilities.getStartOfToday().plusDays(offset)).
                        and().in("eventId", eventIds).
                        and().eq("isVisibleInListEvent", true);
            } else {
                // Example: offset 0 takes starts from today 00:00 to tomorrow 00:00 and offset 1
                // from tomorrow 00:00 to the day after. Because between includes both ends, an
                // event starting exactly at midnight falls into two neighbouring windows.
                queryBuilder.where().between("eventStartDate",
                        DateTimeUtilities.getStartOfToday().plusDays(offset),
                        DateTimeUtilities.getStartOfToday().plusDays(offset + 1)).
                        and().in("eventId", eventIds).
                        and().eq("isVisibleInListEvent", true);
            }
            PreparedQuery<Event> preparedQuery = queryBuilder.prepare();
            listById = eventDao.query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return listById;
    }

    /**
     * GET the sorted Event List of a Filter.
     */
    public List<Event> getEventOfFilter(ClientFilter filter) {
        List<Event> listEventsOfFilter = null;

        // FilterManager picks which of the five queries runs. A null type, or one the switch does
        // not name, leaves the list null.
        ClientFilter.Type filterType = FilterManager.getFilterType(filter);
        if (filterType != null) {
            switch (filterType) {
                case EVENT_CATEGORY:
                    listEventsOfFilter = getEventsOfCategoryOfEvent(filter.getCategoriesOfEvent().getName());
                    break;

                case VENUE_CATEGORY:
                    listEventsOfFilter = getEventsOfCategoryOfVenue(filter.getCategoriesOfVenue().getName());
                    break;

                case OFFSET:
                    listEventsOfFilter = getEventsOfOffset(filter.getOffset());
                    break;

                case WEEKEND:
                    listEventsOfFilter = getEventsOfWeekendType(filter.getWeekendType());
                    break;

                case DATE_RANGE:
                    listEventsOfFilter = getEventsOfDateRange(filter.getStartDateTime(), filter.getEndDateTime());
                    break;
            }
        }

        // Sort the List before the return.
        if ((listEventsOfFilter != null) && (listEventsOfFilter.size() > 0)) {

            // Filters with profileId 4 and ordering 0 go through EventUtils.sortByOrdering; every
            // other filter is sorted by EventUtils.sortEvents in TRENDING mode. Null and empty
            // lists skip both sorts.
            if ((filter.getProfileId() == 4) && filter.getOrdering().equals(0)) {
                listEventsOfFilter = EventUtils.sortByOrdering(listEventsOfFilter);

            } else {
                listEventsOfFilter = EventUtils.sortEvents(listEventsOfFilter, filter,
                                                           ClientFilter.OrderingType.TRENDING, null);
            }
        }

        return listEventsOfFilter;
    }


    /**
     * Get the list of Events that have the passed category.
     */
    public List<Event> getEventsOfCategoryOfEvent(String category) {
        // Starts from all upcoming visible events in start-date order and removes, through the
        // iterator, those whose category array lacks the name, so the order stays.
        List<Event> eventsOfCategory = getAllEventsByStartDate();
        Iterator<Event> iterEvents = eventsOfCategory.iterator();

        while (iterEvents.hasNext()) {
            Event next = iterEvents.next();
            String[] eventCategories = next.getCategories();
            // Events with a null or empty category array are never removed, so they appear under
            // every category.
            if (eventCategories != null && eventCategories.length > 0) {
                boolean eventOfCategory = false;
                for (String cat : eventCategories) {
                    // Matching uses String.equals, so it is exact and case-sensitive: an event
                    // with categories music and art stays for "art" and is removed for "Art".
                    if (cat.equals(category)) {
                        eventOfCategory = true;
                        break;
                    }
                }
                if (!eventOfCategory) {
                    iterEvents.remove();
                }
            }

        }
        return eventsOfCategory;
    }

    /**
     * Get the list of Events that have the specific venue category.
     */
    public List<Event> getEventsOfCategoryOfVenue(String category) {
        // Same in-memory filter as getEventsOfCategoryOfEvent, applied to the venue's category
        // names.
        List<Event> eventsOfCategory = getAllEventsByStartDate();
        Iterator<Event> iterEvents = eventsOfCategory.iterator();

        while (iterEvents.hasNext()) {
            Event next = iterEvents.next();
            String[] venueCategoryNames = next.getVenue().getCategoryNames();
            // Here an event whose venue has an empty name array is removed, because the flag stays
            // false. A null venue or a null array throws.
            boolean eventOfCategory = false;
            for (String cat : venueCategoryNames) {
                if (cat.equals(category)) {
                    eventOfCategory = true;
                    break;
                }
            }
            if (!eventOfCategory) {
                iterEvents.remove();
            }
        }
        return eventsOfCategory;
    }

    /**
     * @param offset the offset from the start of today; with 2 every later event is included
     * @return the List of Events for the passed offset..
     */
    public List<Event> getEventsOfOffset(Integer offset) {
        List<Event> listEventsOffset = null;
        QueryBuilder<Event, Long> queryBuilder = getEventDao().queryBuilder();
        try {
            // Same date windows as getEventsByIdsAndOffset without the id list, sorted by start
            // date ascending. The finish date is not checked, so today's window includes events
            // that have already ended.
            if (offset == 2) {
                queryBuilder.where().ge("eventStartDate", DateTimeUtilities.getStartOfToday().plusDays(offset)).
                        and().eq("isVisibleInListEvent", true);
            } else {
                queryBuilder.where().between("eventStartDate",
                        DateTimeUtilities.getStartOfToday().plusDays(offset),
                        DateTimeUtilities.getStartOfToday().plusDays(offset + 1)).
                        and().eq("isVisibleInListEvent", true);
            }
            queryBuilder.orderBy("eventStartDate", true);
            PreparedQuery<Event> preparedQuery = queryBuilder.prepare();
            listEventsOffset = eventDao.query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return listEventsOffset;
    }

    /**
     * @param weekendType values are:
     * FSS: Friday-Sunday,
     * SS: Saturday-Sunday
     * @return the List of Events for the passed weekendType.
     */
    public List<Event> getEventsOfWeekendType(String weekendType) {
        List<Event> listEventsOfWeekend = null;
        QueryBuilder<Event, Long> queryBuilder = getEventDao().queryBuilder();

        // LocalDate.now() uses the default time zone, and Joda numbers the days from 1 for Monday
        // to 7 for Sunday.
        LocalDate today = LocalDate.now();
        DateTime startRange = null;
        // A null weekendType throws from the String switch; any other value not named leaves
        // startRange null.
        switch (weekendType) {
            case "FSS":
                int dayOfWeek = today.getDayOfWeek();
                // Example for FSS: on a Tuesday (2) the start is this week's Friday at 00:00; on a
                // Saturday (6) or Sunday (7) it is today at 00:00, so weekend days already past
                // are skipped.
                startRange = (dayOfWeek >= 5) ? today.toDateTimeAtStartOfDay() : today.withDayOfWeek(5).toDateTimeAtStartOfDay(); // start day
                break;
            case "SS":
                dayOfWeek = today.getDayOfWeek();
                // SS works the same way from Saturday (6): a Thursday gives this Saturday at 00:00
                // and a Sunday gives today at 00:00.
                startRange = (dayOfWeek >= 6) ? today.toDateTimeAtStartOfDay() : today.withDayOfWeek(6).toDateTimeAtStartOfDay(); // start day
                break;
        }
        // The end is always the end of this week's Sunday, as DateTimeUtilities.getEndOfDay
        // computes it, whatever day today is.
        DateTime endRange = DateTimeUtilities.getEndOfDay(today.withDayOfWeek(7).toDateTimeAtStartOfDay()); // Sunday

        try {
            // The range runs from the computed start day to the end of the day given by
            // today.withDayOfWeek(7).toDateTimeAtStartOfDay(). Both limits are inclusive.
            queryBuilder.where().between("eventStartDate", startRange, endRange).
                    and().eq("isVisibleInListEvent", true);
            queryBuilder.orderBy("eventStartDate", true);
            PreparedQuery<Event> preparedQuery = queryBuilder.prepare();
            listEventsOfWeekend = eventDao.query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return listEventsOfWeekend;
    }

    /**
     * @param dateStart Date
     * @param dateEnd Date
     * @return the List of Events for the passed range of dates.
     */
    public List<Event> getEventsOfDateRange(DateTime dateStart, DateTime dateEnd) {
        List<Event> listEventsOfRange = null;
        QueryBuilder<Event, Long> queryBuilder = getEventDao().queryBuilder();

        try {
            // Both dates are inclusive. When dateStart is after dateEnd, SQL BETWEEN matches
            // nothing and the list is empty.
            queryBuilder.where().between("eventStartDate", dateStart, dateEnd).
                    and().eq("isVisibleInListEvent", true);
            queryBuilder.orderBy("eventStartDate", true);
            PreparedQuery<Event> preparedQuery = queryBuilder.prepare();
            listEventsOfRange = eventDao.query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return listEventsOfRange;
    }

    /**
     * @return all those events set to happen the next day
     */
    public List<Event> getListOfTomorrowEvent(){
        List<Event> eventList=null;

        QueryBuilder<Event, Long> queryBuilder = getEventDao().queryBuilder();
        try {
            // Tomorrow's bounds come from DateTimeUtilities and both are inclusive; the results
            // are sorted by the order column.
            queryBuilder.where().between("eventStartDate", DateTimeUtilities.getTomorrowBeginOfDay(),
                    DateTimeUtilities.getTomorrowEndOfDay()).and().
                    eq("isVisibleInListEvent", true);
            queryBuilder.orderBy("order", true);
            PreparedQuery<Event> preparedQuery = queryBuilder.prepare();
            eventList=getEventDao().query(preparedQuery);

        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return eventList;
    }

    /**
     * @return all of those events starting after the end of tomorrow
     */
    public List<Event> getListOfAfterTomorrowEvent(){
        List<Event> eventList=null;
        QueryBuilder<Event, Long> queryBuilder = getEventDao().queryBuilder();
        try {
            // ge makes getTomorrowEndOfDay itself inclusive, so an event starting exactly then is
            // also inside the range of getListOfTomorrowEvent.
            queryBuilder.where().ge("eventStartDate", DateTimeUtilities.getTomorrowEndOfDay()).and().
                    eq("isVisibleInListEvent", true);
            queryBuilder.orderBy("order", true);
            PreparedQuery<Event> preparedQuery = queryBuilder.prepare();
            eventList=getEventDao().query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return eventList;
    }

    /**
     * It returns the events happening today.
     * The ones that are over are excluded.
     */
    public List<Event> getListOfTodayEvent() {
        List<Event> listTodayEvent = null;
        QueryBuilder<Event, Long> queryBuilder = getEventDao().queryBuilder();
        try {
            Where<Event, Long> where = queryBuilder.where();
            // ORMLite's or(a, b) joins the two clauses built on this Where: the event starts
            // between now and the end of today, or it started at or before now and finishes at or
            // after now. Example at 12:00: 10:00 to 14:00 matches the second clause, 20:00 today
            // matches the first, and 09:00 to 11:00 matches neither.
            Where<Event, Long> whereOR=where.or(
                    where.between("eventStartDate",DateTimeUtilities.getCurrentDateTime(),
                            DateTimeUtilities.getEndOfToday()),
                    where.ge("eventFinishDate", DateTimeUtilities.getCurrentDateTime()).
                            and().le("eventStartDate", DateTimeUtilities.getCurrentDateTime())
            ).and().eq("isVisibleInListEvent", true);
            // The combined clause is set on the builder before the sort by order and the prepare.
            queryBuilder.setWhere(whereOR);
            queryBuilder.orderBy("order", true);
            PreparedQuery<Event> preparedQuery = queryBuilder.prepare();
            listTodayEvent = eventDao.query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return listTodayEvent;
    }

    /**
     * @return List of the MultimediaResource to be Downloaded
     * (those MultimediaResource with null FILENAME).
     */
    public List<MultimediaResource> getListOfDownloadableMultimediaResources() {
        List<MultimediaResource> listDownloadableMultimediaResources=null;
        QueryBuilder<MultimediaResource, Long> queryBuilder = getMultimediaResourceDao().queryBuilder();

        try {
            Log.d(LOG_TAG, "Sql query for resources to be downloaded");
            // Resources whose filename column is NULL count as not yet downloaded.
            queryBuilder.where().isNull("filename");
            PreparedQuery<MultimediaResource> preparedQuery = queryBuilder.prepare();
            listDownloadableMultimediaResources = getMultimediaResourceDao().query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return listDownloadableMultimediaResources;
    }


    /**
     * @return List of NetworkRequest to be executed
     * (those NetworkRequest with PENDING flag set to true).
     */
    public List<NetworkRequest> getPendingNetworkRequests() {
        List<NetworkRequest> listPendingNetworkRequests=null;
        QueryBuilder<NetworkRequest, Long> queryBuilder = getNetworkRequestDao().queryBuilder();

        try {
            // Only rows with the PENDING column true; resetListOfPendingRequests deletes exactly
            // this set.
            queryBuilder.where().eq("PENDING", true);
            PreparedQuery<NetworkRequest> preparedQuery = queryBuilder.prepare();
            listPendingNetworkRequests = getNetworkRequestDao().query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return listPendingNetworkRequests;
    }

    public List<SpotcoinLightPocket> getPendingSpotcoinLightPocket(long reservationId) {
        List<SpotcoinLightPocket> listPendingSpotcoinLightPocket=null;

        QueryBuilder<SpotcoinLightPocket, Long> queryBuilder = getSpotcoinLightPocketDao().queryBuilder();

        try {
            // Both conditions must hold: pockets of this reservation that are still flagged
            // pending.
            queryBuilder.where().eq("reservationId", reservationId).and().eq("isPending", true);
            PreparedQuery<SpotcoinLightPocket> preparedQuery = queryBuilder.prepare();

            listPendingSpotcoinLightPocket=getSpotcoinLightPocketDao().query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return listPendingSpotcoinLightPocket;
    }

    /**
     * @return List of all of the reservations stored in the database.
     */
    public List<Reservation> getListReservations() {
        List<Reservation> listHistorySpotcoin = null;
        QueryBuilder<Reservation, Long> queryBuilder = getReservationDao().queryBuilder();
        try {
            // No where and no sort: every reservation row in the order SQLite returns them.
            PreparedQuery<Reservation> preparedQuery = queryBuilder.prepare();
            listHistorySpotcoin = getReservationDao().query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return listHistorySpotcoin;
    }

    /**
     * @return List of the reserved events sorted by startDate.
     */
    public List<ReservedEvent> getListReservedEvent() {
        List<ReservedEvent> listReservedEvents = null;
        QueryBuilder<ReservedEvent, Long> queryBuilder = getReservedEventDao().queryBuilder();
        try {
            // Leaves out pending reservations, and NULL flags too, since <> never matches NULL.
            // The latest start date comes first.
            queryBuilder.where().ne("isReservationPending",true);
            queryBuilder.orderBy("eventStartDate", false);
            PreparedQuery<ReservedEvent> preparedQuery = queryBuilder.prepare();
            listReservedEvents = getReservedEventDao().query(preparedQuery);

        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return listReservedEvents;
    }

    /**
     * @return List of last three Spotcoin in the database.
     */
    public List<SpotcoinLightPocket> getListSpotcoinLightPocket() {
        List<SpotcoinLightPocket> listSpotcoin = null;
        QueryBuilder<SpotcoinLightPocket, Long> queryBuilder = getSpotcoinLightPocketDao().queryBuilder();
        // limit(3) with accruedWhen descending keeps the three most recent pockets that are not
        // pending and have a non-zero accrual; a NULL in either column also leaves the row out.
        queryBuilder.limit(3L);
        try {
            queryBuilder.where().ne("isPending",true).
                        and().ne("spotcoinsAccrued",0);
            queryBuilder.orderBy("accruedWhen", false);
            PreparedQuery<SpotcoinLightPocket> preparedQuery = queryBuilder.prepare();
            listSpotcoin = getSpotcoinLightPocketDao().query(preparedQuery);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return listSpotcoin;
    }

    /**
     * @return List of all of the locality stored in the database.
     */
    public List<Locality> getListLocality() {
        List<Locality> listLocality = null;
        QueryBuilder<Locality, Long> queryBuilder = getLocalityDao().queryBuilder();
        try {
            // Every locality, unsorted.
            PreparedQuery<Locality> preparedQuery = queryBuilder.prepare();
            listLocality = getLocalityDao().query(preparedQuery);
        } catch (SQLException e) {
           ThrowableExtension.printStackTrace(e);
        }
        return listLocality;
    }


    /**
     * @return true if an Event is present in database, false otherwise.
     */
    public boolean isEventInDB(long eventId) {
        boolean inDatabase = false;
        try {
            // idExists checks the Event primary key. The platform SQLException is swallowed and
            // also gives false.
            inDatabase = getEventDao().idExists(eventId);
        } catch (android.database.SQLException ignored) {
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return inDatabase;
    }

    /**
     * @return true if an Event is present among likeEvents, false otherwise.
     */
    public boolean isEventAlreadyLiked(long eventId) {
        boolean likedAlready = false;
        try {
            // The check is on the LikeEvent primary key, compared with the event id.
            likedAlready = getLikeEventDao().idExists(eventId);
        } catch (android.database.SQLException ignored) {
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return likedAlready;
    }

    /**
     * @return true if a Bonus is already stored as killed, false otherwise.
     * @param eventId of the event containing the bonus
     * @param reservationId of the reservation containing the bonus
     * @param bonusId the identifier of the bonus to look for
     */
    public boolean isBonusAlreadyKilled(long eventId, long reservationId, long bonusId) {
        boolean killed = false;
        try {

            QueryBuilder<BonusStorage, Long> builder = getBonusStorageDao().queryBuilder();
            // The three eq conditions are chained with and(), so one row must match the event,
            // reservation and bonus ids together. Example: a stored row (5, 9, 3) makes the call
            // for (5, 9, 3) true and the call for (5, 9, 4) false.
            Where<BonusStorage, Long> eventID = builder.where().eq("eventId", eventId);
            Where<BonusStorage, Long> and = eventID.and().eq("reservationId", reservationId);
            Where<BonusStorage, Long> and1 = and.and().eq("bonusId", bonusId);
            // countOf runs a COUNT for the where clause; any count above zero means killed.
            long isBonusAlreadyKilled = and1.countOf();
            if (isBonusAlreadyKilled > 0 ) {
                killed = true;
            }

        } catch (android.database.SQLException ignored) {
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return killed;
    }
	
    public EventSocialProfile getEventSocialProfile(long eventId){
    	EventSocialProfile eventSocialProfile=null;
    		try {
				// Looks the profile up with the event id as primary key, giving null when none
				// exists. Only the ORMLite exception is caught here.
				eventSocialProfile = (EventSocialProfile)getEventSocialProfileDao().queryForId(eventId);
			} catch (SQLException e) {
				ThrowableExtension.printStackTrace(e);
			}
    		return eventSocialProfile;
    }

    public Event getSingleEvent(long eventId){
        Event event = null;
        try {
            // Null when no event has this id or the query fails.
            event = (Event) getEventDao().queryForId(eventId);
        } catch (android.database.SQLException ignored) {
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return event;

    }

    /**
     * Refresh Event from database
     * @param event the event to refresh
     * @return the refreshed event
     */
    public Event refreshSingleEvent(Event event){
        try {
            // refresh overwrites the passed object's fields with the stored row, and the same
            // instance is returned.
            getEventDao().refresh(event);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return event;
    }

    public Reservation getReservation(long reservationId){
        Reservation reservation=null;
        try {
            reservation = getReservationDao().queryForId(reservationId);

        } catch (android.database.SQLException ignored) {
        } catch (SQLException e) {
           ThrowableExtension.printStackTrace(e);
        }
        return reservation;
    }

    public ReservedEvent getReservedEvent(long reservationId){
        ReservedEvent reservedEvent=null;
        try {

            // Queries the reserved-event table by primary key with a reservation id, the value
            // updatePendingReservation matches against the id column.
            reservedEvent =  getReservedEventDao().queryForId(reservationId);
        } catch (android.database.SQLException ignored) {
        } catch (SQLException e) {
           ThrowableExtension.printStackTrace(e);
        }
        return reservedEvent;
    }

    /**
     * @return the number of reservations that have not expired yet.
     */
    public long getNumberOfReservationsNotExpired(){
        long numberOfResNoExpired = 0;
        try {
            QueryBuilder<ReservedEvent, Long> builder = getReservedEventDao().queryBuilder();
            // Counts reserved events that are not pending and whose finish date is now or later,
            // so an event finishing exactly now still counts.
            builder.where().ne("isReservationPending", true).
                    and().ge("eventFinishDate", DateTimeUtilities.getCurrentDateTime());
            numberOfResNoExpired = builder.countOf();
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return numberOfResNoExpired;
    }

    /** It queries the database of the localities to get the rows
     * @return the number of rows
     */
    public long getNumberOfLocality(){
        long numberOfLocality=0;
        try {
            QueryBuilder<Locality, Long> builder = getLocalityDao().queryBuilder();
            // countOf with no where counts every locality row; 0 also comes back on error.
            numberOfLocality = builder.countOf();
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return numberOfLocality;
    }

    public Locality getLocality(long localityId){
        Locality l=null;
        try {
            l = getLocalityDao().queryForId(localityId);

        } catch (android.database.SQLException ignored) {
        } catch (SQLException e) {
           ThrowableExtension.printStackTrace(e);
        }
        return l;
    }


    /** It updates the bonus as consumed or not */
    public void updateBonusAsConsumed(Bonus currentBonusConsumed,String consumableBonus){
    	
    	// Does nothing for a null bonus.
    	if (currentBonusConsumed!=null){
    		UpdateBuilder<Bonus, Long> bonusUpdateBuilder = getBonusDao().updateBuilder();
	    	try {
	    		// The row must match both the bonusId column and the primary key, so a bonus
	    		// stored under another id with the same bonusId is left unchanged.
	    		bonusUpdateBuilder.where().eq("bonusId", currentBonusConsumed.getBonusId()).and().idEq(currentBonusConsumed.getId());
	    		// The consumed column gets the passed string as given.
	    		bonusUpdateBuilder.updateColumnValue("consumed", consumableBonus);
	    		bonusUpdateBuilder.update();
	    	} catch (SQLException e) {
	    		ThrowableExtension.printStackTrace(e);
			}
    	}	
    }

    public void updateEvent(Event event){
        if (event!=null){
            try {
                // A null event is ignored; otherwise the stored row with the same id is
                // overwritten, or a new one is created.
                getEventDao().createOrUpdate(event);
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     *
     * @param event from where filter up the correct row
     * @param isPersistent to indicate whether the event get marked as persistent
     */
    public void updatePersistentEvent(Event event,boolean isPersistent){
        if (event!=null){
            UpdateBuilder<Event, Long> eventUpdateBuilder = getEventDao().updateBuilder();
            try {
                // Matches on the eventId column and touches only the two persistence columns,
                // leaving list visibility and order as they are.
                eventUpdateBuilder.where().eq("eventId", event.getEventId());
                eventUpdateBuilder.updateColumnValue("isPersistent", isPersistent);
                // The date is stamped on every call, also when isPersistent is false.
                eventUpdateBuilder.updateColumnValue("isPersistentDate", DateTimeUtilities.getCurrentDateTime());
                eventUpdateBuilder.update();
            } catch (SQLException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void updatePendingReservation(long reservationId, boolean pending) {
        UpdateBuilder<Reservation, Long> reservationUpdateBuilder = getReservationDao().updateBuilder();
        UpdateBuilder<ReservedEvent, Long> reservedEventUpdateBuilder = getReservedEventDao().updateBuilder();
        try {
            // Sets the pending flag on the Reservation rows with this reservationId, then on the
            // ReservedEvent whose id is the same value, so both tables agree. The updates are
            // separate: if the first throws, the second does not run.
            reservationUpdateBuilder.where().eq("reservationId", reservationId);
            reservationUpdateBuilder.updateColumnValue("isReservationPending", pending);
            reservationUpdateBuilder.update();

            reservedEventUpdateBuilder.where().eq("id", reservationId);
            reservedEventUpdateBuilder.updateColumnValue("isReservationPending", pending);
            reservedEventUpdateBuilder.update();

        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    public void updatePendingSpotcoin(SpotcoinLightPocket spotcoin){

        try {

        // Writes the whole pocket by id, not only its flag.
        getSpotcoinLightPocketDao().createOrUpdate(spotcoin);
        } catch (android.database.SQLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    public void updatePendingSpotcoin(long reservationId,boolean isPending) {

        UpdateBuilder<SpotcoinLightPocket, Long> spotcoinUpdateBuilder = getSpotcoinLightPocketDao().updateBuilder();
    	try {
    		// Sets isPending on every pocket of the reservation at once, whatever its current
    		// value.
    		spotcoinUpdateBuilder.where().eq("reservationId", reservationId);
    		spotcoinUpdateBuilder.updateColumnValue("isPending", isPending);
    		spotcoinUpdateBuilder.update();
    	} catch (SQLException e) {
    		ThrowableExtension.printStackTrace(e);
		}
    	
    }

    /** Set IsVisibleInList to false and Order to 0, for all Events */
    public void updateIsVisibleInListEvents() {
        UpdateBuilder<Event, Long> eventUpdateBuilder = getEventDao().updateBuilder();
        try {
            // No where clause, so every event row is hidden and given order 0.
            eventUpdateBuilder.updateColumnValue("isVisibleInListEvent", false);
            eventUpdateBuilder.updateColumnValue("order", 0);
            eventUpdateBuilder.update();
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * update the is_selected field to true for the selected locality,
     * and to false to remove it from the previous one
     */
    public void updateSelectedLocality(Locality locality){

        // A null locality changes nothing. The clearing runs before the marking as two separate
        // updates, so if the marking fails no locality is left selected.
        if (locality!=null) {
            // Make all the localities NOT selected first
            removeSelectionFromPreviousLocality();

            // And then mark as selected the passed Locality
            markLocalityAsSelected(locality.getLocalityId());
        }
    }

    /**
     * Set the field isSelected of Localities to false.
     * Used in {@link #updateSelectedLocality(Locality)} to preserve only one selected locality.
     */
    private void removeSelectionFromPreviousLocality() {
        UpdateBuilder<Locality, Long> updateBuilder = getLocalityDao().updateBuilder();
        try {
            // Only the rows that are selected now are rewritten.
            updateBuilder.where().eq("isSelected", true);
            updateBuilder.updateColumnValue("isSelected", false);
            updateBuilder.update();
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Set the field isSelected of single Locality to true.
     * Used in {@link #updateSelectedLocality(Locality)}.
     */
    private void markLocalityAsSelected(long selLocalityId) {
        UpdateBuilder<Locality, Long> updateBuilder = getLocalityDao().updateBuilder();
        try {
            // If no locality has this id, nothing is marked and none stays selected.
            updateBuilder.where().eq("localityId", selLocalityId);
            updateBuilder.updateColumnValue("isSelected", true);
            updateBuilder.update();
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

	@Override
	public void close() {
		// super.close() closes the connection source first. The DAO fields set to null here are
		// fetched again by their getters on next use.
		super.close();
		gpsPositionDao = null;
		addressDao = null;
		venueDao = null;
		priceDao = null;
		bonusDao = null;
		seatDao = null;
		multimediaResourceDao = null;
		eventDao = null;
		filterDao = null;
		reservationDao = null;
		reservedEventDao = null;
		spotcoinDao = null;
		networkRequestDao = null;
        localityDao = null;
        bonusStorageDao = null;
	}

}
