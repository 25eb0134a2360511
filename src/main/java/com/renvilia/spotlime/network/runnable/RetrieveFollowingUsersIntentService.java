/*
 * Downloads the current user's followed users page by page, requesting 100 per page. Each page is
 * stored through SocialFollowing and posted as a FollowingUsersEvent. A page whose server index is
 * 0 replaces the stored list, and every later page is appended to it. The loop continues while the
 * parsed paginator reports further pages. Any send failure posts FollowingUsersErrorEvent and
 * stops, leaving the pages already saved in place.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.renvilia.spotlime.events.FollowingUsersErrorEvent;
import com.renvilia.spotlime.events.FollowingUsersEvent;
import com.renvilia.spotlime.manager.SocialFollowing;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.Paginator;
import com.renvilia.spotlime.model.SocialUser;
import com.renvilia.spotlime.network.exception.GenResponseErrorException;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.parsing.ResponseParser;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RetrieveFollowingUsersIntentService extends IntentService {

    public RetrieveFollowingUsersIntentService() {
        super("RetrieveFollowingUsersIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = null;

        // A null intent ends the call without posting any event.
        if( intent == null ) {
            return;
        }

        Bundle b = intent.getExtras();
        if( b != null && !b.isEmpty() ) {
            if( intent.hasExtra( "GEOPOSITION_LOCATION") ) {
                location = b.getParcelable( "GEOPOSITION_LOCATION" );
            }
        }

        // Null marks the first iteration, which requests page index 0.
        Paginator currentPaginator = null;

        String retrieveFollowedUsersResponse = null;

        do {
            Paginator nextPageToLoad = null;
            if( currentPaginator == null ) {
                nextPageToLoad = new Paginator( 100, 0 );
            } else {
                // The next index is the server-reported current index plus one; for example, after
                // page 2 the request asks for page 3.
                nextPageToLoad = new Paginator( 100, currentPaginator.getIndexCurrentPage() + 1 );
            }

            //send request and receive response
            NetworkRequest retrieveFollowedUsersRequest = ApiRequestFactory.retrieveFollowedUsersRequest( UserManager.getTokenId( this ), location, nextPageToLoad);
            try {
                retrieveFollowedUsersResponse = HttpRequestSender.sendRequest( retrieveFollowedUsersRequest, this);
            } catch (GenericNetworkException | NullResponseErrorException | MalformedContentException | GenResponseErrorException e) {
                postFollowingUsersError();
                return;
            }

            currentPaginator = ResponseParser.parsePaginator( retrieveFollowedUsersResponse );
            List<SocialUser> fetchedUsers = ResponseParser.parseFollowedUsers( retrieveFollowedUsersResponse );

            //paginator is expected to be not null. Otherwise use default
            if( currentPaginator == null ) {
                // Parsing may return null; this fallback keeps the save, post and loop steps below
                // from dereferencing null.
                currentPaginator = new Paginator( false, 0, 100, 0, 1, 0 );
            }

            //users list is not expected to be null. Otherwise create new empty list
            if( fetchedUsers == null ) {
                // An empty list still flows through the save and post steps, so a page 0 response
                // with no users clears the stored list.
                fetchedUsers = new ArrayList<SocialUser>();
            }

            //save data to SocialFollowing
            if( currentPaginator.getIndexCurrentPage() == 0 ) {
                SocialFollowing.saveFollowedUsers(this, fetchedUsers);
            } else {
                SocialFollowing.addFollowedUsers(this, fetchedUsers);
            }

            //post event
            postFollowingUsersPage( currentPaginator, fetchedUsers );
        }
        // The loop stops on a null body, on zero total pages, or once the last page is reached.
        // For example, with three pages it continues after indexes 0 and 1 and stops after index
        // 2.
        while( retrieveFollowedUsersResponse != null &&
                currentPaginator.getTotalPages() != 0 &&
                currentPaginator.getIndexCurrentPage() < currentPaginator.getTotalPages() - 1 );
    }

    /**
     * The first argument marks the last page: with three pages and index 2, 3-2-1 is 0, so it is
     * true; with index 0 the result is 2, so it is false. Zero total pages also yields true.
     */
    private void postFollowingUsersPage( Paginator paginator, List<SocialUser> users ){
        final EventBus eventBus = EventBus.getDefault();

        if( paginator.getTotalPages() - paginator.getIndexCurrentPage() - 1 > 0 ) {
            eventBus.post( new FollowingUsersEvent( false, paginator.getIndexCurrentPage(), paginator.getTotalPages(), users ) );
        } else {
            eventBus.post( new FollowingUsersEvent( true, paginator.getIndexCurrentPage(), paginator.getTotalPages(), users ) );
        }
    }

    /**
     * Carries no details; receivers only learn that the run stopped.
     */
    private void postFollowingUsersError(){
        final EventBus eventBus = EventBus.getDefault();
        eventBus.post( new FollowingUsersErrorEvent() );
    }
}
