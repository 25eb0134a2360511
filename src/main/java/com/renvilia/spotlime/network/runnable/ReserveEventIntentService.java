/*
 * Performs a seat reservation on the IntentService worker thread and reports the outcome on the
 * default EventBus. onHandleIntent reads the event id, seat id, ticket quantity, location and flow
 * flag from the extras, loads the event from the local database, and sends a request only when the
 * event, a non-zero seat, a non-zero quantity and a user token are all present. Send failures
 * become one of three ReservationErrorEvent variants. A returned body is parsed into a
 * Reservation, and for US events also into a VTResult, which selects between the token and
 * no-token payment messages. Non-US reservations are written to ReservationDatabase before success
 * is posted.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvilia.spotlime.events.PayWithTokenEventMessage;
import com.renvilia.spotlime.events.PayWithoutTokenEventMessage;
import com.renvilia.spotlime.events.ReservationErrorEvent;
import com.renvilia.spotlime.events.ReservationMessageEvent;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.ReservationDatabase;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.ReservationResult;
import com.renvilia.spotlime.model.VTResult;
import com.renvilia.spotlime.network.exception.GenResponseErrorException;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.parsing.ResponseParser;
import com.renvilia.spotlime.tracking.MixpanelTracker;

import org.greenrobot.eventbus.EventBus;

public class ReserveEventIntentService extends IntentService {

    /**
     * The string is the name IntentService gives its worker thread.
     */
    public ReserveEventIntentService() {
        super("ReserveEventIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Zero and null act as "not supplied" markers: the guard before the request treats a zero
        // seat id or a zero quantity as missing.
        long eventId = 0;
        long seatId = 0;
        Location location = null;
        Event event = null;
        boolean isUsEvent = false;
        int ticketQty = 0;
        Bundle b = intent.getExtras();
        boolean isQuantityPickerFlow = false;
        // With null or empty extras every value keeps its default, so the guard below fails and
        // the method returns without posting anything.
        if (b != null && !b.isEmpty()) {
            if (intent.hasExtra("GEOPOSITION_LOCATION")) {
                location = b.getParcelable("GEOPOSITION_LOCATION");
            }
            if (intent.hasExtra("EVENT_ID")) {
                eventId = b.getLong("EVENT_ID");
                // The event comes from the local database rather than the network, and the US
                // check is derived from that loaded copy.
                event = EventUtils.loadEventFromDb(eventId, this);
                isUsEvent = EventUtils.isUsEvent(event);
            }
            if (intent.hasExtra("TICKET_QUANTITY")) {
                ticketQty = b.getInt("TICKET_QUANTITY");
            }
            if (intent.hasExtra("IS_QUANTITY_PICKER_FLOW")) {
                isQuantityPickerFlow = b.getBoolean("IS_QUANTITY_PICKER_FLOW");
            }
            if (intent.hasExtra("SEAT_ID")) {
                seatId = b.getLong("SEAT_ID");
            }
        }
        // Without a token no request is built and no event is posted.
        String userToken = UserManager.getTokenId(this);
        if (event != null && seatId != 0 && ticketQty != 0 && userToken != null) {
            // Tracking runs before the request is sent, so an attempt is recorded even when the
            // send then fails.
            MixpanelTracker.trackReservation(this, event, ticketQty);

            BuyInformation buyInformation = new BuyInformation(ticketQty);

            NetworkRequest reservealEventRequest = ApiRequestFactory.reserveEventRequest(userToken, buyInformation, seatId, location);
            // Stays null when any catch branch runs, so the parsing block is skipped and the error
            // posted in the catch is the only outcome.
            String reserveEventResult = null;
            try {
                reserveEventResult = HttpRequestSender.sendRequest(reservealEventRequest, this);
            } catch (GenResponseErrorException e) {
                postReservationResponseError(event, e, isQuantityPickerFlow);
                ThrowableExtension.printStackTrace(e);
            } catch (GenericNetworkException e) {
                postReservationError(event, isQuantityPickerFlow);
                ThrowableExtension.printStackTrace(e);
            } catch (MalformedContentException e) {
                postReservationError(event, isQuantityPickerFlow);
                ThrowableExtension.printStackTrace(e);
            } catch (NullResponseErrorException e) {
                // A NullResponseErrorException is reported as a network error, unlike the generic
                // and malformed cases.
                postReservationNetworkError(event, isQuantityPickerFlow);
                ThrowableExtension.printStackTrace(e);
            }

            //check for errors
            if (reserveEventResult != null) {
                ReservationResult result = ResponseParser.parseReservationResult(reserveEventResult);
                if (result != null) {
                    if (result.getReservationResult().equals("COMPLETE")) {
                    }
                }
                // The reservation is parsed from the same body; a null result is reported through
                // postReservationError.
                Reservation reservation = ResponseParser.parseReservation(reserveEventResult);
                if (reservation != null) {
                    if (isUsEvent) {
                        VTResult vtResult = ResponseParser.parseVTResult(reserveEventResult);
                        // A US reservation with no VT result is reported as a generic error.
                        if (vtResult != null) {
                            handleReservationCompleted(isUsEvent, event, reservation, true);
                            // The choice depends only on whether a concealed card token came back.
                            // For example, a Sella result whose concealed token is null leads to
                            // the pending, no-token message.
                            if (vtResult.getSellaReservationResult() != null &&
                                    vtResult.getSellaReservationResult().getCcTokenConcealed() != null) {
                                postVtReservationSuccess(event, reservation, vtResult, buyInformation, isQuantityPickerFlow);
                            } else {
                                postVtReservationPending(event, reservation, vtResult, buyInformation, isQuantityPickerFlow);
                            }
                        } else {
                            postReservationError(event, isQuantityPickerFlow);
                        }
                    } else {
                        handleReservationCompleted(isUsEvent, event, reservation, false);
                        postReservationSuccess(event, reservation, isQuantityPickerFlow);
                    }

                } else {
                    postReservationError(event, isQuantityPickerFlow);
                }
            }
        }
    }

    /**
     * Only non-US reservations are written to ReservationDatabase, and isComingVT is passed
     * through unchanged.
     */
    private void handleReservationCompleted(boolean isUsEvent, Event event, Reservation reservation, boolean isComingVT) {
        if (!isUsEvent) {
            ReservationDatabase.addReservation(event, reservation, isComingVT, this);
        }
    }

    /**
     * Posts PayWithTokenEventMessage, which carries the VT result and the purchase details for the
     * token payment path.
     */
    private void postVtReservationSuccess(Event event, Reservation reservation, VTResult vtResult, BuyInformation buyInformation, boolean isQuantityPickerFlow) {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus != null) {
            eventBus.post(new PayWithTokenEventMessage(event, reservation, vtResult, buyInformation, isQuantityPickerFlow));
        }
    }

    /**
     * Same payload as the success case, but posted as PayWithoutTokenEventMessage so the receiver
     * takes the no-token path.
     */
    private void postVtReservationPending(Event event, Reservation reservation, VTResult vtResult, BuyInformation buyInformation, boolean isQuantityPickerFlow) {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus != null) {
            eventBus.post(new PayWithoutTokenEventMessage(event, reservation, vtResult, buyInformation, isQuantityPickerFlow));
        }
    }

    private void postReservationSuccess(Event event, Reservation reservation, boolean isQuantityPickerFlow) {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus != null) {
            eventBus.post(new ReservationMessageEvent(event, reservation, isQuantityPickerFlow));
        }
    }

    /**
     * The three error posts differ only in their booleans: this one sets only the second, the
     * response error sets only the first and adds the server error, and the network error sets
     * only the third.
     */
    private void postReservationError(Event event, boolean isQuantityPickerFlow) {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus != null) {
            eventBus.post(new ReservationErrorEvent(event, false, true, false, null, isQuantityPickerFlow));
        }
    }

    /**
     * Passes responseError.getError() so the receiver gets the server's error details.
     */
    private void postReservationResponseError(Event event, GenResponseErrorException responseError, boolean isQuantityPickerFlow) {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus != null) {
            eventBus.post(new ReservationErrorEvent(event, true, false, false, responseError.getError(), isQuantityPickerFlow));
        }
    }

    private void postReservationNetworkError(Event event, boolean isQuantityPickerFlow) {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus != null) {
            eventBus.post(new ReservationErrorEvent(event, false, false, true, null, isQuantityPickerFlow));
        }
    }
}
