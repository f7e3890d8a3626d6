/*
 * Plain holder for one tracker's listing data: device id, registration number, current location,
 * type and ignition status, each with a getter and setter. Every field starts as an empty string,
 * so an entry whose setters were never called still reads back "" rather than null.
 */
package com.telrafen.nitstrack;

/**
 * One tracker of the logged-in user, as listed by TAWScreenTrackerList.
 */
public class TrackerUserInfo {
	private String deviceId = "";
	private String registrationNumber = "";
	private String currentLocation = "";
	private String trackerType = "";
	/**
	 * Ignition status is kept as text and never parsed here, so whatever form the source gives
	 * comes back unchanged.
	 */
	private String trackerIgnitionStatus = "";

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getRegistrationNumber() {
		return registrationNumber;
	}

	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}

	public String getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(String currentLocation) {
		this.currentLocation = currentLocation;
	}

	public String getTrackerType() {
		return trackerType;
	}

	public void setTrackerType(String trackerType) {
		this.trackerType = trackerType;
	}

	public String getTrackerIgnitionStatus() {
		return trackerIgnitionStatus;
	}

	public void setTrackerIgnitionStatus(String trackerIgnitionStatus) {
		this.trackerIgnitionStatus = trackerIgnitionStatus;
	}
}
