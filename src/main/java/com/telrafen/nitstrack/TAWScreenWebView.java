/*
 * Loads one server report page inside a full-screen WebView. onCreate reads the signed-in user id
 * from shared preferences and the report parameters from the intent, then builds the URL from the
 * host address plus the report's script name. The WebViewClient shows a progress dialog while
 * pages load and dismisses it when they finish.
 */
package com.telrafen.nitstrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TAWScreenWebView extends Activity{

	private WebView mWebView;
	 
	private String url_tracker_report = "";	
	
	String userId			= "";
	String deviceId			= "";
	String reportId			= "";
	String reportTitle		= "";
	
	String startDate		= "";
	String endDate			= "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// Get user id from SharedPreference
        SharedPreferences settings 	= getSharedPreferences(TAWScreenLogin.PREFS_NAME, MODE_PRIVATE);
        // Defaults to an empty string if no user id was ever saved.
        userId						= settings.getString("UserId", "");
        
        // Get actual inputs
	    deviceId		= getIntent().getStringExtra("DeviceId");
	    reportId		= getIntent().getStringExtra("ReportId");
	    reportTitle		= getIntent().getStringExtra("ReportTitle");
	    startDate 		= getIntent().getStringExtra("StartDate");
	    endDate 		= getIntent().getStringExtra("EndDate");
	    
		url_tracker_report = NTrackApplication.getInstance().getHostAddress();
    	url_tracker_report = url_tracker_report+reportId;
    	// Here choose which url will be mapped according to requirement
    	if(reportId.compareTo("vehicleinfo.php?") != 0)
    	{
    		url_tracker_report += "deviceid=d"+deviceId+"&from_date="+startDate+"&to_date="+endDate; 
    	}
    	else
    	{
    		url_tracker_report += "userid="+userId;
    	}
    	
		mWebView    = new WebView(this);
		
		mWebView.setWebViewClient(new WebViewClient()
		{
			// One dialog for this client, shown again on each page start and hidden on each
			// finish.
			private ProgressDialog progressDialog = new ProgressDialog(TAWScreenWebView.this);
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressDialog.setMessage("Loading " + reportTitle + " ...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				progressDialog.setMessage("Loading " + reportTitle + " ...");
				progressDialog.setCancelable(false);
				progressDialog.show();
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Checked because a finish can arrive when no dialog is showing.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
		
		
		mWebView.loadUrl(url_tracker_report);
		
		// The WebView becomes the whole content after its load has already started.
		setContentView(mWebView);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}// TAWScreenWebView
