// Stand-in for Google Maps' GoogleMap: keeps the markers, the map type and the camera; draws no tiles.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	final List<Marker> markers = new ArrayList<>();
	int mapType = MAP_TYPE_NORMAL;
	View view;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraIdleListener idleListener;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		changed();
		return marker;
	}

	public void clear() {
		markers.clear();
		changed();
	}

	public void setMapType(int type) {
		mapType = type;
		changed();
	}

	public void animateCamera(CameraUpdate update) {
		moveTo(update.position);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		idleListener = listener;
	}

	/** The camera has moved, by the app or by a drag on the map's view, and come to rest. */
	void moveTo(CameraPosition position) {
		camera = position;
		changed();
		if (idleListener != null) {
			idleListener.onCameraIdle();
		}
	}

	private void changed() {
		if (view != null) {
			view.invalidate();
		}
	}
}
