/*
 * Checks the login screen: a good login opens the tracker list with the server's device list and
 * keeps user id and control code but not the password, an incomplete form or unknown code is
 * refused before any request, and a wrong password or a stopped server each give their own toast.
 * The login helper only fills the three fields and presses the button, leaving each test to check
 * the outcome.
 */
package com.telrafen.nitstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestServer {

	/**
	 * Builds a fresh screen on each call; setting all three fields overwrites whatever the screen
	 * restored from saved preferences.
	 */
	private TAWScreenLogin login(String user, String password, String code) {
		TAWScreenLogin screen = Robolectric.buildActivity(TAWScreenLogin.class).setup().get();
		((EditText) screen.findViewById(R.id.editEmail)).setText(user);
		((EditText) screen.findViewById(R.id.editPassword)).setText(password);
		((EditText) screen.findViewById(R.id.editControlCode)).setText(code);
		screen.findViewById(R.id.btnLogin).performClick();
		return screen;
	}

	@Test
	public void knownUserLogsInAndOpensTrackerList() throws Exception {
		login("demo", "demo123", "786");
		final Intent[] started = new Intent[1];
		// The one-slot array lets the lambda hand back the started intent; the wait ends only once
		// one exists.
		TestServer.await(() -> (started[0] = nextStarted()) != null);
		assertEquals(TAWScreenTrackerList.class.getName(), started[0].getComponent().getClassName());
		JSONObject trackers = new JSONObject(started[0].getStringExtra("trackers"));
		assertEquals(2, trackers.getJSONArray("device_list").length());
		assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());

		// A second screen shows which fields were restored from what the first login saved.
		TAWScreenLogin again = Robolectric.buildActivity(TAWScreenLogin.class).setup().get();
		assertEquals("demo", ((EditText) again.findViewById(R.id.editEmail)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.editPassword)).getText().toString());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(TAWScreenLogin.PREFS_NAME, 0)
				.contains("Password")); // no plain-text password on the device
		assertEquals("786", ((EditText) again.findViewById(R.id.editControlCode)).getText().toString());
	}

	@Test
	public void incompleteFormOrUnknownCodeIsRefusedWithoutAsking() {
		// Each row is user, password, code and the expected toast; the blank-code and unknown-code
		// toasts differ only in spacing, so they are compared exactly.
		String[][] cases = {
				{ "", "demo123", "786", "Invalid User Id !!" },
				{ "demo", "", "786", "Invalid Password!!" },
				{ "demo", "demo123", " ", "Invalid Control Code!!!" },
				{ "demo", "demo123", "999", "Invalid Control Code !!!" } };
		for (String[] c : cases) {
			login(c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// No started activity and no saved user id show the form was refused before anything
			// was stored.
			assertNull(nextStarted());
			assertFalse(RuntimeEnvironment.getApplication()
					.getSharedPreferences(TAWScreenLogin.PREFS_NAME, 0).contains("UserId"));
		}
	}

	@Test
	public void wrongPasswordOrNoServerIsReported() throws Exception {
		login("demo", "wrong", "786");
		// A wrong password is reported as no tracker being available.
		TestServer.await(() -> ShadowToast.showedToast("No Tracker Available !!!"));

		TestServer.stop();
		login("demo", "demo123", "786");
		TestServer.await(() -> ShadowToast.showedToast("Couldn't Connect to the Server!!!"));
		assertNull(nextStarted());
	}
}
