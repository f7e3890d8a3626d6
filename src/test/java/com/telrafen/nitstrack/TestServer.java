package com.telrafen.nitstrack;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.TrackingServer;

/**
 * Runs the tracking-server replacement in-process on 127.0.0.1 at a free port, on a copy of its
 * data file, and points the app at it through ntrack.server (read when the app is created). The
 * tests that use it extend this class, so each of them begins on the shipped data.
 */
abstract class TestServer {
	static Path data;
	private static HttpServer server;
	private static int port;

	/** Starts the server if it is not running, and gives it the shipped data. */
	static synchronized void start() throws Exception {
		if (data == null) {
			data = Files.createTempFile("tracking-data", ".txt");
		}
		Files.copy(Paths.get("stubs/server/tracking-data.txt"), data, StandardCopyOption.REPLACE_EXISTING);
		if (server == null) {
			server = TrackingServer.start(port, data);
			port = server.getAddress().getPort();
			// Tests reach no other server: a dead local proxy refuses the arrow images that the
			// history screen asks the web for, at once (127.* goes direct).
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "9");
		}
		// Each Robolectric sandbox loads this class, and so runs a server, of its own: the app
		// created next talks to this one.
		System.setProperty("ntrack.server", "http://127.0.0.1:" + port + TrackingServer.BASE);
	}

	@BeforeClass
	public static void startServer() throws Exception {
		start();
	}

	@After
	public void resetServer() throws Exception {
		start();
	}

	/** The activity last started on the application context. */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Adds a position record, as a device would report it. */
	static void report(String device, String event, String date, String time, String lat, String lon,
			String speed, String vehStatus, String address) throws Exception {
		Files.write(data, String.join("|", "\npos", device, event, date, time, lat, lon, speed, vehStatus, address)
				.getBytes(), StandardOpenOption.APPEND);
	}

	/** The server stops answering until the next start(), which comes back on the same port. */
	static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	/** Runs the main looper until the condition holds, as the app's background requests end. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	/** Opens the date picker from the given view and sets a day (month zero-based, as the picker's). */
	static void pickDate(View opener, int year, int month, int day) {
		opener.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls a server that never answers: the progress dialog shows at once, as the screen is not held. */
	static void pollSilentServer(Consumer<String> setUrl, Runnable poll) throws Exception {
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			setUrl.accept("http://127.0.0.1:" + silent.getLocalPort() + "/");
			poll.run();
			long start = System.currentTimeMillis();
			await(() -> ShadowDialog.getLatestDialog().isShowing());
			assertTrue("the screen waits for the server", System.currentTimeMillis() - start < 5000);
		}
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static void assertCancelled(Timer timer) {
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the poll timer runs on");
		} catch (IllegalStateException cancelled) {
		}
	}
}
