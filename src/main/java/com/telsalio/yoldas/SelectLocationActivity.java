package com.telsalio.yoldas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telsalio.yoldas.helpers.AppConstants;
import com.telsalio.yoldas.helpers.GPSHelper;

/**
 * This activity is responsible to select a location.
 * Following sequence is implemented to select a location:
 * 1)	If initial latitude and langitude values exist in the application arguments,
 * map is initialized with these values.
 *
 * 2)	If User`s current location is received from the device, then marker is created
 * with current location. Map`s camera is set with current position and appropriate
 * zoom level.
 *
 * 3)	If initial latitude and langitude values are not found in the application arguments
 * and user`s current location cannot be obtained, map is initialized with default
 * latitude and langitunde values.
 *
 * 4)	Then user can long click on map to create a marker on that position.
 * Or user can wait a bit to get current locaiton automatically.
 * Also user can click on the location button to get the current location.
 *
 * 5)	After selecting a location, markers can be clicked to view position information.
 */
public class SelectLocationActivity extends BaseActionBarActivity
                                    implements GoogleMap.OnCameraChangeListener, // Event handler of camera change.
                                               GoogleMap.OnMyLocationChangeListener, // Event handler of user`s current location change.
                                               GoogleMap.OnMapLoadedCallback, // Event handler of map load.
                                               GoogleMap.OnMapLongClickListener, // Event handler of map long click.
                                               GoogleMap.InfoWindowAdapter, // Event handler of differentiated view for info window on markers.
                                               GoogleMap.OnMyLocationButtonClickListener { // Event handler for user clicks on Map`s Location button.

    GoogleMap _map = null; // Map control to set initial markers and information exist on markers.
    LocationManager _locationManager = null; // Manager used to check the GPS state.

    double _initialLatitude = 0; // Latitude value of map`s initial position.
    double _initialLongitude = 0; // Langitude value of map`s initial position.
    float _initialZoomLevel = 17; // Initial zoom level of markers.

    double _selectedLatitude = 0; // Latitude value of selected position.
    double _selectedLangitude = 0; // Langitude value of selected position.

    Marker _marker = null;

    Button _selectLocationButton = null;

    /**
     * Activity is started by view manager with initially downloaded resources and view controls.
     * Listener events and properties of view controls are also set on activities`s start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any view or map fragment lookup. Initial values are read
        // before the map is initialized so that onMapLoaded finds them set.
        setContentView(R.layout.activity_select_location);

        //Get`s select location button.
        _selectLocationButton = (Button) findViewById(R.id.btnSelectLocation);

        //Get initial latitude, langitude and zoom level of the map to be initialized.
        getInitialValues();

        //Initialize a map for the first use.
        initializeMap();

        //Initialize a location manager to check the GPS state of the device.
        initializeLocationManager();

        //Initialize "AddView" to monetize for the application.
        addAds();
    }

    /**
     * Responsible to add ads to the bottom side of the screen.
     */
    private void addAds() {
        // Look up the AdView as a resource and load a request.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Gets initial latitude and langitude values from activity parameters.
     * If initial values are not found in args, then default latitude and
     * langitude values are set to map to start location search of the user.
     */
    private void getInitialValues () {
        // getExtras() returns null when the activity is started without extras.
        Bundle parameters = getIntent().getExtras();
        // If activity is started with initial parameters.
        if (parameters != null) {
            // If the initial latitude and langitude values are not found in parameters.
            if(parameters.getDouble("InitialLatitude") == 0 && parameters.getDouble("InitialLongitude") == 0) {
                // Reached when both coordinates are zero. A missing key reads as 0.0, so an absent
                // position falls back to this default view. A real position south of the equator
                // or west of the prime meridian is kept.
                this._initialLatitude = AppConstants.DEFAULT_LATITUDE;
                this._initialLongitude = AppConstants.DEFAULT_LONGITUDE;
                this._initialZoomLevel = AppConstants.DEFAULT_ZOOM_LEVEL;
            } else {
                // Assign parameter values to global variables
                this._initialLatitude = parameters.getDouble("InitialLatitude");
                this._initialLongitude = parameters.getDouble("InitialLongitude");
                // getFloat returns 0f when the key is absent. The settings screen always sends 12.
                this._initialZoomLevel = parameters.getFloat("InitialZoomLevel");
            }
        } else {
            // These are the default position values for map initialization.
            this._initialLatitude = AppConstants.DEFAULT_LATITUDE;
            // With no arguments the map opens on a wide view at zoom 2.
            this._initialLongitude = AppConstants.DEFAULT_LONGITUDE;
            this._initialZoomLevel = AppConstants.DEFAULT_ZOOM_LEVEL;
        }
    }
    /**
     * Initializes map properties before starting to user.
     * UI settings are enabled and this activity is registered as the map`s event handler.
     */
    private void initializeMap() {
        try {
            // Once a map exists, repeated calls from setCameraPosition and addMarker do nothing.
            if (this._map == null) {
                // getMap() returns null when Google Play services is not available.
                this._map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapView)).getMap();
                if (this._map == null)
                    Toast.makeText(getApplicationContext(), "Error creating map", Toast.LENGTH_SHORT).show();

                // The my-location layer is what produces the onMyLocationChange and location
                // button callbacks registered below.
                this._map.setMyLocationEnabled(true);
                this._map.getUiSettings().setMyLocationButtonEnabled(true);
                this._map.getUiSettings().setZoomControlsEnabled(true);
                this._map.getUiSettings().setCompassEnabled(true);
                this._map.getUiSettings().setRotateGesturesEnabled(true);

                this._map.setOnMapLoadedCallback(this);
                this._map.setOnMyLocationChangeListener(this);
                this._map.setOnMapLongClickListener(this);
                this._map.setOnMyLocationButtonClickListener(this);
            }
        } catch (Exception er) {

        }
    }

    /**
     * Gets the system location manager if it is not taken yet.
     */
    private void initializeLocationManager() {
        // Kept lazy so onMyLocationButtonClick can call this again without creating a second
        // reference.
        if (this._locationManager == null)
            this._locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Changes map`s view position.
     * @param lat: Latitude of target position.
     * @param lang: Langitude of target position.
     * @param zoomLevel: Zoom ratio on map to target position.
     */
    private void setCameraPosition(double lat, double lang, float zoomLevel) {

        // If map is null instance, initialize map for the first use.
        if (this._map == null) {
            // Any camera move or marker call first makes sure the map reference exists.
            initializeMap();
        }

        // Create a map`s camera position with initial position values.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(lat, lang))
                .zoom(zoomLevel).build();

        // Change position of map`s camera.
        this._map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
    /**
     * Changes map`s view position.
     * @param latLng: Position of map with latitude and langitude values.
     * @param zoomLevel: Zoom ratio on map to target position.
     */
    private void setCameraPosition(LatLng latLng, float zoomLevel) {

        // If map is null instance, initialize map for the first use.
        if (this._map == null) {
            initializeMap();
        }

        // Create a map`s camera position with initial position values.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoomLevel).build();
        // Change position of map`s camera.
        this._map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Adds pin marker to the given coordinates.
     * @param lat: Latitude value of marker to be placed.
     * @param lng: Langitude value of marker to be placed.
     */
    private void addMarker(double lat, double lng) {
        // If map is null instance, initialize map for the first use.
        if (this._map == null) {
            initializeMap();
        }

        MarkerOptions markerOptions = new MarkerOptions()
                                            .position(new LatLng(lat, lng))
                                            .title(getString(R.string.dialog_message_selected_location));

        // The marker reference is kept because _marker != null is what marks a location as chosen,
        // both here and in onbtnSelectLocationClicked.
        this._marker = this._map.addMarker(markerOptions);
    }

    /**
     * Clears all of the marker items exists on the map control.
     */
    private void clearMarkers() {
        // clear() removes every marker from the map, so the reference is reset to keep it in step
        // with the map.
        this._map.clear();
        this._marker = null;
    }

    /**
     * Event handler to set new location on the screen.
     * If no marker exists on the map, then application shows notification message.
     * If a marker exists on the map, then Activity result is set with the marker`s position.
     * Then, the activity is finished to return to former activity.
     * @param view: Control that triggers this event handler.
     */
    public void onbtnSelectLocationClicked(View view) {
        // With no marker there is nothing to return, so the activity stays open and only shows a
        // hint.
        if(this._marker == null) {
            this._visualizerService.showUserNotification(
                    getString(R.string.dialog_message_location_selection),
                    getString(R.string.dialog_message_location_selection_desc)
            );
        } else {
            Intent returnIntent = new Intent();
            // These extra keys must match the ones SettingsActivity.onActivityResult reads, or it
            // silently gets its fallback coordinates.
            returnIntent.putExtra("SelectedLatitude", this._marker.getPosition().latitude);
            returnIntent.putExtra("SelectedLongitude", this._marker.getPosition().longitude);
            // The caller reads the coordinates only when the result is RESULT_OK.
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }


    /**
     * Add the menu items to the app bar if it is present.
     * @param menu Menu displayed on the app bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Command handler of menu items on app bar.
     * First checks categorized commands and if these are failed to find something,
     * then routes command to the parent class handler.
     * @param item Menu item to process click event.
     * @return Returns true if command is handled, otherwise the parent class result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection.
        int id = item.getItemId();
        boolean processController = false;

        if (id == R.id.menu_user_profile) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            startActivity(intent);
            processController = true;
        } else if (id == R.id.menu_change_password) {
            Intent intent = new Intent(this, ChangePassword.class);
            startActivity(intent);
            processController = true;
        } else if (id == R.id.menu_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            processController = true;
        } else if (id == R.id.menu_logout) {
            logOut();
            processController = true;
        }

        // If item is not processed by this method, then send it to the fathers behaviour.
        if (!processController)
            processController = super.onOptionsItemSelected(item);

        // true tells the framework the item was consumed.
        return processController;
    }

    /**
     * Event handler of map control after its creation.
     * Map`s camera is moved to the initial position.
     */
    @Override
    public void onMapLoaded() {
        // Set the map`s camera to default position with default zoom level.
        this.setCameraPosition(this._initialLatitude, this._initialLongitude, this._initialZoomLevel);
    }

    /**
     * Reserved by OnInfoWindowAdapter interface.
     * If GetInfoContent method returns null, default style will be used.
     * @param marker
     * @return View of the window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // When both getInfoWindow and getInfoContents return null, the map draws its default info
        // window with the marker title.
        return null;
    }
    /**
     * Reserved by OnInfoWindowAdapter interface.
     * View of the window will be set by this method.
     * @param marker
     * @return View of the window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    // Start of map event handlers.

    /**
     * Camera position changes are not handled.
     * @param cameraPosition
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Adds current location marker to MAP.
     * And updates map`s camera position with current location and zooms at 11.0f.
     * @param location: Owner`s current location.
     */
    @Override
    public void onMyLocationChange(Location location) {
        // Only the first location fix places a marker. After that _marker is non-null, so later
        // location updates never move a marker the user placed by long click.
        if (this._marker == null) {
            // If there is no added marker on the map, then just add current location marker.
            this.clearMarkers();
            this.addMarker(location.getLatitude(), location.getLongitude());

            // Set camera position with current location and selected zoom level.
            this.setCameraPosition(location.getLatitude(), location.getLongitude(), AppConstants.SELECT_LOCATION_ZOOM_LEVEL);
        }
    }

    /**
     * Adds marker to map with long click on a point on the selected place.
     * @param latLng: Coordinates of marker to be placed.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long click replaces any existing marker, so at most one marker is on the map at a
        // time.
        this.clearMarkers();
        this.addMarker(latLng.latitude, latLng.longitude);
    }

    /**
     * Click event of location button on the map control.
     * It adds current location marker to map and moves map camera to the right place.
     * User can know that his/her GPS service is on or off, by getting location on the
     * screen or by seeing Alert dialog on top of the screen.
     * Alert dialog asks user to turn on GPS service if it is down.
     * When user clicks by using it, user is redirected to the settings page of GPS service.
     * @return
     */
    @Override
    public boolean onMyLocationButtonClick() {
        this.initializeLocationManager();

        // If GPS service is not open, but user clicks on location button, show message box to start GPS.
        boolean isGPSEnabled = GPSHelper.IsGPSEnabled(this._locationManager);
        // The dialog does not block, so the location below is still read while GPS is off and may
        // be null.
        if(isGPSEnabled == false) {
            enableGPS();
        }

        // getMyLocation() returns null until the my-location layer has a fix.
        Location location = this._map.getMyLocation();
        if(location != null) {
            // Replace any existing marker with the current location marker.
            this.clearMarkers();
            this.addMarker(location.getLatitude(), location.getLongitude());

            // Set camera position with current location and selected zoom level.
            this.setCameraPosition(location.getLatitude(), location.getLongitude(), AppConstants.SELECT_LOCATION_ZOOM_LEVEL);
        }
        // Returning false lets the map's default behaviour also run, which centers the camera on
        // the user's location.
        return false;
    }

    //enable gps service
    private void enableGPS() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SelectLocationActivity.this, R.style.CustomDialogTheme);
        // Setting Dialog Title
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setTitle(getString(R.string.dialog_message_gps_service));
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.dialog_message_turn_on_gps));
        // On pressing Settings button
        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This opens the system location settings. The user returns to this screen with
                // the back button.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                SelectLocationActivity.this.startActivity(intent);
            }
        });
        // on pressing cancel button
        alertDialog.setNegativeButton(getString(R.string.no), null);
        alertDialog.show();
    }
}
