/*
 * Models one event as both a Gson target for the server's JSON and an ORMLite row; the Expose
 * flags choose what Gson reads, and the DatabaseField marks choose what is stored. Raw values such
 * as the start text, duration and flow come from JSON. convertDatesFromISO must then run to fill
 * the derived start and finish dates, the price label, the start hour and the flow type, which are
 * stored with the row. Media arrive as a JSON array, or after a read as an eagerly loaded child
 * collection or a single linked resource, and the media getters prefer the collection.
 * Reservation, list and persistence state are set through setters, never from JSON.
 */
package com.renvilia.spotlime.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.renvilia.spotlime.database.dao.CustomizedEventDao;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.parsing.JsonArrayDeserializer;
import com.renvilia.spotlime.parsing.JsonObjectDeserializer;
import com.renvilia.spotlime.parsing.MandatoryField;
import com.renvilia.spotlime.parsing.StringArrayDeserializer;
import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * ORMLite creates CustomizedEventDao as the DAO for this table, so queries on events go through
 * that class.
 */
@DatabaseTable(daoClass = CustomizedEventDao.class)
public class Event {
	private static final String LOG_TAG = "Event";
	
	/**
	 * The type field below is kept as a plain String, so these constants are not applied to it by
	 * this class.
	 */
	public static enum Type {
		ART_EXHIBITIONS, BRUNCH, CINEMA, CONCERT, CLUB, FOOD_DRINK, OUTDOOR, SPECIAL, SPORT, THEATER; 
	}
	
	/**
	 * Stored as one blob through Java serialization, so single categories cannot be matched by a
	 * column query; JSON reaches it through StringArrayDeserializer.
	 */
	@Expose(serialize = false, deserialize = true)
	@JsonAdapter(StringArrayDeserializer.class)
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private String[] categories;
	
	/**
	 * Loaded together with the event row because eager is true. It is the stored form of the media
	 * list, and both media getters read it before anything else.
	 */
	@Expose(serialize = false, deserialize = false)
	@ForeignCollectionField(eager = true)
	private ForeignCollection<MultimediaResource> multimediaResourceForeignCollection;
	
	/**
	 * foreignAutoCreate inserts this resource when the event is created if it has no id yet, and
	 * foreignAutoRefresh loads all its columns when the event is read.
	 */
	@Expose(serialize = false, deserialize = false)
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private MultimediaResource multimediaResource;
	
	@Expose(serialize = false, deserialize = false)
	@DatabaseField(canBeNull = true)
	private String distance;
	
	/**
	 * Primary key supplied with the data rather than generated, so two Event objects with the same
	 * id map to the same row. It is the only field here that Gson both reads and writes.
	 */
	@Expose(serialize = true, deserialize = true)
	@DatabaseField(id = true, generatedId = false)
	private final long eventId;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final String details;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final int eventDurationInMinutes;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final String eventStart;
	
	/**
	 * Null until convertDatesFromISO runs or the row is read back; stored as a Joda DateTime
	 * column.
	 */
	@Expose(serialize = false, deserialize = false)
	@DatabaseField(dataType = DataType.DATE_TIME)
	private DateTime eventStartDate;
	
	@Expose(serialize = false, deserialize = false)
	@DatabaseField(dataType = DataType.DATE_TIME)
	private DateTime eventFinishDate;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final String flow;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final String intro;
	
	/**
	 * Filled only from JSON and not a column, so after a database read it is null and media come
	 * from the foreign collection or multimediaResource instead.
	 */
	@Expose(serialize = false, deserialize = true)
	@JsonAdapter(JsonArrayDeserializer.class)
	private MultimediaResource[] multimediaResources;
	
	/**
	 * Set by convertDatesFromISO from EventUtils using the Context; the 23-argument constructor
	 * can also preset it.
	 */
	@Expose(serialize = false, deserialize = false)
	@DatabaseField(canBeNull = true)
	private String printPrice;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final String origin;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final String promo;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final boolean requiresSmsForReservation;
	
	/**
	 * Parsed by JsonObjectDeserializer and stored as a reference to a Seat row. Without
	 * foreignAutoCreate, saving the event does not insert the Seat, while foreignAutoRefresh loads
	 * the full Seat on read.
	 */
	@Expose(serialize = false, deserialize = true)
	@JsonAdapter(JsonObjectDeserializer.class)
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private final Seat seats;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final int spotcoins;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final String status;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final String title;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final String type;
	
	/**
	 * Auto-refresh of the venue and the objects it links to stops after three nested levels.
	 */
	@Expose(serialize = false, deserialize = true)
	@MandatoryField
	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
	private final Venue venue;
	
	/**
	 * Inserted with the event when new and loaded with it on read. It is the only JSON-filled
	 * foreign field that is not final, so setEventSocialProfile can replace it.
	 */
	@Expose(serialize = false, deserialize = true)
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private EventSocialProfile socialProfile;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final String arrivalDescription;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final String detailExternalDescription;
	
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private final String detailExternalUrl;
	
	/**
	 * Boxed, so a value missing from the JSON stays null; getOrdering reports null as 0.
	 */
	@Expose(serialize = false, deserialize = true)
	@DatabaseField
	private Integer ordering;
	
	/**
	 * Auto-refreshed up to five nested levels. Change it only through setReservation so that
	 * isReserved stays in step.
	 */
	@Expose(serialize = false, deserialize = false)
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 5)
	private Reservation reservation;
	
	@Expose(serialize = false, deserialize = false)
	private String when;
	
	/**
	 * True only while a non-pending reservation is attached, and stored as its own column.
	 */
	@Expose(serialize = false, deserialize = false)
	@DatabaseField
	private boolean isReserved;
	
	@Expose(serialize = false, deserialize = false)
	private Interval eventDurationInterval;
	
	@Expose(serialize = false, deserialize = false)
	private String dayOfEvent;
	
	/**
	 * Holds one of the EventFlowType constants. Before convertDatesFromISO runs it is the int
	 * default 0, which reads as CI_VADO and not ERROR.
	 */
	@Expose(serialize = false, deserialize = false)
	@DatabaseField
	private int eventFlowType;
	
	/**
	 * Start-hour text from EventUtils, set in convertDatesFromISO.
	 */
	@Expose(serialize = false, deserialize = false)
	@DatabaseField(canBeNull = true)
	private String printStartHour;
	
	/* Valued only in DB */
  @Expose(serialize = false, deserialize = false)
  @DatabaseField
  private int order;
  @Expose(serialize = false, deserialize = false)
  @DatabaseField
  private boolean isVisibleInListEvent;
  @Expose(serialize = false, deserialize = false)
  @DatabaseField
  private boolean isPersistent;
  /**
   * The constructor sets it to the current time, so a new event carries its creation moment until
   * setPersistentDate or a database read replaces it.
   */
  @Expose(serialize = false, deserialize = false)
  @DatabaseField(dataType = DataType.DATE_TIME)
  private DateTime isPersistentDate;
  
	/**
	 * ORMLite builds rows through this no-argument form and then fills the columns. Every field
	 * starts at zero, null or false, except order, which is -1, and the persistent date, which is
	 * now.
	 */
	public Event() {
		this(0l, null, 0, null, null, null, null, null, null, null, null, false, null, 0, null, null, null, null, null, null, null);
	}
	
	/**
	 * Holds only the given id; every other field gets the same defaults as the no-argument form.
	 */
	public Event(long eventId) {
		this(eventId, null, 0, null, null, null, null, null, null, null, null, false, null, 0, null, null, null, null, null, null, null);
	}
	
	public Event(long eventId, String details, int eventDurationInMinutes, String eventStart, String flow,
			String intro, Integer ordering, String[] categories, MultimediaResource[] multimedia, String origin, 
			String promo, boolean requiresSmsForReservation, Seat seats, int spotcoins,	
			String status, String title, String type, Venue venue, String arrivalDescription, String detailExternalDescription,
			String detailExternalUrl) {
		// Passes null for distance and printPrice; convertDatesFromISO can fill printPrice later.
		this(eventId, details, eventDurationInMinutes, eventStart, flow, intro, ordering, categories, multimedia, 
				origin, promo, requiresSmsForReservation, seats, spotcoins, status, title, type, venue, null, null, 
				arrivalDescription, detailExternalDescription, detailExternalUrl);
	}
	
	public Event(long eventId, String details, int eventDurationInMinutes, String eventStart, String flow, 
			String intro, Integer ordering, String[] categories, MultimediaResource[] multimedia, String origin, 
			String promo, boolean requiresSmsForReservation, Seat seats, int spotcoins, String status,
			String title, String type, Venue venue, String distance, String printPrice, String arrivalDescription, String detailExternalDescription,
			String detailExternalUrl) {
		this.eventId = eventId;
		this.details = details;
		this.eventDurationInMinutes = eventDurationInMinutes;
		this.eventStart = eventStart;
		this.flow = flow;
		this.intro = intro;
		this.ordering = ordering;
		this.categories = categories;
		this.multimediaResources = multimedia;
		this.origin = origin;
		this.promo = promo;
		this.requiresSmsForReservation = requiresSmsForReservation;
		this.seats = seats;
		this.spotcoins = spotcoins;
		this.status = status;
		this.title = title;
		this.type = type;
		this.venue = venue;
		this.distance = distance;
		this.printPrice = printPrice;
		
		// Every constructor ends here, so each one starts from the same state: no reservation, not
		// reserved, not visible in the list, not persistent and order -1.
		eventDurationInterval = null;
		dayOfEvent = null;
		reservation = null;
		isReserved = false;
    isVisibleInListEvent = false;
    order = -1;
    isPersistent = false;
    isPersistentDate = DateTimeUtilities.getCurrentDateTime();
		
		this.arrivalDescription = arrivalDescription;
		this.detailExternalDescription = detailExternalDescription;
		this.detailExternalUrl = detailExternalUrl;
	}
	
	public String getDetails() {
		return details;
	}
	
	public int getEventDurationInMinutes() {
		return eventDurationInMinutes;
	}
	
	public String getEventStart() {
		return eventStart;
	}
	
	public String getFlow() {
		return flow;
	}
	
	public String getIntro() {
		return intro;
	}
	
	public MultimediaResource[] getMultimedia() {
		return multimediaResources;
	}
	
	public String getOrigin() {
		return origin;
	}
	
	public String getPromo() {
		return promo;
	}
	
	public Seat getSeats() {
		return seats;
	}
	
	public int getSpotcoins() {
		return spotcoins;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getType() {
		return type;
	}
	
	public Venue getVenue() {
		return venue;
	}
	
	public long getEventId() {
		return eventId;
	}
	
	/**
	 * Returns the first element of the stored collection in its iteration order. When the
	 * collection is null or empty it falls back to the single linked resource, which may also be
	 * null. The JSON array is never read here, so right after parsing this returns null unless a
	 * stored field was set.
	 */
	public MultimediaResource getMultimediaResources() {
	  if (multimediaResourceForeignCollection != null && !multimediaResourceForeignCollection.isEmpty()) {
	    return multimediaResourceForeignCollection.iterator().next();
	  }
	  
	  return (getMultimediaResource() != null) ? getMultimediaResource() : null;
	}
	
	public MultimediaResource getMultimediaResource() {
	  return multimediaResource;
	}
	
	public void setMultimediaResource(MultimediaResource multimediaResource) {
	   this.multimediaResource = multimediaResource;
	}
	
	public boolean isRequiresSmsForReservation() {
		return requiresSmsForReservation;
	}
	
	/**
	 * Returns the same value as getPrintPrice.
	 */
	public String printPrice() {
		return printPrice;
	}
	
	public DateTime getEventStartDate() {
		return eventStartDate;
	}
	
	public DateTime getEventFinishDate() {
		return eventFinishDate;
	}
	
	/**
	 * Call after the JSON fields are set, because each derived value is computed by EventUtils
	 * from this event; the Context is passed only to the price label. The flow checks run in
	 * order, so an event that is both plain and bonus-only gets CI_VADO, and one that matches none
	 * gets ERROR (-1).
	 */
	public void convertDatesFromISO(Context context) {
		eventStartDate = EventUtils.getEventStartDateTime(this);
		eventFinishDate = EventUtils.getEventEndDateTime(this);
		printPrice = EventUtils.getPriceLabel(this, context);
		printStartHour = EventUtils.getEventStartTime(this);
		if (EventUtils.isPlainEvent(this)) {
		  eventFlowType = EventFlowType.CI_VADO;
		}
		else if (EventUtils.isBonusOnlyEvent(this)) {
		  eventFlowType = EventFlowType.PRENOTA;
		}
		else if (EventUtils.isUsEvent(this)) {
      eventFlowType = EventFlowType.COMPRA;
    }
		else {
		  eventFlowType = EventFlowType.ERROR;
		}
	}
	
	public String getDistance() {
		return distance;
	}
	
	public String getPrintPrice() {
		return printPrice;
	}
	
	public String getPrintStartHour() {
    return printStartHour;
  }

	public Reservation getReservation() {
		return reservation;
	}
	
	/**
	 * A pending reservation is kept but leaves isReserved false. Any other non-null reservation
	 * sets it to true, and null clears both fields.
	 */
	public void setReservation(Reservation reservation) {
		if (reservation != null) {
			this.reservation = reservation;
			isReserved = (reservation.isPending()) ? false : true;
		}
		else {
			this.reservation = null;
			isReserved = false;
		}
	}
	
	public EventSocialProfile getEventSocialProfile() {
		return socialProfile;
	}
	
	public void setEventSocialProfile(EventSocialProfile eventSocialProfile) {
		this.socialProfile = eventSocialProfile;
	}
	
	public int getEventFlowType() {
		return eventFlowType;
	}
	
	public void setEventFlowType(int eventFlowType) {
		this.eventFlowType = eventFlowType;
	}
	
	public int getOrder() {
		return order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	public boolean isVisibleInListEvent() {
    return isVisibleInListEvent;
  }
  
  public void setVisibleInListEvent(boolean isVisibleInListEvent) {
    this.isVisibleInListEvent = isVisibleInListEvent;
  }
  
  public boolean isPersistent() {
    return isPersistent;
  }

  public void setPersistent(boolean isPersistent) {
    this.isPersistent = isPersistent;
  }

  public DateTime getPersistentDate() {
    return isPersistentDate;
  }

  public void setPersistentDate(DateTime isPersistentDate) {
    this.isPersistentDate = isPersistentDate;
  }

  public String getArrivalDescription() {
		return arrivalDescription;
	}
	
	public String getDetailExternalDescription() {
		return detailExternalDescription;
	}
	
	public String getDetailExternalUrl() {
		return detailExternalUrl;
	}
	
	/**
	 * Returns the JSON array, which is null for an event read from the database.
	 */
	public MultimediaResource[] getListMultimediaResourceArray() {
    return multimediaResources;
  }
	
	/**
	 * Builds a new list on each call. It holds all entries of the stored collection in iteration
	 * order, or a one-element list with the single linked resource, or it is null when neither has
	 * data.
	 */
	public ArrayList<MultimediaResource> getListMultimediaResource() {
    ArrayList<MultimediaResource> listMultimediaResources = null;
    
    if (multimediaResourceForeignCollection != null && multimediaResourceForeignCollection.size() > 0) {
      listMultimediaResources = new ArrayList<MultimediaResource>();
      CloseableIterator<MultimediaResource> iterator = null;
      try {
        // A closeableIterator has to be closed after use. If an IOException is thrown, its stack
        // trace is printed and the list gathered so far is returned without the empty-to-null
        // step.
        iterator = multimediaResourceForeignCollection.closeableIterator();
        while (iterator.hasNext()) {  
          MultimediaResource multimediaResource = iterator.next();
          listMultimediaResources.add(multimediaResource);
        }
        
        iterator.close();
        
        // A collection that reported a size above zero but yielded nothing still gives null, not
        // an empty list.
        if (listMultimediaResources.isEmpty()) {
          listMultimediaResources = null;
        }
      } 
      catch (IOException ex) {         
        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
      }
    }
    else if (multimediaResource != null) {
      listMultimediaResources = new ArrayList<MultimediaResource>();
      listMultimediaResources.add(multimediaResource);
    }
    
    return listMultimediaResources;
  }
	
	public int getOrdering() {
		return (ordering != null) ? ordering : 0;
	}
	
	public String[] getCategories() {
		return categories;
	}
	
	public void setCategories(String[] categories) {
		this.categories = categories;
	}
	
	@Override
	public String toString() {
		StringBuilder toString = new StringBuilder();
		toString.append("Event [eventId=");
		toString.append(eventId);
		toString.append(", details=");
		toString.append(details);
		toString.append(", eventDurationInMinutes=");
		toString.append(eventDurationInMinutes);
		toString.append(", eventStart=");
		toString.append(eventStart);
		toString.append(", eventStartDate=");
		toString.append(eventStartDate);
		toString.append(", eventFinishDate=");
		toString.append(eventFinishDate);
		toString.append(", flow=");
		toString.append(flow);
		toString.append(", intro=");
		toString.append(intro);
		toString.append(", multimediaResources=");
		toString.append(multimediaResources);
		toString.append(", origin=");
		toString.append(origin);
		toString.append(", promo=");
		toString.append(promo);
		toString.append(", requiresSmsForReservation=");
		toString.append(requiresSmsForReservation);
		toString.append(", seats=");
		toString.append(seats);
		toString.append(", spotcoins=");
		toString.append(spotcoins);
		toString.append(", status=");
		toString.append(status);
		toString.append(", title=");
		toString.append(title);
		toString.append(", type=");
		toString.append(type);
		toString.append(", venue=");
		toString.append(venue);
		toString.append(", arrivalDescription=");
		toString.append(arrivalDescription);
		toString.append(", detailExternalDescription=");
		toString.append(detailExternalDescription);
		toString.append(", detailExternalUrl=");
		toString.append(detailExternalUrl);
		toString.append(", distance=");
		toString.append(distance);
		toString.append(", printPrice=");
		toString.append(printPrice);
		toString.append(", printStartHour=");
		toString.append(printStartHour);
		toString.append(", reservation=");
		toString.append(reservation);
		toString.append(", isReserved=");
		toString.append(isReserved);
		toString.append(", eventDurationInterval=");
		toString.append(eventDurationInterval);
		toString.append(", dayOfEvent=");
		toString.append(dayOfEvent);
		toString.append(", when=");
		toString.append(when);
		toString.append(", eventFlowType=");
		toString.append(eventFlowType);
		toString.append(", order=");
    toString.append(order);
    toString.append(", isVisibleInListEvent=");
    toString.append(isVisibleInListEvent);
    toString.append(", isPersistent=");
    toString.append(isPersistent);
    toString.append(", isPersistentDate=");
    toString.append(isPersistentDate);
		toString.append("]");
	  
		return toString.toString();
	}
	
	/**
	 * Values for eventFlowType. ERROR is -1, so an int field left at its default of 0 matches
	 * CI_VADO.
	 */
	public static class EventFlowType {
    public static final int ERROR = -1;
	  public static final int CI_VADO = 0;
	  public static final int PRENOTA = 1;
	  public static final int COMPRA = 2;
	}
}
