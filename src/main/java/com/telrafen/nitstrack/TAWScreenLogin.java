/*
 * Signs a user in and opens the tracker list. The login button checks that the user id, password
 * and control code are all non-blank, in that order. It then asks NTrackApplication to turn the
 * control code into a host address. It saves the user id and control code, and, if a network is
 * up, runs GetTrackerList with the url-encoded credentials. A reply with success 1 is passed whole
 * as JSON text to TAWScreenTrackerList, and any other reply ends in a toast.
 */
package com.telrafen.nitstrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TAWScreenLogin extends Activity{
		

		Button btnLogin;
		EditText editLoginId;
		EditText editPassword;
		EditText editControlCode;
		ImageView imgAbout;
		ImageView imgLogin;
		final  public int ABOUT =0;
		
		/**
		 * Name of the private preferences file that keeps the last user id and control code
		 * between launches.
		 */
		public static final String PREFS_NAME = "NTrackPrefsFile";
		
	    // Progress Dialog
	    private ProgressDialog pDialog;
	    
	    private String url_tracker_list = "";
	    
	    JSONObject json = null;
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        
	        setContentView(R.layout.taw_layout_login_screen);
	        
	        btnLogin = (Button)findViewById(R.id.btnLogin);
	        imgAbout = (ImageView)findViewById(R.id.imgAbout);
	        editLoginId = (EditText)findViewById(R.id.editEmail);
	        editPassword = (EditText)findViewById(R.id.editPassword);
	        editControlCode = (EditText)findViewById(R.id.editControlCode);
	        
	        // The form is prefilled from saved values, and each field is empty if nothing was
	        // stored. The password key is removed on every login attempt that gets past
	        // validation, so the password field normally comes up empty.
	        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			editLoginId.setText(settings.getString("UserId", ""));
			editPassword.setText(settings.getString("Password", ""));
			editControlCode.setText(settings.getString("ControlCode", ""));
			
			btnLogin.setOnClickListener(new View.OnClickListener() 
			{
	            @Override
	            public void onClick(View v) 
	            {
		            	// The fields are trimmed before the length checks, so input made only of
		            	// spaces counts as empty.
		            	String strUserId = editLoginId.getText().toString().trim();
		            	if (strUserId.length() <= 0) 
		            	{
		            		Toast.makeText(getApplicationContext(), "Invalid User Id !!", Toast.LENGTH_SHORT).show();
		            	} 
		            	else 
		            	{
		            		String strUserPass = editPassword.getText().toString().trim();
		            		if (strUserPass.length() <= 0) 
		            		{
		            			Toast.makeText(getApplicationContext(), "Invalid Password!!", Toast.LENGTH_SHORT).show();
		            		} 
		            		else
		            		{
		            			String strControlCode = editControlCode.getText().toString().trim();
		                		if (strControlCode.length() <= 0) 
		                		{
		                			Toast.makeText(getApplicationContext(), "Invalid Control Code!!!", Toast.LENGTH_SHORT).show();
		                		}
		                		else 
		                		{
		                			// The control code is stored in the application object and
		                			// read back as the host address. An empty or null result is
		                			// rejected with the same message as a blank code.
		                			NTrackApplication.getInstance().setHostAddress(strControlCode);
		                			String hostAddress = NTrackApplication.getInstance().getHostAddress();
		                			if(hostAddress == null || hostAddress.length() <= 0)
		                			{
		                				Toast.makeText(getApplicationContext(), "Invalid Control Code !!!", Toast.LENGTH_SHORT).show();
			                		}
		                			else
		                			{
		                				url_tracker_list = hostAddress+"user_login.php";
			                			/****************** Storing User ID & Control Code ********************/
			                			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
										// The values are saved before the network check, so they
										// are kept even when the device is offline.
										SharedPreferences.Editor editor = settings.edit();
										
										editor.putString("UserId", strUserId);
										// The password is not kept: an earlier plain-text copy is removed.
										editor.remove("Password");
										editor.putString("ControlCode", strControlCode);
										
										// commit writes synchronously on the UI thread and returns
										// whether the write succeeded; its result is not checked.
										editor.commit();
										/*******************************************************************************/
		                				if (isOnline())
		                				{
		                					// Uri.encode escapes characters such as & or spaces in
		                					// the credentials, so they cannot break the query
		                					// string appended to user_login.php.
		                					new GetTrackerList().execute("?username="+Uri.encode(strUserId)+"&password="+Uri.encode(strUserPass));
		                				} 
		                				else 
		                				{
		                					Toast.makeText(TAWScreenLogin.this, "Couldn't Login. Please Check Interent !!!", Toast.LENGTH_LONG).show();
		                				}
		                			}
		                		}
		            		}
		            	}
	        	}
	        	
	        });
	        
	        imgAbout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					Intent intent;
					intent = new Intent(TAWScreenLogin.this, NTrackScreenAbout.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
	    }
	    
	    
	    
	    /************************************************************************/
		public boolean isOnline() {
			// Returns false if no network is active or connected. It also returns false if looking
			// up the connectivity service throws, since the exception is caught and only printed.
			boolean connected = false;
			try {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()
						&& netInfo.isConnected()) {
					connected = true;
				} else {
					connected = false;
				}
			} catch (Exception e) {
				System.out.println("CheckConnectivity Exception: "
						+ e.getMessage());
			}

			return connected;
		}
		/************************************************************************/
		
		/**
	     * Background Async Task to log in and load the tracker list by making HTTP Request
	     * */
	    class GetTrackerList extends AsyncTask<String, String, String> {
	    
	        /**
	         * Before starting background thread Show Progress Dialog
	         * */
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            pDialog = new ProgressDialog(TAWScreenLogin.this);
	            pDialog.setMessage("Logging in. Please Wait...");
	            pDialog.setIndeterminate(false);
	            pDialog.setCancelable(false);
	            pDialog.show();
	        }
	 
	        /**
	         * getting the login result and tracker list from url
	         * */
	        protected String doInBackground(String... args) {
	            // Building Parameters
	            List<NameValuePair> params = new ArrayList<NameValuePair>();
	            // getting JSON string from URL
	            String strURL = url_tracker_list+args[0];
	            // The request runs on the background thread, and its parsed reply is left in the
	            // shared json field for onPostExecute.
	            TAWParserJSON jParser = new TAWParserJSON();
	            json = jParser.makeHttpRequest(strURL, "GET", params);
	            
	            return null;
	        }
	 
	   
	        /**
	         * After completing background task Dismiss the progress dialog
	         **/
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	        	if(pDialog != null) pDialog.dismiss();
	        	// A null json means the request or the parsing failed, which is reported as a
	        	// connection failure.
	        	if(json == null)
	        	{
					Toast.makeText(TAWScreenLogin.this, "Couldn't Connect to the Server!!!", Toast.LENGTH_LONG).show();
				} 
				else 
				{
		            try {
		            	
						// Any value of success other than 1 is shown as having no trackers, even
						// when the login itself may have failed.
						int success = json.getInt("success");
						if(success == 1)
						{
							Toast.makeText(TAWScreenLogin.this, "Login Successful", Toast.LENGTH_LONG).show();
							
							Intent intent = new Intent(TAWScreenLogin.this, TAWScreenTrackerList.class); 
							// The list screen is started from the application context rather than
							// the activity, which needs FLAG_ACTIVITY_NEW_TASK.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("trackers", json.toString());
							// The whole login reply, including the success field, travels to the
							// list screen as one string extra named "trackers".
							TAWScreenLogin.this.getApplicationContext().startActivity(intent);
						}
						else
						{
							Toast.makeText(TAWScreenLogin.this, "No Tracker Available !!!", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Toast.makeText(TAWScreenLogin.this, "Invalid Reply from the Server!!!", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
		            
				}
	        }
	     
	    }
	
	/************************************************************************/
}
