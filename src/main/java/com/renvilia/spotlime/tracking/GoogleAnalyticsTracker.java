package com.renvilia.spotlime.tracking;

import android.app.Application;

import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.h;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.manager.LocalityManager;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.model.SocialUser;

/**
 * Static helpers only. Every method looks up the one shared tracker from the Application it is
 * given, so callers never hold a tracker of their own.
 */
public class GoogleAnalyticsTracker {

    /**
     * The cast needs the Application to be a SpotlimeApp. Passing any other Application throws
     * ClassCastException before anything is sent.
     */
    private static h getTracker(Application application) {
        SpotlimeApp spotlimeApp = (SpotlimeApp) application;
        return spotlimeApp.getGlobalTracker();
    }

    /**
     * The label string is passed before the built hit, on the same shared tracker. The screen
     * methods below repeat this order exactly and change only the label.
     */
    public static void trackHomeScreen(Application application) {
        h tracker = getTracker(application);
        tracker.a("HOME");
        tracker.a(new e.d().a());
    }

    public static void trackCategoryScreen(Application application) {
        h tracker = getTracker(application);
        tracker.a("CATEGORY");
        tracker.a(new e.d().a());
    }

    public static void trackFollowingScreen(Application application) {
        h tracker = getTracker(application);
        tracker.a("FOLLOWING");
        tracker.a(new e.d().a());
    }

    public static void trackFacebookFriendsScreen(Application application) {
        h tracker = getTracker(application);
        tracker.a("FACEBOOK_FRIENDS");
        tracker.a(new e.d().a());
    }

    public static void trackInterestedListScreen(Application application) {
        h tracker = getTracker(application);
        tracker.a("INTERESTED_LIST");
        tracker.a(new e.d().a());
    }

    public static void trackAttendingListScreen(Application application) {
        h tracker = getTracker(application);
        tracker.a("ATTENDING_LIST");
        tracker.a(new e.d().a());
    }

    public static void trackSocialUserDetailScreen(Application application) {
        h tracker = getTracker(application);
        tracker.a("SOCIAL_USER_DETAIL");
        tracker.a(new e.d().a());
    }

    public static void trackListCategoriesScreen(Application application) {
        h tracker = getTracker(application);
        tracker.a("LIST_CATEGORIES");
        tracker.a(new e.d().a());
    }

    public static void trackMapClick(Application application) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("listaEventi").b("mappa").a());
    }

    public static void trackCategoryButtonClick(Application application) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("listaEventi").b("clickCategoryButton").c("categorie").a());
    }

    public static void trackMoreCategoriesClick(Application application) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("listaEventi").b("clickCategoryButton").c("cerchiAltro").a());
    }

    public static void trackHomeCategorySelect(Application application) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("listaEventi").b("selectCategory").c("home").a());
    }

    /**
     * A null description becomes "", so the hit is still sent, with an empty label, instead of
     * being dropped.
     */
    public static void trackCategorySelect(Application application, String description) {
        h tracker = getTracker(application);
        if (description == null) description = "";
        tracker.a(new e.a_2().a("listaEventi").b("selectCategory").c(description).a());
    }

    /**
     * orderingType must be non-null, because a switch on a null enum throws NullPointerException.
     * Any constant outside these four cases leaves ordering as "", and the hit is still sent.
     */
    public static void trackOrderingSelect(Application application, ClientFilter.OrderingType orderingType) {
        String ordering = "";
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
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("listaEventi").b("category").c(ordering).a());
    }

    public static void trackMapCategoryClick(Application application) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("listaEventi").b("mappaCategory").a());
    }

    public static void trackTwoBilledReviewShow(Application application) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("reviewPanel").b("show").c("twoBilled").a());
    }

    public static void trackThirtyEventViewsReviewShow(Application application) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("reviewPanel").b("show").c("thirtyEventViews").a());
    }

    public static void trackReviewPanelClosed(Application application) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("reviewPanel").b("closed").a());
    }

    /**
     * No range check is made. The number is sent as text, e.g. 4 becomes "4", and 0 or negative
     * values pass through unchanged.
     */
    public static void trackReviewStars(Application application, int nStars) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("reviewPanel").b("stars").c(String.valueOf(nStars)).a());
    }

    public static void trackFeedbackViaMail(Application application) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("reviewPanel").b("feedbackViaMail").a());
    }
    public static void trackRedirectStore(Application application) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("reviewPanel").b("redirectStore").a());
    }

    /**
     * The middle segment is always empty. referrer is passed as given, even when null.
     */
    public static void trackReferral(Application application, String referrer) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("referral_to").b("").c(referrer).a());
    }

    /**
     * The count is folded into the label text, e.g. 12 gives "NumberOfFacebookFriends: 12".
     */
    public static void trackFacebookFriendsCount(Application application, int friendCount) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("social").b("ViewFacebookFriends").c("NumberOfFacebookFriends: " + friendCount).a());
    }

    /**
     * Same format as the friends count, e.g. 3 gives "NumberOfFollowings: 3".
     */
    public static void trackFollowingCount(Application application, int followingCount) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("social").b("ViewFollowing").c("NumberOfFollowings: " + followingCount).a());
    }

    public static void trackSocialBoxViewAllButton(Application application) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("social").b("ClickSocialBoxViewAll").c("ViewAllButton").a());
    }

    public static void trackSocialBoxViewAllArrow(Application application) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("social").b("ClickSocialBoxViewAll").c("ViewAllArrow").a());
    }

    /**
     * The event, its social profile, its venue and the selected locality must all be non-null, or
     * this throws NullPointerException. Null field values appear in the label as the text "null".
     */
    public static void trackUserSocialList(Application application, Event event) {
        h tracker = getTracker(application);
        Locality locality = LocalityManager.getSelectedLocality(application);
        tracker.a(new e.a_2().a("social").b("ViewUserSocialList").c(
                "EventId: " + event.getEventId() +
                        ", EventTitle: " + event.getTitle() +
                        ", EventSocialProfileType: " + event.getEventSocialProfile().getType() +
                        ", VenueId: " + event.getVenue().getVenueId() +
                        ", VenueName: " + event.getVenue().getName() +
                        ", LocalityName: " + locality.getName()
        ).a());
    }

    /**
     * socialUser must be non-null. Null fields show up as "null" in the label. The follow and
     * unfollow methods below build the exact same label.
     */
    public static void trackSocialUserDetail(Application application, SocialUser socialUser) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("social").b("ViewSocialUserDetail").c(
                "SocialUserSpotlimeId: " + socialUser.getUserId() +
                        ", SocialUserFacebookId: " + socialUser.getFacebookId() +
                        ", SocialUserName: " + socialUser.getName()
        ).a());
    }

    public static void trackFollowSocialUser(Application application, SocialUser socialUser) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("social").b("FollowSocialUser").c(
                "SocialUserSpotlimeId: " + socialUser.getUserId() +
                        ", SocialUserFacebookId: " + socialUser.getFacebookId() +
                        ", SocialUserName: " + socialUser.getName()
        ).a());
    }

    public static void trackUnfollowSocialUser(Application application, SocialUser socialUser) {
        h tracker = getTracker(application);
        tracker.a(new e.a_2().a("social").b("UnfollowSocialUser").c(
                "SocialUserSpotlimeId: " + socialUser.getUserId() +
                        ", SocialUserFacebookId: " + socialUser.getFacebookId() +
                        ", SocialUserName: " + socialUser.getName()
        ).a());
    }
}
