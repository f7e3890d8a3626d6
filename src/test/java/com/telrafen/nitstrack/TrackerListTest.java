package com.telrafen.nitstrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerListTest extends TestServer {

	private static int iconOf(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iv_tracker_status)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsTrackersAndTapSpeaksAndOpensMap() {
		JSONObject answer = new TAWParserJSON().makeHttpRequest(NTrackApplication.getInstance().getHostAddress()
				+ "user_login.php?username=demo&password=demo123", "GET", new ArrayList<NameValuePair>());
		Intent intent = new Intent().putExtra("trackers", answer.toString());
		TAWScreenTrackerList screen = Robolectric.buildActivity(TAWScreenTrackerList.class, intent).setup().get();

		assertEquals("Tracker List (2)", ((TextView) screen.findViewById(R.id.tracker_title)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.trackerListView);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Device: 1002", ((TextView) row.findViewById(R.id.tv_device_id)).getText().toString());
		assertEquals("Reg. No: PT-0042", ((TextView) row.findViewById(R.id.tv_registration_number)).getText().toString());
		assertEquals("Last Location: Science Lab, Dhaka",
				((TextView) row.findViewById(R.id.tv_tracker_address)).getText().toString());
		assertEquals(R.drawable.pt_wait, iconOf(row));

		list.performItemClick(row, 1, 1);
		assertEquals("Science Lab, Dhaka", shadowOf(TAWScreenTrackerList.tts).getLastSpokenText());
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(TAWScreenMapFragmentView.class.getName(), map.getComponent().getClassName());
		assertEquals("1002", map.getStringExtra("deviceid"));
		assertEquals("PT-0042", map.getStringExtra("RegistrationNo"));
		assertEquals("PT", map.getStringExtra("trackerType"));
	}

	@Test
	public void statusIconFollowsTypeAndEngineStatus() {
		String[][] cases = { { "VT", "1" }, { "VT", "2" }, { "VT", "0" }, { "PT", "1" }, { "PT", "2" }, { "PT", "0" } };
		int[] icons = { R.drawable.vt_move, R.drawable.vt_wait, R.drawable.vt_stop,
				R.drawable.pt_move, R.drawable.pt_wait, R.drawable.pt_stop };
		ArrayList<TrackerUserInfo> trackers = new ArrayList<TrackerUserInfo>();
		for (String[] c : cases) {
			TrackerUserInfo tracker = new TrackerUserInfo();
			tracker.setTrackerType(c[0]);
			tracker.setTrackerIgnitionStatus(c[1]);
			trackers.add(tracker);
		}
		TAWBaseAdapterTrackerList adapter = new TAWBaseAdapterTrackerList(RuntimeEnvironment.getApplication(), trackers);
		for (int i = 0; i < icons.length; i++) {
			assertEquals(cases[i][0] + cases[i][1], icons[i], iconOf(adapter.getView(i, null, null)));
		}
	}
}
