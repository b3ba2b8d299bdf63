// Stand-in for Google Maps' SupportMapFragment: a plain view of the markers that pans when dragged.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A plain drawn view stands in for the library's tiled map; it shows markers only as
		// circles.
		map.view = new MapView(inflater.getContext());
		return map.view;
	}

	/** Like the real fragment, answers later on the main thread. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	private class MapView extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float downX, downY;

		MapView(Context context) {
			super(context);
		}

		/** Degrees per pixel at the camera's zoom, as on a 256-pixel world tile. */
		private double scale() {
			return 360.0 / (256 * Math.pow(2, map.getCameraPosition().zoom));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_SATELLITE ? Color.rgb(46, 74, 52) : Color.rgb(232, 228, 218));
			LatLng center = map.getCameraPosition().target;
			for (Marker marker : map.markers) {
				float x = (float) (getWidth() / 2 + (marker.getPosition().longitude - center.longitude) / scale());
				float y = (float) (getHeight() / 2 - (marker.getPosition().latitude - center.latitude) / scale());
				paint.setColor(Color.HSVToColor(new float[]{marker.hue, 1, 1}));
				canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				CameraPosition camera = map.getCameraPosition();
				LatLng target = new LatLng(camera.target.latitude + (event.getY() - downY) * scale(),
						camera.target.longitude - (event.getX() - downX) * scale());
				map.moveTo(new CameraPosition(target, camera.zoom));
			}
			// Every touch is consumed, so the map's view keeps receiving the events of a drag.
			return true;
		}
	}
}
