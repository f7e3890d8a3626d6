/*
 * Shows one tracker's latest position on a map and refreshes it once a minute. onCreate reads the
 * device, registration and tracker type from the launching intent, builds the polling URL, wires
 * the report and history buttons and the map/satellite switch, centres on a default point, and
 * starts a Timer only when a network is up. Each tick posts to the UI thread, which launches
 * GetTrackerLocation. Its worker thread stores the server reply in the shared json field, and
 * onPostExecute hands it to updateTrackerLocation, which redraws the marker only when the event
 * number has changed. The last lat, lon and status fields are also passed to the history screen.
 */
package com.telrafen.nitstrack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Map View activity with Route Display
 */
public class TAWScreenMapView extends MapActivity {
	// User Interface Members
	private	MapView 		mapView;
	/**
	 * Created on the first changed position and reused for every later one; set to null in
	 * onDestroy.
	 */
	private TAWOverLayItems	itemizedOverlay=null;
	private MapController 	mapController;
	private Button			btnShowReport,btnShowHistory;

    /**
     * Last point shown, in integer microdegrees; the map re-centres on it when a poll brings no
     * new event.
     */
    private GeoPoint geoPoint;

	/**
	 * Latest server reply. GetTrackerLocation.doInBackground writes it on a worker thread and
	 * onPostExecute reads it; each fetch overwrites it, so a null result replaces the previous
	 * reply.
	 */
	JSONObject json 			= null;
	JSONObject jsonTrackerLocation 	= null;
	String strURL				= "";
	String deviceId				= "";
	String trackerType			= "";
	String registrationNo		= "";
	
	/**
	 * Event number of the last drawn position. Because it starts at "0", the first reply with any
	 * other event number is drawn; a reply whose number is "0" only re-centres on the default
	 * point.
	 */
	String trackerEventNumberOld	= "0";
	String trackerEventNumberNew	= "1";
	
	// Default Position of Tracker
	double lat					= 23.811476;
	double lon					= 90.412743;
	/**
	 * Status strings passed to the history screen; ignitionStatus holds the single character taken
	 * from veh_status.
	 */
	String ignitionStatus		= "0";
	String vehicleStatus		= "0";
	
	// Progress Dialog Object
	private ProgressDialog pDialog	= null;
	// url to fetch Location of Tracker
	private String url_tracker_last_location = "";	
	// Polls the location; cancelled when the screen is destroyed.
	Timer timer = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.taw_layout_map_view);
        
        deviceId 		= getIntent().getStringExtra("deviceid");
        registrationNo	= getIntent().getStringExtra("RegistrationNo");
    	trackerType		= getIntent().getStringExtra("trackerType");
    	// Host address and script name are joined with no separator added here, and the device id
    	// is appended as is, so the URL stays fixed for the life of the screen.
    	url_tracker_last_location = NTrackApplication.getInstance().getHostAddress()+"get_last_pos.php?deviceid=";
    	strURL= url_tracker_last_location + deviceId;
    	
    	// Initialize Buttons
		initButton();
		// Initialize RadioGroup Object
		initRadioGroup();  
				
		// Display the tracker title
		TextView tv 	= (TextView)findViewById(R.id.map_view_title);
    	tv.setText(registrationNo);
        
        mapView 		= (MapView) 	findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls 	(true);
        mapView.setSatellite 			(false);
        mapView.setClickable			(true);
        
        mapController 	= mapView.getController();
        mapController.setZoom(14);
        
    	// GeoPoint takes integer microdegrees: 23.811476 * 1000000 gives 23811476, and the int
    	// cast truncates any remaining fraction toward zero.
    	geoPoint = new GeoPoint((int)(lat * 1000000.0),(int)(lon * 1000000.0));
        mapController.animateTo(geoPoint);                

        // Call Asynchronous task only if connected to Internet        
        if(isOnline())callAsynchronousTask();
        else
        {
        	Toast.makeText(this, "Please connect to the Internet !!!",Toast.LENGTH_LONG).show();
        }
    }
        
	/**
	 * Check if Internet is connected
	 **/
	public boolean isOnline() {
		// Returns false when there is no active network, when it is not available or not
		// connected, or when the lookup throws.
		boolean connectedValue = false;
		
	    try {
	        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        connectedValue = netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
	    } catch (Exception e) {
	    	System.out.println("CheckConnectivity Exception: " + e.getMessage());
	    }
	    
	    return connectedValue;
	}
    
	@Override
	protected boolean isRouteDisplayed() 
	{
		// MapActivity requires this override; returning true reports that the map shows route
		// information.
		return true;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{	
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// The dialog exists only once a fetch has started, so it may still be null here;
		// dismissing it keeps a progress dialog from staying open over a paused screen.
		if (pDialog != null) {
			pDialog.dismiss();
		}	
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.itemizedOverlay=null;
		// Stops further ticks; a runnable already posted to the handler may still run.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/*
	 * Map Activity Components
	 */
    private void initButton()
    {
    	btnShowReport  	= (Button)findViewById(R.id.btnShowReport);  
    	btnShowHistory	= (Button)findViewById(R.id.btnShowHistory);
    	
    	btnShowReport.setOnClickListener(new Button.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(TAWScreenMapView.this, TAWScreenReportList.class);
				// Starting from the application context rather than the activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("DeviceId", deviceId);
				intent.putExtra("RegistrationNo", registrationNo);
				getApplicationContext().startActivity(intent);
			}
		});

    	
    	btnShowHistory.setOnClickListener(new Button.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(TAWScreenMapView.this, TAWScreenHistoryView.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("DeviceId", deviceId);
				intent.putExtra("RegistrationNo", registrationNo);
				intent.putExtra("TrackerType", trackerType);
				// Passes the last drawn position as strings, or the default one if no reply has
				// been drawn yet.
				intent.putExtra("Lattitude", Double.toString(lat));
				intent.putExtra("Longitude", Double.toString(lon));
				intent.putExtra("Ignition", ignitionStatus);
				intent.putExtra("VehicleStatus", vehicleStatus);
				getApplicationContext().startActivity(intent);
			}
		});    	
    }

    private void initRadioGroup() 
    {
    	RadioGroup rb	=(RadioGroup)findViewById(R.id.rg_views);
    	rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    	{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
			      // checkedId is the RadioButton selected
				if (checkedId == R.id.rb_map) {
					mapView.setSatellite(false);
			    }
				if (checkedId == R.id.rb_satellite) {
					mapView.setSatellite(true);
			    }
			}
    	});    	
    }
    
    public void callAsynchronousTask() 
    {
        // Created here on the UI thread, so runnables posted to it run there. AsyncTask.execute
        // has to be called from that thread, not from the Timer's own thread.
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {       
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {       
                        try {
                            GetTrackerLocation performBackgroundTask = new GetTrackerLocation();                           
                            // Not waited for: the result comes back in onPostExecute, and a failed
                            // request is tried again on the next tick.
                            performBackgroundTask.execute("NA");
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first run has no delay, and then it repeats every 60000 ms (once a minute) until
        // cancelled.
        timer.schedule(doAsynchronousTask, 0,60000);
    }
    
    /*
     * Updates Tracker Location On Map View
     */
    protected void updateTrackerLocation() {
    	try {
			// A missing key throws JSONException, which is caught below; the map stays as it was,
			// except for any fields already changed before the throw.
			if(json.getInt("success") == 1) //If response status is success
			{
				// Getting the tracker details
				jsonTrackerLocation = json.getJSONObject("device_info");
				
				// Update Location information from json reply
				trackerEventNumberNew = jsonTrackerLocation.getString("event_number");
				// Event numbers are compared as strings. If they are equal there is no new fix, so
				// the map only re-centres on the last point.
				if(trackerEventNumberOld.compareTo(trackerEventNumberNew) == 0)
				{
					mapController.animateTo(geoPoint);
				}
				else
				{
					trackerEventNumberOld = trackerEventNumberNew;

					lat = Double.parseDouble(jsonTrackerLocation.getString("latitude"));
					lon = Double.parseDouble(jsonTrackerLocation.getString("longitude"));
					
			    	geoPoint = new GeoPoint((int)(lat* 1000000.0),(int)(lon * 1000000.0));
			        mapController.animateTo(geoPoint);                
			        
			        List<Overlay> mapOverlays 	= mapView.getOverlays();
		    		// Every overlay is removed before the reused itemizedOverlay is added back, so
		    		// the list never holds it twice.
		    		mapOverlays.clear();
		    		
		    		// Get Veh Status & determine Ignition status
			    	String strVehicleStatus = jsonTrackerLocation.getString("veh_status");
		    		// Takes the sixth character (index 5) of veh_status as the ignition flag. A
		    		// status shorter than six characters throws IndexOutOfBoundsException, which
		    		// is caught, but by then lat, lon, the event number and the cleared overlays
		    		// have already changed.
		    		String strIgnitionStatus = strVehicleStatus.substring(5, 6);
		    		ignitionStatus			= strIgnitionStatus;
		    		vehicleStatus			= strVehicleStatus;
			        
			        // get speed of vehicle
		    		String strSpeed = jsonTrackerLocation.getString("speed");
		    		double speedValue = Double.parseDouble(strSpeed);
		    		// Truncates toward zero, so a speed of 0.7 counts as 0 and is treated as
		    		// standing still.
		    		int speed = (int) speedValue;
			        
			        // choose the marker by movement, ignition status and tracker type
		    		Drawable marker = getResources().getDrawable(R.drawable.vt_move);
		    		// Speed above 0 gives a move icon, speed 0 with ignition "1" a wait icon, and
		    		// every other case a stop icon. A tracker type of exactly "VT" picks the vt_
		    		// icons and anything else the pt_ ones; for example, speed "12.5" with type
		    		// "VT" gives vt_move.
		    		if(speed > 0)
		    		{
		    			if(trackerType.compareTo("VT") == 0) 
		    			{
		    				marker = getResources().getDrawable(R.drawable.vt_move);
		    			}
		    			else 
		    			{
		    				marker = getResources().getDrawable(R.drawable.pt_move);		    				
		    			}
		    		}
		    		else if((speed == 0) && (strIgnitionStatus.compareTo("1") == 0))
		    		{
		    			if(trackerType.compareTo("VT") == 0) 
		    			{
		    				marker = getResources().getDrawable(R.drawable.vt_wait);
		    			}
		    			else 
		    			{
		    				marker = getResources().getDrawable(R.drawable.pt_wait);		    				
		    			}
		    		}
		    		else if((speed == 0) && (strIgnitionStatus.compareTo("0") == 0))
		    		{
		    			if(trackerType.compareTo("VT") == 0) 
		    			{
		    				marker = getResources().getDrawable(R.drawable.vt_stop);
		    			}
		    			else 
		    			{
		    				marker = getResources().getDrawable(R.drawable.pt_stop);		    				
		    			}
		    		}
		    		else //  Default cases
		    		{
		    			if(trackerType.compareTo("VT") == 0) 
		    			{
		    				marker = getResources().getDrawable(R.drawable.vt_stop);
		    			}
		    			else 
		    			{
		    				marker = getResources().getDrawable(R.drawable.pt_stop);		    				
		    			}
		    		}
		    		
			        if(itemizedOverlay == null) 
			        {
			        	itemizedOverlay = new TAWOverLayItems(this,true); // Create Overlay List	if it does not exist
			        }
			        
			        // create an OverlayItem with the information
			        TAWOverlayItem overlayItem = new TAWOverlayItem(geoPoint,strIgnitionStatus,jsonTrackerLocation.toString(),marker);
			        
			        // Add the overlay item to the list
			        itemizedOverlay.addOverlay(overlayItem);
			        // Added back on every changed fix because the overlay list was cleared above.
			        mapOverlays.add(itemizedOverlay);
			        // postInvalidate asks the map to redraw on its next frame and may be called
			        // from any thread.
			        mapView.postInvalidate();
				}
			}		    
    	} catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
			e.printStackTrace();
		}    	    	
    }

	/**
	 * Runs one fetch: the UI-thread callbacks show and dismiss a progress dialog around a blocking
	 * HTTP GET done on a worker thread. The String result is unused; the reply travels through the
	 * outer json field.
	 */
	class GetTrackerLocation extends AsyncTask<String, String, String> 
	{
					 
        /**
         * Before starting background thread Show Progress
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each fetch creates a new dialog and replaces the reference; onPause dismisses
            // whichever one is current.
            pDialog = new ProgressDialog(TAWScreenMapView.this);
            pDialog.setMessage("Reading location. Please Wait...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so Back cannot close it while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        
        /**
         * getting the last position of the tracker from the server
         * **/        
        @Override
        protected String doInBackground(String... args) 		
        {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The parameter list stays empty because the device id is already part of strURL.
            TAWParserJSON jParser = new TAWParserJSON();
            //getting JSON string from URL
            json = jParser.makeHttpRequest(strURL, "GET", params);
            return null;
        }
        
        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            // dismiss the dialog after getting the last position
            pDialog.dismiss();        	
            
            // A null reply only shows a toast; the next timer tick tries again.
            if(json != null)
            {
            	updateTrackerLocation();
            }
            else {
            	Toast.makeText(TAWScreenMapView.this, "Couldn't Connect to the Server!!!",Toast.LENGTH_LONG).show();
			}
        } // onPostExecute
    }// GetTrackerLocation

}// TAWScreenMapView
