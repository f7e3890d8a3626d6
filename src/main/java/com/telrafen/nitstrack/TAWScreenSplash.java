package com.telrafen.nitstrack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

/*
 * Class Implementing SplashScreen 
 */
public class TAWScreenSplash extends Activity 
{
	/**
	 * Milliseconds the splash stays up before the login screen opens.
	 */
	private long splashDelay = 2000; //2 Seconds
	// Cancelled when the splash is left early, so the login screen does not open after it.
	private Timer timer;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        setRequestedOrientation (ActivityInfo. SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.taw_layout_splash_screen);
        
        // Provides instructions to a timer as to what task it should perform.
        TimerTask task = new TimerTask()
        {
        	@Override
    	    public void run() 
        	{
        		// Runs on the Timer's own thread after the delay. Finishing here keeps the splash
        		// out of the back stack, so Back from login does not return to it.
        		TAWScreenSplash.this.finish(); // Close the splash screen
        		
        		// Start User Login Screen.
        		Intent mainIntent = new Intent().setClass(
    	                TAWScreenSplash.this, TAWScreenLogin.class);
        		startActivity(mainIntent);
    	    }
        };
        
        timer = new Timer();
        timer.schedule(task, splashDelay);
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        timer.cancel();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }
}// TAWScreenSplash
