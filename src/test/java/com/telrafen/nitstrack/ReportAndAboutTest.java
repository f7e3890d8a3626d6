/*
 * Covers the report list, the web report screen and the about screen. The list is checked for its
 * entries, today's default date and the extras it passes to the web screen for the picked date;
 * the web screen by fetching the URL its WebView loaded and reading the body returned; the about
 * lines by the action and target of the intent each click starts.
 */
package com.telrafen.nitstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportAndAboutTest extends TestServer {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row's view and clicks it through performItemClick, then returns the next activity
	 * the application started, or null if there was none.
	 */
	private static Intent chooseReport(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void listsReportsForThePickedDay() {
		Intent intent = new Intent().putExtra("DeviceId", "1001").putExtra("RegistrationNo", "REG-1001");
		Activity screen = Robolectric.buildActivity(TAWScreenReportList.class, intent).setup().get();
		assertEquals("REG-1001", text(screen.getWindow().getDecorView(), R.id.report_title));
		ListView list = (ListView) screen.findViewById(R.id.reportListView);
		// Two reports are listed; row 1 is vehicle information, showing the device id and a report
		// id ending in "?".
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Vehicle Information", text(row, R.id.tv_report_title));
		assertEquals("Report For: 1001", text(row, R.id.report_for));
		assertEquals("Report Id: vehicleinfo.php?", text(row, R.id.report_id));

		Calendar c = Calendar.getInstance();
		// Calendar months start at zero, hence the plus one; month and day carry no leading zeros.
		String today = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		assertEquals(today, text(screen.getWindow().getDecorView(), R.id.tvReportFromDate));
		Intent report = chooseReport(list, 0);
		assertEquals(TAWScreenWebView.class.getName(), report.getComponent().getClassName());
		assertEquals("tripreport.php?", report.getStringExtra("ReportId"));
		assertEquals("Activity Report", report.getStringExtra("ReportTitle"));
		assertEquals(today, report.getStringExtra("StartDate"));

		// Month 11 is December, so picking day 2 shows 2026-12-2, and the report started next gets
		// it as both start and end date.
		TestServer.pickDate(screen.findViewById(R.id.tvReportFromDate), 2026, 11, 2);
		assertEquals("2026-12-2", text(screen.getWindow().getDecorView(), R.id.tvReportFromDate));
		report = chooseReport(list, 0);
		assertEquals("1001", report.getStringExtra("DeviceId"));
		assertEquals("2026-12-2", report.getStringExtra("StartDate"));
		assertEquals("2026-12-2", report.getStringExtra("EndDate"));
	}

	/**
	 * Starts the web screen, takes the URL its WebView last loaded and fetches it, returning the
	 * URL, a newline and the body.
	 */
	private static String load(Intent intent) throws Exception {
		Activity screen = Robolectric.buildActivity(TAWScreenWebView.class, intent).setup().get();
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		String url = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			return url + "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void webReportLoadsTheReportOfTheDeviceOrUser() throws Exception {
		// The user id is saved first because the vehicle information URL is built from it, as the
		// second check shows.
		RuntimeEnvironment.getApplication().getSharedPreferences(TAWScreenLogin.PREFS_NAME, 0).edit()
				.putString("UserId", "demo").commit();
		String host = NTrackApplication.getInstance().getHostAddress();
		String trip = load(new Intent().putExtra("DeviceId", "1001").putExtra("ReportId", "tripreport.php?")
				.putExtra("ReportTitle", "Activity Report").putExtra("StartDate", "2026-12-2")
				.putExtra("EndDate", "2026-12-2"));
		// The trip URL joins the report id with the device id prefixed by d and the two dates
		// exactly as given.
		assertTrue(trip, trip.startsWith(host + "tripreport.php?deviceid=d1001&from_date=2026-12-2&to_date=2026-12-2\n"));
		assertTrue(trip, trip.contains("Airport Road, Dhaka") && trip.contains("Distance: 8.87 km"));

		String info = load(new Intent().putExtra("DeviceId", "1001").putExtra("ReportId", "vehicleinfo.php?")
				.putExtra("ReportTitle", "Vehicle Information").putExtra("StartDate", "").putExtra("EndDate", ""));
		// Vehicle information asks by saved user id alone, with no device or dates in the URL.
		assertTrue(info, info.startsWith(host + "vehicleinfo.php?userid=demo\n"));
		assertTrue(info, info.contains("DHA-METRO-11-2233") && info.contains("PT-0042"));
	}

	@Test
	public void aboutLinesCallMailAndBrowse() {
		// The about screen is reached from the login screen's image.
		Activity login = Robolectric.buildActivity(TAWScreenLogin.class).setup().get();
		login.findViewById(R.id.imgAbout).performClick();
		Intent about = shadowOf(login).getNextStartedActivity();
		assertEquals(NTrackScreenAbout.class.getName(), about.getComponent().getClassName());

		Activity screen = Robolectric.buildActivity(NTrackScreenAbout.class, about).setup().get();
		int[] lines = { R.id.tvSupportPhone, R.id.tvSupportEmail, R.id.tvSalesPhone, R.id.tvSalesEmail,
				R.id.tvNitsWeb, R.id.telrafenID };
		String[] actions = { Intent.ACTION_CALL, Intent.ACTION_SEND, Intent.ACTION_CALL, Intent.ACTION_SEND,
				Intent.ACTION_VIEW, Intent.ACTION_VIEW };
		String[] targets = { "tel:+1-555-0100", "support@vendor.example", "tel:+1-555-0101", "sales@vendor.example",
				"http://www.vendor.example", "http://www.vendor.example" };
		// For send actions the target is the first address in EXTRA_EMAIL; for call and view it is
		// the intent's data string.
		for (int i = 0; i < lines.length; i++) {
			screen.findViewById(lines[i]).performClick();
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals(actions[i], started.getAction());
			String target = actions[i].equals(Intent.ACTION_SEND) ? started.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]
					: started.getDataString();
			assertEquals(targets[i], target);
		}
	}
}
