/*
 * Builds the JSON payload for each server call and wraps it in a NetworkRequest. Most public
 * methods assemble an endpoint-specific JSONObject from their arguments, using Gson with @Expose
 * filtering or a custom exclusion strategy for model objects. They then hand it to the chain of
 * createRequest overloads, which add the shared region as "entity", a "position" block and an
 * optional signature before turning everything into a string. JSONExceptions are caught and
 * printed, including those thrown on purpose for missing input, so a request is still built from
 * whatever fields were added before the failure.
 */
package com.renvilia.spotlime.network.request;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvilia.spotlime.location.LocationUtilities;
import com.renvilia.spotlime.model.BuyInformation;
import com.renvilia.spotlime.model.ContactDetails;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.GPSPosition;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.Nonce;
import com.renvilia.spotlime.model.Paginator;
import com.renvilia.spotlime.model.SearchParameters;
import com.renvilia.spotlime.model.Signature;
import com.renvilia.spotlime.model.SocialDetails;
import com.renvilia.spotlime.model.User;
import com.renvilia.spotlime.parsing.ResponseParser;
import com.renvilia.spotlime.serializer.ProfilePicExclusionStrategy;
import com.renvilia.spotlime.serializer.SocialDetailsExclusionStrategy;
import com.renvilia.spotlime.serializer.UserTokenExclusionStrategy;
import com.renvilia.spotlime.serializer.SocialDetailsPicExclusionStrategy;
import com.renvilia.spotlime.serializer.ProfileExclusionStrategy;
import com.renvilia.spotlime.utils.DateTimeUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and keeps no per-request state; the region field is the one value that
 * every request built here shares.
 */
public class ApiRequestFactory {

    /**
     * Sent as the "entity" value of every payload by the last createRequest overload; nothing in
     * this class reassigns it, so every request carries this initial value.
     */
    private static String region = "ITALY_BASE";

    public static String getRegion() {
        return region;
    }

    /**
     * contentEquals compares the characters exactly, so with the initial region this returns
     * false.
     */
    public static boolean isTestRegion() {
        return region.contentEquals("TEST_ITALY_BASE");
    }

    public static NetworkRequest listFiltersRequest(String tokenId, SearchParameters searchParameters, Locality userLocality, Location location) {
        JSONObject data = new JSONObject();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            data.accumulate("tokenId", tokenId);
            if(userLocality!=null) {
                data.accumulate("localityId", userLocality.getLocalityId());
            }
            // Parsing the Gson output back into a JSONObject nests the parameters as an object
            // instead of a quoted string. A null searchParameters makes Gson emit "null", which
            // JSONObject cannot parse, so the field is dropped by the catch below.
            data.put("searchParameters", new JSONObject(gson.toJson(searchParameters)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("listFilters", data, location,true);
    }

    /**
     * Same shape as listFiltersRequest plus profileId and paging. profileId is always sent, even
     * when it is 0, and the paginator goes under "eventPaginator", not the "paginator" key used by
     * the user-list requests.
     */
    public static NetworkRequest listEventsRequest(String tokenId, Paginator paginator, SearchParameters searchParameters, Locality userLocality, Location location, int profileId) {
        JSONObject data = new JSONObject();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            data.accumulate("tokenId", tokenId);
            if(userLocality!=null) {
                data.accumulate("localityId", userLocality.getLocalityId());
            }
            data.accumulate("profileId", profileId);
            data.put("searchParameters", new JSONObject(gson.toJson(searchParameters)));
            data.put("eventPaginator", new JSONObject(gson.toJson(paginator)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("listEvents", data, location,true);
    }

    public static NetworkRequest retrieveEventRequest(String tokenId, long eventId, Location location) {
        JSONObject data = new JSONObject();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            data.accumulate("tokenId", tokenId);
            Event event = new Event(eventId);
            data.put("event", new JSONObject(gson.toJson(event)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return createRequest("retrieveEvent", data, location,true);
    }

    public static NetworkRequest listLocalitiesRequest(String tokenId, Location location) {
        JSONObject data = new JSONObject();
        try {
            data.accumulate("tokenId", tokenId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("listLocalities", data, location, false);
    }

    /**
     * The search parameters are fixed and are written as JSON strings, not booleans or numbers.
     * For example, the server receives "false" and "-30", not false and -30.
     */
    public static NetworkRequest retrieveReservationsRequest(String tokenId, Location location) {
        JSONObject data = new JSONObject();
        JSONObject searchParameters = new JSONObject();
        try {
            data.accumulate("tokenId", tokenId);
            searchParameters.accumulate("searchAll", "false");
            searchParameters.accumulate("conditionalDaysFrom", "-30");
            searchParameters.accumulate("conditionalVTAlways", "true");
            searchParameters.accumulate("exclusiveCancelledReservations", "true");
            searchParameters.accumulate("cancelledReservations", "true");
            data.accumulate("searchParameters", searchParameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("retrieveReservations", data, location, true);
    }

    /**
     * Passing null data is allowed: createRequest replaces it with an empty object, so this
     * payload holds only entity and position.
     */
    public static NetworkRequest challengeRequest(Location location) {
        return createRequest("challenge", null, location, false);
    }

    /**
     * The nonce is checked before anything is serialized. If it is null or blank, the thrown
     * JSONException is caught here, data stays null, and the request goes out with only entity and
     * position.
     */
    public static NetworkRequest createAnonUserRequest(Nonce nonce, Location location) {
        JSONObject data = null;
        try {
            validateNonce(nonce);
            // Unlike most builders here, this Gson has no @Expose filter, so every serializable
            // field of Nonce is sent.
            Gson gson = new GsonBuilder().create();
            String rawData = gson.toJson(nonce);
            data = new JSONObject(rawData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("createAnonUser", data, location, false);
    }

    /**
     * The paginator is fixed to the first page (index "0"), three results and descending order,
     * all as JSON strings.
     */
    public static NetworkRequest retrieveUserSpotcoinsAccrualsRequest(String tokenId, Location location) {
        JSONObject data = new JSONObject();
        JSONObject paginator = new JSONObject();
        try {
            data.accumulate("tokenId", tokenId);
            paginator.accumulate("descending", "true");
            paginator.accumulate("indexCurrentPage", "0");
            paginator.accumulate("maximumResultsPerPage", "3");
            data.accumulate("paginator", paginator);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("retrieveUserSpotcoinsAccruals", data, location, true);
    }

    /**
     * Returns null instead of a request when there is no user, so callers must check the result
     * before sending it.
     */
    public static NetworkRequest updateDeviceTokenRequest(User user, String deviceToken) {
        if (user == null) {
            return null;
        }

        JSONObject data = new JSONObject();
        Gson gson = new GsonBuilder().setExclusionStrategies(new UserTokenExclusionStrategy()).create();
        try {
            data = new JSONObject(gson.toJson(user));
            data.accumulate("deviceToken", deviceToken);
            data.accumulate("phoneType", "ANDROID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The cast picks the Location overload; a bare null would match both the Location and
        // GPSPosition overloads and fail to compile. With no position, the payload gets the
        // POSITION_NOT_AVAILABLE block.
        return createRequest("updateDeviceToken", data, (Location) null, true);
    }

    public static NetworkRequest createUserRequest(Nonce nonce, User user, String tokenId, Location location) {
        // Fixes the activation strategy and a createUser signature with version 1, which the
        // private overload forwards to createRequest.
        return createUserRequest(nonce, "MOBILE_USER_CREATION", user, tokenId, new Signature("createUser", 1L), location);
    }

    private static NetworkRequest createUserRequest(Nonce nonce, String creationStrategy, User user, String tokenId, Signature signature, Location location) {
        JSONObject data = null;
        try {
            validateNonce(nonce);
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            data = new JSONObject(gson.toJson(nonce));
            data.accumulate("activationStrategy", creationStrategy);

            if (user != null) {
                // The user is serialized through a separate credentials exclusion strategy, not
                // the @Expose filter used for the nonce.
                Gson credentialGson = new GsonBuilder().setExclusionStrategies(new com.renvilia.spotlime.serializer.UserCredentialsExclusionStrategy()).create();
                data.put("user", new JSONObject(credentialGson.toJson(user)));
            } else {
                throw new JSONException("Null user");
            }

            if (!isBlank(tokenId)) {
                data.accumulate("tokenId", tokenId);
            } else
                throw new JSONException("Null tokenId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is the only caller here that passes a Signature to createRequest, so only this
        // payload gets its "signature" from the Signature model.
        return createRequest("createUser", data, location, signature,false);
    }

    /**
     * Credentials are nested under "user", and the "DEFAULT" provider tells this email login apart
     * from the Facebook login, which uses the same endpoint.
     */
    public static NetworkRequest loginRequest(String email, String password, Location location) {
        JSONObject data = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            user.accumulate("email", email);
            user.accumulate("password", password);
            data.put("user", user);
            data.accumulate("provider", "DEFAULT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("login", data, location, false);
    }

    public static NetworkRequest facebookLoginRequest(String fbAccessToken, String tokenId, Location location) {
        JSONObject data = new JSONObject();
        // The signature is built by hand with version "1" as a string, unlike createUser, whose
        // signature goes through Gson and the Signature model.
        JSONObject signature = new JSONObject();
        try {
            signature.accumulate("methodName", "login");
            signature.accumulate("version", "1");
            data.accumulate("fbAccessToken", fbAccessToken);
            data.accumulate("tokenId", tokenId);
            data.accumulate("provider", "FACEBOOK");
            data.accumulate("signature", signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("login", data, location, false);
    }

    /**
     * A null or empty email is left out, so the request then carries only entity and position.
     */
    public static NetworkRequest resetPasswordRequest(String email, Location location) {
        JSONObject data = new JSONObject();
        try {
            if (!isBlank(email)) {
                data.accumulate("email", email);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("resetPassword", data, location, true);
    }

    public static NetworkRequest reserveEventRequest(String tokenId, BuyInformation buyInformation, long seatId, Location location) {
        // Only the quantity is taken from buyInformation. A null buyInformation throws
        // NullPointerException here, before any JSON is built, and no catch below handles it.
        return reserveEventRequest(tokenId, buyInformation.getQuantity(), seatId, location);
    }

    private static NetworkRequest reserveEventRequest(String tokenId, int numberOfSeatsToReserve, long seatId, Location location) {
        JSONObject data = new JSONObject();
        try {
            data.accumulate("tokenId", tokenId);
            data.accumulate("numberOfSeatsToReserve", numberOfSeatsToReserve);
            data.accumulate("seatId", seatId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("reserveEvent", data, location, false);
    }

    public static NetworkRequest cancelReservationRequest(String tokenId, long reservationId, Location location) {
        JSONObject data = new JSONObject();
        try {
            data.accumulate("tokenId", tokenId);
            data.accumulate("reservationId", reservationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("cancelReservation", data, location, true);
    }

    public static NetworkRequest consumeBonusRequest(String tokenId, long bonusToConsumeId, long reservationId, String userPosition, Location location) {
        JSONObject data = new JSONObject();
        try {
            data.accumulate("tokenId", tokenId);
            data.accumulate("reservationId", reservationId);
            data.accumulate("bonusId", bonusToConsumeId);
            // The userPosition string is sent as given under the "consumed" key.
            data.accumulate("consumed", userPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("consumeBonus", data, location, true);
    }

    /**
     * Shares the confirmReservation endpoint with the card variant below; this one sends only the
     * token and the reservation id.
     */
    public static NetworkRequest confirmReservationRequest(long reservationId, String tokenId, Location location) {
        JSONObject data = new JSONObject();
        try {
            data.accumulate("tokenId", tokenId);
            data.accumulate("reservationId", reservationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("confirmReservation", data, location, false);
    }

    /**
     * Same endpoint as confirmReservationRequest, with two extra card fields; saveCreditCard is
     * sent as whatever string the caller passes.
     */
    public static NetworkRequest confirmReservationWithCardRequest(long reservationId,
                                                                   String sellaEncParameter,
                                                                   String saveCreditCard,
                                                                   String tokenId,
                                                                   Location location) {
        JSONObject data = new JSONObject();
        try {
            data.accumulate("tokenId", tokenId);
            data.accumulate("saveCreditCard", saveCreditCard);
            data.accumulate("sellaEncParameter", sellaEncParameter);
            data.accumulate("reservationId", reservationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("confirmReservation", data, location, false);
    }

    public static NetworkRequest retrieveEventSocialProfileRequest(Event event, String tokenId, Location location) {
        if (event == null || tokenId == null || tokenId.isEmpty()) {
            return null;
        }

        JSONObject data = new JSONObject();
        Gson gson = new GsonBuilder().setExclusionStrategies(new com.renvilia.spotlime.serializer.EventExclusionStrategy()).create();
        try {
            data.accumulate("tokenId", tokenId);
            data.put("event", new JSONObject(gson.toJson(event)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return createRequest("retrieveEventSocialProfile", data, location, false);
    }

    /**
     * Returns null for a null or empty token. The boolean is mapped to a one-letter type: true
     * sends "L" and false sends "D".
     */
    public static NetworkRequest likeEventRequest(long lolosEventId, String tokenId, boolean lolos, Location location) {
        if (tokenId == null || tokenId.isEmpty()) {
            return null;
        }

        JSONObject data = new JSONObject();
        try {
            data.accumulate("tokenId", tokenId);
            data.put("eventId",    lolosEventId);
            if(lolos){
                data.accumulate("type", "L");
            }else{
                data.accumulate("type", "D");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return createRequest("likeEvent", data, location, true);
    }

    public static NetworkRequest retrieveFollowedUsersRequest(String tokenId, Location userLocation, Paginator paginator) {
        JSONObject data = new JSONObject();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            data.accumulate("tokenId", tokenId);
            data.put("paginator", new JSONObject(gson.toJson(paginator)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("retrieveFollowedUsers", data, userLocation, false);
    }

    public static NetworkRequest retrieveFacebookFriendsRequest(String tokenId, Location userLocation, Paginator paginator) {
        JSONObject data = new JSONObject();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            data.accumulate("tokenId", tokenId);
            data.put("paginator", new JSONObject(gson.toJson(paginator)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("retrieveFacebookFriends", data, userLocation, false);
    }

    public static NetworkRequest retrieveInterestedUsersRequest(String tokenId, Location userLocation, Paginator paginator, Event event) {
        JSONObject data = new JSONObject();
        // Two Gson instances are needed: the event needs both the @Expose filter and
        // EventExclusionStrategy, while the paginator needs only the @Expose filter.
        Gson gsonEvent = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setExclusionStrategies(new com.renvilia.spotlime.serializer.EventExclusionStrategy()).create();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            data.accumulate("tokenId", tokenId);
            data.put("paginator", new JSONObject(gson.toJson(paginator)));
            data.put("event", new JSONObject(gsonEvent.toJson(event)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("retrieveInterestedUsers", data, userLocation, false);
    }

    /**
     * Same payload as retrieveInterestedUsersRequest; only the endpoint differs.
     */
    public static NetworkRequest retrieveAttendingUsersRequest(String tokenId, Location userLocation, Paginator paginator, Event event) {
        JSONObject data = new JSONObject();
        Gson gsonEvent = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setExclusionStrategies(new com.renvilia.spotlime.serializer.EventExclusionStrategy()).create();
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            data.accumulate("tokenId", tokenId);
            data.put("paginator", new JSONObject(gson.toJson(paginator)));
            data.put("event", new JSONObject(gsonEvent.toJson(event)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("retrieveAttendingUsers", data, userLocation, false);
    }

    public static NetworkRequest followUserRequest(String tokenId, Location location, Long nickFollowedId, Long facebookFollowedId, boolean followOrUnfollow) {
        JSONObject data = new JSONObject();
        try {
            data.accumulate("tokenId", tokenId);
            data.accumulate("followOrUnfollow", followOrUnfollow); // THIS IS A BOOLEAN TYPED FIELD
            // The user id wins when both ids are given. When both are null, no target id is sent,
            // only the token and the flag.
            if(nickFollowedId != null){
                data.accumulate("userId", nickFollowedId);
            }else if(facebookFollowedId != null){
                data.accumulate("facebookId", facebookFollowedId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("followUser", data, location, false);
    }

    /**
     * Always uses the "UPDATE" operation. currentUser supplies the profile body, while
     * userMobileAnag supplies only the tokenId.
     */
    public static NetworkRequest userSetupRequest(User currentUser, User userMobileAnag, Location location) {
        return userSetupRequest(currentUser, userMobileAnag,"UPDATE", location);
    }

    private static NetworkRequest userSetupRequest(User currentUser, User userMobileAnag, String operationType, Location location) {
        JSONObject data = new JSONObject();
        try {
            data.accumulate("operationType", operationType);
            if(currentUser != null) {
                Gson gson = new GsonBuilder().setExclusionStrategies(new ProfileExclusionStrategy()).create();
                data.put("user", new JSONObject(gson.toJson(currentUser)));
            }else{
                throw new JSONException("Null user");
            }
            // This check runs after the user has been added, so a missing token still sends
            // operationType and user, with no tokenId.
            if (userMobileAnag != null && !isBlank(userMobileAnag.getTokenId())) {
                data.accumulate("tokenId", userMobileAnag.getTokenId());
            } else
                throw new JSONException("Null tokenId");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return createRequest("userSetup", data, location, false);
    }
    public static NetworkRequest userContactDetailRequest(ContactDetails contactDetails, User user, boolean isMobile, Location location) {
        // isMobile chooses the operation and is also passed to ProfilePicExclusionStrategy. For
        // example, isMobile=false sends "CREATE", and isMobile=true sends "UPDATE".
        return userContactDetailRequest(isMobile ? "UPDATE" : "CREATE", contactDetails, user, isMobile, location);
    }


    /**
     * Fields are added in the order operationType, tokenId, userId, contactDetail. A blank token
     * stops right after operationType, and a null contactDetails still sends the token and userId.
     */
    private static NetworkRequest userContactDetailRequest(String operationType, ContactDetails contactDetails, User user, boolean isMobile, Location location) {
        JSONObject data = new JSONObject();
        try {
            data.accumulate("operationType", operationType);
            if (user != null) {
                if (!isBlank(user.getTokenId())) {
                    data.accumulate("tokenId", user.getTokenId());
                } else
                    throw new JSONException("Null tokenId");

                data.accumulate("userId", user.getUserId());
            } else
                throw new JSONException("Null user");

            if(contactDetails != null) {
                Gson gson = new GsonBuilder().setExclusionStrategies(new ProfilePicExclusionStrategy(isMobile)).create();
                data.put("contactDetail", new JSONObject(gson.toJson(contactDetails)));
            }else{
                throw new JSONException("Null contact details");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return createRequest("userContactDetail", data, location, false);
    }

    public static NetworkRequest updateUserSocialDetailsRequest(SocialDetails socialDetails, User user, Location location){
        JSONObject data = new JSONObject();
        try {
            // Both objects are required before anything is added. A missing user or missing social
            // details stops the build with an empty payload apart from entity and position.
            if(user != null && socialDetails != null) {
                if(!isBlank(user.getTokenId())){
                    data.accumulate("tokenId", user.getTokenId());
                }else
                    throw new JSONException("Null tokenId");

            }else{
                throw new JSONException("Null user");
            }
            // The exclusion strategy depends on whether a profile picture is present. For example,
            // details with a picture go through SocialDetailsPicExclusionStrategy, and details
            // without one go through SocialDetailsExclusionStrategy.
            Gson gson = (socialDetails != null) && (socialDetails.getProfilePic() != null) ? new GsonBuilder().setExclusionStrategies(new SocialDetailsPicExclusionStrategy()).create() : new GsonBuilder().setExclusionStrategies(new SocialDetailsExclusionStrategy()).create(); // serializza anche la profile pic
            data.put("userSocialDetail", new JSONObject(gson.toJson(socialDetails)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return createRequest("updateUserSocialDetails", data, location, false);
    }

    /**
     * contactDetailId is always sent once the checks pass. verificationCode is added only when it
     * is non-empty, so the same endpoint is called with and without a code.
     */
    public static NetworkRequest verifyMobileNumberRequest(ContactDetails contactDetails, User user, String verificationCode, Location location){
        JSONObject data = new JSONObject();
        try {
            if(user != null && contactDetails != null) {
                if(user != null && !isBlank(user.getTokenId())){
                    data.accumulate("tokenId", user.getTokenId());
                }else
                    throw new JSONException("Null tokenId");

            }else{
                throw new JSONException("Null user");
            }

            data.put("contactDetailId", contactDetails.getContactId());

            if(verificationCode != null && !verificationCode.isEmpty()){
               data.put("verificationCode", verificationCode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("verifyMobileNumber", data, location, true);
    }

    /**
     * The two nickname arguments are sent under the "tokenId" and "referredNickname" keys.
     */
    public static NetworkRequest insertReferralRequest(String nicknameWho, String nickReferred, Location location){
        JSONObject data = new JSONObject();
        try {
            data.accumulate("tokenId", nicknameWho);
            data.accumulate("referredNickname", nickReferred);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return createRequest("insertReferral", data, location, true);
    }

    /**
     * Sends only the token; the endpoint name alone tells the server what to do.
     */
    public static NetworkRequest initializeUserSocialDetailsRequest(String tokenId, Location location) {
        JSONObject data = new JSONObject();
        try {
            data.accumulate("tokenId", tokenId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return createRequest("initializeUserSocialDetails", data, location, false);
    }

    /**
     * This overload and the GPSPosition one below build the same body through
     * asyncVisualizeEventJson. They differ only in how the position reaches createRequest: a
     * Location is converted first, while a GPSPosition is used as it is.
     */
    public static NetworkRequest asyncVisualizeEventRequest(String tokenId, String userLocationTimestampIso8601, long eventId, Location userLocation, String idsNearbyWifi) {
        return createRequest("asyncVisualizeEvent", asyncVisualizeEventJson(tokenId, userLocationTimestampIso8601, eventId, idsNearbyWifi), userLocation, true);
    }

    @SuppressWarnings("WeakerAccess")
    public static NetworkRequest asyncVisualizeEventRequest(String tokenId, String userLocationTimestampIso8601, long eventId, GPSPosition userLocation, String idsNearbyWifi){
        return createRequest("asyncVisualizeEvent", asyncVisualizeEventJson(tokenId, userLocationTimestampIso8601, eventId, idsNearbyWifi), userLocation, true);
    }

    /**
     * Returns the object even after a caught failure, holding whatever fields were added. The
     * timestamp string is passed through unchanged, and nearbyWifis is left out when it is null or
     * empty.
     */
    private static JSONObject asyncVisualizeEventJson(String tokenId, String userLocationTimestampIso8601, long eventId, String idsNearbyWifi){
        JSONObject data = new JSONObject();
        try {
            data.accumulate("tokenId", tokenId);
            data.accumulate("openedWhen", userLocationTimestampIso8601);
            data.accumulate("eventId", eventId);
            if((idsNearbyWifi != null) && !idsNearbyWifi.isEmpty()){
                data.accumulate("nearbyWifis", idsNearbyWifi);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Supplies a null signature, then continues to the Location overload that converts the
     * position.
     */
    private static NetworkRequest createRequest(String endpoint, JSONObject data, Location location, boolean stringifySignature) {
        return createRequest(endpoint, data, location, null, stringifySignature);
    }

    /**
     * Supplies a null signature for callers that already hold a GPSPosition.
     */
    private static NetworkRequest createRequest(String endpoint, JSONObject data, GPSPosition position, boolean stringifySignature) {
        return createRequest(endpoint, data, position, null, stringifySignature);
    }

    private static NetworkRequest createRequest(String endpoint, JSONObject data, Location location, Signature signature, boolean stringifySignature) {
        // Converts a non-null Location with LocationUtilities. A null Location stays null, and the
        // final overload then writes the "not available" position block.
        return createRequest(endpoint, data, location != null ? LocationUtilities.toGpsPosition(location) : null, signature, stringifySignature);
    }

    /**
     * Every request built here passes through this method. A null data becomes an empty object,
     * and then entity, position and the optional signature are added. "entity" is added with
     * accumulate, so a payload that already held that key would turn it into a JSON array; none of
     * the builders above set it.
     */
    private static NetworkRequest createRequest(String endpoint, JSONObject data, GPSPosition gpsPosition, Signature signature, boolean stringifySignature) {
        if (data == null) {
            data = new JSONObject();
        }
        // This local copy of the region is what goes out as "entity" below.
        String region = getRegion();
        try {
            data.accumulate("entity", region);
            if (gpsPosition != null) {
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                // A known position is sent through its @Expose fields. put replaces any existing
                // "position" key rather than building an array.
                data.put("position", new JSONObject(gson.toJson(gpsPosition)));
            } else {
                // With no position, the server still gets a position object holding the current
                // ISO 8601 timestamp and the status "POSITION_NOT_AVAILABLE".
                JSONObject position = new JSONObject();
                String currentTimestampIso8601 = DateTimeUtilities.getCurrentTimestampIso8601();
                position.accumulate("timestampGeo", currentTimestampIso8601);
                position.accumulate("status", "POSITION_NOT_AVAILABLE");
                data.accumulate("position", position);
            }
            if (signature != null) {
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                data.put("signature", new JSONObject(gson.toJson(signature)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payload is handed over as a string, so any change to data after this point has no
        // effect on the request. stringifySignature is passed through unchanged.
        return new NetworkRequest(endpoint, data.toString(), stringifySignature);
    }

    /**
     * Throws JSONException, not an unchecked exception, so each caller's existing JSONException
     * catch handles a bad nonce without an extra handler.
     */
    private static void validateNonce(Nonce nonce) throws JSONException {
        if (nonce == null || isBlank(nonce.getNonce())) {
            throw new JSONException("Empty nonce");
        }
    }

    /**
     * Delegates to ResponseParser.isNullOrEmpty, so null and empty strings are handled the same
     * way wherever this is used.
     */
    private static boolean isBlank(String s) {
        return ResponseParser.isNullOrEmpty(s);
    }

}
