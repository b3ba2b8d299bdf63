// Stand-in for Google Maps' Marker: its place and its colour on the map's view.
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	public final float hue;

	public Marker(MarkerOptions options) {
		position = options.position;
		hue = options.icon.hue;
	}

	public LatLng getPosition() {
		return position;
	}
}
