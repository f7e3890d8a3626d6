/*
 * Shows a tracked device's latest reported position on a Google map and refreshes it about once a
 * minute. onCreate checks for Play Services, sets up the map, reads the device details from the
 * launching intent, builds the request URL and starts a Timer. Each tick posts to a main-thread
 * Handler, which runs GetTrackerLocation. Its background step stores the server reply in the
 * shared json field, and onPostExecute then calls updateTrackerLocation, which copies the fix into
 * lat, lon, the status fields and drawableId before calling updateMap. updateMap adds a marker
 * with a direction arrow, draws a line segment from the previous marker and moves the camera.
 */
package com.telrafen.nitstrack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TAWScreenMapFragmentView extends FragmentActivity {
	/**
	 * Latest server reply. doInBackground writes it on a worker thread and onPostExecute reads it
	 * on the main thread, so each request replaces the previous reply.
	 */
	JSONObject json=null;
	/**
	 * The "device_info" object from the last reply that changed the event number. The info-window
	 * dialog and updateMap both read it.
	 */
	JSONObject  jsonTrackerLocation=null;
	String strURL="";
	String deviceId="";
	String trackerType="";
	String registrationNo="";
	/**
	 * A reply is drawn only when its event_number string differs from this one. For example, two
	 * polls that both return "57" add only one marker.
	 */
	String trackerEventNumberOld="0";
	String trackerEventNumberNew="1";
	/**
	 * Default coordinates for the initial marker, used until the first fix replaces them. They are
	 * also passed to the history screen as strings.
	 */
	double lat=23.811476;
	double lon=90.412743;
	String ignitionStatus="0";
	String vehicleStatus="0";

	private ProgressDialog pDialog=null;
	private Button btnShowReport;
	private Button btnShowHistory;

	private String url_tracker_last_location="";

	private GoogleMap mMap;
	private int mapType= GoogleMap.MAP_TYPE_NORMAL;
	/**
	 * Icon resource for the next marker. updateTrackerLocation picks it from the speed, the
	 * ignition flag and the tracker type.
	 */
	private int drawableId= R.drawable.vt_move;
	private final double degreesPerRadian = 180.0 / Math.PI;
	/**
	 * Bundle kept by setUpMap so the first updateMap call can restore the saved camera; updateMap
	 * clears it after that one use.
	 */
	private Bundle savedState= null;
	/**
	 * Markers in the order updateMap added them. The last one is the previous fix, which is used
	 * for the arrow bearing and the line segment.
	 */
	private List<Marker> markerList= new ArrayList<Marker>();
	Marker lastMarker= null;
	/**
	 * Colour of the next line segment, switched between blue and green by updateMap.
	 */
	private int color= Color.BLUE;
	// Polls the location; cancelled when the screen is destroyed.
	Timer timer= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any result other than SUCCESS skips the layout, the map and the timer, so the screen
		// shows only the toast.
		int statusCode= GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (statusCode == ConnectionResult.SUCCESS) {
			// Successfully obtained Google Play Services, we can carry on with rest.	
			setContentView(R.layout.taw_layout_map_fragment_view);
			// Runs before the intent extras below are read, so setUpMap builds the first marker
			// from the field values as they stand at this point.
			setUpMapIfNeeded(savedInstanceState);

			Intent myIntent = getIntent(); // gets the previously created intent
			deviceId= myIntent.getStringExtra("deviceid");
			registrationNo= myIntent.getStringExtra("RegistrationNo");
			trackerType= myIntent.getStringExtra("trackerType");

			// For example, a host address ending in "/" followed by "get_last_pos.php?deviceid="
			// plus the device id. The address is built once, and every poll reuses it.
			url_tracker_last_location= NTrackApplication.getInstance().getHostAddress() + "get_last_pos.php?deviceid=";
			strURL= url_tracker_last_location + deviceId;

			initButton();
			initRadioGroup();

			//Update Title
			TextView tv= (TextView)findViewById(R.id.map_view_title);
			tv.setText(registrationNo);


			// When online, poll the tracker location periodically
			if (isOnline()) {
				// Connectivity is checked only here. If the device is offline at creation, no
				// polling starts for the life of this screen.
				callAsynchronousTask();
			} else {
				Toast.makeText(this, "Please connect to the Internet !!!", Toast.LENGTH_LONG).show();
			}

		} else {
			//Unable to locate Google Play Services on the device. 
			Toast.makeText(this, "Please Install Google Play service to see location on Map !!!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Obtains the map from the SupportMapFragment if it has not already been instantiated
	 * and sets it up when available.
	 */
	private void setUpMapIfNeeded(Bundle savedInstanceState) {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap= ((SupportMapFragment)(getSupportFragmentManager().findFragmentById(R.id.map))).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap(savedInstanceState);
			}
		}
	}

	/**
	 * Adds the initial marker, configures the map UI, moves the camera and
	 * registers the info window click listener.
	 * <p>
	 * This should only be called once and when we are sure that {@link #mMap} is not null.
	 */
	private void setUpMap(Bundle savedInstanceState) {
		// The first marker is placed at the default coordinates with the moving-vehicle icon, and
		// its info window is opened at once.
		LatLng sfLatLng= new LatLng(lat, lon);
		
		mMap.setMapType (GoogleMap.MAP_TYPE_NORMAL);
		
		(mMap.addMarker(new MarkerOptions().position(sfLatLng).title("")
				.snippet(deviceId + "::" + trackerType)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.vt_move)))).showInfoWindow();

		mMap.getUiSettings().setCompassEnabled(true);
		mMap.getUiSettings().setZoomControlsEnabled(true);

		
		LatLng cameraLatLng= sfLatLng;
		float cameraZoom= 12;

		// A restored bundle overrides both the map type and the camera, so a rotated screen keeps
		// the user's view instead of jumping back to the default point.
		if (savedInstanceState != null) {
			mapType= savedInstanceState.getInt("map_type", GoogleMap.MAP_TYPE_NORMAL);
			double lat= savedInstanceState.getDouble("lat");
			double lng= savedInstanceState.getDouble("lng");
			cameraLatLng= new LatLng( lat, lng);
			cameraZoom= savedInstanceState.getFloat("zoom", 12);
		}
		
		// Kept because updateMap otherwise moves the camera to each new fix, and the first fix
		// would undo the restored view.
		savedState= savedInstanceState;
		mMap.setMapType(mapType);
		mMap.animateCamera( 
				CameraUpdateFactory.newLatLngZoom( cameraLatLng, cameraZoom ));
		

		// Builds the dialog text from jsonTrackerLocation at click time. Before any reply has been
		// accepted, the message stays empty.
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker arg0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(TAWScreenMapFragmentView.this);
				dialog.setTitle("Tracker Status");

				String strTrackerStatus="";
				try	{
					//Parse json String
					JSONObject j= jsonTrackerLocation;
					if (j != null) {
						strTrackerStatus= "Address: " + j.getString("tracker_address") + 
								"\nLat: " + j.getString("latitude") + 
								"\nLon: " + j.getString("longitude") +
								"\nSpeed: " + j.getString("speed") +
								"\nUpdate Date: " + j.getString("server_date") +
								"\nUpate Time: " + j.getString("server_time");

						// Speaks the address through the shared TextToSpeech of the tracker list
						// screen when that screen has created it. QUEUE_ADD plays it after any
						// speech already pending.
						if ( TAWScreenTrackerList.tts != null ) {
							TAWScreenTrackerList.tts.speak( 
									j.getString("tracker_address"), 
									TextToSpeech.QUEUE_ADD, null);
						}
					}
				}catch (JSONException e) {
					// A missing key leaves the message empty or partly built, and the dialog is
					// still shown.
					e.printStackTrace();
				}
				dialog.setMessage(strTrackerStatus);
				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Returns true only when an active network exists and is both available and connected. If an
	 * exception is thrown, it prints the message and returns false, because neither flag is ever
	 * set.
	 */
	public boolean isOnline() {
		boolean haveConnectedWifi= false;
		boolean haveConnectedMobile= false;
		try {
			ConnectivityManager cm= (ConnectivityManager) 
					this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo= cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
				return true;
			}
			else {
				return false;
			}
		} catch(Exception ex) { 
			System.out.println("CheckConnectivity Exception: " + ex.getMessage());
		}       
		return haveConnectedWifi || haveConnectedMobile;
	}

	protected boolean isRouteDisplayed() {
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the dialog so it does not outlive the window while a request is in flight.
		if(pDialog != null)
			pDialog.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops future ticks; a request that has already started still finishes and calls back.
		if (timer != null)
			timer.cancel();
	}

	private void initButton() {
		btnShowReport= (Button) findViewById(R.id.btnShowReport);
		btnShowHistory= (Button) findViewById(R.id.btnShowHistory);

		// FLAG_ACTIVITY_NEW_TASK is required because the screen is started from the application
		// context rather than from this activity.
		btnShowReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ni= new Intent(TAWScreenMapFragmentView.this, TAWScreenReportList.class);
				ni.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ni.putExtra("DeviceId", deviceId);
				ni.putExtra("RegistrationNo", registrationNo);

				getApplicationContext().startActivity(ni);
			}
		});


		btnShowHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the latest fix and status fields, so the history screen starts from the
				// most recent values drawn here.
				Intent ni= new Intent(TAWScreenMapFragmentView.this, TAWScreenHistoryFragmentView.class);
				ni.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				ni.putExtra("DeviceId", deviceId);
				ni.putExtra("RegistrationNo", registrationNo);
				ni.putExtra("TrackerType", trackerType);
				ni.putExtra("Lattitude", Double.toString( lat));
				ni.putExtra("Longitude", Double.toString( lon));
				ni.putExtra("Ignition", ignitionStatus);
				ni.putExtra("VehicleStatus", vehicleStatus);

				getApplicationContext().startActivity(ni);
			}
		});
	}

	private void initRadioGroup() {
		RadioGroup rb=(RadioGroup)findViewById(R.id.rg_views);

		rb.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Kept in mapType, which updateMap applies again.
						if(checkedId== R.id.rb_map) {
							mapType= GoogleMap.MAP_TYPE_NORMAL;
							mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}

						if( checkedId== R.id.rb_satellite ) {
							mapType= GoogleMap.MAP_TYPE_SATELLITE;
							mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						}
					}
		});
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys written here are the ones setUpMap and updateMap read back.
		super.onSaveInstanceState(outState);
		// No map without Play Services: nothing to save.
		if (mMap == null)
			return;
		LatLng cameraLatLng= mMap.getCameraPosition().target;
		float cameraZoom= mMap.getCameraPosition().zoom;
		outState.putInt("map_type", mMap.getMapType());
		outState.putDouble("lat", cameraLatLng.latitude);
		outState.putDouble("lng", cameraLatLng.longitude);
		outState.putFloat("zoom", cameraZoom);
	}

	public void callAsynchronousTask() {
		// Created on the main thread, since onCreate calls this method, so posted work runs there.
		// That matters because AsyncTask must be executed from the UI thread, while TimerTask.run
		// runs on the Timer's own thread.
		final Handler handler= new Handler();
		timer= new Timer();
		TimerTask doAsynchronousTask= new TimerTask() {       
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {       
						try {
							GetTrackerLocation performBackgroundTask= new GetTrackerLocation();
							// Not waited for: the result comes back in onPostExecute, and a
							// failed request is tried again on the next tick.
							performBackgroundTask.execute( "NA" );
						} catch (Exception e) {
						}
					}
				});
			}
		};
		// A delay of 0 sends the first request immediately; after that one is sent every 60
		// seconds.
		timer.schedule(doAsynchronousTask, 0, 60000); //execute in every 60000 ms
	} 

	/**
	 * Expects json to be non-null, which onPostExecute checks, and acts only when "success" is 1.
	 */
	protected void updateTrackerLocation() {
		try{
			//Parse json String
			if( json.getInt("success") ==1 ){
				jsonTrackerLocation= json.getJSONObject("device_info");
				trackerEventNumberNew= jsonTrackerLocation.getString("event_number");
				if( trackerEventNumberOld.compareTo(trackerEventNumberNew) !=0 ) {
					// The new event number is recorded before parsing. If a later step throws, lat
					// and lon may already hold the new values, yet no marker is drawn and that
					// event is not retried.
					trackerEventNumberOld= trackerEventNumberNew;

					lat= Double.parseDouble( jsonTrackerLocation.getString("latitude") );
					lon= Double.parseDouble( jsonTrackerLocation.getString("longitude") );

					String strVehicleStatus= jsonTrackerLocation.getString("veh_status");
					// Takes the sixth character of veh_status as the ignition flag. A string
					// shorter than six characters throws IndexOutOfBoundsException, which is
					// caught below.
					String strIgnitionStatus= strVehicleStatus.substring(5, 6);
					ignitionStatus= strIgnitionStatus;
					vehicleStatus= strVehicleStatus;

					String strSpeed= jsonTrackerLocation.getString("speed");
					// The speed is truncated toward zero, so "12.7" becomes 12 and "0.4" becomes
					// 0, and 0.4 is drawn as not moving.
					int iSpeed= (int)Double.parseDouble( strSpeed );

					// Any positive speed gets the move icon, speed 0 with ignition "1" gets the
					// wait icon, and everything else gets the stop icon. In each case "VT" selects
					// the vt_ set and any other type selects the pt_ set.
					if( iSpeed>0 ) {
						if( trackerType.compareTo("VT") ==0 ) {
							drawableId= R.drawable.vt_move;
						} else {
							drawableId= R.drawable.pt_move;
						}

					} else if( iSpeed==0 && strIgnitionStatus.compareTo("1") ==0 ) {
						if( trackerType.compareTo("VT") ==0 ) {
							drawableId= R.drawable.vt_wait;
						} else {
							drawableId= R.drawable.pt_wait;
						}

					} else if( iSpeed==0 && strIgnitionStatus.compareTo("0") ==0 ){
						if( trackerType.compareTo("VT") ==0 ) {
							drawableId= R.drawable.vt_stop;
						} else {
							drawableId= R.drawable.pt_stop;
						}					
					} else {
						if( trackerType.compareTo("VT") ==0 ) {
							drawableId= R.drawable.vt_stop;
						} else {
							drawableId= R.drawable.pt_stop;
						}		
					}

					//Process json to update map
					updateMap( jsonTrackerLocation.toString() );
				}
			}
		} catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	private void updateMap( String strLocation ) {
		String strTime= "";
		String sLocation= "";
		String strIgnitionStatus= "";
		int iSpeed= 0;

		try {
			//Parse json String
			JSONObject j= new JSONObject( strLocation);
			strTime= "Update at: " + j.getString("server_date") + "  " + j.getString("server_time");
			sLocation= "Location: " + j.getString("tracker_address");

			strIgnitionStatus= jsonTrackerLocation.getString("veh_status").substring(5, 6);
			String strSpeed= jsonTrackerLocation.getString("speed");
			iSpeed= (int)Double.parseDouble( strSpeed );

		} catch(JSONException e) {
			// After a JSON error the title is "Error", speed stays 0 and ignition stays empty, so
			// the colour does not change.
			strTime= "Error";
		}

		// The colour switches on each update that is stopped with ignition off. For example, three
		// such fixes in a row give green, blue and then green segments.
		if( iSpeed == 0 && strIgnitionStatus.compareTo("0") ==0 ) {
			if( color == Color.BLUE ) {
				color= Color.GREEN;
			} else {
				color= Color.BLUE;
			}
		}

		Bitmap markerBitmap= BitmapFactory.decodeResource(getResources(), drawableId);
		LatLng curMarkerLatLng= new LatLng(lat, lon);
		
		// From the second fix on, the icon is combined with an arrow pointing along the bearing
		// from the previous marker to this fix.
		if( markerList.size() >=1 ) {
			lastMarker= markerList.get( markerList.size() -1 );
			markerBitmap= overlay( markerBitmap, DrawArrowHead( mMap, lastMarker.getPosition(), curMarkerLatLng));
		}

		Marker marker= mMap.addMarker(new MarkerOptions().position(curMarkerLatLng).title(strTime).snippet(sLocation)
				.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
		marker.showInfoWindow();
		markerList.add( marker );
		
		// On the first fix there is no earlier marker, so the segment runs from this marker to
		// itself and has zero length.
		if( lastMarker == null ) {
			lastMarker= marker;
		}
		PolylineOptions polylines= new PolylineOptions();
		polylines.add(lastMarker.getPosition(), curMarkerLatLng)
		.color( color )
		.width(5)
		.geodesic(true);
		
		mMap.addPolyline( polylines );
		
		LatLng cameraLatLng= new LatLng(lat, lon);
		float cameraZoom= 12;
		
		// The first update after a restore keeps the restored position and zoom; later ones follow
		// the new fix.
		if (savedState != null) {
			mapType= savedState.getInt("map_type");
			double lat= savedState.getDouble("lat");
			double lng= savedState.getDouble("lng");
			cameraLatLng= new LatLng( lat, lng);
			cameraZoom= savedState.getFloat("zoom", 12);
			savedState= null;
		}
		
		// Reapplied so that a map type restored from the bundle, or chosen on the radio group,
		// survives every update.
		mMap.setMapType(mapType);
		mMap.animateCamera( 
				CameraUpdateFactory.newLatLngZoom( cameraLatLng, cameraZoom ));

	}

	/**
	 * Returns a bitmap twice the arrow's size with the arrow drawn in the part that matches the
	 * bearing, or null if the arrow resource cannot be decoded.
	 */
	private Bitmap DrawArrowHead( GoogleMap mMap, LatLng from, LatLng to ) {
		Bitmap wideBmp= null;

		double bearing = GetBearing( from, to );

		// Relaxes StrictMode for the calling thread, which here is the main thread, and the
		// setting stays in force for the code that runs on it afterwards.
		StrictMode.ThreadPolicy policy = new StrictMode.
				ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		//Simple marker 		
		Bitmap image= BitmapFactory.decodeResource(getResources(), R.drawable.dir_arrow);
		if (image != null) {
			int offsetX= 0;
			int offsetY= 0;
			// Place the arrow in the part of a double-sized bitmap matching the bearing
			if( bearing >=292.5 && bearing <337.5 ) {
				offsetX= 24;	offsetY= 24;
			} else if( bearing >= 247.5 && bearing <292.5 ) {
				offsetX= 24; 	offsetY= 12;
			} else if( bearing >= 202.5 && bearing <247.5 ) {
				offsetX= 24; 	offsetY= 0;
			} else if( bearing >= 157.5 && bearing <202.5 ) {
				offsetX= 12; 	offsetY= 0;
			} else if( bearing >= 112.5 && bearing <157.5 ) {
				offsetX= 0; 	offsetY= 0;
			} else if( bearing >= 67.5 && bearing <112.5 ) {
				offsetX= 0; 	offsetY= 12;
			}else if( bearing >= 22.5 && bearing <67.5 ) {
				offsetX= 0; 	offsetY= 24;
			} else {
				offsetX= 12; 	offsetY= 24;
			}

			wideBmp= Bitmap.createBitmap( image.getWidth() *2, image.getHeight() *2, image.getConfig());
			Canvas wideBmpCanvas= new Canvas( wideBmp);

			Rect src = new Rect( 0, 0, image.getWidth(), image.getHeight());
			Rect dest= new Rect( src);
			dest.offset(offsetX, offsetY);

			wideBmpCanvas.drawBitmap( image, src, dest, null);
		}
		return wideBmp;
	} 

	/**
	 * Creates a canvas as wide as the two bitmaps' widths added together and as tall as their
	 * heights added together. bmp1 is centred on it and bmp2 is drawn at the same x along the top
	 * edge. For example, a 40×40 bmp1 and a 48×48 bmp2 give an 88×88 canvas, with bmp1 at (24, 24)
	 * and bmp2 at (24, 0). bmp2 must not be null.
	 */
	public static Bitmap overlay( Bitmap bmp1, Bitmap bmp2 ) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth() + bmp2.getWidth(), bmp1.getHeight() + bmp2.getHeight(), bmp1.getConfig());
		Canvas canvas= new Canvas(bmOverlay);
		int cX= canvas.getWidth() /2 - bmp1.getWidth() /2 ;
		int cY= canvas.getHeight() /2 - bmp1.getHeight() /2 ;
		
		canvas.drawBitmap(bmp1, cX, cY, null);
		canvas.drawBitmap(bmp2, cX, 0, null);
		return bmOverlay;
	}

	/**
	 * Computes the initial great-circle bearing in degrees, in the range [0, 360), with 0 as north
	 * and 90 as east. For example, from (0, 0) to (0, 1) the atan2 gives −π/2, negating it gives
	 * π/2, and the result is 90°.
	 */
	private double GetBearing( LatLng from, LatLng to) { 
		double lat1= from.latitude * Math.PI / 180.0;
		double lon1= from.longitude * Math.PI / 180.0;
		double lat2= to.latitude * Math.PI / 180.0;
		double lon2= to.longitude * Math.PI / 180.0;

		double angle= - Math.atan2( Math.sin( lon1 - lon2) * Math.cos( lat2),
				Math.cos( lat1) * Math.sin( lat2) - Math.sin( lat1) * Math.cos( lat2) * Math.cos( lon1 - lon2 ));

		// atan2 returns a value in (−π, π], so adding 2π moves negative angles into [0, 2π).
		if ( angle < 0.0 )
			angle += Math.PI * 2.0;

		return angle * degreesPerRadian;
	}

	/**
	 * AsyncTask for GettingTrackerLocation.
	 * */
	class GetTrackerLocation extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// A new non-cancelable dialog is shown on every tick, and pDialog always refers to the
			// most recent one.
			super.onPreExecute();
			pDialog= new ProgressDialog(TAWScreenMapFragmentView.this);
			pDialog.setMessage("Reading location. Please Wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Getting the last tracker location in background thread
		 * */
		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params= new ArrayList<NameValuePair>();

			// getting JSON string from URL
			TAWParserJSON jParser= new TAWParserJSON();
			// Stores the reply in the shared field rather than returning it. The return value is
			// null and onPostExecute ignores it.
			json= jParser.makeHttpRequest(strURL, "GET", params);
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {    
			super.onPostExecute(result);
			// dismiss the dialog after getting the location
			pDialog.dismiss();

			// When json is null after the request, a toast is shown and the map keeps its last
			// state until the next tick.
			if(json!=null) {

				updateTrackerLocation();

			} else {
				Toast.makeText(TAWScreenMapFragmentView.this, 
						"Couldn't Connect to the Server!!!", 
						Toast.LENGTH_LONG).show();
			}
		}
	} 
}
