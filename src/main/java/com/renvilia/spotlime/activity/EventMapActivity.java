/*
 * Shows a set of events as markers on a Google Map, split into three day tabs (offset 0, 1 and 2)
 * with only the selected day's markers visible. The map arrives asynchronously in onMapReady,
 * which wires the click listeners and positions the camera. When the base class asks for a refresh
 * through setListEventsUpdateUI, addMarkers loads the events whose ids came in the intent, one
 * database query per day offset, and places one marker per locatable event. Each marker is
 * recorded in hashMapMarkerEvent so clicks can find its event. setTab then applies the tab's
 * visibility. A marker tap selects it into currentMarker/currentEvent, swaps its icon and shows
 * the preview panel, and a tap on the panel opens the event detail.
 */
package com.renvilia.spotlime.activity;

import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.Constants;
import com.renvilia.spotlime.broadcast.NpeListener;
import com.renvilia.spotlime.broadcast.NpeTrackingReceiver;
import com.renvilia.spotlime.database.DatabaseHelper;
import com.renvilia.spotlime.manager.EventTypeConverter;
import com.renvilia.spotlime.manager.EventTypeMapper;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.manager.HighlightedEventRow;
import com.renvilia.spotlime.manager.LocalityManager;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.utils.DateTimeUtilities;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Inherits the day-index state (getIndex/selectTabIndex), progress, toolbar and drawer helpers
 * from EventBaseActivity. It implements NpeListener so that NpeTrackingReceiver can call doOnNPE
 * when the app-level broadcast arrives.
 */
public class EventMapActivity extends EventBaseActivity implements NpeListener {

    private static final String LOG_TAG = "EventMapActivity";

    /**
     * Zoom used when LocalityManager returns a selected position; without one, the camera uses
     * CENTER_POINT at the wider zoom 5.
     */
    private static final int DEFAULT_ZOOM = 12;
    /**
     * Fallback camera target, used only when no locality coordinates are available.
     */
    private static final LatLng CENTER_POINT = new LatLng(45.465428, 9.185836);

    // Proprieta'
    private MapView mapView = null;
    /**
     * Stays null until the asynchronous onMapReady callback assigns it, so onStart and the clear()
     * calls test it before use.
     */
    private GoogleMap googleMap = null;
    /**
     * Root of the included single-event preview; showPanel/hidePanel toggle it between VISIBLE and
     * GONE, and a click on it opens currentEvent's detail.
     */
    private View wholeScreenLayout = null;
    /**
     * View holder for the preview panel, filled by showPanel through bind(currentEvent, this).
     */
    private HighlightedEventRow holder = null;

    // Evento mostrato nel dettaglio dell'evento
    private Event currentEvent = null;
    // Marker evidenziato sulla mappa
    private Marker currentMarker = null;
    // HashMap per l'oggetto evento associato al marker
    private ConcurrentHashMap<Marker, Event> hashMapMarkerEvent = null;
    // Immagini bitmap (indicizzate per tipo) per i marker dei vari tipi di evento
    private CacheBitmapDescriptor cacheBitmapDescriptor = null;
    // Event type converter
    private EventTypeConverter eventTypeConverter = null;


    // Liste di marker visibili determinate in base all'indice di giorno scelto
    private List<Marker> listMarkersToday = null;
    /**
     * Like listMarkersToday, these lists are replaced wholesale by addMarkers (which always
     * returns a non-null list) and emptied by doResetListOfEvents. Their sizes drive the OFFSET
     * tab choice and the debug and sync checks.
     */
    private List<Marker> listMarkersTomorrow = null;
    private List<Marker> listMarkersAfterTomorrow = null;

    // Tab grafici del layout
    private TextView todayButton = null;
    /**
     * Tab 0 is today, 1 tomorrow, 2 the day after; all three are hidden when the filter type is
     * OFFSET.
     */
    private TextView tomorrowButton = null;
    private TextView afterTomorrowButton = null;

    // Gestione del NPE interno alla MapView di GoogleMaps
    private NpeTrackingReceiver googleMapsNPEReceiver = null;
    /**
     * Matches the custom "ACTION_MAPS_NPE" action; it is registered with googleMapsNPEReceiver in
     * onResume and unregistered in onPause.
     */
    private IntentFilter intentFilter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The base class runs first so that the toolbar, drawer and offline/progress helpers used
        // below operate on an initialised activity.
        super.onCreate(savedInstanceState);

        // Fade window transitions exist only from API 21 (Lollipop) on, so older devices keep the
        // default animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Fade(Fade.IN));
            getWindow().setExitTransition(new Fade(Fade.OUT));
        }

        // Inflate the activity layout
        setContentView(R.layout.activity_event_map);

        // Initialises the Maps SDK so that BitmapDescriptorFactory can build marker icons even
        // before the map instance is ready.
        MapsInitializer.initialize(this);

        setupToolbar(R.id.tb_list_maps);
        doHideRightShareIcon();
        doShowRightSwitchIcon();

        // When opened from the home filter, the toolbar shows the drawer menu icon; otherwise it
        // shows a back arrow.
        if (isHomeFilter()) {
            doHideLeftBackIcon();
            doShowLeftMenuIcon();
        } else {
            doShowLeftBackIcon();
            doHideLeftMenuIcon();
        }

        setOfflineViewContainer(R.id.i_offline_map);

        rightIconMapToolbarImageView.setImageResource(R.drawable.navigation_bar_event);
        setupDrawer(R.id.drawer_layout_map, R.id.ll_new_drawer);

        setProgressViewContainer(R.id.progress_map_events);

        // Gets a MapView instance from the layout file
        mapView = (MapView) findViewById(R.id.mv_map_events);
        // A MapView must receive its host's lifecycle calls; this is the onCreate one, and
        // onResume, onPause, onDestroy and onLowMemory below forward the rest.
        mapView.onCreate(savedInstanceState);

        // Inizializza la lista dei marker
        listMarkersToday = new ArrayList<>();
        listMarkersTomorrow = new ArrayList<>();
        listMarkersAfterTomorrow = new ArrayList<>();
        // Inizializza convertitore per il tipo evento
        eventTypeConverter = new EventTypeConverter(this);
        // Inizializza un HashMap per l'oggetto evento associato il marker
        hashMapMarkerEvent = new ConcurrentHashMap<>();

        // All map-related wiring below, including the three tab buttons, happens only when the
        // layout actually contains the MapView.
        if (mapView != null) {

            // Si registra per ottenere una notifica quando la mappa e' pronta per l'uso
            mapView.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap map) {

                    // The map reference is kept in a field so that marker placement, clear() and
                    // onStart can use it after this callback.
                    googleMap = map;
                    if (googleMap != null) {

                        MyOnMarkerClickListener markerClickListener = new MyOnMarkerClickListener();
                        MyOnInfoWindowClickListener infoWindowClickListener = new MyOnInfoWindowClickListener();
                        MyOnMapClickListener mapClickListener = new MyOnMapClickListener();

                        // A single instance of each listener is registered. The marker listener
                        // keeps its own last-click time, so the debounce state lives as long as
                        // the map does.
                        googleMap.setOnInfoWindowClickListener(infoWindowClickListener);
                        googleMap.setOnMarkerClickListener(markerClickListener);
                        googleMap.setOnMapClickListener(mapClickListener);

                        // Senza permessi di localizzazione chiude l'activity
                        if (android.support.v4.app.ActivityCompat.checkSelfPermission(EventMapActivity.this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
                                android.support.v4.app.ActivityCompat.checkSelfPermission(EventMapActivity.this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                            // Without fine or coarse location permission the activity closes here,
                            // before setMyLocationEnabled, which the Maps API rejects with a
                            // SecurityException when neither is granted.
                            finish();
                            return;
                        }
                        // Shows the blue my-location dot and button. The compass and the map
                        // toolbar (the navigation/open-in-maps buttons shown on marker tap) are
                        // turned off.
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setCompassEnabled(false);
                        googleMap.getUiSettings().setMapToolbarEnabled(false);

                        // Position chosen by the user's locality selection; null means none is
                        // set, which leads to the wide view below.
                        LatLng latlng = LocalityManager.getSelectedLatLng(EventMapActivity.this);

                        if (latlng != null) {

                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, DEFAULT_ZOOM));

                        } else {

                            // Nessuna posizione selezionata: vista ampia
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(CENTER_POINT, 5.0F));
                        }
                    }
                }
            });

            // The preview panel is an included layout, so its child views are looked up inside
            // this root rather than in the activity.
            wholeScreenLayout = findViewById(R.id.i_map_single_event_data);

            // Maps - feature freccia scroll
            ImageView imageView = (ImageView) wholeScreenLayout.findViewById(R.id.iv_map_right_arrow);
            if (imageView != null) {
                // The right arrow is hidden by default in the shared row layout and is shown only
                // in this map preview.
                imageView.setVisibility(View.VISIBLE);
            }

            // Crea componenti per l'elemento
            holder = new HighlightedEventRow(
                    (LinearLayout) wholeScreenLayout.findViewById(R.id.ll_single_event_row_cell),
                    (TextView) wholeScreenLayout.findViewById(R.id.tv_list_event_title),
                    (TextView) wholeScreenLayout.findViewById(R.id.tv_list_event_price),
                    (TextView) wholeScreenLayout.findViewById(R.id.tv_list_event_promo),
                    (TextView) wholeScreenLayout.findViewById(R.id.tv_list_event_time),
                    (TextView) wholeScreenLayout.findViewById(R.id.tv_list_event_venue),
                    // L'evento ha uno o piu' tipi di evento (sottocategorie) da mostrare
                    (TextView) wholeScreenLayout.findViewById(R.id.tv_list_event_type),
                    (TextView) wholeScreenLayout.findViewById(R.id.tv_list_event_fake_promo),
                    (TextView) wholeScreenLayout.findViewById(R.id.tv_list_event_in_progress),
                    this);

            // All'inizio il dettaglio è invisibile
            hidePanel();

            // The click handler reads currentEvent at click time, so it always opens whatever
            // marker is selected at that moment; with no selection launchSingleEvent does nothing.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchSingleEvent();
                }
            };

            // The whole panel area is the click target, not only the arrow.
            wholeScreenLayout.setOnClickListener(onClickListener);

            todayButton = (TextView) findViewById(R.id.bt_today);
            tomorrowButton = (TextView) findViewById(R.id.bt_tomorrow);
            afterTomorrowButton = (TextView) findViewById(R.id.bt_after_tomorrow);

            todayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the tab that is already selected is ignored. For example, tapping
                    // "today" at index 0 neither redraws nor sends an analytics hit.
                    if (getIndex() != 0) {

                        setTab(0);
                        setTabAnalytics(0);
                    }
                }
            });

            tomorrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same guard for tab 1: it switches and logs only when coming from another
                    // day.
                    if (getIndex() != 1) {

                        setTab(1);
                        setTabAnalytics(1);
                    }
                }
            });

            afterTomorrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same guard for tab 2.
                    if (getIndex() != 2) {

                        setTab(2);
                        setTabAnalytics(2);
                    }
                }
            });

            // getDimension returns pixels already scaled for the density, so the size is applied
            // with COMPLEX_UNIT_PX to avoid scaling it twice.
            todayButton.setTypeface(getFontMedium());
            todayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tab_textsize));
            tomorrowButton.setTypeface(getFontMedium());
            tomorrowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tab_textsize));
            afterTomorrowButton.setTypeface(getFontMedium());
            afterTomorrowButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tab_textsize));
        }

        // Receiver per la notifica del broadcast custom quando si deve chiudere la MapView
        googleMapsNPEReceiver = new NpeTrackingReceiver(this);
        // The action string has to match the one used by whatever sends the broadcast when the
        // MapView hits its internal NullPointerException.
        intentFilter = new IntentFilter("ACTION_MAPS_NPE");

        TextView titleTextView = (TextView) findViewById(R.id.toolbar_tv_title);

        if (titleTextView != null) {
            // The title comes from the "FILTER_TITLE" extra; with no extras it is null.
            titleTextView.setText(getFilterTitle());
        }

        // An OFFSET filter already fixes the day, so the tabs are hidden from the start;
        // addMarkers later picks the matching tab.
        if (getFilterType() != null &&
                getFilterType() == ClientFilter.Type.OFFSET) {

            todayButton.setVisibility(View.GONE);
            tomorrowButton.setVisibility(View.GONE);
            afterTomorrowButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // The MapView is resumed together with the activity, mirroring mapView.onPause in onPause.
        mapView.onResume();
        super.onResume();

        // La activity resta registrata per ricevere una NOTIFICA su un broadcast - custom action
        // con scope l'APP quando si deve chiudere la MapView
        registerReceiver(googleMapsNPEReceiver, intentFilter);

        // Set screen name
        Tracker tracker = ((SpotlimeApp) getApplication()).getGlobalTracker();
        // The tracker keeps the last screen name for later hits, so this sends a HOME view
        // followed by a MAPPAEVENTI view; events sent afterwards are attributed to MAPPAEVENTI.
        tracker.setScreenName("HOME");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        tracker.setScreenName("MAPPAEVENTI");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        // onStop sets the icon cache to null. When returning to the screen with a map already
        // present, the cache is rebuilt here; otherwise the lazy getter builds it on first use.
        super.onStart();

        // Esegue l'inizializzazione dopo che la mappa e' stata già creata
        if (googleMap != null) {
            cacheBitmapDescriptor = new CacheBitmapDescriptor();
        }
    }

    @Override
    public void onStop() {
        // Deseleziona il marker corrente impostandolo a null
        deselectPreviousMarker();
        // Nasconde il pannello della preview
        hidePanel();

        // Rilascia le bitmap dei marker
        if (cacheBitmapDescriptor != null) {
            // Drops the descriptor references and then the cache itself, so the next use creates a
            // fresh one with every icon reloaded.
            cacheBitmapDescriptor.resetBitmapDescriptor();
            cacheBitmapDescriptor = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Forwards destruction to the MapView so it releases its own resources.
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards the low-memory signal to the MapView, which can free its tile caches, and then
        // asks the JVM for a collection.
        mapView.onLowMemory();
        System.gc();
    }

    @Override
    public void onPause() {
        // Pauses the map view after the activity's own pause.
        super.onPause();
        mapView.onPause();

        // La activity si dissocia dal receiver
        unregisterReceiver(googleMapsNPEReceiver);
    }

    /*
        LAZY GETTER
     */

    private CacheBitmapDescriptor getCacheBitmapDescriptor() {
        // Inizializzazione lazy
        if (cacheBitmapDescriptor == null)
            cacheBitmapDescriptor = new CacheBitmapDescriptor();
        // Returns the existing cache, or creates one that loads all the icons in its constructor.
        return cacheBitmapDescriptor;
    }

    private EventTypeConverter getEventTypeConverter() {
        // Inizializzazione lazy
        if (eventTypeConverter == null)
            eventTypeConverter = new EventTypeConverter(this);
        // The converter is created in onCreate; this getter only builds one again if the field is
        // null.
        return eventTypeConverter;
    }

    // Inizializzata solo quando serve (utilizzando {get})
    private class CacheBitmapDescriptor {

        /**
         * Default pair of icons, used for events with no mappable type and for every event when
         * isLowMemory is true.
         */
        private BitmapDescriptor markerDeselected;
        private BitmapDescriptor markerSelected;
        // Ulteriori categorie
        private BitmapDescriptor markerDeselectedArte;
        /**
         * Each category has a selected and a deselected icon; all of them are loaded by
         * doDisableLowMemoryMode and set to null by resetBitmapDescriptor.
         */
        private BitmapDescriptor markerSelectedArte;
        private BitmapDescriptor markerDeselectedBrunch;
        private BitmapDescriptor markerSelectedBrunch;
        private BitmapDescriptor markerDeselectedCinema;
        private BitmapDescriptor markerSelectedCinema;
        private BitmapDescriptor markerDeselectedClub;
        private BitmapDescriptor markerSelectedClub;
        private BitmapDescriptor markerDeselectedConcerto;
        private BitmapDescriptor markerSelectedConcerto;
        private BitmapDescriptor markerDeselectedFoodDrink;
        private BitmapDescriptor markerSelectedFoodDrink;
        private BitmapDescriptor markerDeselectedSpeciale;
        private BitmapDescriptor markerSelectedSpeciale;
        private BitmapDescriptor markerDeselectedSport;
        private BitmapDescriptor markerSelectedSport;

        // Modalita' a basso consumo di memoria: al momento e' tenuta disabilitata
        private boolean isLowMemory;

        public CacheBitmapDescriptor() {
            // A new cache starts in full mode, so every category icon is loaded at construction.
            doDisableLowMemoryMode();
        }

        /**
         * Clears every icon reference; after this call getBitmapDescriptor returns null until a
         * mode method reloads the icons.
         */
        public void resetBitmapDescriptor() {

            markerSelected = null;
            markerDeselected = null;
            markerSelectedArte = null;
            markerDeselectedArte = null;
            markerSelectedBrunch = null;
            markerDeselectedBrunch = null;
            markerSelectedCinema = null;
            markerDeselectedCinema = null;
            markerSelectedClub = null;
            markerDeselectedClub = null;
            markerSelectedConcerto = null;
            markerDeselectedConcerto = null;
            markerSelectedFoodDrink = null;
            markerDeselectedFoodDrink = null;
            markerSelectedSport = null;
            markerDeselectedSport = null;
            markerSelectedSpeciale = null;
            markerDeselectedSpeciale = null;

            isLowMemory = false;
        }

        public void doEnableLowMemoryMode() {

            markerSelected = BitmapDescriptorFactory.fromResource(R.drawable.map_spotlime_selected);
            markerDeselected = BitmapDescriptorFactory.fromResource(R.drawable.map_spotlime_unselected);
            markerSelectedArte = null;
            markerDeselectedArte = null;
            markerSelectedBrunch = null;
            markerDeselectedBrunch = null;
            markerSelectedCinema = null;
            markerDeselectedCinema = null;
            markerSelectedClub = null;
            markerDeselectedClub = null;
            markerSelectedConcerto = null;
            markerDeselectedConcerto = null;
            markerSelectedFoodDrink = null;
            markerDeselectedFoodDrink = null;
            markerSelectedSport = null;
            markerDeselectedSport = null;
            markerSelectedSpeciale = null;
            markerDeselectedSpeciale = null;

            isLowMemory = true;
        }

        public void doDisableLowMemoryMode() {

            // Loads all eighteen descriptors from drawables, meaning the two defaults plus a pair
            // for each of the eight categories.
            markerSelected = BitmapDescriptorFactory.fromResource(R.drawable.map_spotlime_selected);
            markerDeselected = BitmapDescriptorFactory.fromResource(R.drawable.map_spotlime_unselected);
            markerSelectedArte = BitmapDescriptorFactory.fromResource(R.drawable.map_arte_selected);
            markerDeselectedArte = BitmapDescriptorFactory.fromResource(R.drawable.map_arte_unselected);
            // Brunch markers use the food drawables, while FOOD_DRINK markers use the drink
            // drawables further down.
            markerSelectedBrunch = BitmapDescriptorFactory.fromResource(R.drawable.map_food_selected);
            markerDeselectedBrunch = BitmapDescriptorFactory.fromResource(R.drawable.map_food_unselected);
            markerSelectedCinema = BitmapDescriptorFactory.fromResource(R.drawable.map_cinema_selected);
            markerDeselectedCinema = BitmapDescriptorFactory.fromResource(R.drawable.map_cinema_unselected);
            markerSelectedClub = BitmapDescriptorFactory.fromResource(R.drawable.map_club_selected);
            markerDeselectedClub = BitmapDescriptorFactory.fromResource(R.drawable.map_club_unselected);
            markerSelectedConcerto = BitmapDescriptorFactory.fromResource(R.drawable.map_concerto_selected);
            markerDeselectedConcerto = BitmapDescriptorFactory.fromResource(R.drawable.map_concerto_unselected);
            markerSelectedFoodDrink = BitmapDescriptorFactory.fromResource(R.drawable.map_drink_selected);
            markerDeselectedFoodDrink = BitmapDescriptorFactory.fromResource(R.drawable.map_drink_unselected);
            markerSelectedSpeciale = BitmapDescriptorFactory.fromResource(R.drawable.map_special_selected);
            markerDeselectedSpeciale = BitmapDescriptorFactory.fromResource(R.drawable.map_special_unselected);
            markerSelectedSport = BitmapDescriptorFactory.fromResource(R.drawable.map_sport_selected);
            markerDeselectedSport = BitmapDescriptorFactory.fromResource(R.drawable.map_sport_unselected);

            isLowMemory = false;
        }

        public BitmapDescriptor getBitmapDescriptor(Event event, boolean isSelectedMarker) {

            // In low-memory mode the event type is ignored and only the two default icons are
            // used; otherwise the icon depends on the mapped event type.
            return isLowMemory ? getBitmapDescriptorWithoutType(event, isSelectedMarker) :
                    getBitmapDescriptorWithType(event, isSelectedMarker);
        }

        /**
         * Maps the type from EventTypeMapper to an icon pair, with some types sharing one pair.
         * For example, THEATER gets the arte icons, OUTDOOR the speciale icons, and a null or
         * unlisted type the default icons.
         */
        private BitmapDescriptor getBitmapDescriptorWithType(Event event, boolean isSelectedMarker) {

            Event.Type type = EventTypeMapper.getEventType(event);

            if (type != null) {

                switch (type) {

                    case CINEMA:

                        return isSelectedMarker ? markerSelectedCinema : markerDeselectedCinema;

                    case CONCERT:

                        return isSelectedMarker ? markerSelectedConcerto : markerDeselectedConcerto;

                    case BRUNCH:

                        return isSelectedMarker ? markerSelectedBrunch : markerDeselectedBrunch;

                    // Sono raggruppati
                    case SPECIAL:
                    // SPECIAL and OUTDOOR share the speciale icons.
                    case OUTDOOR:

                        return isSelectedMarker ? markerSelectedSpeciale : markerDeselectedSpeciale;

                    case CLUB:

                        return isSelectedMarker ? markerSelectedClub : markerDeselectedClub;

                    case FOOD_DRINK:

                        return isSelectedMarker ? markerSelectedFoodDrink : markerDeselectedFoodDrink;

                    case SPORT:

                        return isSelectedMarker ? markerSelectedSport : markerDeselectedSport;

                    // Sono raggruppati
                    case ART_EXHIBITIONS:
                    // ART_EXHIBITIONS and THEATER share the arte icons.
                    case THEATER:

                        return isSelectedMarker ? markerSelectedArte : markerDeselectedArte;

                    default:
                        // Any other enum value falls back to the default icons.
                        return isSelectedMarker ? markerSelected : markerDeselected;
                }
            }

            // Reached only when the event has no mapped type.
            return isSelectedMarker ? markerSelected : markerDeselected;
        }

        private BitmapDescriptor getBitmapDescriptorWithoutType(Event event, boolean isSelected) {
            return isSelected ? markerSelected : markerDeselected;
        }
    }

    private void launchSingleEvent() {
        // Opens the detail of the event currently shown in the preview panel.
        launchSingleEvent(currentEvent);
    }

    private void launchSingleEvent(Event event) {

        // Se l'evento e' valido lancia l'activity di dettaglio
        if (event != null) {
            // Detail launch is delegated to the base activity; a null event, for example a marker
            // missing from the map, is silently ignored.
            launchSingleEventActivity(event);
        }
    }

    // Aggiunge sulla mappa un marker per l'evento (null se l'evento non ha coordinate)
    private Marker placeMarker(GoogleMap targetMap, Event targetEvent) {

        LatLng currentLatLng;
        Marker marker;

        // Get current coordinates
        currentLatLng = EventUtils.getEventLatLng(targetEvent);

        // Markers the current coordinate on the map
        if (currentLatLng != null) {

            // New markers always start with the deselected icon for their event type and cannot be
            // dragged; selection later swaps the icon with setIcon.
            marker = targetMap.addMarker(new MarkerOptions()
                            .position(currentLatLng)
                            .draggable(false)
                            .icon(getCacheBitmapDescriptor().getBitmapDescriptor(targetEvent, false))
            );

            // The caller is responsible for registering this marker in hashMapMarkerEvent.
            return marker;
        }

        // No coordinates means no marker, and addMarkers then leaves the event out of the day
        // list.
        return null;
    }

    /*
     * Show a panel with details for the current event
     */
    private void showPanel() {

        // Se currentEvent non e' impostato non e' possibile mostrare correttamente i dettagli
        if (currentEvent == null || wholeScreenLayout == null || holder == null)
            return;

        // Associa l'evento con il layout (shared) per il dettaglio dell'evento
        holder.bind(currentEvent, this);

        // The holder is bound before the panel becomes visible, so the panel never shows the
        // previous event's data.
        wholeScreenLayout.setVisibility(View.VISIBLE);
    }


    /*
     * Hides the slide up panel
     */
    private void hidePanel() {
        // Sets the panel to GONE only when it isn't already, so repeated calls make no change.
        if (wholeScreenLayout != null && wholeScreenLayout.getVisibility() != View.GONE) {
            wholeScreenLayout.setVisibility(View.GONE);
        }
    }

    // Vero se c'e' un marker selezionato
    private boolean isPreviousMarkerSelected() {
        // currentMarker is the single source of truth for "something is selected"; currentEvent
        // can outlive it.
        return currentMarker != null;
    }

    private void deselectPreviousMarker() {

        // l'evento associato non viene cancellato ma puo' essere riutilizzato
        if (currentMarker != null) {
            // Restores the deselected icon using currentEvent, which still holds the marker's
            // event, so the marker keeps its category look.
            currentMarker.setIcon(getCacheBitmapDescriptor().getBitmapDescriptor(currentEvent, false));
        }

        // Clear pointers
        currentMarker = null;
    }

    // Palette -> select(color)
    private void selectMarker(Marker marker) {

        // A null marker leaves both the selection and the icon as they were.
        if (marker != null) {

            // Associa quello corrente
            currentMarker = marker;

            // Aggiunge il dettaglio associato al marker
            currentEvent = hashMapMarkerEvent.get(currentMarker);

            // Imposta l'icona selezionata
            marker.setIcon(getCacheBitmapDescriptor().getBitmapDescriptor(currentEvent, true));
        }
    }

    // Reset degli elementi grafici
    // per fare refresh durante il ciclo di vita della Activity
    public void doResetListOfEvents() {

        // Deselection runs before googleMap.clear() so the icon is reset while the marker still
        // exists on the map.
        deselectPreviousMarker();
        hidePanel();

        // Nasconde e cancella tutti i marker attualmente presenti nella mappa
        if (googleMap != null) googleMap.clear();

        // Svuota la tabella hash Marker-Evento
        if (hashMapMarkerEvent != null) hashMapMarkerEvent.clear();

        // Svuota tutti gli array di marker
        listMarkersToday.clear();
        // The lists are emptied in place, unlike addMarkers, which replaces them with new ones.
        listMarkersTomorrow.clear();
        listMarkersAfterTomorrow.clear();
    }

    // Prende l'ARRAY di event ID dall'Extra dell'intent
    private List<Long> getEventIds() {

        // Returns null when there is no intent, no extras or no "EVENT_IDS" array, and addMarkers
        // then loads nothing. Otherwise it returns the ids boxed in order; for example [5, 9]
        // gives the list [5L, 9L].
        List<Long> eventIds = null;
        long[] eventIdsArray = null;

        if (getIntent() != null && getIntent().getExtras() != null &&
                ((eventIdsArray = getIntent().getExtras().getLongArray("EVENT_IDS")) != null)) {
            eventIds = new ArrayList<>(eventIdsArray.length);

            for (long eventId : eventIdsArray) {
                eventIds.add(eventId);
            }
        }
        return eventIds;
    }

    private String getFilterTitle() {

        // The "FILTER_TITLE" extra, or null when the intent carries no extras.
        return getIntent() != null && getIntent().getExtras() != null ?
                getIntent().getExtras().getString("FILTER_TITLE") : null;
    }

    private ClientFilter.Type getFilterType() {

        // The "FILTER_TYPE" extra is read as a generic object and cast to ClientFilter.Type; with
        // no extras the result is null.
        return getIntent() != null && getIntent().getExtras() != null ?
                (ClientFilter.Type) getIntent().getExtras().get("FILTER_TYPE") : null;
    }

    // Per distinguere il comportamento in caso di Home
    private boolean isHomeFilter() {

        // Decides between the menu icon and the back icon in onCreate; with no extras it returns
        // false.
        return getIntent() != null && getIntent().getExtras() != null ?
                (boolean) getIntent().getExtras().get("IS_HOME_FILTER") : false;
    }

    /**
     * Rebuilds every marker. The selection and the panel are cleared first, then the map and the
     * marker-to-event map, so no stale marker can be selected or looked up.
     */
    private void addMarkers() {

        // Hide sub-panel
        // Deselect the current marker
        hidePanel();
        deselectPreviousMarker();

        // Pulizia degli items di mappa
        if (googleMap != null) googleMap.clear();
        // Svuota la tabella hash Marker-Evento
        if (hashMapMarkerEvent != null) hashMapMarkerEvent.clear();

        //Recuperare lista di eventi
        List<Long> eventIds = getEventIds();

        // Without event ids the map stays empty and the three lists keep their previous objects.
        if (eventIds != null) {

            // ORMLite's OpenHelperManager reference-counts the helper, so each getHelper here is
            // matched by the releaseHelper below.
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(this,
                    DatabaseHelper.class);

            // The same id set is queried once per day offset (0, 1, 2). Each result becomes that
            // day's marker list, and all new markers start out visible.
            List<Event> events = databaseHelper.getEventsByIdsAndOffset(eventIds, 0);
            listMarkersToday = addMarkers(events);
            events = databaseHelper.getEventsByIdsAndOffset(eventIds, 1);
            listMarkersTomorrow = addMarkers(events);
            events = databaseHelper.getEventsByIdsAndOffset(eventIds, 2);
            listMarkersAfterTomorrow = addMarkers(events);

            OpenHelperManager.releaseHelper();

            // Con filtro OFFSET seleziona il tab dell'unico giorno con eventi
            if (getFilterType() != null &&
                    getFilterType() == ClientFilter.Type.OFFSET) {

                // With an OFFSET filter, the tab goes to the only day that has markers. For
                // example, counts 3/0/0 select tab 0 and 0/2/0 select tab 1. When all three are
                // empty the first branch also selects 0. When two or more days have markers, none
                // of the branches matches and the tab stays as it was.
                if (listMarkersTomorrow.size() == 0 && listMarkersAfterTomorrow.size() == 0) {
                    setTab(0);
                    setTabAnalytics(0);
                } else if (listMarkersToday.size() == 0 && listMarkersAfterTomorrow.size() == 0) {
                    setTab(1);
                    setTabAnalytics(1);
                } else if (listMarkersToday.size() == 0 && listMarkersTomorrow.size() == 0) {
                    setTab(2);
                    setTabAnalytics(2);
                }

                // Nasconde i tab dei giorni in caso di filtro OFFSET
                todayButton.setVisibility(View.GONE);
                tomorrowButton.setVisibility(View.GONE);
                afterTomorrowButton.setVisibility(View.GONE);
            }
        }
    }

    /*
    SHOW/HIDE MARKER LIST A SECONDA DELL'INDICE DI GIORNO
     */

    // Aggiorna la visibilita' dei marker in base al tab selezionato
    private void updateMarkerVisibilityOnTabSwitch() {

        // Exactly one day's list is shown and the other two are hidden; an index other than 0, 1
        // or 2 leaves every marker's visibility unchanged.
        if (getIndex() == 0) {
            showTodayMarkers();
            hideTomorrowMarkers();
            hideAfterTomorrowMarkers();
        } else if (getIndex() == 1) {
            hideTodayMarkers();
            showTomorrowMarkers();
            hideAfterTomorrowMarkers();
        } else if (getIndex() == 2) {
            hideTodayMarkers();
            hideTomorrowMarkers();
            showAfterTomorrowMarkers();
        }
    }

    /**
     * These six wrappers only pick a list and a visibility flag for setListMarkersVisibility.
     */
    private void hideTodayMarkers() {
        setListMarkersVisibility(false, listMarkersToday);
    }

    private void hideTomorrowMarkers() {
        setListMarkersVisibility(false, listMarkersTomorrow);
    }

    private void hideAfterTomorrowMarkers() {
        setListMarkersVisibility(false, listMarkersAfterTomorrow);
    }

    private void showTodayMarkers() {
        setListMarkersVisibility(true, listMarkersToday);
    }

    private void showTomorrowMarkers() {
        setListMarkersVisibility(true, listMarkersTomorrow);
    }

    private void showAfterTomorrowMarkers() {
        setListMarkersVisibility(true, listMarkersAfterTomorrow);
    }

    /**
     * Sets visibility on each marker in the list; a null or empty list does nothing.
     */
    private void setListMarkersVisibility(boolean isVisible, List<Marker> listMarkers) {

        if (listMarkers != null) {

            int size = listMarkers.size();
            if (size > 0) {

                for (int i = 0; i < size; i++) {
                    listMarkers.get(i).setVisible(isVisible);
                }
            }
        }
    }

    /**
     * Creates a marker for each event that has a venue location and coordinates, and records it in
     * hashMapMarkerEvent for the click handlers. For example, 5 events with 4 venues, one of them
     * without coordinates, give 3 markers. The returned list is new and never null.
     */
    private List<Marker> addMarkers(List<Event> events) {

        List<Marker> markers = new ArrayList<>();

        if (events != null) {

            int size = events.size();

            if (size > 0) {

                int mappableCount = 0;
                for (int i = 0; i < size; i++) {

                    Event event = events.get(i);
                    if (EventUtils.hasVenueLocation(event)) {

                        mappableCount++;
                        // Uses the googleMap field, so this relies on the map having been
                        // delivered by onMapReady.
                        Marker marker = placeMarker(googleMap, event);
                        if (marker != null) {

                            // Registering the marker here lets selectMarker and the info-window
                            // listener map a tapped marker back to its event.
                            hashMapMarkerEvent.put(marker, event);
                            // Aggiunge il marker alla lista di marker del giorno
                            markers.add(marker);
                        }
                    }
                }
            }
        }

        return markers;
    }

    /**
     * Called by the base class when the event list changes. The markers are rebuilt first, all
     * visible, and setTab then hides every day except the selected one.
     */
    @Override
    public void setListEventsUpdateUI() {
        // Ridisegna la lista di marker e aggiorna il tab
        addMarkers();
        setTab();
    }

    /*
    SELEZIONE TAB
     */

    // Ridisegna il dettaglio vuoto e aggiorna la tab selezionata
    // aggiorna la visibilita' dei marker
    public void setTab() {
        // Re-applies the current index, refreshing the tab styling, selection and marker
        // visibility without changing days.
        setTab(getIndex());
    }

    /**
     * Any index other than 1 or 2 selects today (0). The selected tab is marked selected with
     * white text and the others use dark gray text.
     */
    public void setTab(int index) {

        // The progress view covers the whole switch and is hidden at the end, after the marker
        // visibility has been updated.
        doShowProgress();
        switch (index) {

            case 2:
                selectTabIndex(index);

                todayButton.setSelected(false);
                tomorrowButton.setSelected(false);
                afterTomorrowButton.setSelected(true);

                todayButton.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                tomorrowButton.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                afterTomorrowButton.setTextColor(getResources().getColor(R.color.white_textcolor));
                break;
            case 1:
                selectTabIndex(index);

                todayButton.setSelected(false);
                tomorrowButton.setSelected(true);
                afterTomorrowButton.setSelected(false);

                todayButton.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                tomorrowButton.setTextColor(getResources().getColor(R.color.white_textcolor));
                afterTomorrowButton.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                break;
            case 0:
            default:
                selectTabIndex(0);

                todayButton.setSelected(true);
                tomorrowButton.setSelected(false);
                afterTomorrowButton.setSelected(false);

                todayButton.setTextColor(getResources().getColor(R.color.white_textcolor));
                tomorrowButton.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                afterTomorrowButton.setTextColor(getResources().getColor(R.color.dark_gray_textcolor));
                break;
        }

        // Deseleziona il marker corrente
        deselectPreviousMarker();
        // Nasconde il pannello informativo (quello in basso nella mappa)
        hidePanel();

        // Aggiorna la visibilita' dei marker
        updateMarkerVisibilityOnTabSwitch();

        // Shown and hidden within the same call, around the tab change and the marker redraw.
        doHideProgress();
    }

    /*
     * ANALYTICS
     */

    @Override
    protected void doOnRightSwitchIconClick() {

        // Lets the base class handle the switch icon, sends a "listaEventi"/"lista" event, and
        // then returns to the previous screen with onBackPressed.
        super.doOnRightSwitchIconClick();

        Tracker tracker = ((SpotlimeApp) getApplication()).getGlobalTracker();
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("listaEventi")
                .setAction("lista")
                .build());

        // Torna alla schermata precedente
        onBackPressed();
    }

    private void setTabAnalytics(int offset) {

        // The analytics label comes from Constants.getDayLabel for the offset 0, 1 or 2 that was
        // just selected.
        String day = Constants.getDayLabel(offset);

        Tracker tracker = ((SpotlimeApp) getApplication()).getGlobalTracker();
        // Sends a "listaEventi"/"mappa" event labelled with the chosen day.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("listaEventi")
                .setAction("mappa")
                .setLabel(day)
                .build());
    }

    /*
    DEBUG - OVERRIDE
     */

    @Override
    protected String doPrintDebugString() {

        // Adds the marker count for each day to the base debug text; a null or empty list counts
        // as 0.
        String debugString = super.doPrintDebugString();
        int markersToday = 0;
        int markersTomorrow = 0;
        int markersAfterTomorrow = 0;

        if (listMarkersToday != null && listMarkersToday.size() > 0)
            markersToday = listMarkersToday.size();
        if (listMarkersTomorrow != null && listMarkersTomorrow.size() > 0)
            markersTomorrow = listMarkersTomorrow.size();
        if (listMarkersAfterTomorrow != null && listMarkersAfterTomorrow.size() > 0)
            markersAfterTomorrow = listMarkersAfterTomorrow.size();

        // The fixed Italian locale only affects how the three integers are formatted.
        return debugString.concat(String.format(Locale.ITALY,
                "Number of markers: \n Today: %d \n Tomorrow: %d \n After tomorrow: %d",
                markersToday, markersTomorrow, markersAfterTomorrow));
    }

    @Override
    protected boolean isUISynchWithList() {
        // True when the event list and the marker lists are both empty or both non-empty. For
        // example, events that all lack a venue location give an empty marker set next to a
        // non-empty list, so the result is false.
        return areListEmpty() == areMarkerListEmpty();
    }

    private boolean areMarkerListEmpty() {
        // True only when all three day lists are null or empty.
        return (listMarkersToday == null || listMarkersToday.size() <= 0) &&
                (listMarkersTomorrow == null || listMarkersTomorrow.size() <= 0) &&
                (listMarkersAfterTomorrow == null || listMarkersAfterTomorrow.size() <= 0);
    }

    /*
    GESTIONE NPE della MapView: chiude l'activity
    */

    @Override
    public void doOnNPE() {
        // A MapView internal NullPointerException reported by the receiver closes the whole
        // screen.
        finish();
    }

    /*
    GESTIONE EVENTI MAPPA
     */

    public class MyOnMapClickListener implements GoogleMap.OnMapClickListener {

        /**
         * A tap on empty map area clears the selection. Unlike deselectPreviousMarker, it also
         * clears currentEvent, so a later panel click does nothing.
         */
        @Override
        public void onMapClick(LatLng latLng) {

            // Riporta per prima cosa il marker evidenziato all'aspetto di default
            if (EventMapActivity.this.currentMarker != null) {

                // The icon can only be restored when the event is known, because the category icon
                // depends on it.
                if (EventMapActivity.this.currentEvent != null) {
                    EventMapActivity.this.currentMarker.setIcon(
                            getCacheBitmapDescriptor().getBitmapDescriptor(
                                    EventMapActivity.this.currentEvent, false));
                }

                // Il current marker non e' piu' valorizzato
                EventMapActivity.this.currentMarker = null;
                // Di conseguenza non c'e' nessun evento valorizzato
                EventMapActivity.this.currentEvent = null;
                // The panel is hidden only when a marker was selected; taps with no selection
                // change nothing.
                EventMapActivity.this.hidePanel();
            }
        }
    }

    // Responds to a click on the pop-up associated to marker
    public class MyOnInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

        @Override
        public void onInfoWindowClick(Marker marker) {
            // The event is found by marker; a marker missing from the map gives null, which
            // launchSingleEvent ignores.
            Event event = EventMapActivity.this.hashMapMarkerEvent.get(marker);
            launchSingleEvent(event);
        }
    }

    // Responds to a click on the marker
    public class MyOnMarkerClickListener implements GoogleMap.OnMarkerClickListener {

        // Soglia in millisecondi
        private static final long THRESHOLD_IN_MILLISECONDS = 1000;

        // Last Click time in millisecondi
        private long lastClickTime = 0;

        /**
         * Records when a click was accepted; isElapsedTimeAboveThereshold measures the debounce
         * window from this time.
         */
        protected void updateClickTime() {
            lastClickTime = DateTimeUtilities.getCurrentTimestampMilliseconds();
        }

        /**
         * Accepts a click when at least 1000 ms have passed since the last accepted one. For
         * example, clicks at 5000 and 5600 ms differ by 600 and the second is ignored, while a
         * click at 6000 ms is accepted.
         */
        protected boolean isElapsedTimeAboveThereshold() {
            // Condizione del debouncing del listener
            return (DateTimeUtilities.getCurrentTimestampMilliseconds() - lastClickTime >= THRESHOLD_IN_MILLISECONDS);
        }

        /**
         * Returns false in both branches, so the map always runs its default marker behaviour of
         * moving the camera and showing the info window, even for clicks dropped by the debounce.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {

            // Controllo della condizione del debouncing
            if (isElapsedTimeAboveThereshold()) {

                // Applica il nuovo aggiornamento al click
                updateClickTime();

                // Se c'e' un marker selezionato
                if (isPreviousMarkerSelected()) {

                    // Se clicco sul marker gia' evidenziato non cambia nulla
                    if (!marker.equals(EventMapActivity.this.currentMarker)) {
                        // Clicking a different marker first restores the old one's icon, then
                        // selects the new one and rebinds the panel; clicking the selected marker
                        // again changes nothing.
                        EventMapActivity.this.deselectPreviousMarker();
                        EventMapActivity.this.selectMarker(marker);
                        EventMapActivity.this.showPanel();
                    }
                } else { // Nessun evento selezionato

                    // With nothing selected, the clicked marker is selected and the panel is shown
                    // for its event.
                    EventMapActivity.this.selectMarker(marker);
                    EventMapActivity.this.showPanel();
                }

                // Return false to indicate that we have not consumed the event
                // and that we wish for default behavior to occur
                return false;
            }

            // Debounced clicks still return false, so only the selection and panel update are
            // skipped.
            return false;
        }
    }

    private class CenterCalculator {

        private double latitude = 0;
        private double longitude = 0;
        private int count = 0;

        public CenterCalculator() {
        }

        public void increment(LatLng latLng) {

            if (latLng != null) {
                latitude += latLng.latitude;
                longitude += latLng.longitude;

                count++;
            }
        }

        private double calculateCenterLatitude() {
            return count != 0 ? latitude / count : 0;
        }

        private double calculateCenterLongitude() {
            return count != 0 ? longitude / count : 0;
        }

        public LatLng getCenter() {
            return count != 0 ? new LatLng(calculateCenterLatitude(), calculateCenterLongitude()) : null;
        }
    }
}
