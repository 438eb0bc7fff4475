// Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps): a support Fragment that
// holds a GoogleMap and shows it as a MapView (which draws nothing). getMapAsync hands the map to the
// callback in a later turn of the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new MapView(inflater.getContext(), map);
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
	}
}
