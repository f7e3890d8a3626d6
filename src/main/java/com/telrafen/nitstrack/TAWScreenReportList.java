/*
 * Lists the reports available for one tracker and opens the chosen one in a web view for a single
 * chosen day. onCreate takes the device and registration from the intent, sets up the date picker,
 * fills a fixed two-entry list and binds it to the list view. A tap passes the device, the
 * report's script name, its title and the start and end dates to TAWScreenWebView. The date fields
 * start at today and are replaced whenever the picker reports a new date, so a tap always uses the
 * date last shown.
 */
package com.telrafen.nitstrack;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class TAWScreenReportList extends Activity implements View.OnClickListener {

	/**
	 * Rebuilt by prepareReportList; the adapter is given this same list.
	 */
	ArrayList<TrackerReportInfo> trackerReportList 		= new ArrayList<TrackerReportInfo>();
	String deviceId				= "";
	String registrationNo 		= "";
	
	/**
	 * Report tapped most recently.
	 */
	TrackerReportInfo fullObject = null;
	
	/**
	 * Both are always set to the same value, so a report covers one day; the format is
	 * year-month-day with no zero padding.
	 */
	String strStartDate = "";
	String strEndDate	= "";
	
	private Button	btnFromDate;
	private TextView tvFromDate;
	
	/**
	 * Id passed to showDialog; onCreateDialog ignores it and builds a date picker for any id.
	 */
	static final int DATE_FROM_DIALOG_ID	= 999;
	
	/**
	 * Date the picker opens on, with the month zero-based as Calendar gives it; updated on each
	 * selection.
	 */
	private int year;
	private int month;
	private int day;	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState); 
	    setContentView(R.layout.layout_report_list_view);
	    
	    deviceId 		= getIntent().getStringExtra("DeviceId");
	    registrationNo 	= getIntent().getStringExtra("RegistrationNo");

	    if(registrationNo != ""  || registrationNo != null) {
	    	// Set Title of the Report List View
	    	TextView tv = (TextView)findViewById(R.id.report_title);
	    	tv.setText(registrationNo);
	    }
	    
        initButton();
        setFromDateOnView();
        
	    final ListView lv = (ListView) findViewById(R.id.reportListView);
	    lv.setBackgroundColor(Color.WHITE);
	    
	    prepareReportList();
	    // Set List of available Reports
	    lv.setAdapter(new TAWBaseAdapterReportList(TAWScreenReportList.this, trackerReportList));

        // Run when report list item clicked
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      public void onItemClick(AdapterView<?> parent, final View v,final int position, long id) {
	    	fullObject = (TrackerReportInfo)lv.getItemAtPosition(position);

	    	Intent intent = new Intent(TAWScreenReportList.this, TAWScreenWebView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	// Trimmed values are passed on, and TAWScreenWebView appends them to the report URL.
	    	intent.putExtra("DeviceId", deviceId.trim());
	    	intent.putExtra("ReportId", fullObject.getReportId().trim());
	    	intent.putExtra("ReportTitle", fullObject.getReportTitle());
	    	intent.putExtra("StartDate", strStartDate.trim());
	    	intent.putExtra("EndDate", strEndDate.trim());
			// Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
			getApplicationContext().startActivity(intent);
	      }
	  });
	}
	
    public void initButton()
    {
    	btnFromDate  	= (Button)findViewById(R.id.btnReportFromDate);
    	btnFromDate.setOnClickListener(this);
    }
    
    private void prepareReportList() {
    	// Clearing first keeps the entries from doubling if this runs again.
    	trackerReportList.clear();
    	TrackerReportInfo report = new TrackerReportInfo();
    	
    	//*************** Trip Runtime Report ******************//
		report.setReportFor(deviceId);
		// The id is a script name ending in "?" so the web view can append its query string
		// directly after it.
		report.setReportId("tripreport.php?");
		report.setReportTitle("Activity Report");
		report.setReportDescription("Get the Movement, Distance and Alert Report of Your Tracker.");
		trackerReportList.add(report);   	

		// A new object for each entry; reusing the first one would make both rows point at one
		// report.
		report = new TrackerReportInfo();
		//*************** Vehicle Info Report ******************//
		report.setReportFor(deviceId);
		report.setReportId("vehicleinfo.php?");
		report.setReportTitle("Vehicle Information");
		report.setReportDescription("Get the basic information of your Tracker(s).");
		trackerReportList.add(report);
    }
    
    /*******************************************
     ************** Date Handling Part ***************
     *******************************************/
    @Override
    protected Dialog onCreateDialog(int id)
    {
		// Activity's managed dialogs call this only the first time the id is shown and reuse that
		// dialog afterwards, so the year, month and day fields seed it just once.
		return new DatePickerDialog(this, datePickerListener, year, month, day);
    }

    private DatePickerDialog.OnDateSetListener datePickerListener 
    = new DatePickerDialog.OnDateSetListener() 
    {
    	// when dialog box is closed, below method will be called.
    	@Override
        public void onDateSet(DatePicker view, int selectedYear,
    			int selectedMonth, int selectedDay)
    	{
    		year = selectedYear;
    		month = selectedMonth;
    		day = selectedDay;
    		
    		// Calendar months are zero-based; the label and the report dates add one, so month 0 is 1.
    		tvFromDate.setText( new StringBuilder().append(year).append("-")
                .append((month + 1)).append("-").append(day));
    		
    		strStartDate = year + "-" + (month + 1) + "-" + day;
    		strEndDate = year + "-" + (month + 1) + "-" + day;
		}
	};
	
	@Override
    public void onClick(View v) 
    {
		// Both the button and the date label open the same picker.
		if((v == findViewById(R.id.btnReportFromDate)) || 
				(v == findViewById(R.id.tvReportFromDate)))
		{
			showDialog(DATE_FROM_DIALOG_ID);
		}		
	}
	
    public void setFromDateOnView()
    {
    	tvFromDate = (TextView)findViewById(R.id.tvReportFromDate);
    	tvFromDate.setOnClickListener(this);

    	// get current date
    	final Calendar c = Calendar.getInstance();
    	year  = c.get(Calendar.YEAR);
    	// Zero-based month, the form DatePickerDialog expects.
    	month = c.get(Calendar.MONTH);
    	day   = c.get(Calendar.DAY_OF_MONTH);
		
    	tvFromDate.setText( new StringBuilder().append(year).append("-")
    			.append((month + 1)).append("-").append(day));
    	
	    strStartDate = year + "-" + (month + 1) + "-" + day;
	    strEndDate = year + "-" + (month + 1) + "-" + day;
    }    
    /*******************************************
     ************** End Date Handling Part ***************
     *******************************************/
}// TAWScreenReportList
