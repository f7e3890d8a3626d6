package com.telrafen.nitstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The manifest's launcher shows the splash and, after its 2 s, opens the login screen. */
	@Test
	public void launcherShowsSplashThenOpensLogin() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage("com.telrafen.nitstrack");
		assertEquals(TAWScreenSplash.class.getName(), launch.getComponent().getClassName());
		assertTrue(RuntimeEnvironment.getApplication() instanceof NTrackApplication);

		Activity splash = Robolectric.buildActivity(TAWScreenSplash.class, launch).setup().get();
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertEquals(TAWScreenLogin.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
