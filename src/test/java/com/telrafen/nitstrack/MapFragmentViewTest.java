/*
 * Exercises the fragment-based live map: polling adds a marker for each new event and a segment
 * from the previous fix, radio buttons switch the map type, a map click opens the status dialog,
 * the buttons open report and history screens, and type and camera survive recreation. Other tests
 * check that the poll timer is cancelled when the screen ends and that missing Play services is
 * reported without a crash. The last test feeds JSON straight into updateTrackerLocation to check
 * segment colours and where the direction arrow sits in the icon.
 */
package com.telrafen.nitstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentViewTest extends TestServer {
	/**
	 * Colour of the direction-arrow pixels, used to find where the arrow lies inside a marker
	 * icon.
	 */
	private static final int ARROW = 0xff1565c0;

	/**
	 * Opens the screen with the lower-case extra keys this screen reads and a registration number
	 * built as REG- plus the device id.
	 */
	private static ActivityController<TAWScreenMapFragmentView> open(String device, String type) {
		Intent intent = new Intent().putExtra("deviceid", device).putExtra("RegistrationNo", "REG-" + device)
				.putExtra("trackerType", type);
		return Robolectric.buildActivity(TAWScreenMapFragmentView.class, intent).setup();
	}

	private static GoogleMap mapOf(TAWScreenMapFragmentView screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static Bitmap icon(Marker marker) {
		// The test map keeps each marker's options, so the icon bitmap can be inspected directly.
		return marker.options.getIcon().bitmap;
	}

	@Test
	public void pollsAndDrawsFixesWithButtonsAndState() throws Exception {
		ActivityController<TAWScreenMapFragmentView> controller = open("2001", "VT");
		final TAWScreenMapFragmentView screen = controller.get();
		final GoogleMap map = mapOf(screen);
		assertEquals("REG-2001", ((TextView) screen.findViewById(R.id.map_view_title)).getText().toString());
		// Marker index 1 holds the polled fix, and its latitude also becomes the camera target.
		TestServer.await(() -> map.markers.size() == 2);
		Marker fix = map.markers.get(1);
		assertEquals(22.341, fix.getPosition().latitude, 1e-9);
		assertEquals("Location: Patenga Road, Chattogram", fix.getSnippet());
		assertEquals(0xfff9a825, icon(fix).getPixel(12, 12)); // vt_wait
		assertEquals(22.341, map.getCameraPosition().target.latitude, 1e-9);

		// A poll returning the same event number must add no marker; the wait ends once a reply is
		// stored and the latest dialog has closed.
		screen.callAsynchronousTask(); // the same event adds nothing
		TestServer.await(() -> screen.json != null && ShadowAlertDialog.getLatestDialog() != null
				&& !ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals(2, map.markers.size());

		TestServer.report("2001", "9003", "2026-12-01", "08:10:00", "22.351", "91.815", "40", "000001", "Airport, Chattogram");
		screen.callAsynchronousTask();
		// A new event number adds a third marker and a segment running from the previous fix to
		// the new one.
		TestServer.await(() -> map.markers.size() == 3);
		assertEquals(72, icon(map.markers.get(2)).getWidth()); // the arrow laid over the marker
		assertEquals(22.351, map.polylines.get(1).getPoints().get(1).latitude, 1e-9);
		assertEquals(22.341, map.polylines.get(1).getPoints().get(0).latitude, 1e-9);

		((RadioButton) screen.findViewById(R.id.rb_satellite)).setChecked(true);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		((RadioButton) screen.findViewById(R.id.rb_map)).setChecked(true);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

		// With no info window open, the click shows the latest fix, and the whole labelled message
		// is compared.
		screen.getSupportFragmentManager().findFragmentById(R.id.map).getView().performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tracker Status", shadowOf(dialog).getTitle().toString());
		assertEquals("Address: Airport, Chattogram\nLat: 22.351\nLon: 91.815\nSpeed: 40"
				+ "\nUpdate Date: 2026-12-01\nUpate Time: 08:10:00", shadowOf(dialog).getMessage().toString());

		// The report button passes device id and registration number; the history button passes
		// type and the latest fix's coordinates, ignition and status.
		screen.findViewById(R.id.btnShowReport).performClick();
		Intent report = nextStarted();
		assertEquals(TAWScreenReportList.class.getName(), report.getComponent().getClassName());
		assertEquals("2001", report.getStringExtra("DeviceId"));
		assertEquals("REG-2001", report.getStringExtra("RegistrationNo"));
		screen.findViewById(R.id.btnShowHistory).performClick();
		Intent history = nextStarted();
		assertEquals(TAWScreenHistoryFragmentView.class.getName(), history.getComponent().getClassName());
		assertEquals("VT", history.getStringExtra("TrackerType"));
		assertEquals("22.351", history.getStringExtra("Lattitude"));
		assertEquals("91.815", history.getStringExtra("Longitude"));
		assertEquals("1", history.getStringExtra("Ignition"));
		assertEquals("000001", history.getStringExtra("VehicleStatus"));

		// With the server stopped the poll ends in a toast while the last good latitude and all
		// markers are kept.
		TestServer.stop();
		screen.callAsynchronousTask();
		TestServer.await(() -> ShadowToast.showedToast("Couldn't Connect to the Server!!!"));
		assertEquals(22.351, screen.lat, 1e-9);
		assertEquals(3, map.markers.size());

		((RadioButton) screen.findViewById(R.id.rb_satellite)).setChecked(true);
		// After recreation the satellite type is kept and the camera is centred on the last fix.
		GoogleMap restored = mapOf(controller.recreate().get());
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, restored.getMapType());
		assertEquals(22.351, restored.getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void pollLeavesTheScreenFreeAndEndsWithIt() throws Exception {
		ActivityController<TAWScreenMapFragmentView> controller = open("2001", "VT");
		final TAWScreenMapFragmentView screen = controller.get();
		TestServer.await(() -> mapOf(screen).markers.size() == 2);
		// The screen's URL is pointed at a server that does not answer and a poll is started, then
		// the screen is destroyed and its timer must be cancelled.
		TestServer.pollSilentServer(url -> screen.strURL = url, screen::callAsynchronousTask);
		controller.pause().stop().destroy();
		TestServer.assertCancelled(screen.timer);
	}

	@Test
	public void withoutPlayServicesTheScreenSaysSoAndCanBeLeft() {
		// Any non-success status makes the screen report missing Play services; the finally block
		// restores SUCCESS so later tests see a working map.
		GooglePlayServicesUtil.status = 1;
		try {
			ActivityController<TAWScreenMapFragmentView> controller = open("2001", "VT");
			assertEquals("Please Install Google Play service to see location on Map !!!",
					ShadowToast.getTextOfLatestToast());
			// The screen must still get through pause, state saving, stop and destroy in this
			// state.
			controller.pause().saveInstanceState(new Bundle()).stop().destroy();
		} finally {
			GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
		}
	}

	/**
	 * Feeds one fix without the network by setting the screen's JSON reply and calling the update
	 * directly.
	 */
	private static void fix(TAWScreenMapFragmentView screen, String event, double lat, double lon, String speed,
			String vehStatus) throws Exception {
		screen.json = new JSONObject().put("success", 1).put("device_info", new JSONObject()
				.put("event_number", event).put("latitude", "" + lat).put("longitude", "" + lon).put("speed", speed)
				.put("veh_status", vehStatus).put("tracker_address", "A").put("server_date", "D")
				.put("server_time", "T"));
		screen.updateTrackerLocation();
	}

	@Test
	public void eventNumberColourSwitchAndArrowBearing() throws Exception {
		TAWScreenMapFragmentView screen = open("9", "PT").get();
		GoogleMap map = mapOf(screen);
		// The second fix repeats event 1 at a new place and must be ignored, so the marker count
		// is unchanged.
		fix(screen, "1", 23.0, 90.0, "12", "000001");
		fix(screen, "1", 23.5, 90.0, "12", "000001");
		assertEquals(2, map.markers.size());
		// north, east, south and west: where the arrow sits in the icon
		double[][] moves = { { 23.1, 90.0 }, { 23.1, 90.1 }, { 23.0, 90.1 }, { 23.0, 90.0 } };
		// Offsets of a 24-pixel cell inside the icon, shifted 24 right below; for north the arrow
		// must lie within x 36 to 59 and y 24 to 47.
		int[][] cells = { { 12, 24 }, { 0, 12 }, { 12, 0 }, { 24, 12 } };
		String[] status = { "000000", "000001", "000000", "000001" };
		for (int i = 0; i < moves.length; i++) {
			fix(screen, "" + (i + 2), moves[i][0], moves[i][1], "0", status[i]);
			Bitmap icon = icon(map.markers.get(map.markers.size() - 1));
			// Bounding box of all arrow-coloured pixels; the starting minimum of 99 exceeds the
			// 72-pixel icon width checked in the first test.
			int minX = 99, minY = 99, maxX = 0, maxY = 0;
			for (int x = 0; x < icon.getWidth(); x++) {
				for (int y = 0; y < icon.getHeight(); y++) {
					if (icon.getPixel(x, y) == ARROW) {
						minX = Math.min(minX, x); maxX = Math.max(maxX, x);
						minY = Math.min(minY, y); maxY = Math.max(maxY, y);
					}
				}
			}
			int cellX = 24 + cells[i][0], cellY = cells[i][1];
			assertTrue("move " + i, minX >= cellX && maxX < cellX + 24 && minY >= cellY && maxY < cellY + 24);
		}
		// Expected colour of each segment in drawing order, including the first, which comes
		// before the four moves.
		int[] colours = { Color.BLUE, Color.GREEN, Color.GREEN, Color.BLUE, Color.BLUE };
		for (int i = 0; i < colours.length; i++) {
			assertEquals("segment " + i, colours[i], map.polylines.get(i).getColor());
		}
	}
}
