/* Stand-in for Google Maps v2's UiSettings: it keeps the settings the app makes. */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean compassEnabled;
	private boolean zoomControlsEnabled;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
