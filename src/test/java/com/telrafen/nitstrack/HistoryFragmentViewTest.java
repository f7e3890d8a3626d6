/*
 * Drives the fragment-based history screen through one scenario: with the server down it still
 * shows the current place from the launch extras, then with the server up it shows an empty day, a
 * ten-record day with coloured segments and a tappable marker, and a three-record day. Every check
 * reads the markers and polylines the test map records, so each step first waits for the
 * asynchronous fetch to finish.
 */
package com.telrafen.nitstrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentViewTest extends TestServer {

	@Test
	public void showsCurrentPlaceThenTheRouteOfAPickedDay() throws Exception {
		// Stopped before the screen starts, so the first fetch fails and the only marker comes
		// from the launch extras.
		TestServer.stop();
		Intent intent = new Intent().putExtra("DeviceId", "1001").putExtra("RegistrationNo", "REG-1001")
				.putExtra("TrackerType", "VT").putExtra("Lattitude", "23.8").putExtra("Longitude", "90.4")
				.putExtra("Ignition", "1").putExtra("VehicleStatus", "000001");
		final TAWScreenHistoryFragmentView screen = Robolectric.buildActivity(TAWScreenHistoryFragmentView.class,
				intent).setup().get();
		final GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap();
		assertEquals("REG-1001", ((TextView) screen.findViewById(R.id.history_view_title)).getText().toString());
		Calendar c = Calendar.getInstance();
		TextView dateLine = (TextView) screen.findViewById(R.id.tvHistoryFromDate);
		assertEquals(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH),
				dateLine.getText().toString());
		// The failure toast marks the end of the first fetch; checking markers before it could
		// race the background request.
		TestServer.await(() -> ShadowToast.showedToast("Couldn't Connect to the Server!!!"));
		assertEquals("Current Location", map.markers.get(0).getTitle());
		assertEquals(23.8, map.markers.get(0).getPosition().latitude, 1e-9);
		// With no info window open, a click on the map shows the launch coordinates joined as
		// written below.
		screen.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
		assertEquals("Latitude : 23.8|| Longitude : 90.4",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		TestServer.start(); // today: no records, no route
		screen.findViewById(R.id.btnShowHistoryByDate).performClick();
		// An empty day also removes the current-place marker, leaving no markers and no segments.
		TestServer.await(() -> map.markers.isEmpty());
		assertEquals(0, map.polylines.size());

		// The month argument is zero-based, so 11 picks December, and the line shows month and day
		// without leading zeros.
		TestServer.pickDate(dateLine, 2026, 11, 1);
		assertEquals("2026-12-1", dateLine.getText().toString());
		screen.findViewById(R.id.btnShowHistoryByDate).performClick();
		TestServer.await(() -> map.markers.size() == 10);
		Marker first = map.markers.get(0);
		assertEquals("Update at: 2026-12-01  08:00:00", first.getTitle());
		assertEquals("Location: Road 11, Banani, Dhaka", first.getSnippet());
		assertEquals(0xffc62828, first.options.getIcon().bitmap.getPixel(12, 12)); // vt_stop
		assertEquals(24, map.markers.get(2).options.getIcon().bitmap.getWidth()); // no arrow to download
		assertEquals(0xff2e7d32, map.markers.get(2).options.getIcon().bitmap.getPixel(12, 12)); // vt_move
		// Ten records give nine segments, one for each consecutive pair.
		assertEquals(9, map.polylines.size());
		// the colour switches at each stop with ignition off (records 1, 7 and 10)
		int[] colours = { Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.GREEN, Color.BLUE, Color.BLUE,
				Color.BLUE, Color.GREEN };
		for (int i = 0; i < colours.length; i++) {
			assertEquals("segment " + i, colours[i], map.polylines.get(i).getColor());
		}

		// Opening the info window of marker 5 first makes the following map click show that
		// record's status instead of the coordinates.
		map.markers.get(5).showInfoWindow();
		screen.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
		assertEquals("Tracker Status", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("Location: Kawran Bazar, Dhaka",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Loading December 2 must replace the December 1 route: three markers and only the
		// segments between them.
		TestServer.pickDate(dateLine, 2026, 11, 2);
		screen.findViewById(R.id.btnShowHistoryByDate).performClick();
		TestServer.await(() -> map.markers.size() == 3);
		assertEquals(2, map.polylines.size()); // not joined to the route shown before
	}
}
