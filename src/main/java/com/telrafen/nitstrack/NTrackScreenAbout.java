/*
 * Portrait, title-less contact screen whose six text views each act as a link. onCreate inflates
 * the layout and registers the activity as the click listener on every view. onClick then builds a
 * view, call or send intent from the tapped view's displayed text and starts it.
 */
package com.telrafen.nitstrack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class NTrackScreenAbout extends Activity implements View.OnClickListener {
	
	TextView tvSupportPhone;
	TextView tvSupportEmail;
	TextView tvSalesPhone;
	TextView tvSalesEmail;
	TextView tvNitsWeb;
	TextView telrafenView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taw_layout_about);
		
		// findViewById only finds these views once setContentView has run, so the layout must be
		// set before these lookups.
		tvSupportPhone   = (TextView)findViewById(R.id.tvSupportPhone);
		tvSupportPhone.setOnClickListener(this);
		tvSupportEmail   = (TextView)findViewById(R.id.tvSupportEmail);
		tvSupportEmail.setOnClickListener(this);
		tvSalesPhone   = (TextView)findViewById(R.id.tvSalesPhone);
		tvSalesPhone.setOnClickListener(this);
		tvSalesEmail   = (TextView)findViewById(R.id.tvSalesEmail);
		tvSalesEmail.setOnClickListener(this);
		tvNitsWeb   = (TextView)findViewById(R.id.tvNitsWeb);
		tvNitsWeb.setOnClickListener(this);
		telrafenView = (TextView)findViewById(R.id.telrafenID);
		telrafenView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		String uri;
		// Dispatches on the tapped view's id; an id not listed here does nothing.
		switch(view.getId()) {
		
		case R.id.telrafenID:
			uri = "http://www.vendor.example";
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)); 
			startActivity(intent);
			break;
			
		case R.id.tvNitsWeb:
			uri = "http://" + tvNitsWeb.getText().toString();
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)); 
			startActivity(intent);
			break;
			
		case R.id.tvSupportPhone:
			
			uri = "tel:" + tvSupportPhone.getText().toString();
			// ACTION_CALL places the call straight away instead of opening the dialer with the
			// number filled in.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
			startActivity(intent);
			break;
			
		case R.id.tvSupportEmail:
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			// EXTRA_EMAIL takes an array of recipients; here it holds only the address shown on
			// screen.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {tvSupportEmail.getText().toString()});
			startActivity(intent);
			break;
		case R.id.tvSalesPhone:
			
			uri = "tel:" + tvSalesPhone.getText().toString();
			intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
			startActivity(intent);
			break;
			
		case R.id.tvSalesEmail:
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {tvSalesEmail.getText().toString()});
			startActivity(intent);
			break;

		}
	}
}
