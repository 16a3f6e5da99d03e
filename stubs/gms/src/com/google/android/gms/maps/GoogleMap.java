// Stand-in for Google Play services' GoogleMap (com.google.android.gms:play-services-maps), not served
// here (no map tiles can be drawn): it keeps the camera, padding, markers, listeners and UI settings, and
// shows markers, the info window and the my-location button as child views of its map view (a FrameLayout),
// placed by Web-Mercator maths (see Projection). Taps on those views and on the map view reach the
// listeners as on a device. The my-location layer reads the device's LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    private final MapView _view;
    private final UiSettings _uiSettings = new UiSettings(this);
    /** Markers in the order added; their views are the map view's first children. */
    private final Map<Marker, View> _markers = new LinkedHashMap<Marker, View>();
    private final int[] _padding = new int[4];
    private CameraPosition _camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private boolean _loaded, _myLocationEnabled, _viewActive, _listening;
    private Marker _infoMarker;
    private View _infoView;
    private ImageButton _myLocationButton;

    private OnCameraChangeListener _onCameraChangeListener;
    private OnMapLoadedCallback _onMapLoadedCallback;
    private OnMapClickListener _onMapClickListener;
    private OnMapLongClickListener _onMapLongClickListener;
    private OnMarkerClickListener _onMarkerClickListener;
    private OnMyLocationButtonClickListener _onMyLocationButtonClickListener;
    private OnMyLocationChangeListener _onMyLocationChangeListener;
    private InfoWindowAdapter _infoWindowAdapter;

    private final LocationListener _locationListener = location -> {
        if (_onMyLocationChangeListener != null) {
            _onMyLocationChangeListener.onMyLocationChange(location);
        }
    };

    private final Marker.Host _markerHost = new Marker.Host() {
        @Override
        public void onMarkerMoved(Marker marker) {
            placeViews();
        }

        @Override
        public void removeMarker(Marker marker) {
            if (marker == _infoMarker) {
                openInfoWindow(null);
            }
            View view = _markers.remove(marker);
            if (view != null) {
                _view.removeView(view);
            }
        }

        @Override
        public void showInfoWindow(Marker marker, boolean show) {
            if (show) {
                openInfoWindow(marker);
            } else if (marker == _infoMarker) {
                openInfoWindow(null);
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == _infoMarker;
        }
    };

    GoogleMap(Context context) {
        _view = new MapView(context);
    }

    /** The map view that MapFragment shows. */
    View getView() {
        return _view;
    }

    public UiSettings getUiSettings() {
        return _uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return _camera;
    }

    public Projection getProjection() {
        return new Projection(_camera, _view.getWidth(), _view.getHeight(), _padding);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        _padding[0] = left;
        _padding[1] = top;
        _padding[2] = right;
        _padding[3] = bottom;
        updateMyLocationButton();
        placeViews();
    }

    /** Applies the update at once (no animation), then tells the OnCameraChangeListener. */
    public void animateCamera(CameraUpdate update) {
        if (update._bounds == null) {
            moveTo(update._position.target, update._position.zoom);
            return;
        }
        LatLngBounds bounds = update._bounds;
        double width = _view.getWidth() - _padding[0] - _padding[2] - 2.0 * update._padding;
        double height = _view.getHeight() - _padding[1] - _padding[3] - 2.0 * update._padding;
        double west = Projection.worldX(bounds.southwest.longitude);
        double span = (Projection.worldX(bounds.northeast.longitude) - west + 1.0) % 1.0;
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        // If the view has not been laid out, or the padding leaves no room, the width or height is
        // zero or less. The logarithm then gives -Infinity or NaN, and moveTo falls back to
        // MIN_ZOOM. The Maps library instead throws IllegalStateException for a bounds update
        // applied before the map has a size.
        double zoom = Math.min(Math.log(width / (256.0 * span)), Math.log(height / (256.0 * (south - north)))) / Math.log(2.0);
        moveTo(new LatLng(Projection.latitudeOf((north + south) / 2.0), (west + span / 2.0) * 360.0 - 180.0), zoom);
    }

    private void moveTo(LatLng target, double zoom) {
        if (!(zoom >= MIN_ZOOM)) {
            zoom = MIN_ZOOM;
        }
        _camera = new CameraPosition.Builder().target(target).zoom((float) Math.min(zoom, MAX_ZOOM)).build();
        placeViews();
        if (_onCameraChangeListener != null) {
            _onCameraChangeListener.onCameraChange(_camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(_markerHost, options);
        ImageView view = new ImageView(_view.getContext());
        if (options.getIcon() != null) {
            view.setImageResource(options.getIcon().getResourceId());
        } else {
            // A marker without an icon gets a 16 dp red dot here, where the Maps library draws its
            // default red pin.
            GradientDrawable pin = new GradientDrawable();
            pin.setShape(GradientDrawable.OVAL);
            pin.setColor(Color.RED);
            int size = Math.round(16 * _view.getResources().getDisplayMetrics().density);
            pin.setSize(size, size);
            view.setImageDrawable(pin);
        }
        view.setContentDescription(options.getTitle());
        view.setOnClickListener(v -> {
            // When no listener is set, or the listener returns false, only the info window opens.
            // The Maps library in that case also moves the camera so the marker is centred.
            if (_onMarkerClickListener == null || !_onMarkerClickListener.onMarkerClick(marker)) {
                openInfoWindow(marker);
            }
        });
        _view.addView(view, _markers.size(), new FrameLayout.LayoutParams(WRAP, WRAP));
        _markers.put(marker, view);
        placeViews();
        return marker;
    }

    public void clear() {
        openInfoWindow(null);
        for (View view : _markers.values()) {
            _view.removeView(view);
        }
        _markers.clear();
    }

    /**
     * Closes the open info window, then opens the marker's one (null: none): the adapter's window,
     * else its contents, else the title.
     */
    private void openInfoWindow(Marker marker) {
        if (_infoView != null) {
            _view.removeView(_infoView);
            _infoView = null;
            _infoMarker = null;
        }
        if (marker == null || !_markers.containsKey(marker)) {
            return;
        }
        View view = null;
        if (_infoWindowAdapter != null) {
            view = _infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = _infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null && marker.getTitle() != null) {
            TextView title = new TextView(_view.getContext());
            title.setText(marker.getTitle());
            title.setTextColor(Color.BLACK);
            title.setBackgroundColor(Color.WHITE);
            title.setPadding(16, 8, 16, 8);
            view = title;
        }
        if (view == null) {
            return;
        }
        _infoMarker = marker;
        _infoView = view;
        // The adapter's view, or the title view, is added as a live child, so later changes and
        // taps reach it. The Maps library renders the info window once as an image, and it wraps
        // getInfoContents output in its default window frame, where this shows that view bare.
        _view.addView(view, _markers.size(), new FrameLayout.LayoutParams(WRAP, WRAP));
        placeViews();
    }

    /** Puts each marker's view with its bottom centre on its position, and the info window above it. */
    private void placeViews() {
        Projection projection = getProjection();
        for (Map.Entry<Marker, View> entry : _markers.entrySet()) {
            Point point = projection.toScreenLocation(entry.getKey().getPosition());
            View view = entry.getValue();
            view.setTranslationX(point.x - view.getMeasuredWidth() / 2f);
            view.setTranslationY(point.y - view.getMeasuredHeight());
        }
        if (_infoView != null) {
            View anchor = _markers.get(_infoMarker);
            _infoView.setTranslationX(anchor.getTranslationX() + (anchor.getMeasuredWidth() - _infoView.getMeasuredWidth()) / 2f);
            _infoView.setTranslationY(anchor.getTranslationY() - _infoView.getMeasuredHeight());
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        _myLocationEnabled = enabled;
        updateMyLocationButton();
        listenToLocation(_viewActive);
        if (enabled && _loaded) {
            _view.post(this::deliverFirstFix);
        }
    }

    /** The layer's first fix, once the map has loaded: the device's last known location. */
    private void deliverFirstFix() {
        Location location = getMyLocation();
        if (location != null) {
            _locationListener.onLocationChanged(location);
        }
    }

    /** The device's last known location (GPS, then network, then passive), or null when my-location is off. */
    public Location getMyLocation() {
        if (!_myLocationEnabled) {
            return null;
        }
        LocationManager manager = locationManager();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    /** Listens to GPS and network updates while the map view exists and my-location is on. */
    void listenToLocation(boolean viewActive) {
        _viewActive = viewActive;
        boolean listen = viewActive && _myLocationEnabled;
        if (listen == _listening) {
            return;
        }
        _listening = listen;
        LocationManager manager = locationManager();
        if (!listen) {
            manager.removeUpdates(_locationListener);
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, 0L, 0f, _locationListener, Looper.getMainLooper());
            }
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) _view.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Shows the my-location button at the top right, inside the padding, while it is enabled. */
    void updateMyLocationButton() {
        boolean show = _myLocationEnabled && _uiSettings._myLocationButtonEnabled;
        if (!show) {
            if (_myLocationButton != null) {
                _view.removeView(_myLocationButton);
                _myLocationButton = null;
            }
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP | Gravity.END);
        params.setMargins(_padding[0], _padding[1], _padding[2], _padding[3]);
        if (_myLocationButton != null) {
            _myLocationButton.setLayoutParams(params);
            return;
        }
        _myLocationButton = new ImageButton(_view.getContext());
        _myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        _myLocationButton.setContentDescription("My Location");
        _myLocationButton.setOnClickListener(v -> {
            if (_onMyLocationButtonClickListener == null || !_onMyLocationButtonClickListener.onMyLocationButtonClick()) {
                Location location = getMyLocation();
                if (location != null) {
                    moveTo(new LatLng(location.getLatitude(), location.getLongitude()), _camera.zoom);
                }
            }
        });
        _view.addView(_myLocationButton, params);
    }

    /** A tap on the map itself (not on a marker): a click closes the info window first. */
    private boolean onMapTapped(boolean longPress) {
        LatLng point = _view.takeTouchedPoint();
        if (longPress) {
            if (_onMapLongClickListener != null) {
                _onMapLongClickListener.onMapLongClick(point);
            }
        } else {
            openInfoWindow(null);
            if (_onMapClickListener != null) {
                _onMapClickListener.onMapClick(point);
            }
        }
        return true;
    }

    private void fireMapLoaded() {
        OnMapLoadedCallback callback = _onMapLoadedCallback;
        _onMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        _onMapLoadedCallback = callback;
        if (_loaded) {
            _view.post(this::fireMapLoaded);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        _onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        _onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        _onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        _onMarkerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        _onMyLocationButtonClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        _onMyLocationChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        _infoWindowAdapter = adapter;
    }

    /** The map view: remembers where a touch went down, places its children after each layout. */
    private class MapView extends FrameLayout {
        private float _touchX = Float.NaN, _touchY = Float.NaN;

        MapView(Context context) {
            super(context);
            setOnClickListener(v -> onMapTapped(false));
            setOnLongClickListener(v -> onMapTapped(true));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                _touchX = event.getX();
                _touchY = event.getY();
            }
            return super.onTouchEvent(event);
        }

        @Override
        public boolean performLongClick(float x, float y) {
            if (!Float.isNaN(x)) {
                _touchX = x;
                _touchY = y;
            }
            return super.performLongClick(x, y);
        }

        /** The LatLng under the last touch, or under the view's centre for a tap that came without one. */
        LatLng takeTouchedPoint() {
            boolean touched = !Float.isNaN(_touchX);
            LatLng point = getProjection().at(touched ? _touchX : getWidth() / 2.0, touched ? _touchY : getHeight() / 2.0);
            _touchX = Float.NaN;
            _touchY = Float.NaN;
            return point;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            placeViews();
            // The map counts as loaded at its first layout with a non-zero size. The Maps library
            // fires the loaded callback only once its tiles have rendered.
            if (!_loaded && getWidth() > 0 && getHeight() > 0) {
                _loaded = true;
                post(GoogleMap.this::fireMapLoaded);
                if (_myLocationEnabled) {
                    post(GoogleMap.this::deliverFirstFix);
                }
            }
        }
    }
}
