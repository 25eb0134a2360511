package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.renvilia.spotlime.events.EmptyEventFour;
import com.renvilia.spotlime.events.ListEventErrorEvent;
import com.renvilia.spotlime.events.ListEventMessage;
import com.renvilia.spotlime.events.ListEventStartDownloadMessageEvent;
import com.renvilia.spotlime.events.ListEventStopDownloadMessageEvent;
import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.LocalityManager;
import com.renvilia.spotlime.manager.UserManager;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.JsonError;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.model.NetworkRequest;
import com.renvilia.spotlime.model.Paginator;
import com.renvilia.spotlime.model.SearchParameters;
import com.renvilia.spotlime.network.exception.GenResponseErrorException;
import com.renvilia.spotlime.network.exception.GenericNetworkException;
import com.renvilia.spotlime.network.exception.MalformedContentException;
import com.renvilia.spotlime.network.exception.NullResponseErrorException;
import com.renvilia.spotlime.network.request.ApiRequestFactory;
import com.renvilia.spotlime.network.request.HttpRequestSender;
import com.renvilia.spotlime.parsing.ResponseParser;
import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads the event list page by page into the database. Start, per-page progress, page errors
 * and finish are posted through EventBus.
 */
public class ListEventsIntentService extends IntentService {

    /**
     * Reset at the start of each intent and set by updatePageState whenever a page request fails.
     * While it stays false, reaching the last page also posts EmptyEventFour.
     */
    private boolean hasLoadedPage;

    public ListEventsIntentService() {
        super("ListEventsIntentService");

    }


    /**
     * Delete all the events contained in the database that are not reserved.
     * None of the reserved events will be deleted.
     * No deletion is performed unless at least one event has been retrieved from the server.
     *
     * @param events  An array of events that have been retrieved from the server.
     * @param context The {@link android.content.Context} in which the application is being executed.
     */
    private static void deleteUnreservedEvents(Event[] events, Context context) {
        // A null or empty server result leaves stored events untouched. A failed or empty first
        // page therefore does not wipe the list.
        if (events != null && events.length > 0) {
            // Every getHelper here is paired with one releaseHelper in the same call.
            DatabaseHelper databaseHolder = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            databaseHolder.deleteEventsNotReserved();
            OpenHelperManager.releaseHelper();


        }
    }


    /**
     * Default values used to perform a search.
     *
     * @return A convenient {@link SearchParameters} filled with default values.
     */
    @SuppressWarnings("ConstantConditions")
    private static SearchParameters defaultSearchParameters() {
        return new SearchParameters(true, true, null);
    }


    /**
     * Inserts into the database an array of {@link com.renvilia.spotlime.model.Event}
     * objects in a single bulk insertion.
     *
     * @param events    The list of objects you want to be inserted into the database.
     * @param paginator The {@link com.renvilia.spotlime.model.Paginator} of the request
     *                  by which the events will be stored.
     * @param context   The {@link android.content.Context} in which the application is being
     *                  executed. Used to retrieve the database helper.
     */
    private static void storeEvents(Event[] events, Paginator paginator, Context context) {

        // Nothing is stored for a null or empty array.
        if (events != null && events.length > 0) {

            DatabaseHelper databaseHolder = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            databaseHolder.addListEvents(events, paginator);
            OpenHelperManager.releaseHelper();

        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent posts neither the start nor the finish event.
        if (intent != null) {
            hasLoadedPage = false;
            // Posted before anything else. postSearchFinished below runs whether or not any page
            // was fetched.
            postSearchStarted();
            Location location = null;
            Bundle bundle = intent.getExtras();
            if (bundle != null && !bundle.isEmpty()) {
                if (intent.hasExtra("GEOPOSITION_LOCATION")) {
                    location = bundle.getParcelable("GEOPOSITION_LOCATION");
                }
            }

            int startPageIndex;
            boolean storedVersionCode = EventUtils.getStoredVersionCode(this);

            // startPageIndex is non-zero only when no version code was stored, storing one
            // succeeded and the list is stale. The index then comes from isVersionOutdated. A
            // non-zero start skips the deletion below and resumes from that page.
            if (storedVersionCode) {
                startPageIndex = 0;
            } else {
                boolean versionUpdated = EventUtils.storeVersionCode(this);
                if (versionUpdated) {
                    // Check the freshness. IMPORTANT: Done only if the version number has been set.
                    if (EventUtils.isListStale(this)) {
                        startPageIndex = EventUtils.isVersionOutdated(this);
                    } else {
                        startPageIndex = 0;
                    }
                } else {
                    startPageIndex = 0;
                }
            }

            EventUtils.getElapsedListTime(this);


            PageRequest pageRequest = new PageRequest(UserManager.getTokenId(this),
                    defaultSearchParameters(),
                    LocalityManager.getSelectedLocality(this),
                    location, this, 4);
            // setPage must run before fetchPage. It builds the paginator the request is made from;
            // otherwise the paginator is still null.
            pageRequest.setPage(startPageIndex);

            String jsonResponse = pageRequest.fetchPage();

            if (jsonResponse != null) {
                Event[] events = ResponseParser.parseEvents(jsonResponse);
                Paginator paginator = ResponseParser.parseEventPaginator(jsonResponse);

                //  If this is a fresh search, all events are deleted from the database except reserved ones,
                //  and the server results are stored from the beginning
                if (startPageIndex == 0) {
                    deleteUnreservedEvents(events, this);
                }

                // Events are stored with the request's paginator (the set page, size 15), not the
                // one parsed from the response.
                ListEventsIntentService.storeEvents(events, pageRequest.getPaginator(), this);

                // Without a parsed paginator, the page counts as the only one, with events.length
                // results. With neither paginator nor events, there is one page and 0 results.
                int totalPages, totalResults;
                if (paginator != null) {
                    totalPages = paginator.getTotalPages();
                    totalResults = paginator.getTotalResults();
                } else if (events != null) {
                    totalResults = events.length;
                    totalPages = 1;
                } else {
                    totalPages = 1;
                    totalResults = 0;
                }


                PageProgress progress = new PageProgress(totalPages, totalResults);
                progress.postPageProgress(startPageIndex);

                if (totalPages > 1) {
                    // Example: start 2 with totalPages 5 fetches pages 3 and 4. Start 4 or more
                    // fetches nothing. The first page that returns null ends the loop, so later
                    // pages are never requested.
                    for (int i = startPageIndex + 1; i < totalPages; ++i) {
                        pageRequest.setPage(i);
                        String json = pageRequest.fetchPage();
                        if (json != null) {
                            events = ResponseParser.parseEvents(json);
                            ListEventsIntentService.storeEvents(events, pageRequest.getPaginator(), this);
                            progress.postPageProgress(i);
                        } else {
                            break;
                        }
                    }
                }

            }
            postSearchFinished();

        }

    }

    /**
     * Invoked when a single page request has failed. Marks that a page failure occurred and
     * stores the index of the failed page: if it is the first page, the first page flag is set,
     * otherwise the next pages flag and the page number are stored.
     *
     * @param paginator The {@link com.renvilia.spotlime.model.Paginator} extracted from the request
     *                  fetching the events of the page.
     */
    private void updatePageState(Paginator paginator) {
        hasLoadedPage = true;
        // State is recorded only when a paginator exists. Page 0 sets the first-page flag; any
        // other page sets the next-pages flag and stores its index.
        boolean isLastPage = paginator != null;
        if (isLastPage) {
            int page = paginator.getIndexCurrentPage();
            if (page == 0) {
                EventUtils.setFirstPage(this, true);
            } else {
                EventUtils.setNextPages(this, true);
                EventUtils.setPageNumber(this, page);
            }
        }
    }


    /**
     * Post an event that could be used by subscribed parties to show errors related to the last
     * search request. This implementation assumes that the error is caused by a server error.
     *
     * @param paginator The {@link com.renvilia.spotlime.model.Paginator} containing information
     *                  useful to detect details related to the failure, in particular the current
     *                  page index, which is contained in the paginator.
     * @param exception An exception generated by the server that contains information
     *                  useful to solve the cause of the error.
     */
    private void postPageServerError(Paginator paginator, GenResponseErrorException exception) {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus != null && paginator != null) {
            int searchPageIndex = paginator.getIndexCurrentPage();
            JsonError jsonError = exception.getError();
            ListEventErrorEvent serverErrorEvent = new ListEventErrorEvent(searchPageIndex, jsonError);
            eventBus.post(serverErrorEvent);
        }
    }


    private void postPageNetworkError(Paginator paginator, Exception exception) {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus != null && paginator != null) {
            int searchPageIndex = paginator.getIndexCurrentPage();
            // The flag pair here, (true, false), differs from postPageNullResponse's (false,
            // true). Subscribers use it to tell a network or malformed-content failure from a null
            // response.
            ListEventErrorEvent nullResponseErrorEvent = new ListEventErrorEvent(true, false, searchPageIndex);
            eventBus.post(nullResponseErrorEvent);
        }
    }


    /**
     * Post an event that could be employed to signal a null response has been received upon the
     * last request sent to fetch the list of events.
     *
     * @param paginator The {@link com.renvilia.spotlime.model.Paginator} representing a page search
     *                  state.
     */
    private void postPageNullResponse(Paginator paginator) {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus != null && paginator != null) {
            int searchPageIndex = paginator.getIndexCurrentPage();
            ListEventErrorEvent nullResponseErrorEvent = new ListEventErrorEvent(false, true, searchPageIndex);
            eventBus.post(nullResponseErrorEvent);
        }
    }


    /**
     * Post an event signalling that the download of the list of events has just started.
     */
    private void postSearchStarted() {
        EventBus eventBus = EventBus.getDefault();
        String date = DateTimeUtilities.getCurrentTimestampIso8601();
        eventBus.post(new ListEventStartDownloadMessageEvent(date));
    }


    /**
     * Post an event signalling that the download of the list of events has just finished.
     */
    private void postSearchFinished() {
        EventBus eventBus = EventBus.getDefault();
        String date = DateTimeUtilities.getCurrentTimestampIso8601();
        eventBus.post(new ListEventStopDownloadMessageEvent(date));
    }

    /**
     * Holds the number of pages in a search and the total number of results, and posts the
     * progress of each downloaded page.
     */
    private class PageProgress {
        final int totalPages;
        final int totalResults;

        public PageProgress(int totalPages, int totalResults) {
            this.totalPages = totalPages;
            this.totalResults = totalResults;
        }

        public void postPageProgress(int currentPage) {
            EventBus eventBus = EventBus.getDefault();
            if (eventBus != null) {
                ListEventMessage listEventMessage = new ListEventMessage(currentPage, totalPages, "");
                eventBus.post(listEventMessage);
                // Fires only for the last page's progress and only if no page failed in this run.
                // Example: with totalPages 3 it fires at currentPage 2; in the one-page fallback
                // it fires at page 0.
                if (!hasLoadedPage && currentPage == totalPages - 1) {
                    eventBus.post(new EmptyEventFour());
                }
            }
        }
    }

    /**
     * Facilitates the creation of the request for retrieving a single page from the server. It
     * contains all necessary information to do so.
     */
    private class PageRequest {

        private int page;
        private final String sessionToken;
        private final SearchParameters searchParameters;
        private final Locality locality;
        private final Location location;
        private Paginator paginator;
        private final Context context;
        private final int requestType;

        PageRequest(String sessionToken, SearchParameters searchParameters,
                    Locality locality, Location location, Context context, int requestType) {
            this.sessionToken = sessionToken;
            this.searchParameters = searchParameters;
            this.locality = locality;
            this.location = location;
            this.paginator = null;
            this.context = context;
            this.requestType = requestType;
        }


        private void setPage(int page) {
            this.page = page;
            // The page size is fixed at 15. Each call replaces the paginator, so getPaginator
            // always reflects the latest setPage.
            this.paginator = new Paginator(true, page, 15);
        }


        public Paginator getPaginator() {
            return paginator;
        }


        /**
         * On any send failure it posts an error, records the page state and returns null. A
         * non-null response clears the latest list through EventUtils, and this happens for every
         * successful page, not just the first.
         */
        public String fetchPage() {
            NetworkRequest networkRequest =
                    ApiRequestFactory.listEventsRequest(sessionToken, paginator, searchParameters, locality, location, requestType);
            String jsonResponse = null;
            try {
                jsonResponse = HttpRequestSender.sendRequest(networkRequest, context);
            } catch (GenResponseErrorException e) {
                postPageServerError(paginator, e);
                updatePageState(paginator);
                e.printStackTrace();
            } catch (GenericNetworkException e) {
                postPageNetworkError(paginator, e);
                updatePageState(paginator);
                e.printStackTrace();
            } catch (MalformedContentException e) {
                postPageNetworkError(paginator, e);
                updatePageState(paginator);
                e.printStackTrace();
            } catch (NullResponseErrorException e) {
                updatePageState(paginator);
                postPageNullResponse(paginator);
                e.printStackTrace();
            }
            if (jsonResponse != null) {
                EventUtils.clearLatestList(context);
            }
            return jsonResponse;
        }

    }

}
