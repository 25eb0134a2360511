/*
 * Sends analytics through the MixpanelAPI instance that getMixpanel fetches for a context and
 * fixed project token, and fills the people profile from the logged user. registerSuperProperties
 * and identifyUserAndFlush both run identifyUser first, so the tracking id and people id are set
 * to the user's id before the other profile values are written. Event methods put properties into
 * a JSONObject and call track. Those tied to an event or category return early when the argument
 * or the selected locality from LocalityManager is null. A JSONException only prints its stack
 * trace, and that event is dropped.
 */
package com.renvilia.spotlime.tracking;

import android.content.Context;

import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.LocalityManager;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.EventSocialProfile;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.model.SocialUser;
import com.renvilia.spotlime.model.User;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelTracker {

    /**
     * The instance is fetched on every call rather than kept in a field, so all methods here work
     * on the instance the library returns for this context and token.
     */
    public static MixpanelAPI getMixpanel(Context context) {
        return MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_PROJECT_TOKEN");
    }

    /**
     * Sends queued events and profile updates now instead of waiting for the library's own
     * schedule.
     */
    public static void flush(Context context) {
        MixpanelAPI mixpanel = getMixpanel(context);
        mixpanel.flush();
    }

    /**
     * Writes people-profile properties through getPeople().set and calls no super-property API.
     * PlatformAndroid is set on every call, and LocalityName is set only when a locality with a
     * non-null name is given.
     */
    public static void registerSuperProperties(Context context, User loggedUser, Locality selectedLocality, String mixpanelDistinctId) {
        identifyUser(context, loggedUser);

        MixpanelAPI mixpanel = getMixpanel(context);

        mixpanel.getPeople().set("PlatformAndroid", true);

        if (selectedLocality != null && selectedLocality.getName() != null) {
            mixpanel.getPeople().set("LocalityName", selectedLocality.getName());
        }

        if (mixpanelDistinctId != null) {
            mixpanel.getPeople().set("$ip", mixpanelDistinctId);
        }
    }

    /**
     * Does nothing for a null user. Both identify calls use the numeric user id as a string, for
     * example id 42 becomes "42", so events and the people profile share one identity.
     */
    private static void identifyUser(Context context, User loggedUser) {
        if (loggedUser != null) {
            MixpanelAPI mixpanel = getMixpanel(context);

            mixpanel.identify(String.valueOf(loggedUser.getUserId()));
            mixpanel.getPeople().identify(String.valueOf(loggedUser.getUserId()));

            // A status containing ANON marks the user anonymous, and only Status is set. Any other
            // status, including null, takes the logged branch and writes name, email and social
            // fields.
            if (loggedUser.getStatus() != null && loggedUser.getStatus().contains("ANON")) {
                mixpanel.getPeople().set("Status", "Anon");
            } else {
                mixpanel.getPeople().set("Status", "Logged");

                mixpanel.getPeople().set("$first_name", loggedUser.getFirstName());
                mixpanel.getPeople().set("$last_name", loggedUser.getLastName());
                mixpanel.getPeople().set("$email", loggedUser.getEmail());

                // getEmail must be non-null here, because contains is called on it. An address
                // containing facebook.com sets EmailFromFacebook to true, and any other address
                // sets it to false.
                if (loggedUser.getEmail().contains("facebook.com")) {
                    mixpanel.getPeople().set("EmailFromFacebook", true);
                } else {
                    mixpanel.getPeople().set("EmailFromFacebook", false);
                }

                // Each social detail is written only when present, so a missing nickname, sex or
                // birth date sends no update for that property.
                if (loggedUser.getSocialDetails() != null) {
                    if (loggedUser.getSocialDetails().getNickname() != null) {
                        mixpanel.getPeople().set("SpotlimeNickName", loggedUser.getSocialDetails().getNickname());
                    }
                    if (loggedUser.getSocialDetails().getSex() != null) {
                        mixpanel.getPeople().set("Gender", loggedUser.getSocialDetails().getSex());
                    }
                    if (loggedUser.getSocialDetails().getDateOfBirth() != null) {
                        mixpanel.getPeople().set("Birthday", formatBirthday(loggedUser.getSocialDetails().getDateOfBirth()));
                    }
                }

                // SpotcoinBalance is refreshed from getSpotcoinsAccrued on every identification of
                // a logged user.
                mixpanel.getPeople().set("SpotcoinBalance", loggedUser.getSpotcoinsAccrued());
            }
        }
    }

    /**
     * Needs both a user and a distinct id; if either is null, nothing is identified or flushed.
     * The distinct id is registered as the push registration id, and flush then sends the profile
     * changes right away.
     */
    public static void identifyUserAndFlush(Context context, User loggedUser, String mixpanelDistinctId) {
        if (loggedUser != null && mixpanelDistinctId != null) {
            identifyUser(context, loggedUser);

            MixpanelAPI mixpanel = getMixpanel(context);
            mixpanel.getPeople().setPushRegistrationId(mixpanelDistinctId);
            mixpanel.flush();
        }
    }

    /**
     * Formats as a local date-time without a zone, for example 1990-05-03T00:00:00. A null date
     * returns null.
     */
    private static String formatBirthday(Date birthday) {
        if (birthday != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ITALIAN);
            return simpleDateFormat.format(birthday);
        }
        return null;
    }

    /**
     * Shared by the view, reservation, check-in and billed methods, and getVenue must be non-null.
     * Social-profile fields are added only when the event has a profile, and categories are added
     * only when the array is non-empty.
     */
    private static void addEventProperties(Event event, JSONObject properties) throws JSONException {
        properties.put("EventId", event.getEventId());
        properties.put("EventTitle", event.getTitle());
        properties.put("VenueId", event.getVenue().getVenueId());
        properties.put("VenueName", event.getVenue().getName());
        properties.put("EventType", event.getType());
        properties.put("IsCiVado", EventUtils.isCivadoEvent(event));
        properties.put("IsPrenota", EventUtils.isBonusOnlyEvent(event));

        EventSocialProfile eventSocialProfile = event.getEventSocialProfile();
        if (eventSocialProfile != null) {
            properties.put("EventSocialProfileType", eventSocialProfile.getType());
            properties.put("EventSocialProfileTotalNumber", eventSocialProfile.getNumberOfAccesses());
            properties.put("NumberOfFollowings", eventSocialProfile.getNumberOfFollowedAttenders());
        }

        String[] categories = event.getCategories();
        if (categories != null && categories.length > 0) {
            // Joins the categories with a comma and a space and no trailing separator, for example
            // {music, live} gives "music, live".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < event.getCategories().length; i++) {
                if (i == event.getCategories().length - 1) {
                    sb.append(categories[i]);
                } else {
                    sb.append(categories[i]).append(", ");
                }
            }
            properties.put("EventCategories", sb.toString());
        }
    }

    /**
     * Returns silently when the event or the selected locality is null. LocalityName goes in
     * first, then the event properties, then ViewFromPush, and the whole object is tracked as
     * ViewEvent.
     */
    public static void trackViewEvent(Context context, Event event, boolean viewFromPush) {
        Locality selectedLocality = LocalityManager.getSelectedLocality(context);
        if (event == null || selectedLocality == null) return;

        MixpanelAPI mixpanel = getMixpanel(context);

        JSONObject properties = new JSONObject();
        try {
            properties.put("LocalityName", selectedLocality.getName());
            addEventProperties(event, properties);
            properties.put("ViewFromPush", viewFromPush);
            mixpanel.track("ViewEvent", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Same shape as trackViewEvent. The seat count is stored under NumberSeatReserved and sent as
     * a Reservation event.
     */
    public static void trackReservation(Context context, Event event, int seatsReserved) {
        Locality selectedLocality = LocalityManager.getSelectedLocality(context);
        if (event == null || selectedLocality == null) return;

        MixpanelAPI mixpanel = getMixpanel(context);

        JSONObject properties = new JSONObject();
        try {
            properties.put("LocalityName", selectedLocality.getName());
            addEventProperties(event, properties);
            properties.put("NumberSeatReserved", seatsReserved);
            mixpanel.track("Reservation", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The check-in count is stored under NumberSeatReserved, the same key trackReservation uses,
     * so the two events are told apart only by event name.
     */
    public static void trackCheckIn(Context context, Event event, int nCheckIn) {
        Locality selectedLocality = LocalityManager.getSelectedLocality(context);
        if (event == null || selectedLocality == null) return;

        MixpanelAPI mixpanel = getMixpanel(context);

        JSONObject properties = new JSONObject();
        try {
            properties.put("LocalityName", selectedLocality.getName());
            addEventProperties(event, properties);
            properties.put("NumberSeatReserved", nCheckIn);
            mixpanel.track("CheckIn", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * nSpot also goes under NumberSeatReserved and is tracked as Billed.
     */
    public static void trackBilled(Context context, Event event, int nSpot) {
        Locality selectedLocality = LocalityManager.getSelectedLocality(context);
        if (event == null || selectedLocality == null) return;

        MixpanelAPI mixpanel = getMixpanel(context);

        JSONObject properties = new JSONObject();
        try {
            properties.put("LocalityName", selectedLocality.getName());
            addEventProperties(event, properties);
            properties.put("NumberSeatReserved", nSpot);
            mixpanel.track("Billed", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void trackViewHome(Context context) {
        Locality selectedLocality = LocalityManager.getSelectedLocality(context);
        // Only a missing locality stops tracking here, because no event data is needed.
        if (selectedLocality == null) return;

        MixpanelAPI mixpanel = getMixpanel(context);

        JSONObject properties = new JSONObject();
        try {
            properties.put("LocalityName", selectedLocality.getName());
            mixpanel.track("ViewHome", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * CategoryName comes from the filter's description. A null filter or no selected locality
     * skips tracking.
     */
    public static void trackViewCategory(Context context, ClientFilter clientFilter) {
        Locality selectedLocality = LocalityManager.getSelectedLocality(context);
        if (clientFilter == null || selectedLocality == null) return;

        MixpanelAPI mixpanel = getMixpanel(context);

        JSONObject properties = new JSONObject();
        try {
            properties.put("CategoryName", clientFilter.getDescription());
            properties.put("LocalityName", selectedLocality.getName());
            mixpanel.track("ViewCategory", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void trackPushReceived(Context context, String eventId) {
        MixpanelAPI mixpanel = getMixpanel(context);

        JSONObject properties = new JSONObject();
        try {
            // EventId is added only when given, so a push without an event id is still tracked,
            // with empty properties.
            if (eventId != null) properties.put("EventId", eventId);
            mixpanel.track("PushReceived", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void trackPushOpened(Context context, String eventId) {
        MixpanelAPI mixpanel = getMixpanel(context);

        JSONObject properties = new JSONObject();
        try {
            if (eventId != null) properties.put("EventId", eventId);
            mixpanel.track("PushOpened", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void trackLogout(Context context) {
        MixpanelAPI mixpanel = getMixpanel(context);

        // Tracked with no properties, and the identity set by identifyUser is left as it is.
        mixpanel.track("Logout");
    }

    /**
     * The same count goes into the getPeople() chain and into the event's properties, under the same key.
     */
    public static void trackViewFacebookFriends(Context context, int numberOfFacebookFriends) {
        MixpanelAPI mixpanel = getMixpanel(context);

        mixpanel.getPeople().set("NumberOfFacebookFriends", numberOfFacebookFriends);

        JSONObject properties = new JSONObject();
        try {
            properties.put("NumberOfFacebookFriends", numberOfFacebookFriends);
            mixpanel.track("ViewFacebookFriends", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * As in trackViewFacebookFriends, the count is written both to the people profile and to the
     * event properties under one key.
     */
    public static void trackViewFollowing(Context context, int numberOfFollowing) {
        MixpanelAPI mixpanel = getMixpanel(context);

        mixpanel.getPeople().set("NumberOfFollowings", numberOfFollowing);

        JSONObject properties = new JSONObject();
        try {
            properties.put("NumberOfFollowings", numberOfFollowing);
            mixpanel.track("ViewFollowing", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * No null check comes before use. The event, its social profile, its venue and the selected
     * locality must all be non-null, or a NullPointerException escapes, since the catch handles
     * only JSONException.
     */
    public static void trackViewUserSocialList(Context context, Event event) {
        MixpanelAPI mixpanel = getMixpanel(context);
        Locality selectedLocality = LocalityManager.getSelectedLocality(context);

        JSONObject properties = new JSONObject();
        try {
            properties.put("EventId", event.getEventId());
            properties.put("EventTitle", event.getTitle());
            properties.put("EventSocialProfileType", event.getEventSocialProfile().getType());
            properties.put("VenueId", event.getVenue().getVenueId());
            properties.put("VenueName", event.getVenue().getName());
            properties.put("LocalityName", selectedLocality.getName());
            mixpanel.track("ViewUserSocialList", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * socialUser must be non-null. The follow and unfollow methods below build the same three
     * properties and change only the event name.
     */
    public static void trackViewSocialUserDetail(Context context, SocialUser socialUser) {
        MixpanelAPI mixpanel = getMixpanel(context);

        JSONObject properties = new JSONObject();
        try {
            properties.put("SocialUserSpotlimeId", socialUser.getUserId());
            properties.put("SocialUserFacebookId", socialUser.getFacebookId());
            properties.put("SocialUserName", socialUser.getName());
            mixpanel.track("ViewSocialUserDetail", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void trackFollowSocialUser(Context context, SocialUser socialUser) {
        MixpanelAPI mixpanel = getMixpanel(context);

        JSONObject properties = new JSONObject();
        try {
            properties.put("SocialUserSpotlimeId", socialUser.getUserId());
            properties.put("SocialUserFacebookId", socialUser.getFacebookId());
            properties.put("SocialUserName", socialUser.getName());
            mixpanel.track("FollowSocialUser", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void trackUnfollowSocialUser(Context context, SocialUser socialUser) {
        MixpanelAPI mixpanel = getMixpanel(context);

        JSONObject properties = new JSONObject();
        try {
            properties.put("SocialUserSpotlimeId", socialUser.getUserId());
            properties.put("SocialUserFacebookId", socialUser.getFacebookId());
            properties.put("SocialUserName", socialUser.getName());
            mixpanel.track("UnfollowSocialUser", properties);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
