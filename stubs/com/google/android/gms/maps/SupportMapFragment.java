/*
 * Stand-in for Google Maps v2's SupportMapFragment (a renderer not rebuilt here): its view is a
 * blank panel, and a click on it is a click on the info window shown last.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.clickInfoWindow();
			}
		});
	}
}
