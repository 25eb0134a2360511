/*
 * Shows one venue on a Google map and offers a button that opens the same place in the Google Maps
 * app. The venue's latitude, longitude and name come from intent extras; isExtraPresent records
 * whether both coordinates were given and guards every later use of them. The map loads
 * asynchronously, and onMapReady sets it up only when a location permission is granted; otherwise
 * the activity closes. Lifecycle calls are forwarded to the MapView, and a receiver for
 * "ACTION_MAPS_NPE" is registered between onResume and onPause so that the splash screen can be
 * relaunched through doOnNPE.
 */
package com.renvilia.spotlime.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.broadcast.NpeListener;
import com.renvilia.spotlime.broadcast.NpeTrackingReceiver;
import com.renvilia.spotlime.manager.EventUtils;

public class MapActivity extends SpotlimeBaseUIActivity implements NpeListener {

    /** LOG TAG */
    private static final String LOG_TAG = "MapActivity";

    /** GENERAL ATTRIBUTES */
    private MapView mapView = null;
    private Button button = null;
    private GoogleMap googleMap = null;
    private ImageView closeIconImageview = null;
    /**
     * latitude, longitude and venueName are set only when both coordinate extras exist; the name
     * may still be null.
     */
    private Double latitude;
    private Double longitude;
    private String venueName;
    private boolean isExtraPresent = false;

    /** MAPS NPE WORKAROUND ATTRIBUTES */
    private NpeTrackingReceiver googleMapsNPEReceiver = null;
    /**
     * Registered in onResume and unregistered in onPause, so the receiver is active only while the
     * activity is in the foreground.
     */
    private IntentFilter intentFilter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_activity);

        //LAT & LNG FROM EXTRA PARAMS
        Intent i = getIntent();
        // Both coordinates are required, but the venue name is not; a missing name makes the maps
        // query label read "(null)".
        if(i.hasExtra("mapActivity_latitude") && i.hasExtra("mapActivity_longitude")){
            Bundle b = i.getExtras();
            // Bundle.get returns Object, so the extras must be stored as Double; any other type
            // makes this cast throw ClassCastException.
            latitude = (Double)b.get("mapActivity_latitude");
            longitude = (Double)b.get("mapActivity_longitude");
            venueName = (String) b.get("mapActivity_venue_name");
            isExtraPresent = true;
        }
        else {
            isExtraPresent = false;
        }

        //DO: INITIALIZE MAP PROVIDER
        MapsInitializer.initialize(this);

        // Gets the MapView from the XML layout and creates it
        mapView = (MapView) this.findViewById(R.id.mv_map_activity);
        closeIconImageview = (ImageView) this.findViewById(R.id.iv_map_activity_close_icon);
        closeIconImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapActivity.this.finish();
            }
        });

        // Gets to GoogleMap from the MapView and does initialization stuff
        if (mapView != null) {

            //DO: ON CREATE MAP VIEW
            mapView.onCreate(savedInstanceState);
            //DO: ON ASYNC READY SET UP
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    //CONTROL NULL RETURNED
                    if(googleMap!=null){

                        /** DO: SET UP GOOGLE MAP */
                        //CONFIGURE MAP UI SETTINGS
                        googleMap.getUiSettings().setZoomControlsEnabled(false);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                        //DO: SET UP MY LAYER (IF NECESSARY CHECK PERMISSIONS)
                        if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            MapActivity.this.finish();
                        }
                        else {
                            googleMap.setMyLocationEnabled(true);

                            /** DO: DISABLE FURTHER MAP UI SETTINGS */
                            googleMap.getUiSettings().setCompassEnabled(false);
                            googleMap.getUiSettings().setMapToolbarEnabled(false);

                            /**DO: PREPARE CAMERA TO SHOW THE MARKER */
                            LatLng latlng;
                            // With extras, a marker is placed at the venue; without them, the
                            // camera moves to fixed fallback coordinates and no marker is added.
                            if(isExtraPresent){
                                latlng = new LatLng(latitude, longitude);
                                MarkerOptions options = new MarkerOptions();
                                options.position(latlng);
                                options.icon(EventUtils.getMapMarkerIcon(MapActivity.this, false));
                                googleMap.addMarker(options);
                            }
                            else {
                                //FAKE VALUES
                                latlng = new LatLng(45.465428,
                                        9.185836);
                            }
                            // The camera jumps without animation to the chosen point at zoom 15.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15.0f));
                        }


                    }
                }
            });
        }

        //DO: INITIALIZE BT_ACTIVE
        View buttonV = findViewById(R.id.i_map_activity_semitransparent_button_view);
        // The included button view may be missing from the layout, in which case no launch button
        // is set up.
        if(buttonV!=null){
            button = (Button) buttonV.findViewById(R.id.bt_active_semitransparent_button);
            button.setTypeface(getFontButton());
            String btText = getResources().getString(R.string.bt_map_activity_label);
            button.setText(btText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLaunchGoogleMaps();
                }
            });
        }

        /**
         * DO: WORKAROUND GMS MAP (npe fix workaround)
         */
        googleMapsNPEReceiver = new NpeTrackingReceiver(this);
        // The receiver gets this activity as its NpeListener, so a matching broadcast ends in
        // doOnNPE.
        intentFilter = new IntentFilter("ACTION_MAPS_NPE");

    }

    @Override
    public void onResume() {
        // The MapView is resumed before super, and onPause reverses the order: MapView first, then
        // the receiver, then super.
        if(mapView!=null) { mapView.onResume(); }

        super.onResume();

        // Registering on every resume is balanced by the unregister call in onPause, so the
        // receiver is never registered twice.
        registerReceiver(googleMapsNPEReceiver, intentFilter);

        /**
         * DO: GOOGLE ANALYTICS TRACKING
         */
        SpotlimeApp application = (SpotlimeApp) getApplication();
        Tracker t = application.getGlobalTracker();
        t.setScreenName("MAPPAVENUE");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mapView!=null) { mapView.onDestroy(); }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapView!=null) { mapView.onLowMemory(); }
    }

    @Override
    public void onPause() {
        if(mapView!=null) { mapView.onPause(); }

        unregisterReceiver(googleMapsNPEReceiver); //GOOGLE MAPS NPE FIX

        super.onPause();
    }

    /**
     * do LAUNCH GOOGLE MAPS navigator
     */
    private void doLaunchGoogleMaps(){
        // Example: latitude 45.0, longitude 9.0 and name "Bar" give
        // "geo:45.0,9.0?q=45.0%2C9.0(Bar)&z=16", because Uri.encode escapes the comma but leaves
        // the parentheses as they are.
        if(isExtraPresent){
            String geolocationString = venueName;

            String strUri = "geo:" + latitude + "," + longitude;

                String geoQuery = latitude + "," + longitude + "(" + geolocationString + ")";
                String parms ="?q=" + android.net.Uri.encode(geoQuery) + "&z=16";           //Zoom 16

                Uri uri =  Uri.parse(strUri + parms);

                Intent googleMapIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                // The intent is limited to the Google Maps package; when no activity resolves it,
                // nothing happens and no message is shown.
                googleMapIntent.setPackage("com.google.android.apps.maps");
                if (googleMapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(googleMapIntent);
                }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void doOnNPE() {
        // The broadcast from NpeTrackingReceiver is handled by relaunching the splash screen
        // through the base class.
        doRelaunchSplash();     //SPLASH SCREEN TO RELOAD ALL MY STUFF
    }
}
