/*
 * Shows a tracker's last known position on a map and, on request, the positions it reported for a
 * chosen date. onCreate reads the tracker's identity, position and ignition state from the
 * launching Intent, centres the map there and draws one marker. The date picker and the
 * show-history button share the year/month/day and strStartDate/strEndDate fields. showHistory
 * builds strURL from those fields and starts GetTrackerLocationHistory. That task fills the shared
 * json field off the UI thread, and updateHistoryView then replaces the map overlays with one
 * marker per reported point.
 */
package com.telrafen.nitstrack;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAWScreenHistoryView extends MapActivity implements View.OnClickListener{
	
	/**
	 * Set to HISTORY_FROM_DATE_DIALOG when the from-date button or label is clicked, so onDateSet
	 * knows which date the picker result belongs to. It starts at -1, which matches no dialog.
	 */
	private int dateSelectionFor=-1; 
	
	static final int HISTORY_FROM_DATE_DIALOG = 1000;
	
	private Button btnFromDate;
	
	private Button btnShowHistory;
	
	private TextView tvFromDate;
	
	private ProgressDialog pDialog;
	
	private int year;
    private int month;
    private int day;
    
	private MapView mapView;
	private MapController mapController;

	GeoPoint geoPoint;
	
	String  strURL = "";
    String  deviceId = "";
    String registrationNo = "";
    String trackerType = "";
    
    String strStartDate = "";
    String strEndDate = "";
    
    /**
     * These defaults are replaced in onCreate by the Lattitude and Longitude extras before they
     * are used.
     */
    double lat = 23.811476;
	double lon = 90.412743;
	
	private TAWOverLayItems itemizedOverlay = null;
	
	private String url_tracker_location_history = "";
	
	/**
	 * Shared between the background task and updateHistoryView. json is written in doInBackground
	 * and read in onPostExecute.
	 */
	JSONObject jsonTrackerLocation = null;
	JSONObject json = null;
	JSONArray location_history = null;
	
	String ignitionStatus = "0";
	String vehicleStatus = "0";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.taw_layout_history_view);
        
        deviceId = getIntent().getStringExtra("DeviceId");
    	registrationNo = getIntent().getStringExtra("RegistrationNo");
    	trackerType = getIntent().getStringExtra("TrackerType");
    	// The Intent must carry these coordinates as decimal strings, otherwise parseDouble throws
    	// and the activity fails to start.
    	lat = Double.parseDouble(getIntent().getStringExtra("Lattitude"));
	    lon = Double.parseDouble(getIntent().getStringExtra("Longitude"));
	    ignitionStatus = getIntent().getStringExtra("Ignition");
	    vehicleStatus = getIntent().getStringExtra("VehicleStatus");
    	
    	// GeoPoint takes integer microdegrees, so 23.811476 becomes 23811476. The cast truncates
    	// any digits past the sixth decimal place.
    	geoPoint = new GeoPoint((int)(lat*1e6), (int)(lon*1e6));
    	
        initButtons();
        
        setFromDateOnView();
        
        TextView tv = (TextView)findViewById(R.id.history_view_title);
        tv.setText(registrationNo);
        
        url_tracker_location_history = NTrackApplication.getInstance().getHostAddress()+"history.php?";
		// This query is only a placeholder; showHistory rebuilds strURL from the selected dates
		// before any request is sent.
		strURL = url_tracker_location_history+"deviceid=d"+deviceId+"&from_date=2013-02-15&to_date=2013-02-15";
        
		mapView = (MapView) findViewById(R.id.history_map_view);
        
        mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(false);
		mapView.setClickable(true);

		//to get the map controller so we can dynamically update the map
		mapController = mapView.getController();
		mapController.setZoom(13); //initial map zoom level
		mapController.animateTo(geoPoint); 
		
		// The single marker added here stays until updateHistoryView clears every overlay.
		addMarker();
		
		mapView.invalidate();
    }
    
    /*************************************************************************/
	protected void addMarker() {
		// speed is fixed at 0 here, so the icon depends on trackerType and ignitionStatus.
		// Ignition "1" gives the wait icon, and any other value gives the stop icon.
		int speed = 0;
		int imageId = 0;
		
		// Adding marker
		if(speed > 0)
		{
			if(trackerType.compareTo("VT")==0)
			{
				imageId = R.drawable.vt_move;
			}
			else
			{
				imageId = R.drawable.pt_move;
			}
		}
		else if(speed == 0 && ignitionStatus.compareTo("1")==0)
		{
			if(trackerType.compareTo("VT")==0)
			{
				imageId = R.drawable.vt_wait;
			}
			else
			{
				imageId = R.drawable.pt_wait;
			}
		}
		else if(speed == 0 && ignitionStatus.compareTo("0")==0)
		{
			if(trackerType.compareTo("VT")==0)
			{
				imageId = R.drawable.vt_stop;
			}
			else
			{
				imageId = R.drawable.pt_stop;
			}
		}
		else
		{
			if(trackerType.compareTo("VT")==0)
			{
				imageId = R.drawable.vt_stop;
			}
			else
			{
				imageId = R.drawable.pt_stop;
			}
		}
		// MarkerOverlay decodes the chosen drawable into a bitmap once, when it is constructed.
		mapView.getOverlays().add(new MarkerOverlay(geoPoint, imageId));
		mapView.invalidate();
		mapView.postInvalidate();
	}
	/*************************************************************************/


	@Override
	protected boolean isRouteDisplayed() {
		return false;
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
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**************************************************/
	
	@Override    
	public void onClick(View v) 
	{        
    	// Views are matched by identity against the ones in the inflated layout. Both the
    	// from-date button and its label open the same date picker.
    	if(v == findViewById(R.id.btnHistoryFromDate) || v == findViewById(R.id.tvHistoryFromDate))
    	{
    		dateSelectionFor = HISTORY_FROM_DATE_DIALOG;
			showDialog(HISTORY_FROM_DATE_DIALOG);
    	}
    	else if(v == findViewById(R.id.btnShowHistoryByDate))
    	{
    		showHistory();
    	}
	    
	}
    
    /****************************************************************************/
    
    public void setFromDateOnView() 
    {
    	tvFromDate = (TextView) findViewById(R.id.tvHistoryFromDate);
    	
    	tvFromDate.setOnClickListener(this);
    	
        // Both dates start as today, so pressing show-history without picking a date asks for
        // today's points only.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
 
        // set current date into textview
        tvFromDate.setText(new StringBuilder()
                // Month is 0 based, just add 1
                .append(year).append("-").append(month + 1).append("-")
                .append(day));
        
        // The date parts have no zero padding. For example, month index 0 becomes "1" and day 5
        // stays "5", giving year-1-5.
        strStartDate = String.valueOf(year) + "-" +String.valueOf(month + 1) + "-" + String.valueOf(day); 
        strEndDate = String.valueOf(year) + "-" +String.valueOf(month + 1) + "-" + String.valueOf(day); 
    }
    
    /****************************************************************************/
    public void initButtons()
    {
    	btnFromDate = (Button)findViewById(R.id.btnHistoryFromDate);
    	
    	btnShowHistory = (Button)findViewById(R.id.btnShowHistoryByDate);
    	
    	btnFromDate.setOnClickListener(this);
    	btnShowHistory.setOnClickListener(this);
    }
    
    /****************************************************************************/
    protected void showHistory()
    {
    	// strURL must be set before execute, because doInBackground reads the field rather than a
    	// parameter. The "NA" argument is ignored.
    	String strParams = "deviceid=d"+deviceId+"&from_date="+strStartDate+"&to_date="+strEndDate;
		strURL = url_tracker_location_history+strParams;
		
		new GetTrackerLocationHistory().execute("NA");
    }
    
    /****************************************************************************/
    protected Dialog onCreateDialog(int id) 
	{
		// The id is not checked, so every managed dialog is a date picker seeded with the current
		// year, month and day fields.
		return new DatePickerDialog(this, datePickerListener, year, month,day);
	}
    
    /****************************************************************************/
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
    	 
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) 
        {
              // These fields also seed the next picker, so it reopens on the last chosen date.
              year = selectedYear;
              month = selectedMonth;
              day = selectedDay;
              
              // set selected date into textview
              if(dateSelectionFor == HISTORY_FROM_DATE_DIALOG)
              {
	              tvFromDate.setText(new StringBuilder().append(year)
	                      .append("-").append(month + 1).append("-").append(day));
	              // Only the start date changes here; strEndDate keeps the value set in
	              // setFromDateOnView.
	              strStartDate = String.valueOf(year) + "-" +String.valueOf(month + 1) + "-" + String.valueOf(day);
              }
              
        }
    };
    
    /****************************************************************************/
    class GetTrackerLocationHistory extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(TAWScreenHistoryView.this);
			pDialog.setMessage("Reading location. Please Wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		
		/**
		 * getting the location history from url
		 * */
		protected String doInBackground(String... args) {
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// makeHttpRequest runs on the background thread. A null result is treated in
			// onPostExecute as a failure to connect.
			TAWParserJSON jParser = new TAWParserJSON();
			// Getting JSON from URL
			json = jParser.makeHttpRequest(strURL, "GET", params);
			
			return null;
		}


		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// dismiss the dialog after getting the location history
			pDialog.dismiss();
			
			// json is read here on the UI thread, after doInBackground has assigned it.
			if(json != null)
			{
				updateHistoryView();
			}
			else
			{
				Toast.makeText(TAWScreenHistoryView.this, "Couldn't Connect to the Server!!!", Toast.LENGTH_LONG).show();
			}
		}

	}
    
    /****************************************************************************/
    /****************************************************************************/
    /**
     * This Class is used to add an overlay to the MapView
     *
     */
    class MarkerOverlay extends Overlay 
    {
        private GeoPoint p;
        Bitmap bmp;
        int pincolor=0;

        /**
         * 
         * @param point The point where to draw the Marker for this overlay
         * @param id The drawable resource of the marker
         */
        public MarkerOverlay(GeoPoint point,int id)
        {
            p=point;
            // The bitmap is decoded from the activity's resources once, and the same bitmap is
            // reused on every draw.
            bmp=BitmapFactory.decodeResource(getResources(), id);
        }

        /**
         * Draws the Overlay on the MapView
         */
        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow,long when) 
        {
            super.draw(canvas,mapView, shadow);                   
            Point screenPts = new Point();
            mapView.getProjection().toPixels(p, screenPts);
            // The bitmap's top-left corner is placed at the point's x and 50 pixels above its y.
            canvas.drawBitmap(bmp, screenPts.x, screenPts.y-50, null);  
            return true;
        }
    }
    
    
    /****************************************************************************/
    protected void updateHistoryView()
	{
    	List<Overlay> mapOverlays = mapView.getOverlays();   
		// Clearing removes the marker added by onCreate and any earlier history. A reply whose
		// success is not 1 therefore leaves the map empty, with no message.
		mapOverlays.clear();
    	int success = 0;      
		try {
			
			// getInt throws JSONException if "success" is missing, which the catch below reports
			// as an invalid reply.
			success = json.getInt("success");
			if(success == 1)
			{
				itemizedOverlay = new TAWOverLayItems(TAWScreenHistoryView.this, false);
				location_history = json.getJSONArray("history_info");
				
				if(location_history != null)
				{
					// This starts at the current position, so it is the point animated to only
					// when the history array is empty.
					GeoPoint geopoint = new GeoPoint((int)(lat*1e6), (int)(lon*1e6));
					for (int index = 0; index < location_history.length(); index++) 
					{
						jsonTrackerLocation = location_history.getJSONObject(index);
						double latitude = Double.parseDouble(jsonTrackerLocation.getString("latitude"));
						double longitude = Double.parseDouble(jsonTrackerLocation.getString("longitude"));
							
						//creating geo-point based on latitude and longitude from Android to show them in map.
						geopoint = new GeoPoint((int)(latitude*1e6), (int)(longitude*1e6));
						
						String vehStatus = jsonTrackerLocation.getString("veh_status");
						// the sixth character of the vehicle status holds the ignition state
						String ign = vehStatus.substring(5, 6);
						Drawable marker = getResources().getDrawable(R.drawable.vt_move);
						// The speed text is parsed as a double and then truncated, so "0.9" counts
						// as 0 and is shown as idle or stopped.
						if ((int)Double.parseDouble(jsonTrackerLocation.getString("speed")) > 0)
						{
		                    //Moving
		                    if(trackerType.compareTo("VT")==0)
		                    {
		                    	marker = getResources().getDrawable(R.drawable.vt_move);
		                    }
		                    else
		                    {
		                    	marker = getResources().getDrawable(R.drawable.pt_move);
		                    }
						}
						else if((int)Double.parseDouble(jsonTrackerLocation.getString("speed")) == 0 && ign.compareTo("1")==0)
					     {
					           //Idling
					        if(trackerType.compareTo("VT")==0)
		                    {
		                    	marker = getResources().getDrawable(R.drawable.vt_wait);
		                    }
		                    else
		                    {
		                    	marker = getResources().getDrawable(R.drawable.pt_wait);
		                    }
					     }
					     else if((int)Double.parseDouble(jsonTrackerLocation.getString("speed")) == 0 && ign.compareTo("0")==0)
					     {
					           //Stopped
					        if(trackerType.compareTo("VT")==0)
		                    {
		                    	marker = getResources().getDrawable(R.drawable.vt_stop);
		                    }
		                    else
		                    {
		                    	marker = getResources().getDrawable(R.drawable.pt_stop);
		                    }
					     }
					     else 
					    {
					 	   //Stopped
					        if(trackerType.compareTo("VT")==0)
		                    {
		                    	marker = getResources().getDrawable(R.drawable.vt_stop);
		                    }
		                    else
		                    {
		                    	marker = getResources().getDrawable(R.drawable.pt_stop);
		                    }
					    }
						// Each item keeps the ignition character and the whole JSON text of its
						// entry alongside the position and icon.
						TAWOverlayItem overlayItem = new TAWOverlayItem(geopoint, ign, jsonTrackerLocation.toString(), marker);
						
						itemizedOverlay.addOverlay(overlayItem);
					}//for end
					
					// After the loop geopoint holds the last entry, so the map moves to the final
					// reported position.
					mapController.animateTo(geopoint); // where 
					mapOverlays.add(itemizedOverlay);
					mapView.postInvalidate();
				}//if(location_history != null)
			}//if(success == 1)
		} catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
			// An exception part way through the loop leaves the partly built overlay unattached,
			// so the map stays cleared.
			Toast.makeText(TAWScreenHistoryView.this, "Invalid Reply from the Server!!!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
