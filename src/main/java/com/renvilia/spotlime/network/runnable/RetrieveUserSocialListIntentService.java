/*
 * Loads a paged list of social users of one of three kinds: INTERESTED or ATTENDING for an event,
 * or FACEBOOK_FRIENDS. Each page is posted as a SocialListPageEvent. The kind arrives as a string
 * extra that is compared against the UserSocialListType labels, and the two event-based kinds also
 * need EVENT_ID. Any failure ends the run with SocialUsersErrorEvent, or with
 * FacebookProfileNotFoundErrorEvent when the server returns the code
 * SOCIAL_FOLLOW_NO_FACEBOOK_USER. Nothing is stored locally.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.renvilia.spotlime.events.FacebookProfileNotFoundErrorEvent;
import com.renvilia.spotlime.events.SocialUsersErrorEvent;
import com.renvilia.spotlime.events.SocialListPageEvent;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.Event;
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

import java.util.List;

public class RetrieveUserSocialListIntentService extends IntentService {

    /**
     * Each label equals its constant's name, and toString returns it, which is the string matched
     * against the USER_SOCIAL_LIST_TYPE extra.
     */
    public enum UserSocialListType
    {
        INTERESTED("INTERESTED"), ATTENDING("ATTENDING"), FACEBOOK_FRIENDS("FACEBOOK_FRIENDS");

        private final String label;

        private UserSocialListType(String s) {
            label = s;
        }

        @Override
        public String toString(){
            return this.label;
        }
    }

    private UserSocialListType socialListType;

    public RetrieveUserSocialListIntentService() {
        super("RetrieveUserSocialListIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Boxed so that a missing EVENT_ID stays null, which the guard below relies on.
        Long eventId = null;
        Location location = null;
        String userSocialListType = null;

        if( intent == null ) {
            return;
        }

        Bundle b = intent.getExtras();
        if( b != null && !b.isEmpty() ) {
            if( intent.hasExtra( "GEOPOSITION_LOCATION" ) ) {
                location = b.getParcelable( "GEOPOSITION_LOCATION" );
            }
            if( intent.hasExtra( "USER_SOCIAL_LIST_TYPE" ) ) {
                userSocialListType = b.getString( "USER_SOCIAL_LIST_TYPE" );
            }
            if( intent.hasExtra( "EVENT_ID" ) ) {
                eventId = b.getLong( "EVENT_ID" );
            }
        }

        // Returns without posting when the type is missing, or when INTERESTED or ATTENDING
        // arrives without an event id. An unrecognised type string passes this guard but returns
        // at the final else without posting either.
        if( userSocialListType == null || (userSocialListType.equals(UserSocialListType.INTERESTED.toString()) && eventId == null ) ||
                userSocialListType.equals(UserSocialListType.ATTENDING.toString()) && eventId == null ){
            return;
        }
        List<SocialUser> users = null;
        String retrieveUserResponse = null;
        Paginator currentPaginator = null;
        do {
            Paginator nextPageToLoad = null;
            // Paging starts at index 0 with 100 per page; each later request uses the
            // server-reported index plus one.
            if( currentPaginator == null ) {
                nextPageToLoad = new Paginator(100, 0);
            } else {
                nextPageToLoad = new Paginator( 100, currentPaginator.getIndexCurrentPage() + 1 );
            }

            //send request and receive response
            NetworkRequest retrieveUserRequest;
            if( userSocialListType.equals(UserSocialListType.INTERESTED.toString()) ) {
                socialListType = UserSocialListType.INTERESTED;
                // new Event(eventId) only carries the id to the request factory.
                retrieveUserRequest = ApiRequestFactory.retrieveInterestedUsersRequest( UserManager.getTokenId(this), location, nextPageToLoad, new Event( eventId ) );
            } else if( userSocialListType.equals(UserSocialListType.ATTENDING.toString()) ) {
                socialListType = UserSocialListType.ATTENDING;
                retrieveUserRequest = ApiRequestFactory.retrieveAttendingUsersRequest( UserManager.getTokenId(this), location, nextPageToLoad, new Event( eventId ) );
            } else if( userSocialListType.equals(UserSocialListType.FACEBOOK_FRIENDS.toString()) ) {
                socialListType = UserSocialListType.FACEBOOK_FRIENDS;
                retrieveUserRequest = ApiRequestFactory.retrieveFacebookFriendsRequest( UserManager.getTokenId( this ), location, nextPageToLoad );
            } else {
                return;
            }

            try {
                retrieveUserResponse = HttpRequestSender.sendRequest( retrieveUserRequest, this );
            } catch( GenResponseErrorException e ) {
                // Only this specific server code gets its own event; every other server error is
                // posted as a generic social list error.
                if( e.getError().getCode().equals("SOCIAL_FOLLOW_NO_FACEBOOK_USER") ) {
                    postNoFacebookUser();
                } else {
                    postSocialListError();
                }
                return;
            } catch( NullResponseErrorException | MalformedContentException | GenericNetworkException e ){
                postSocialListError();
                return;
            }

            currentPaginator = ResponseParser.parsePaginator( retrieveUserResponse );
            users = ResponseParser.parseFollowedUsers( retrieveUserResponse );

            //paginator is expected to be not null. Otherwise use default
            if( currentPaginator == null ) {
                // The fallback keeps the loop condition and postSocialListPage from dereferencing
                // a null paginator.
                currentPaginator = new Paginator( false, 0, 100, 0, 1, 0 );
            }

            //users list is not expected to be null. Otherwise post an error
            if( users == null ) {
                // A null user list ends the run with an error, unlike the followed-users service,
                // which substitutes an empty list.
                postSocialListError();
                return;
            }

            //post event
            postSocialListPage( currentPaginator, users );
        } while( retrieveUserResponse != null &&
                currentPaginator.getTotalPages() != 0 &&
                currentPaginator.getIndexCurrentPage() < currentPaginator.getTotalPages() - 1 );
    }

    /**
     * Marks the last page when no pages follow the current one. For example, total 4 and index 3
     * give 4-3-1=0, so the first argument is true.
     */
    private void postSocialListPage( Paginator paginator, List<SocialUser> users ){
        final EventBus eventBus = EventBus.getDefault();

        if( paginator.getTotalPages() - paginator.getIndexCurrentPage() - 1 > 0 ) {
            eventBus.post(new SocialListPageEvent(false, paginator.getIndexCurrentPage(), paginator.getTotalPages(), users));
        } else {
            eventBus.post(new SocialListPageEvent(true, paginator.getIndexCurrentPage(), paginator.getTotalPages(), users ));
        }
    }

    private void postSocialListError(){
        final EventBus eventBus = EventBus.getDefault();
        eventBus.post( new SocialUsersErrorEvent() );
    }
    /**
     * Posted only for the SOCIAL_FOLLOW_NO_FACEBOOK_USER server code, and always as the last event
     * of the run.
     */
    private void postNoFacebookUser(){
        final EventBus eventBus = EventBus.getDefault();
        eventBus.post( new FacebookProfileNotFoundErrorEvent() );
    }
}
