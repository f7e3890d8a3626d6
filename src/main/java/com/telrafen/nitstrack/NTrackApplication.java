/*
 * Application singleton that maps short codes to server base URLs and tracks the currently chosen
 * host URL. getInstance returns the object only after onCreate has run. The constructor builds the
 * table, and setHostAddress picks the active entry from it.
 */
package com.telrafen.nitstrack;

import android.app.Application;

import java.util.HashMap;

public class NTrackApplication extends Application {
	private static NTrackApplication _instance;
	private HashMap<String, String> servers = null;
	private String hostAddress = null;

	public static NTrackApplication getInstance() {
		return _instance;
	}

	@Override
	public void onCreate() {
		// singleton
		super.onCreate();
		_instance = this;
	}

	public NTrackApplication() {
		super();
		servers = new HashMap<String, String>();
		servers.put("87225", "http://203.0.113.66/ntrack/ntrackmobile/");
		servers.put("5483", "http://203.0.113.250/ntrack/ntrackmobile/");
		servers.put("786", "http://203.0.113.123/ntrack/ntrackmobile/");
		servers.put("223", "http://203.0.113.122/ntrack/ntrackmobile/");
		servers.put("6666", "http://203.0.113.91/ntrack/ntrackmobile/");
		servers.put("759", "http://203.0.113.86/ntrack/ntrackmobile/");

		hostAddress = "http://203.0.113.66/ntrack/ntrackmobile/";

		// The ntrack.server system property, when set, stands in for every address above.
		String server = System.getProperty("ntrack.server");
		if (server != null) {
			// Replacing the value of a key that already exists doesn't change the map's structure,
			// so updating while iterating keySet is allowed.
			for (String shortCode : servers.keySet()) {
				servers.put(shortCode, server);
			}
			hostAddress = server;
		}
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String shortCode) {
		if (servers.containsKey(shortCode)) {
			hostAddress = servers.get(shortCode);
		} else {
			// An unknown code gives an empty string rather than null, so callers of getHostAddress
			// must test for emptiness.
			hostAddress = "";
		}
	}
}
