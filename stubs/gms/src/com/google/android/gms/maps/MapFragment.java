// Stand-in for Google Play services' MapFragment (com.google.android.gms:play-services-maps), not served
// here: a platform Fragment whose view is its GoogleMap's map view.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private GoogleMap _map;

    /** The fragment's map; made on first use, so it is there as soon as the fragment has its activity. */
    public GoogleMap getMap() {
        if (_map == null && getActivity() != null) {
            _map = new GoogleMap(getActivity());
        }
        return _map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (_map == null) {
            _map = new GoogleMap(inflater.getContext());
        }
        _map.listenToLocation(true);
        return _map.getView();
    }

    @Override
    public void onDestroyView() {
        _map.listenToLocation(false);
        super.onDestroyView();
    }
}
