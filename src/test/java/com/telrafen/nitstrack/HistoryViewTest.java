/*
 * Runs the MapView-based history screen with native graphics so drawn pixels can be sampled: first
 * the current-place icon, then a failure toast, an empty day, a three-fix day whose icons, centre
 * and tap dialog are checked, and finally a day the screen rejects. Every fix is an item of one
 * item overlay, so the checks read that overlay's size and its items.
 */
package com.telrafen.nitstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryViewTest extends TestServer {

	@Test
	public void showsCurrentPlaceThenTheRouteFromAPickedDay() throws Exception {
		Intent intent = new Intent().putExtra("DeviceId", "1002").putExtra("RegistrationNo", "REG-1002")
				.putExtra("TrackerType", "PT").putExtra("Lattitude", "23.8").putExtra("Longitude", "90.4")
				.putExtra("Ignition", "0").putExtra("VehicleStatus", "000000");
		final TAWScreenHistoryView screen = Robolectric.buildActivity(TAWScreenHistoryView.class, intent).setup().get();
		final MapView mapView = (MapView) screen.findViewById(R.id.history_map_view);
		assertEquals("REG-1002", ((TextView) screen.findViewById(R.id.history_view_title)).getText().toString());
		// The map view needs a size before it can draw; 480 by 480 gives a fixed canvas for the
		// pixel checks.
		mapView.layout(0, 0, 480, 480);
		Bitmap bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(bitmap));
		Point here = mapView.getProjection().toPixels(new GeoPoint(23800000, 90400000), null);
		// The pixel is read at a fixed offset from the projected place, inside the area where the
		// icon is drawn.
		assertEquals(0xffc62828, bitmap.getPixel(here.x + 12, here.y - 50 + 12)); // pt_stop at the current place

		TestServer.stop();
		screen.findViewById(R.id.btnShowHistoryByDate).performClick();
		TestServer.await(() -> ShadowToast.showedToast("Couldn't Connect to the Server!!!"));
		TestServer.start(); // today: no records, no route
		screen.findViewById(R.id.btnShowHistoryByDate).performClick();
		// The condition checks both the overlay count and its type before reading its size.
		TestServer.await(() -> mapView.getOverlays().size() == 1 && mapView.getOverlays().get(0) instanceof TAWOverLayItems);
		assertEquals(0, ((TAWOverLayItems) mapView.getOverlays().get(0)).size());

		TestServer.pickDate(screen.findViewById(R.id.btnHistoryFromDate), 2026, 11, 1);
		screen.findViewById(R.id.btnShowHistoryByDate).performClick();
		// December 1 (month index 11) yields three items, whose icons in record order are stop,
		// move and wait.
		TestServer.await(() -> ((TAWOverLayItems) mapView.getOverlays().get(0)).size() == 3);
		TAWOverLayItems items = (TAWOverLayItems) mapView.getOverlays().get(0);
		assertEquals(1, mapView.getOverlays().size());
		int[] icons = { R.drawable.pt_stop, R.drawable.pt_move, R.drawable.pt_wait };
		for (int i = 0; i < icons.length; i++) {
			assertEquals(icons[i], shadowOf(items.createItem(i).getMarker(0)).getCreatedFromResId());
		}
		// 23738000 is latitude 23.738 in microdegrees, where the map is centred after this day
		// loads.
		assertEquals(23738000, mapView.getMapCenter().getLatitudeE6());

		// Clearing the bitmap before redrawing ensures the sampled pixel comes from the new
		// drawing.
		bitmap.eraseColor(0);
		mapView.draw(new Canvas(bitmap));
		Point p = mapView.getProjection().toPixels(items.createItem(1).getPoint(), null);
		assertEquals(0xff2e7d32, bitmap.getPixel(p.x, p.y + 8)); // pt_move
		// An ACTION_UP on the drawn icon counts as a tap on that item and opens its status dialog.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y + 8, 0));
		assertEquals("Tracker Status", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Address: Dhanmondi 27, Dhaka\nLat: 23.740000"));

		// After this record is added, loading December 2 must end in the invalid-reply toast
		// instead of a drawn route.
		TestServer.report("1002", "7004", "2026-12-02", "10:00:00", "23.7", "90.3", "0", "01", "Dhanmondi, Dhaka");
		TestServer.pickDate(screen.findViewById(R.id.btnHistoryFromDate), 2026, 11, 2);
		screen.findViewById(R.id.btnShowHistoryByDate).performClick();
		TestServer.await(() -> ShadowToast.showedToast("Invalid Reply from the Server!!!"));
	}
}
