/*
 * Tests the MapView-based live map: the first poll creates one item overlay, later events add
 * items to that same overlay and recentre the map, satellite mode and drawn colours are checked on
 * a native canvas, a tap on an item opens its status, and the buttons open report and history
 * screens. A separate test checks the poll timer is cancelled on destroy, and a table test checks
 * how type, speed and status choose the icon.
 */
package com.telrafen.nitstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest extends TestServer {

	@Test
	public void pollsAndDrawsFixesWithButtons() throws Exception {
		Intent intent = new Intent().putExtra("deviceid", "2001").putExtra("RegistrationNo", "REG-2001")
				.putExtra("trackerType", "VT");
		final TAWScreenMapView screen = Robolectric.buildActivity(TAWScreenMapView.class, intent).setup().get();
		final MapView mapView = (MapView) screen.findViewById(R.id.mapview);
		assertEquals("REG-2001", ((TextView) screen.findViewById(R.id.map_view_title)).getText().toString());
		// The first poll creates the single overlay, whose one item shows the wait icon for this
		// fix.
		TestServer.await(() -> mapView.getOverlays().size() == 1);
		TAWOverLayItems items = (TAWOverLayItems) mapView.getOverlays().get(0);
		assertEquals(1, items.size());
		assertEquals(R.drawable.vt_wait, shadowOf(items.createItem(0).getMarker(0)).getCreatedFromResId());
		// 22341000 is latitude 22.341 in microdegrees, the first fix.
		assertEquals(22341000, mapView.getMapCenter().getLatitudeE6());

		TestServer.report("2001", "9003", "2026-12-01", "08:10:00", "22.351", "91.815", "40", "000001", "Airport, Chattogram");
		screen.callAsynchronousTask();
		TestServer.await(() -> items.size() == 2);
		// The new item joins the existing overlay instead of adding a second one, and the map
		// recentres on it.
		assertEquals(1, mapView.getOverlays().size());
		assertEquals(22351000, mapView.getMapCenter().getLatitudeE6());
		assertEquals(R.drawable.vt_move, shadowOf(items.createItem(1).getMarker(0)).getCreatedFromResId());

		((RadioButton) screen.findViewById(R.id.rb_satellite)).setChecked(true);
		assertTrue(mapView.isSatellite());

		// Layout plus a 480-square bitmap let drawn colours be sampled at projected points.
		mapView.layout(0, 0, 480, 480);
		Bitmap bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mapView.draw(canvas);
		Point last = mapView.getProjection().toPixels(items.createItem(1).getPoint(), null);
		Point first = mapView.getProjection().toPixels(items.createItem(0).getPoint(), null);
		assertEquals(0xfff9a825, bitmap.getPixel(first.x - 8, first.y + 8)); // vt_wait, beside the route
		// Halfway between the two points along the first point's column, the route is expected in
		// a blue shade with no red.
		int route = bitmap.getPixel(first.x, (first.y + last.y) / 2);
		assertTrue(Color.blue(route) > 0 && Color.red(route) == 0);
		// Scans 120 pixels of the row 20 above the last point, passing if any of them has the
		// text-box colour.
		boolean textBox = false;
		for (int x = last.x - 60; x < last.x + 60; x++) {
			textBox |= bitmap.getPixel(x, last.y - 20) == 0x82000000;
		}
		assertTrue(textBox);

		// A tap a few pixels up and right of the first item still hits it and shows that item's
		// status rather than the latest one.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, first.x + 5, first.y - 5, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tracker Status", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Address: Patenga Road, Chattogram\nLat: 22.341"));

		screen.findViewById(R.id.btnShowReport).performClick();
		Intent report = nextStarted();
		assertEquals(TAWScreenReportList.class.getName(), report.getComponent().getClassName());
		assertEquals("2001", report.getStringExtra("DeviceId"));
		// From this screen, history opens the MapView-based history screen.
		screen.findViewById(R.id.btnShowHistory).performClick();
		Intent history = nextStarted();
		assertEquals(TAWScreenHistoryView.class.getName(), history.getComponent().getClassName());
		assertEquals("22.351", history.getStringExtra("Lattitude"));
		assertEquals("000001", history.getStringExtra("VehicleStatus"));
	}

	@Test
	public void pollLeavesTheScreenFreeAndEndsWithIt() throws Exception {
		// No registration number is given, since only polling and cleanup are checked.
		ActivityController<TAWScreenMapView> controller = Robolectric.buildActivity(TAWScreenMapView.class,
				new Intent().putExtra("deviceid", "2001").putExtra("trackerType", "VT")).setup();
		final TAWScreenMapView screen = controller.get();
		TestServer.await(() -> ((MapView) screen.findViewById(R.id.mapview)).getOverlays().size() == 1);
		TestServer.pollSilentServer(url -> screen.strURL = url, screen::callAsynchronousTask);
		controller.pause().stop().destroy();
		TestServer.assertCancelled(screen.timer);
	}

	@Test
	public void iconFollowsSpeedIgnitionAndType() throws Exception {
		// Each row is type, speed and status, with the expected icon at the same index: speed 5
		// gives move whatever the status, speed 0 gives wait when the status ends in 1 and stop
		// when it ends in 0, the rows with speed 0.9 and -1 expect stop, and type XT expects the
		// PT icons.
		String[][] cases = { { "VT", "5", "000001" }, { "VT", "0", "000001" }, { "VT", "0", "000000" },
				{ "VT", "0.9", "00000?" }, { "PT", "5", "000000" }, { "PT", "0", "000001" }, { "PT", "0", "000000" },
				{ "XT", "-1", "000001" } };
		int[] icons = { R.drawable.vt_move, R.drawable.vt_wait, R.drawable.vt_stop, R.drawable.vt_stop,
				R.drawable.pt_move, R.drawable.pt_wait, R.drawable.pt_stop, R.drawable.pt_stop };
		// Only create runs, so no poll takes part; each case sets type and JSON directly before
		// calling the update.
		TAWScreenMapView screen = Robolectric.buildActivity(TAWScreenMapView.class, new Intent()).create().get();
		for (int i = 0; i < cases.length; i++) {
			screen.trackerType = cases[i][0];
			// Event numbers 1 to 8 all differ so each case adds an item, letting createItem(i)
			// read this case's icon.
			screen.json = new JSONObject().put("success", 1).put("device_info", new JSONObject()
					.put("event_number", "" + (i + 1)).put("latitude", "23.8").put("longitude", "90.4")
					.put("speed", cases[i][1]).put("veh_status", cases[i][2]));
			screen.updateTrackerLocation();
			TAWOverLayItems items = (TAWOverLayItems) ((MapView) screen.findViewById(R.id.mapview)).getOverlays().get(0);
			assertEquals("case " + i, icons[i], shadowOf(items.createItem(i).getMarker(0)).getCreatedFromResId());
		}
	}
}
