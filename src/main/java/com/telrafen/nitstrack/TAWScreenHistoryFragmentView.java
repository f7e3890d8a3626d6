package com.telrafen.nitstrack;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen that shows one tracker's route for a single chosen day. It draws the route as line
 * segments and puts a marker with a direction arrow at each reported point.
 */
public class TAWScreenHistoryFragmentView extends FragmentActivity implements OnClickListener{
	
	//Date Dialog
	static final int HISTORY_FROM_DATE_DIALOG = 1000;
		
	private TextView tvFromDate; 
	private Button btnFromDate,btnShowHistory;
	private int year, month, day, dateSelectionFor = -1;	

	/**
	 * Stays null when Play Services is missing or getMap() returns nothing; then no history is
	 * loaded.
	 */
	private GoogleMap mMap; // Might be null if Google Play services APK is not available.

    // Progress Dialog
    private ProgressDialog pDialog;
    String strURL = "", deviceId = "", registrationNo = "", trackerType = "";
    String strStartDate = "", strEndDate = "";
    double lat = 23.811476,lon =90.412743;
    private String url_tracker_location_history = "";
       
    // JSON data of the location history
    JSONObject jsonTrackerLocation = null;
    JSONObject json = null;
    JSONArray location_history = null;	
  
    String ignitionStatus = "0", vehicleStatus = "0";
	
	// Map Type, Default Type is Normal
	private int mapType = GoogleMap.MAP_TYPE_NORMAL;
	private int bitmapId = R.drawable.vt_move;
	private LatLng preLatLon = null;
	
	private int color = Color.BLUE;
	
	/**
	 * About 57.2958. GetBearing uses it to turn its result from radians into degrees.
	 */
	private final double degreesPerRadian = 180.0 / Math.PI;
	
	//OnCreate called first
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // Getting status
    	int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
    	// Checking status
    	if (statusCode == ConnectionResult.SUCCESS) {

	            setContentView(R.layout.taw_layout_history_fragment_view);
	            deviceId = getIntent().getStringExtra("DeviceId");
	            registrationNo = getIntent().getStringExtra("RegistrationNo");
	            trackerType = getIntent().getStringExtra("TrackerType");
	            // The "Lattitude" and "Longitude" extras must be numeric strings. A missing extra
	            // makes parseDouble throw and the screen fails to start.
	            lat = Double.parseDouble(getIntent().getStringExtra("Lattitude")); 
	            lon = Double.parseDouble(getIntent().getStringExtra("Longitude"));
	            ignitionStatus = getIntent().getStringExtra("Ignition");
	            vehicleStatus = getIntent().getStringExtra("VehicleStatus");
	       	    
	            //Initialize button from GUI
	    	    initButtons();
	    	    	    	    
	    	    //Set the From Date	    	    
	    	    setFromDateOnView();
	    	    TextView tv = (TextView)findViewById(R.id.history_view_title);
	    	    tv.setText(registrationNo);
	    	    

				// URL to get the location history of the tracker
	    	    url_tracker_location_history = NTrackApplication.getInstance().getHostAddress()+"history.php?";
				// Only the host part lasts: showHistory rebuilds strURL from the selected date
				// before each request.
				strURL = url_tracker_location_history + "deviceid=d"+ deviceId + "&from_date=2013-02-15&to_date=2013-02-15";

    	
    	    // Call Google Map 
			    setUpMapIfNeeded(savedInstanceState);
		
    	}
    	else { // Google Play Services are not available
    		// No layout is set on this path, so the screen shows only this message.
    		Toast.makeText(this, "Please Install Google Play service to see location on Map !!!", Toast.LENGTH_LONG).show();
    	}
    }
        
    /**
     * Sets up the map if the map has not already been instantiated and it could be
     * obtained from the {@link SupportMapFragment}.
     */
    private void setUpMapIfNeeded(Bundle savedInstanceState) {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                                .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap(savedInstanceState);
            }
        }
    }
    /**
     * Adds the current location marker, sets up the map controls and camera,
     * and then loads the location history.
     * <p>
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap(Bundle savedInstanceState) {
        LatLng sfLatLng = new LatLng(lat, lon);
        //Setting the type of Map
        mMap.setMapType(mapType);
        mMap.addMarker(new MarkerOptions()
				        .position(sfLatLng)
				        .title("Current Location")
				        .snippet("Latitude : " + lat + "|| Longitude : " + lon)
				        .icon(BitmapDescriptorFactory.fromResource(R.drawable.vt_move))
			    ).showInfoWindow();
        
        //Enable compass and zoom controls
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        
        LatLng cameraLatLng = sfLatLng;
        float cameraZoom = 10.0f;
        //move the camera to the current location
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLatLng, cameraZoom));
        mMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
	        public void onInfoWindowClick(Marker arg0) {
	            AlertDialog.Builder dialog = new AlertDialog.Builder(TAWScreenHistoryFragmentView.this);
	            dialog.setTitle("Tracker Status");
	            
	            String strTrackerStatus = arg0.getSnippet();
	            if(TAWScreenTrackerList.tts!=null){
	            	// QUEUE_ADD plays this after anything the shared engine is already speaking,
	            	// rather than cutting it off.
	            	TAWScreenTrackerList.tts.speak(strTrackerStatus, TextToSpeech.QUEUE_ADD, null);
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

        showHistory();
        
	}
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
	protected void onResume(){
	    super.onResume();
	}
	
	protected void onPause(){
	    super.onPause();
	    // Dismissed here so the dialog does not outlive the window when the screen is paused
	    // mid-request.
	    if( pDialog !=null ){
			pDialog.dismiss();
		}
	}
	
	protected void onStop(){
	    super.onStop();
	}
	
	protected void onDestroy(){
	    super.onDestroy();
	}

	@Override
	public void onClick(View v) {
			
		// Views are compared by identity, so the text view and the button both open the date
		// picker.
		if(v == findViewById(R.id.btnHistoryFromDate) || v == findViewById(R.id.tvHistoryFromDate)){
			dateSelectionFor = HISTORY_FROM_DATE_DIALOG;
			showDialog(HISTORY_FROM_DATE_DIALOG);
		}  else if(v == findViewById(R.id.btnShowHistoryByDate)) {
			showHistory();
		}
		
	}
	
	//Initialize button variables
	public void initButtons(){
		// capture our View elements for From Date
		btnFromDate = (Button) findViewById(R.id.btnHistoryFromDate);
		btnShowHistory = (Button)findViewById(R.id.btnShowHistoryByDate);
		
		// Set Button events listener
		btnFromDate.setOnClickListener(this);
		btnShowHistory.setOnClickListener(this);
		
	}

	public void setFromDateOnView(){
	    tvFromDate = (TextView) findViewById(R.id.tvHistoryFromDate);
	    tvFromDate.setOnClickListener(this);
	    // Get current date by calender
	    final Calendar c = Calendar.getInstance();
	    year = c.get(Calendar.YEAR);
	    month = c.get(Calendar.MONTH);
	    day = c.get(Calendar.DAY_OF_MONTH);

	    // Show current date

	    tvFromDate.setText(new StringBuilder()
	        // Month is 0 based, just add 1
	        .append(year).append("-").append(month + 1).append("-")
	        .append(day));
	    // Month is 0-based, and nothing is zero-padded, so single-digit months and days are sent
	    // as one digit.
	    strStartDate = year+"-"+(month+1)+"-"+day;
	    strEndDate = strStartDate;
	}
	
	
	protected void showHistory(){
		
		
		// from_date and to_date are both the start date, so each request covers exactly one day.
		// strEndDate is not used here.
		String strParams = "deviceid=d"+ deviceId + "&from_date="+strStartDate+"&to_date="+strStartDate;
		strURL = url_tracker_location_history + strParams;
		
		new GetTrackerLocationHistory().execute("NA");
		
	}
	
	 @Override
	 protected Dialog onCreateDialog(int id) {
		  // showDialog creates this once per id and reuses it afterwards, so the picker keeps its
		  // own last date.
		  return new DatePickerDialog(this, datePickerListener, 
                      year, month,day);

	 }

	 private DatePickerDialog.OnDateSetListener datePickerListener 
	         = new DatePickerDialog.OnDateSetListener() {

	 // when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
	     int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			
			// set selected date into textview
			if( dateSelectionFor == HISTORY_FROM_DATE_DIALOG ) {
				tvFromDate.setText(new StringBuilder().append(year)
					.append("-").append(month + 1).append("-").append(day));
				// Only the start date changes; the map is not reloaded until Show History is
				// pressed.
				strStartDate = year+"-"+(month+1)+"-"+day;
			} 
			
		}
	};	
	
	
	/**
     * Background Async Task to load the location history by making HTTP Request
     * */
    class GetTrackerLocationHistory extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TAWScreenHistoryFragmentView.this);
            pDialog.setMessage("Reading location. Please Wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting the location history from url
         * */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // getting JSON string from URL
            TAWParserJSON jParser = new TAWParserJSON();
            // The result goes into the field json, which onPostExecute reads on the UI thread. The
            // return value and the "NA" argument are unused.
            json = jParser.makeHttpRequest(strURL, "GET", params);

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * and change Location information
         **/
        @Override
        protected void onPostExecute(String result) {
            // dismiss the dialog after getting the history
            super.onPostExecute(result);
            pDialog.dismiss();
            if(json !=null){
            	 updateHistoryView();
            }
            else{
            	Toast.makeText(TAWScreenHistoryFragmentView.this, "Couldn't Connect to the Server!!!", Toast.LENGTH_LONG).show();
            }
            
        }

    }

    protected void updateHistoryView(){
    	
    	mMap.clear();
    	// A new run starts with no previous point, so it is not joined to the last run's route.
    	preLatLon = null;
    	try {
			// Each entry needs veh_status with at least six characters and a numeric speed. A
			// shorter status or a non-numeric speed ends the run, as a missing field does.
			if (json.getInt("success") == 1 ) {
			    //When JSON response is success. We update the Map Location
					location_history = json.getJSONArray("history_info");
						// looping through All history's
					if(location_history != null){
						for (int i = 0; i < location_history.length(); i++) {
							jsonTrackerLocation = location_history.getJSONObject(i);
							// The sixth character of veh_status is read as the ignition flag, "1"
							// or "0".
							String strIgnitionStatus = jsonTrackerLocation.getString("veh_status").substring(5,6);
							String strSpeed = jsonTrackerLocation.getString("speed");
							double d = Double.parseDouble(strSpeed);
							// The cast truncates, so 0.9 counts as stopped.
							int speed = (int) d;
							if(speed > 0){
								if(trackerType.compareTo("VT") == 0)
									bitmapId = R.drawable.vt_move;
								else{
									bitmapId = R.drawable.pt_move;
								}
							}
							else if(speed == 0 && strIgnitionStatus.compareTo("1") == 0){
								if(trackerType.compareTo("VT") == 0)
									bitmapId = R.drawable.vt_wait;
								else{
									bitmapId = R.drawable.pt_wait;
								}
							}	
							else if(speed == 0 && strIgnitionStatus.compareTo("0") == 0){
								if(trackerType.compareTo("VT") == 0)
									bitmapId = R.drawable.vt_stop;
								else{
									bitmapId = R.drawable.pt_stop;
								}
								// switch the path color at every stop
								if(color == Color.BLUE){
								 	color = Color.GREEN;
								}
								else{
									color = Color.BLUE;
								}
								
							}else{
								if(trackerType.compareTo("VT") == 0)
									bitmapId = R.drawable.vt_stop;
								else{
									bitmapId = R.drawable.pt_stop;
								}
							}
							// updateMap also reads the field jsonTrackerLocation, so it must run
							// after that field is set for this entry.
							updateMap(jsonTrackerLocation.toString());
						}
						
					}
			}
			
		} catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
			Toast.makeText(TAWScreenHistoryFragmentView.this, "Invalid Reply from the Server!!!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
    	
    }
    
    private void updateMap(String strLocation){
    	
    	String sLocation="", strText = "";
    	double latitude = 0.0, longitude = 0.0;
    	try {
    	    JSONObject j = new JSONObject(strLocation);
    	    strText = "Update at: " + j.getString("device_date") +"  "+ j.getString("server_time");
    	    sLocation = "Location: " + j.getString("tracker_address");
    	    latitude = Double.parseDouble(jsonTrackerLocation.getString("latitude"));
    	    longitude = Double.parseDouble(jsonTrackerLocation.getString("longitude"));
    	} catch (JSONException e) {
    	    // A point with a missing field is not drawn.
    	    return;
    	}
    	LatLng point = new LatLng(latitude, longitude);

    	Bitmap markerBitmap = BitmapFactory.decodeResource(this.getResources(), bitmapId);
    	
    	// The first point of a run has no predecessor, so it gets no segment and no arrow.
    	if(preLatLon != null){
	    	
    		PolylineOptions polylines = new PolylineOptions();
			
    		polylines.add(preLatLon, point).color(color).width(5).geodesic(true);
			mMap.addPolyline(polylines);
			Bitmap arrowBitmap = DrawArrowHead(mMap, preLatLon, point);
			
			if(arrowBitmap != null){
				markerBitmap = overlay(markerBitmap,arrowBitmap);
			}
    	}

       	// bmp1 is centred in the overlay, so anchoring at 0.5, 0.5 puts the vehicle icon's centre
       	// on the point.
       	mMap.addMarker(new MarkerOptions().position(point).title(strText).snippet(sLocation).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)).anchor(0.5f, 0.5f));
       	
       	preLatLon = point;
    }
    
    private Bitmap DrawArrowHead(GoogleMap mMap, LatLng from, LatLng to) {
        
        // obtain the bearing between the last two points
        double bearing = GetBearing(from, to);
        
        // round it to a multiple of 3 and cast out 120s
        double adjBearing = Math.round(bearing / 3) * 3;
        
        while (adjBearing >= 120) 
        {        
            adjBearing -= 120;        
        }

        Bitmap image=null;
        // the arrow image is downloaded on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // This lets the arrow download run on the calling thread, which here is the UI thread
        // reached from onPostExecute.
        StrictMode.setThreadPolicy(policy);
        URL url;
        
        try {
        	url = new URL("http://www.google.com/intl/en_ALL/mapfiles/dir_" + (int) adjBearing + ".png");
        	try (InputStream in = url.openConnection().getInputStream()) {
				image = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}       
        
        int offsetX = 0;
        int offsetY = 0;
        // create a bitmap that's 2 times larger in each dimension
        // and then plot the arrowhead image at the appropriate place in the
        // bitmap according to the bearing.
        
        Bitmap wideBmp = null;
        Canvas wideBmpCanvas = null;

        
   	 if (image != null){
   		 
         // These ranges pick where the arrow sits in the doubled bitmap. Bearings below 22.5 or
         // from 337.5 up use the final else.
         if (bearing >= 292.5 && bearing < 337.5) { offsetX=24; offsetY=24; }
         else if (bearing >= 247.5 && bearing < 292.5) { offsetX=24; offsetY=12; }
         else if (bearing >= 202.5 && bearing < 247.5) { offsetX=24; offsetY=0; }
         else if (bearing >= 157.5 && bearing < 202.5) { offsetX=12; offsetY=0; }
         else if (bearing >= 112.5 && bearing < 157.5) { offsetX=0;  offsetY=0; }
         else if (bearing >= 67.5  && bearing < 112.5) { offsetX=0;  offsetY=12; }
         else if (bearing >= 22.5  && bearing < 67.5)  { offsetX=0;  offsetY=24; }
         else { offsetX=12; offsetY=24; }
   		 
   		 wideBmp = Bitmap.createBitmap(image.getWidth() * 2, image.getHeight() * 2, image.getConfig());
   		 wideBmpCanvas = new Canvas(wideBmp);
   		 Rect src = new Rect(0,0,image.getWidth(),image.getHeight());
   		 Rect dest = new Rect(src);
   		 dest.offset(offsetX, offsetY);
   		 wideBmpCanvas.drawBitmap(image, src, dest, null);
   		 
   	 }

   	 // Null when the download failed; the caller then keeps the plain icon.
   	 return wideBmp;
   	 
    }
    
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        // The overlay is as wide as both widths added and as tall as both heights added. Example:
        // a 40x40 icon and a 48x48 arrow give 88x88, with the icon at (24,24) and the arrow at
        // (24,0).
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth() + bmp2.getWidth(), bmp1.getHeight() + bmp2.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        
        int cX = (canvas.getWidth()/2)-(bmp1.getWidth()/2);
        int cY = (canvas.getHeight()/2)-(bmp1.getHeight()/2);
        
        canvas.drawBitmap(bmp1, cX, cY, null);
        canvas.drawBitmap(bmp2, cX, 0, null);
        return bmOverlay;
    }
    
  /*******  Function to calculate the direction of the traveler between two points
  *******  when you want to add a arrow heads along paths */

    private double GetBearing(LatLng from, LatLng to)
    {        
        
        double startLat = from.latitude * Math.PI / 180.0;
        double startLng = from.longitude * Math.PI / 180.0;
        double endLat = to.latitude * Math.PI / 180.0;
        double endLng = to.longitude * Math.PI / 180.0;

        // The longitude difference runs start minus end; negating atan2 below restores the usual
        // clockwise-from-north sense.
        double dLng = startLng - endLng;
      
        double bearing = -Math.atan2(Math.sin(dLng) * Math.cos(endLat), Math.cos(startLat) * Math.sin(endLat) - Math.sin(startLat) * Math.cos(endLat) * Math.cos(dLng));    

        if (bearing < 0.0)    
        {        
            // This brings the result into 0 to 2π, so the degrees returned lie in 0 to 360.
            // Example: moving one degree east along the equator gives -π/2, which negated is 90;
            // moving north gives 0.
            bearing += 2.0 * Math.PI;    
        }

        return bearing * degreesPerRadian ;
    }
	  
}
