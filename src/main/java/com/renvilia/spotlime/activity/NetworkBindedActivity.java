/*
 * Base activity that keeps a bound connection to NetworkBindedService between onStart and onStop,
 * and offers helpers that each start one IntentService to run a server request. Most helpers read
 * the last known location from LocationService and attach it under "GEOPOSITION_LOCATION",
 * together with request-specific extras whose keys must match what the target service reads. Two
 * EventBus subscribers chain or correct work: a filter-list-ready event immediately starts the
 * events request for the home filter's profile, and a follow error reverses the local following
 * state. Subclasses plug in through the empty service-connection and idling-resource hooks.
 */
package com.renvilia.spotlime.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.renvilia.spotlime.location.LocationService;
import com.renvilia.spotlime.events.EmptyEventSeven;
import com.renvilia.spotlime.events.SocialUserEvent;
import com.renvilia.spotlime.events.SocialUserStatusEvent;
import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.manager.SocialFollowing;
import com.renvilia.spotlime.manager.UpgradeManager;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.SocialUser;
import com.renvilia.spotlime.network.runnable.AnonUserIntentService;
import com.renvilia.spotlime.network.runnable.AsynVisualizeEventIntentService;
import com.renvilia.spotlime.network.runnable.ConsumeBonusIntentService;
import com.renvilia.spotlime.network.runnable.FollowUserIntentService;
import com.renvilia.spotlime.network.runnable.InsertReferralIntentService;
import com.renvilia.spotlime.network.runnable.LikeEventIntentService;
import com.renvilia.spotlime.network.runnable.ListEventsIntentService;
import com.renvilia.spotlime.network.runnable.ListFiltersIntentService;
import com.renvilia.spotlime.network.runnable.ListLocalityIntentService;
import com.renvilia.spotlime.network.runnable.ReservationsIntentService;
import com.renvilia.spotlime.network.runnable.ResetPasswordIntentService;
import com.renvilia.spotlime.network.runnable.RetrieveFollowingUsersIntentService;
import com.renvilia.spotlime.network.runnable.RetrieveSingleEventIntentService;
import com.renvilia.spotlime.network.runnable.RetrieveUserSocialListIntentService;
import com.renvilia.spotlime.network.runnable.SpotcoinIntentService;
import com.renvilia.spotlime.network.runnable.UpdateDeviceTokenIntentService;
import com.renvilia.spotlime.network.service.NetworkBindedService;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base activity bound to the NetworkBindedService.
 * This class provides some methods that start the intent services executing server requests.
 *
 */
public abstract class NetworkBindedActivity extends AppCompatActivity {
    private static final String LOG_TAG = "NetworkBindedActivity";

    /**
     * Set only in onServiceConnected, from the local binder, and reset to null in onStop; isBinded
     * reads nothing else.
     */
    private NetworkBindedService service = null;
    /**
     * Kept so that onStop can pass unbindService the same ServiceConnection instance that onStart
     * bound with.
     */
    private ServiceConnection serviceConnection = null;

    /**
     * Returns true from the moment onServiceConnected stores the service until onStop clears it;
     * it is false straight after onStart because the bind completes asynchronously.
     */
    public boolean isBinded() {
        return (service != null)? true: false;
    }

    /**
     * Bridges the platform bind callbacks to the subclass hooks doOnServiceConnected and
     * doOnServiceDisconnected.
     */
    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // The binder must be a NetworkBindedService.LocalBinder, or this cast throws
            // ClassCastException; the field is assigned before the hook runs so subclasses can use
            // the service inside doOnServiceConnected.
            NetworkBindedActivity.this.service = ((NetworkBindedService.LocalBinder)service).getService();
            doOnServiceConnected();
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // Only forwards to the subclass hook; the service field is reset in onStop, not here.
            doOnServiceDisconnected();
        }
    };



    @Override
    protected void onStart() {
        // A fresh connection object is created on every start, so each bind in onStart pairs with
        // exactly one unbind in onStop.
        serviceConnection = new MyServiceConnection();
        Intent serviceIntent = new Intent(this, NetworkBindedService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running, so binding works even
        // when no other component has started it.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds and clears the connection whenever one was bound in onStart.
        if(serviceConnection != null) {
            unbindService(serviceConnection);
            // Clearing both fields makes isBinded return false and leaves onStop's null check
            // false until the next onStart binds again.
            service = null;
            serviceConnection = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Retrieves the filters if the session is expired
     *
     * @return true if the filters are being retrieved
     */
    public boolean doRetrieveEventsAndFiltersIfNeeded() {
        // Example: when UpgradeManager reports the session expired, the filters request starts and
        // true is returned; otherwise nothing is sent and false is returned.
        boolean isResetting = false;
        if(UpgradeManager.isSessionExpired(this)) {
            doRetrieveListFilters();
            isResetting = true;
        }
        return isResetting;
    }

    /**
     * executes a server request to get filters list
     *
     */
    public void doRetrieveListFilters() {
        // Location is Parcelable, so the last known fix travels inside the Intent as it is.
        Location location = getLocation();
        Intent intent = new Intent(this, ListFiltersIntentService.class);
        intent.putExtra("GEOPOSITION_LOCATION", location);
        this.startService(intent);
    }

    /**
     * executes a server request to get events list
     *
     * @param profileId
     */
    public void doRetrieveListEvents(int profileId) {
        Location location = getLocation();
        Intent intent = new Intent(this, ListEventsIntentService.class);
        intent.putExtra("GEOPOSITION_LOCATION", location);
        // The profile id picks which profile's events the service requests; onFilterListReady
        // supplies it from the home filter.
        intent.putExtra("PROFILE_ID", profileId);
        this.startService(intent);

    }

    /**
     * resets the database if the app has been upgraded
     *
     */
    public void doRetrieveListEventsIfNeeded() {
        // Only delegates to EventUtils.resetDatabaseOnUpgrade; no server request is started here.
        EventUtils.resetDatabaseOnUpgrade(this);
    }

    /**
     * executes a server request to get reservations
     *
     */
    public void doRetrieveReservations() {
        Location location = getLocation();
        Intent intent = new Intent(this, ReservationsIntentService.class);
        intent.putExtra("GEOPOSITION_LOCATION", location);
        this.startService(intent);
    }

    /**
     * executes a server request to get spotcoins
     *
     */
    public void doRetrieveSpotcoins() {
        Location location = getLocation();
        Intent intent = new Intent(this, SpotcoinIntentService.class);
        intent.putExtra("GEOPOSITION_LOCATION", location);
        this.startService(intent);
    }

    /**
     * executes a server request data for an anonymous user
     *
     */
    public void doRetrieveAnonymousUser() {
        Location location = getLocation();
        Intent intent = new Intent(this, AnonUserIntentService.class);
        intent.putExtra("GEOPOSITION_LOCATION", location);
        this.startService(intent);
    }


    /**
     * executes a server request to notify that you have visualized an event
     *
     * @param event
     */
    public void doAsynVisualizeEvent(Event event, boolean isWithWifi) {
        // A null event sends nothing, so callers need not check first.
        if(event != null) {
            Location location = getLocation();
            Intent intent = new Intent(this, AsynVisualizeEventIntentService.class);
            intent.putExtra("EVENT_ID", event.getEventId());
            intent.putExtra("IS_WITH_WIFI", isWithWifi);
            intent.putExtra("GEOPOSITION_LOCATION", location);
            this.startService(intent);
        }
    }


    /**
     * executes a server request to notify that you have liked an event
     *
     * @param event
     */
    public void doLikeEvent(Event event, boolean isLikeEvent) {
        if(event != null) {
            Location location = getLocation();
            Intent intent = new Intent(this, LikeEventIntentService.class);
            intent.putExtra("EVENT_ID", event.getEventId());
            intent.putExtra("IS_LIKE_EVENT", isLikeEvent);
            intent.putExtra("GEOPOSITION_LOCATION", location);
            this.startService(intent);
        }
    }

    /**
     * executes a server request to notify that you have consumed a bonus by using a reservation
     *
     * @param event
     */
    public void doConsumeBonus(Event event, Reservation reservation) {
        // Both the reservation and its assigned bonuses must be non-null; otherwise no request is
        // made.
        if(reservation != null && reservation.getAssignedBonuses() != null) {
            long bonusId = reservation.getAssignedBonuses().getBonusId();
            long reservationId = reservation.getReservationId();
            Location location = getLocation();
            Intent intent = new Intent(this, ConsumeBonusIntentService.class);
            // The bonus id comes from the reservation's assigned bonuses, not from the event
            // argument.
            intent.putExtra("BONUS_ID_key", bonusId);
            intent.putExtra("reservationId", reservationId);
            intent.putExtra("GEOPOSITION_LOCATION", location);
            this.startService(intent);
        }
    }

    /**
     * executes a server request to reset user password
     *
     * @param email user email
     */
    public void doResetPassword(String email) {
        Location location = getLocation();
        Intent intent = new Intent(this, ResetPasswordIntentService.class);
        intent.putExtra("USER_EMAIL", email);
        intent.putExtra("GEOPOSITION_LOCATION", location);
        this.startService(intent);
    }

    /**
     * executes a server request to get the localities list
     * @see ListLocalityIntentService
     */
    public void doRetrieveLocality() {
        Location location = getLocation();
        Intent intent = new Intent(this, ListLocalityIntentService.class);
        intent.putExtra("GEOPOSITION_LOCATION", location);
        this.startService(intent);
    }


    /**
     * The flag is passed through so the service knows whether this event is already stored in the
     * local database.
     */
    public void doRetrieveSingleEvent(long eventId, boolean isEventPersistentInDb) {
        Location location = getLocation();
        Intent intent = new Intent(this, RetrieveSingleEventIntentService.class);
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("IS_EVENT_PERSISTENT_IN_DB", isEventPersistentInDb);
        intent.putExtra("GEOPOSITION_LOCATION", location);
        this.startService(intent);
    }

    /**
     * The only helper here that sends no location or other extras.
     */
    public void doUpdateDeviceToken() {
        Intent intent = new Intent(this, UpdateDeviceTokenIntentService.class);
        this.startService(intent);
    }

    public void doInsertReferral(String referredNickname) {
        Location location = getLocation();
        Intent intent = new Intent(this, InsertReferralIntentService.class);
        intent.putExtra("REFERRED_NICKNAME", referredNickname);
        intent.putExtra("GEOPOSITION_LOCATION", location);
        this.startService(intent);
    }

    public void doRetrieveFollowingUsers() {
        Location location = getLocation();
        Intent intent = new Intent(this, RetrieveFollowingUsersIntentService.class);
        intent.putExtra("GEOPOSITION_LOCATION", location);
        this.startService(intent);
    }

    /**
     * The interested, attending and Facebook-friends helpers share one service and differ only in
     * the list-type extra, which is sent as the enum constant's name.
     */
    public void doRetrieveInterestedUsers(long eventId) {
        Location location = getLocation();
        Intent intent = new Intent(this, RetrieveUserSocialListIntentService.class);
        intent.putExtra("GEOPOSITION_LOCATION", location);

        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("USER_SOCIAL_LIST_TYPE", RetrieveUserSocialListIntentService.UserSocialListType.INTERESTED.toString()); // only INTERESTED users
        this.startService(intent);
    }

    public void doRetrieveAttendingUsers(long eventId) {
        Location location = getLocation();
        Intent intent = new Intent(this, RetrieveUserSocialListIntentService.class);
        intent.putExtra("GEOPOSITION_LOCATION", location);

        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("USER_SOCIAL_LIST_TYPE", RetrieveUserSocialListIntentService.UserSocialListType.ATTENDING.toString()); // only ATTENDING users
        this.startService(intent);
    }

    /**
     * Unlike the two event lists, no EVENT_ID is sent because this list is not tied to an event.
     */
    public void doRetrieveFacebookFriends() {
        Location location = getLocation();
        Intent intent = new Intent(this, RetrieveUserSocialListIntentService.class);
        intent.putExtra("GEOPOSITION_LOCATION", location);

        intent.putExtra("USER_SOCIAL_LIST_TYPE", RetrieveUserSocialListIntentService.UserSocialListType.FACEBOOK_FRIENDS.toString()); // only FRIENDS users
        this.startService(intent);
    }

    /**
     * The user id takes priority over the Facebook id; if both are null, the request is still sent
     * without any user identifier.
     */
    public void doFollowUser(SocialUser socialUser) {
        Location location = getLocation();
        Intent intent = new Intent(this, FollowUserIntentService.class);
        intent.putExtra("GEOPOSITION_LOCATION", location);

        if(socialUser.getUserId() != null) {
            intent.putExtra("USER_ID", socialUser.getUserId());
        } else if (socialUser.getFacebookId() != null) {
            intent.putExtra("FACEBOOK_ID", socialUser.getFacebookId());
        }

        // The same service handles unfollowing; this boolean selects the direction, true here and
        // false in doUnfollowUser.
        intent.putExtra("USER_SOCIAL_FOLLOW", true);
        this.startService(intent);
    }

    public void doUnfollowUser(SocialUser socialUser) {
        Location location = getLocation();
        Intent intent = new Intent(this, FollowUserIntentService.class);
        intent.putExtra("GEOPOSITION_LOCATION", location);

        if(socialUser.getUserId() != null) {
            intent.putExtra("USER_ID", socialUser.getUserId());
        } else if (socialUser.getFacebookId() != null) {
            intent.putExtra("FACEBOOK_ID", socialUser.getFacebookId());
        }

        intent.putExtra("USER_SOCIAL_FOLLOW", false);
        this.startService(intent);
    }

    /**
     * Empty by default; subclasses override it to act once the service field is set.
     */
    protected void doOnServiceConnected() {}

    protected void doOnServiceDisconnected() {}

    /**
     * Returns whatever LocationService last stored, through a static call; no new fix is
     * requested.
     */
    public Location getLocation() {
        Location location = LocationService.getLastLocation();
        return(location);
    }

    /**
     * Sticky subscriber on the main thread, so an EmptyEventSeven posted before this activity
     * registers is still delivered once it does. Filters arriving always trigger the events
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFilterListReady(EmptyEventSeven event) {
        // The base idling hooks are empty, so this call matters only in subclasses that override
        // them.
        this.decrementIdlingResource();
        // The ORMLite helper is taken and released around this one query so its reference count
        // stays balanced.
        ClientFilter homeFilter = OpenHelperManager.getHelper(this, DatabaseHelper.class).getHomeFilter();
        OpenHelperManager.releaseHelper();
        if(homeFilter != null && homeFilter.getProfileId() != null) {
            doRetrieveListEvents(homeFilter.getProfileId());
        } else {
            // Profile 4 is used when there is no home filter or when it has no profile id, so
            // events are requested either way.
            doRetrieveListEvents(4); // default profile
        }
    }

    /**
     * Sticky and on the main thread; it applies the opposite of the event's flag: true calls
     * SocialFollowing.unfollowUser and false calls followUser for the carried user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFollowUserError(SocialUserEvent socialUserEvent) {
        if(socialUserEvent.isSocialUserFlag()) {
            SocialFollowing.unfollowUser(this, socialUserEvent.getSocialUser());
        } else {
            SocialFollowing.followUser(this, socialUserEvent.getSocialUser());
        }
    }

    /**
     * Receives the sticky success event and takes no action in this class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFollowUserSuccess(SocialUserStatusEvent socialUserStatusEvent) {
    }

    /**
     * Empty hooks; overriding them lets subclasses count requests that are still pending.
     */
    protected void incrementIdlingResource() { }

    protected void decrementIdlingResource() { }
}
