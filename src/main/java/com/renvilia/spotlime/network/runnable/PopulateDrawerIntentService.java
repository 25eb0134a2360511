/*
 * Gathers the data shown in the navigation drawer from the manager classes and posts it on the
 * EventBus. A logged user gets a DrawerInfoLoggedUserEventMessage with reservation, spotcoin and
 * following counts plus a name and a picture link. Otherwise a DrawerInfoUnloggedUserEventMessage
 * carries only the title and the town flag. Both events share showTown, which is true when several
 * localities are stored, and a title derived from the selected locality.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;

import com.renvilia.spotlime.events.DrawerInfoLoggedUserEventMessage;
import com.renvilia.spotlime.events.DrawerInfoUnloggedUserEventMessage;
import com.renvilia.spotlime.manager.LocalityManager;
import com.renvilia.spotlime.manager.ReservationDatabase;
import com.renvilia.spotlime.manager.SocialFollowing;
import com.renvilia.spotlime.manager.SpotcoinManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.model.User;

import org.greenrobot.eventbus.EventBus;

public class PopulateDrawerIntentService extends IntentService {


    public PopulateDrawerIntentService() {
        super("PopulateDrawerIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays null when no locality is selected, and either event then carries a null title.
        String scopriTitle=null;
        boolean showTown = isLocalityEnabled();

        Locality selectedLocality = LocalityManager.getSelectedLocality(this);
        if(selectedLocality!=null){
           scopriTitle = LocalityManager.getScopriTitle(selectedLocality,this);
        }

        if(UserManager.isLogged(this)) {
            //retrieve events count
            long eventsCount = ReservationDatabase.countActiveReservations(this);
            //retrieve spotcoins count
            long spotcoinCount = SpotcoinManager.getSpotcoinCount(this);

            // Radix 10 gives plain decimal text, so a count of 7 becomes "7".
            String eventCountString = Long.toString(eventsCount, 10);
            String spotcoinCountString = Long.toString(spotcoinCount, 10);

            String followedUserCount = null;
            int following = SocialFollowing.getFollowedCount(this);
            // Any count not above zero becomes an empty string rather than "0": 0 gives "" and 3
            // gives "3".
            if(following > 0) {
                followedUserCount = String.valueOf(following);
            } else {
                followedUserCount = "";
            }

            User user = UserManager.getCurrentUser(this);
            String fullName = UserManager.getFullName(user, this);
            String dynamickLink = UserManager.getProfilePicUrl(user, this);
            postDrawerData(scopriTitle, showTown, eventCountString, spotcoinCountString, followedUserCount, fullName, dynamickLink);

        }else {
            //scopri + (true/false più località)
            postDrawerState(scopriTitle,showTown);
        }

    }




    private void postDrawerData(String scopritTitle,boolean showTown, String eventCount, String spotcoinsCount,String followedCount, String userName, String dinamickLink) {
        EventBus bus = EventBus.getDefault();
        if (bus != null) {
            bus.post(new DrawerInfoLoggedUserEventMessage(scopritTitle, showTown,eventCount, spotcoinsCount, followedCount,userName, dinamickLink));
        }
    }

    private void postDrawerState(String scopritTitle,boolean showTown){
        EventBus bus = EventBus.getDefault();
        if (bus != null) {
            bus.post(new DrawerInfoUnloggedUserEventMessage(scopritTitle, showTown));
        }
    }



    /**
     * True only when LocalityManager reports more than one stored locality.
     */
    private boolean isLocalityEnabled() {
        return LocalityManager.hasMultipleLocalities(this);

    }
}
