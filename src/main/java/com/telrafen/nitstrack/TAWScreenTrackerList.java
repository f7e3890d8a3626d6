/*
 * Shows the trackers delivered as a JSON string in the launching intent and opens a map for the
 * one tapped. onCreate starts text-to-speech, parses the "trackers" extra and fills
 * userTrackerList through populateTrackerList before binding the adapter; a parse failure leaves
 * the list empty. A tap reads the tracker's address aloud and starts TAWScreenMapFragmentView with
 * the device id, registration number and tracker type under the keys "deviceid", "RegistrationNo"
 * and "trackerType".
 */
package com.telrafen.nitstrack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAWScreenTrackerList extends Activity implements TextToSpeech.OnInitListener {

	/**
	 * Static, so it is shared by every instance of this screen; onDestroy stops it and shuts it
	 * down.
	 */
	public static TextToSpeech tts;
	private TextView tvTitle;
	
	// Variables to deal with JSON
	JSONObject json = null;
	String strTrackers				= "";
	JSONArray  trackers				= null;
	
	ArrayList<TrackerUserInfo> userTrackerList=new ArrayList<TrackerUserInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState); 
	    setContentView(R.layout.layout_tracker_list_view);

	    final ListView lv = (ListView) findViewById(R.id.trackerListView);
	    lv.setBackgroundColor(Color.WHITE);
	    
	    // Title of the Tracker List
	    tvTitle = (TextView)findViewById(R.id.tracker_title);
	    
        // The engine starts asynchronously and reports to onInit, so a tap before that has run may
        // not be spoken.
        tts = new TextToSpeech(this, this);
        try
        {
        	// Get the String of Tracker Data
        	strTrackers = getIntent().getStringExtra("trackers");
        	json		= new JSONObject(strTrackers);
        	// parse JSON & populate
        	populateTrackerList();
        } catch (JSONException e)
		{
			e.printStackTrace();
		}
        
	    // Set List of All Tracker
	    lv.setAdapter(new TAWBaseAdapterTrackerList(TAWScreenTrackerList.this, userTrackerList));
	    
	    // Run when tracker list item clicked
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      public void onItemClick(AdapterView<?> parent, final View v,final int position, long id) {
	        TrackerUserInfo fullObject = (TrackerUserInfo)lv.getItemAtPosition(position);
	        
	        final String deviceId 				= fullObject.getDeviceId();
	        final String strAddress				= fullObject.getCurrentLocation();
	        final String strRegistrationNo 		= fullObject.getRegistrationNumber();
	        final String strTrackerType 		= fullObject.getTrackerType();
	        
	    	speakOut(strAddress);
            
	        // Start Map Activity for the selected Tracker
			Intent in = new Intent(getApplicationContext(), TAWScreenMapFragmentView.class);
			in.putExtra("deviceid", deviceId);
			in.putExtra("RegistrationNo", strRegistrationNo);
			in.putExtra("trackerType", strTrackerType);
			// Request code 100 marks this launch for a result.
			startActivityForResult(in, 100);
	      }
	  });
	}
	
	public void onDestroy() {
        // Don't forget to shutdown tts!
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }
    
	@Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            // A missing or unsupported language is only logged; speaking is still attempted on
            // later taps.
            int result = tts.setLanguage(Locale.US);

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "This Language is not supported");
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }

    public void speakOut(String strText) {
        // QUEUE_ADD means addresses from quick successive taps are read one after another instead
        // of cutting each other off.
        tts.speak(strText, TextToSpeech.QUEUE_ADD, null);
    }
    
    protected void populateTrackerList() {
    	int nTrackerCount = 0;
    	userTrackerList.clear();
    	
    	try {
			// When success is not 1, the list stays empty and the title keeps its layout text.
			if(json.getInt("success") == 1) //If response status is success
			{
				// Getting the array of devices
				trackers = json.getJSONArray("device_list");
				nTrackerCount = trackers.length();
				
				// The count shown is the array length, even if a later element fails to parse.
				tvTitle.setText("Tracker List (" + nTrackerCount + ")");
				
				for(int i = 0 ; i < trackers.length(); i++)
				{
					// A missing key in any element throws and ends the loop, keeping the trackers
					// already added.
					JSONObject c = trackers.getJSONObject(i);
				    
					TrackerUserInfo tracker 	= new TrackerUserInfo();
					tracker.setDeviceId			(c.getString("deviceid"));
					tracker.setRegistrationNumber(c.getString("registration_number"));
					tracker.setCurrentLocation	(c.getString("address"));
					tracker.setTrackerType		(c.getString("device_type"));
					
					tracker.setTrackerIgnitionStatus(c.getString("engineStatus"));
					userTrackerList.add(tracker);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}// TAWScreenTrackerList
