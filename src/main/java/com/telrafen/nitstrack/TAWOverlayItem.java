package com.telrafen.nitstrack;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * A map item that carries its own status icon.
 */
public class TAWOverlayItem extends OverlayItem {

	public TAWOverlayItem(GeoPoint point, String title, String snippet, Drawable marker) {
		super(point, title, snippet);
		setMarker(marker);
	}
}
