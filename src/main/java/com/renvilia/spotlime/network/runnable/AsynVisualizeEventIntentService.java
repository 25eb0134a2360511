/*
 * Records that the user viewed an event, on the IntentService worker thread. onHandleIntent loads
 * the event id, Wi-Fi flag and location from the intent into instance fields, optionally waits for
 * a Wi-Fi scan and looks up nearby networks. It then sends the visualize request, queueing it in
 * NetworkRequestStore when offline or on failure. handleGeolocation checks for a bonus-only event
 * with a confirmed reservation that is happening now and a user within 750 m of the venue, and if
 * so sends billing reports to Google Analytics, AppsFlyer and Mixpanel. The report helpers build
 * and serialize their data from the same fields.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.Constants;
import com.renvilia.spotlime.location.LocationUtilities;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.NetworkRequestStore;
import com.renvilia.spotlime.manager.ReservationDatabase;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.AsyncVisualizeEventGAReport;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.GPSPosition;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.ReservedEvent;
import com.renvilia.spotlime.model.Seat;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.network.exception.GenResponseErrorException;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.network.service.ConnectivityUtils;
import com.renvilia.spotlime.serializer.AsyncVisualizeEventGAReportExclusionStrategy;
import com.renvilia.spotlime.tracking.MixpanelTracker;
import com.renvilia.spotlime.utils.DateTimeUtilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsynVisualizeEventIntentService extends IntentService {

    /**
     * onHandleIntent fills these fields and the helpers read them. IntentService reuses one
     * instance for queued intents and never resets them, so a value from an earlier intent stays
     * when a later intent lacks that extra.
     */
    private long eventId = 0L;
    /**
     * Defaults to true, so an intent without IS_WITH_WIFI still triggers the Wi-Fi wait and the
     * network lookup.
     */
    private boolean withWifi = true;
    private Event event = null;
    private String ipAddress = null;
    private WifiManager wifiManager = null;
    private boolean wifiEnabled = false;
    private String timestamp = null;
    private String token = null;
    private Location location = null;
    private boolean hasReservation = false;
    /**
     * trackReservationOpened sets this flag so the billing branch does not send the same
     * reservation-opened hit a second time.
     */
    private boolean analyticsSent = false;

    public AsynVisualizeEventIntentService() {
        super("AsynVisualizeEventPendingIntent");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent != null) {

            // Bundle loading
            Bundle extras = intent.getExtras();
            if(extras != null && !extras.isEmpty()) {

                if(intent.hasExtra("EVENT_ID")) {
                    eventId = extras.getLong("EVENT_ID");
                    // Without EVENT_ID, eventId stays 0 and event stays null unless an earlier
                    // intent set them.
                    event = EventUtils.loadEventFromDb(eventId, this);
                }

                if(intent.hasExtra("IS_WITH_WIFI")) {
                    withWifi = extras.getBoolean("IS_WITH_WIFI");
                }

                if(intent.hasExtra("GEOPOSITION_LOCATION")) {
                    location = extras.getParcelable("GEOPOSITION_LOCATION");
                }

            }

            if(withWifi) {
                // Wifi scan first, if enabled
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(wifiManager != null) {
                    wifiEnabled = wifiManager.isWifiEnabled();
                    if(wifiEnabled){
                        wifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "ScanLock");
                    }
                }
            }

            // Now network-related parameters
            token = UserManager.getTokenId(this);
            // The timestamp is taken before the Wi-Fi wait, so the request and report use the
            // moment handling began.
            timestamp = DateTimeUtilities.getCurrentTimestampIso8601();

            // Wait if inside wifi scan
            if(withWifi && wifiEnabled) {
                // Waits a fixed 4 s instead of listening for scan results, and only when Wi-Fi was
                // requested and is enabled.
                waitForWifiScan();
            }

            if(withWifi) {
                // Runs whenever withWifi is set, even if Wi-Fi is off.
                loadIpAddress();
            }

            // The request is sent before the billing checks, so a billed view is still reported
            // when the visualize request was only queued.
            sendVisualizeRequest();

            handleGeolocation();

            MixpanelTracker.trackViewEvent(this, event, false);

            EventUtils.incrementEventViews(this);
        }
    }

    /**
     * Looks up the local ReservedEvent by the event's reservation id, and returns null when there
     * is no event or no reservation.
     */
    private ReservedEvent findReservedEvent(Event event) {
        if(event != null && event.getReservation() != null) {
            return ReservationDatabase.getReservedEvent2(event.getReservation().getReservationId(), this);
        } else {
            return null;
        }
    }

    private void loadIpAddress() {
        // ipAddress receives getNearbySsids's result and goes into both the request and the
        // analytics report.
        ipAddress = ConnectivityUtils.getNearbySsids(this);
    }

    /**
     * Queues the request in NetworkRequestStore so it can be sent later.
     */
    private void saveFailedRequest(NetworkRequest networkRequest) {
        // Request caching
        NetworkRequestStore.queueRequest(networkRequest, this);
    }

    /**
     * Builds the request from the current fields and sends it when connected; every failure except
     * an empty response queues it.
     */
    private void sendVisualizeRequest() {

        NetworkRequest networkRequest = null;

        if(false) {
            // location from wifi trackings prioritized
            GPSPosition trackingLocation = null;
            networkRequest = ApiRequestFactory.asyncVisualizeEventRequest(token, timestamp, eventId, trackingLocation, ipAddress);
        } else {
            // standard geolocation used
            networkRequest = ApiRequestFactory.asyncVisualizeEventRequest(token, timestamp, eventId, location, ipAddress);
        }

        // When offline, the request is queued without any attempt to send it.
        if(ConnectivityUtils.isConnected(this)) {
            try {

                // An empty 2xx body raises NullResponseErrorException, which is not queued because
                // the server answered with a success status.
                HttpRequestSender.sendRequest(networkRequest, this);

            } catch (GenResponseErrorException e) {
                saveFailedRequest(networkRequest);
                ThrowableExtension.printStackTrace(e);
            } catch (GenericNetworkException e) {
                saveFailedRequest(networkRequest);
                ThrowableExtension.printStackTrace(e);
            } catch (MalformedContentException e) {
                saveFailedRequest(networkRequest);
                ThrowableExtension.printStackTrace(e);
            } catch (NullResponseErrorException e) {
            }
        } else {
            saveFailedRequest(networkRequest);
        }
    }

    /**
     * Reports billing only when the event is bonus-only, has a confirmed reservation and is
     * happening now, the venue has a position, and the intent's location is under 750 m from it.
     */
    private void handleGeolocation() {

        if(EventUtils.isBonusOnlyEvent(event)) {
            if(EventUtils.hasConfirmedReservation(event)) {
                if(EventUtils.isHappeningNow(event)) {

                    ReservedEvent reservedEvent = findReservedEvent(event);
                    String quantity = "";
                    // user has a reservation, so check for it
                    if(reservedEvent != null && hasReservation) {
                        Reservation reservation = reservedEvent.getReservation();
                        // quantity falls back to the empty string when the reservation is missing.
                        quantity = reservation != null?String.valueOf(reservation.getNumberOfSeatsReserved()):quantity;
                        trackReservationOpened(quantity);
                    }
                    // then it has to be compared to venue position
                    if(event != null && event.getVenue() != null && event.getVenue().getAddress() != null && event.getVenue().getAddress().getPosition() != null) {

                        // venue position makes sense
                        double latitude = event.getVenue().getAddress().getPosition().getLatitude();
                        double longitude = event.getVenue().getAddress().getPosition().getLongitude();

                        Location venueLocation;
                        boolean nearness = false;

                        // check user position
                        if(location != null) {

                            // Copying location keeps its provider and other fields, and only the
                            // coordinates are replaced with the venue's.
                            venueLocation = new Location(location);
                            venueLocation.setLatitude(latitude);
                            venueLocation.setLongitude(longitude);

                            // and now check if it is near to venue
                            if(location.distanceTo(venueLocation) < 750) {
                                nearness = true;
                            }
                        }

                        // Level 1 sends the geoloc report to Google Analytics and needs no local
                        // reservation record.
                        if(nearness && EventUtils.isHappeningNow(event)) {

                            // trackLevel 1 - event is happening with bonus and user is nearby (scanning info not checked)
                            trackBilledEvent();
                        }

                        // Level 2 also needs a local ReservedEvent, and adds the AppsFlyer billed
                        // event and Mixpanel billing.
                        if(nearness && EventUtils.isHappeningNow(event) && reservedEvent != null) {
                            // trackLevel 2 - event is happening with bonus, user is nearby (scanning info not checked) and has a reservation

                            String totalStr = null;

                            Reservation reservation = reservedEvent.getReservation();
                            quantity = reservation != null?String.valueOf(reservation.getNumberOfSeatsReserved()):quantity;

                            Seat seat = ReservationDatabase.getSeat(reservedEvent.getEvent(), reservedEvent.getReservation());
                            if(seat != null && reservation != null) {
                                // The total is seats times the seat price when that price is above
                                // zero, otherwise seats times Constants.Sizes.defaultRadius; for
                                // example, 3 seats at 12.5 give 37.5.
                                float totalValue = Float.compare(seat.getPrice().getAmount(), 0.0f)>0?reservation.getNumberOfSeatsReserved()*seat.getPrice().getAmount():reservation.getNumberOfSeatsReserved()*Constants.Sizes.defaultRadius;
                                // totalStr stays null when no seat or reservation is found, and
                                // AppsFlyer then receives a null total.
                                totalStr = Float.toString(totalValue);
                            }

                            // Track in appsflyer
                            String event = String.valueOf(eventId);
                            // Skipped when trackReservationOpened has already sent the identical
                            // reservation-opened hit.
                            if(!analyticsSent) {
                                Tracker mAppTracker = ((SpotlimeApp) getApplication()).getGlobalTracker();
                                mAppTracker.send(
                                    new HitBuilders.EventBuilder()
                                        .setCategory("prenotazione")
                                        .setAction(event)
                                        .setLabel("Apertura geolocalizzata")
                                        .build()
                                );
                            }
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("total", totalStr);
                            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "billed", eventValue);


                            // Track in mixpanel
                            if(reservation != null) {
                                // The seat count is cast to int for Mixpanel.
                                MixpanelTracker.trackBilled(this, this.event, (int) reservation.getNumberOfSeatsReserved());
                            }
                        }
                    }
                }
            }
        }
    }

    private void waitForWifiScan() {
        try {
            Thread.sleep(4000L);
        } catch (InterruptedException ex1) {
            // An interrupt ends the wait early, and handling continues.
            ThrowableExtension.printStackTrace(ex1);
        }
    }

    /**
     * Sends the reservation-opened hit for eventId and sets analyticsSent so the billing branch
     * does not repeat it.
     */
    protected void trackReservationOpened(String quantity) {
        Tracker mAppTracker = ((SpotlimeApp) getApplication()).getGlobalTracker();
        mAppTracker.send(
            new HitBuilders.EventBuilder()
                .setCategory("prenotazione")
                .setAction(String.valueOf(eventId))
                .setLabel("Apertura geolocalizzata")
                .build()
        );
        analyticsSent = true;
    }

    private void trackEvent(String category, String action, String value) {
        Tracker mAppTracker = ((SpotlimeApp) getApplication()).getGlobalTracker();
        mAppTracker.send(
            new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(value)
                .build()
        );

    }

    private void trackBilledEvent() {
        // The event label is the JSON-serialized report built from the current fields.
        trackEvent("geoloc", "asynVisualizeEventBilled", toJson(buildGAReport()));
    }

    private AsyncVisualizeEventGAReport buildGAReport() {

        // Records whether the GPS and network providers are on, regardless of whether a location
        // was received.
        boolean gpsOn = LocationUtilities.isGpsEnabled(this);
        boolean networkOn = LocationUtilities.isNetworkEnabled(this);

        boolean noLocation = false;
        String providerName = null;
        Location currentLocation = location;
        if(currentLocation != null) {
            providerName = currentLocation.getProvider();
        } else {
            // When no location came with the intent, noLocation is true and providerName stays
            // null.
            noLocation = true;
        }
        String venueName = null;
        // Zero marks a missing venue, user or event id.
        long venueId = 0L;
        String eventName = null;
        if(event != null) {
            eventName = event.getTitle();
            if(event.getVenue() != null) {
                venueName = event.getVenue().getName();
                venueId = event.getVenue().getVenueId();
            }
        }

        User currentUser = UserManager.getCurrentUser(this);
        long userId = 0L;
        if(currentUser != null) {
            userId = currentUser.getUserId();
        }

        AsyncVisualizeEventGAReport gaReport = new AsyncVisualizeEventGAReport(gpsOn, networkOn, noLocation, providerName, venueName, venueId, eventName, this.eventId, this.timestamp, userId, ipAddress);

        return gaReport;
    }

    private String toJson(AsyncVisualizeEventGAReport gaReport) {

        JSONObject jsonObject = null;
        String jsonString = null;
        Gson gson = null;

        // The exclusion strategy receives whether the event and user ids are non-zero; for
        // example, userId 0 gives hasUser false.
        boolean hasEvent = gaReport != null && gaReport.getEventId() != 0L;
        boolean hasUser = gaReport != null && gaReport.getUserId() != 0L;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setExclusionStrategies(new AsyncVisualizeEventGAReportExclusionStrategy(hasEvent, hasUser));
        gson = gsonBuilder.create();

        // Starts as an empty object so that a JSONException still yields "{}" and not a null
        // label.
        jsonObject = new JSONObject();

        try {
            // If gaReport is null, Gson produces "null", which JSONObject rejects, so the empty
            // object is kept.
            jsonObject = new JSONObject(gson.toJson(gaReport));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        jsonString = jsonObject.toString();

        return jsonString;
    }

}
