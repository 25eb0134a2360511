/*
 * Sends screen-view and event hits to the Google Analytics tracker that the application object
 * holds. Each public static method pairs either one fixed screen name or one category, action and
 * label triple with a single send call. Every method first goes through getTracker, which casts
 * the given Application to SpotlimeApp and reuses its global tracker, so callers must pass that
 * application class. Screen methods call setScreenName on the shared tracker before sending, so
 * that name stays on the tracker for later hits until another screen method replaces it. Event
 * methods build labels from their arguments, and some fold model objects into one comma-separated
 * string.
 */
package com.renvilia.spotlime.tracking;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.manager.LocalityManager;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.model.SocialUser;

public class GoogleAnalyticsTracker {

    /**
     * Casts without a check, so passing any Application that is not a SpotlimeApp throws
     * ClassCastException before a hit is built.
     */
    private static Tracker getTracker(Application application) {
        SpotlimeApp spotlimeApp = (SpotlimeApp) application;
        return spotlimeApp.getGlobalTracker();
    }

    /**
     * The screen name is set on the shared tracker before the hit is built, so the
     * ScreenViewBuilder hit carries HOME. The same two-step order holds in each screen method
     * below.
     */
    public static void trackHomeScreen(Application application) {
        Tracker tracker = getTracker(application);
        tracker.setScreenName("HOME");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackCategoryScreen(Application application) {
        Tracker tracker = getTracker(application);
        tracker.setScreenName("CATEGORY");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackFollowingScreen(Application application) {
        Tracker tracker = getTracker(application);
        tracker.setScreenName("FOLLOWING");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackFacebookFriendsScreen(Application application) {
        Tracker tracker = getTracker(application);
        tracker.setScreenName("FACEBOOK_FRIENDS");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * INTERESTED_LIST and ATTENDING_LIST are separate screen names, so the two lists are reported
     * as distinct screens.
     */
    public static void trackInterestedListScreen(Application application) {
        Tracker tracker = getTracker(application);
        tracker.setScreenName("INTERESTED_LIST");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackAttendingListScreen(Application application) {
        Tracker tracker = getTracker(application);
        tracker.setScreenName("ATTENDING_LIST");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackSocialUserDetailScreen(Application application) {
        Tracker tracker = getTracker(application);
        tracker.setScreenName("SOCIAL_USER_DETAIL");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackListCategoriesScreen(Application application) {
        Tracker tracker = getTracker(application);
        tracker.setScreenName("LIST_CATEGORIES");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends category and action only, with no label, unlike the category-button events that
     * follow.
     */
    public static void trackMapClick(Application application) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("listaEventi").setAction("mappa").build());
    }

    /**
     * Shares the action clickCategoryButton with trackMoreCategoriesClick; only the label,
     * categorie here and cerchiAltro there, tells the two buttons apart.
     */
    public static void trackCategoryButtonClick(Application application) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("listaEventi").setAction("clickCategoryButton").setLabel("categorie").build());
    }

    public static void trackMoreCategoriesClick(Application application) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("listaEventi").setAction("clickCategoryButton").setLabel("cerchiAltro").build());
    }

    /**
     * Uses the fixed label home, while trackCategorySelect puts the category description in the
     * same label slot under the same action.
     */
    public static void trackHomeCategorySelect(Application application) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("listaEventi").setAction("selectCategory").setLabel("home").build());
    }

    public static void trackCategorySelect(Application application, String description) {
        Tracker tracker = getTracker(application);
        // A null description becomes the empty string so the label is always set. For example,
        // null gives action selectCategory with an empty label.
        if (description == null) description = "";
        tracker.send(new HitBuilders.EventBuilder().setCategory("listaEventi").setAction("selectCategory").setLabel(description).build());
    }

    public static void trackOrderingSelect(Application application, ClientFilter.OrderingType orderingType) {
        String ordering = "";
        // Maps each OrderingType to a lower-case label, for example PRICE becomes price. An enum
        // constant outside the four cases leaves the label empty, and a null orderingType throws
        // NullPointerException at the switch.
        switch (orderingType) {
            case TRENDING:
                ordering = "trending";
                break;
            case PRICE:
                ordering = "price";
                break;
            case DISTANCE:
                ordering = "distance";
                break;
            case TIME:
                ordering = "time";
                break;
        }
        Tracker tracker = getTracker(application);
        // The ordering travels in the label, under the action string category.
        tracker.send(new HitBuilders.EventBuilder().setCategory("listaEventi").setAction("category").setLabel(ordering).build());
    }

    public static void trackMapCategoryClick(Application application) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("listaEventi").setAction("mappaCategory").build());
    }

    /**
     * The two review-panel show events share category and action and differ only by label,
     * twoBilled here and thirtyEventViews below.
     */
    public static void trackTwoBilledReviewShow(Application application) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("reviewPanel").setAction("show").setLabel("twoBilled").build());
    }

    public static void trackThirtyEventViewsReviewShow(Application application) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("reviewPanel").setAction("show").setLabel("thirtyEventViews").build());
    }

    public static void trackReviewPanelClosed(Application application) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("reviewPanel").setAction("closed").build());
    }

    /**
     * The star count is sent as text in the label, for example 4 becomes the label 4. No range
     * check is made, so any int passes through.
     */
    public static void trackReviewStars(Application application, int nStars) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("reviewPanel").setAction("stars").setLabel(String.valueOf(nStars)).build());
    }

    public static void trackFeedbackViaMail(Application application) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("reviewPanel").setAction("feedbackViaMail").build());
    }
    public static void trackRedirectStore(Application application) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("reviewPanel").setAction("redirectStore").build());
    }

    public static void trackReferral(Application application, String referrer) {
        Tracker tracker = getTracker(application);
        // The action is an empty string and the referrer goes into the label as given.
        tracker.send(new HitBuilders.EventBuilder().setCategory("referral_to").setAction("").setLabel(referrer).build());
    }

    public static void trackFacebookFriendsCount(Application application, int friendCount) {
        Tracker tracker = getTracker(application);
        // The count is appended to a fixed prefix, for example 12 gives the label
        // NumberOfFacebookFriends: 12, so each distinct count forms its own label value.
        tracker.send(new HitBuilders.EventBuilder().setCategory("social").setAction("ViewFacebookFriends").setLabel("NumberOfFacebookFriends: " + friendCount).build());
    }

    public static void trackFollowingCount(Application application, int followingCount) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("social").setAction("ViewFollowing").setLabel("NumberOfFollowings: " + followingCount).build());
    }

    /**
     * ViewAllButton and ViewAllArrow share the action ClickSocialBoxViewAll, so both ways into the
     * full list count together and are split only by label.
     */
    public static void trackSocialBoxViewAllButton(Application application) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("social").setAction("ClickSocialBoxViewAll").setLabel("ViewAllButton").build());
    }

    public static void trackSocialBoxViewAllArrow(Application application) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("social").setAction("ClickSocialBoxViewAll").setLabel("ViewAllArrow").build());
    }

    public static void trackUserSocialList(Application application, Event event) {
        Tracker tracker = getTracker(application);
        // The selected locality is read here, and the label then concatenates event,
        // social-profile type, venue and locality fields. The event, its social profile, its venue
        // and the locality must all be non-null, or a NullPointerException is thrown while the
        // string is built.
        Locality locality = LocalityManager.getSelectedLocality(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("social").setAction("ViewUserSocialList").setLabel(
                "EventId: " + event.getEventId() +
                        ", EventTitle: " + event.getTitle() +
                        ", EventSocialProfileType: " + event.getEventSocialProfile().getType() +
                        ", VenueId: " + event.getVenue().getVenueId() +
                        ", VenueName: " + event.getVenue().getName() +
                        ", LocalityName: " + locality.getName()
        ).build());
    }

    /**
     * The label joins the user's id, Facebook id and name with commas. trackFollowSocialUser and
     * trackUnfollowSocialUser build the identical label and differ only in the action.
     */
    public static void trackSocialUserDetail(Application application, SocialUser socialUser) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("social").setAction("ViewSocialUserDetail").setLabel(
                "SocialUserSpotlimeId: " + socialUser.getUserId() +
                        ", SocialUserFacebookId: " + socialUser.getFacebookId() +
                        ", SocialUserName: " + socialUser.getName()
        ).build());
    }

    public static void trackFollowSocialUser(Application application, SocialUser socialUser) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("social").setAction("FollowSocialUser").setLabel(
                "SocialUserSpotlimeId: " + socialUser.getUserId() +
                        ", SocialUserFacebookId: " + socialUser.getFacebookId() +
                        ", SocialUserName: " + socialUser.getName()
        ).build());
    }

    public static void trackUnfollowSocialUser(Application application, SocialUser socialUser) {
        Tracker tracker = getTracker(application);
        tracker.send(new HitBuilders.EventBuilder().setCategory("social").setAction("UnfollowSocialUser").setLabel(
                "SocialUserSpotlimeId: " + socialUser.getUserId() +
                        ", SocialUserFacebookId: " + socialUser.getFacebookId() +
                        ", SocialUserName: " + socialUser.getName()
        ).build());
    }
}
