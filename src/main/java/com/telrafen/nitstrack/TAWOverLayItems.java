/*
 * Map overlay that holds tracker positions, each carrying a JSON snippet, and draws them as a
 * route. addOverlay sizes and centres each item's marker, then calls populate so the base class
 * reads items back through createItem and size. draw lets the base class paint the markers, can
 * label the newest item with its update time and address, and links consecutive points with a
 * translucent line and a red arrow head. Tapping a marker opens a dialog built from the snippet
 * fields and reads the address aloud when speech is available.
 */
package com.telrafen.nitstrack;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TAWOverLayItems extends ItemizedOverlay<TAWOverlayItem>{
	
	 private final ArrayList<TAWOverlayItem> mOverlays = new ArrayList<TAWOverlayItem>();
	 private final Context mContext;
	 private static final int TITLE_MARGIN = 3;
	 private static final int FONT_SIZE = 12;
	
	 /**
	  * Set from the most recently added marker's bitmap height and used to place the label box
	  * above that marker.
	  */
	 private int markerHeight;
	 private boolean bDrawMarkerText = true;
	 
	 Paint paintRect = new Paint();
	 Paint paintLine = new Paint();
	 Paint  mPaintPathBlue = new Paint();
	 Paint  mPaintPathGreen = new Paint();
	 Paint  mPaintArrow = new Paint();
     TextPaint paintText = new TextPaint();
     TextPaint mTextPaint = new TextPaint();
     StaticLayout mTextLayout = null;
     JSONObject itemInfo = null;
     
     public TAWOverLayItems(Context context, boolean bText) {
		 // No default marker is given, so every item needs its own marker, which addOverlay sets.
		 super(null);
		 mContext = context;
		 this.bDrawMarkerText = bText;
		 
		 paintLine.setColor(Color.BLUE);
		 paintLine.setStrokeWidth(4);
		 
		 mPaintPathBlue.setDither(true);
		 mPaintPathBlue.setColor(Color.BLUE);
		 mPaintPathBlue.setAlpha(0x50);
		 mPaintPathBlue.setStyle(Paint.Style.FILL_AND_STROKE);
	     mPaintPathBlue.setStrokeJoin(Paint.Join.ROUND);
	     mPaintPathBlue.setStrokeCap(Paint.Cap.ROUND);
	     mPaintPathBlue.setStrokeWidth(8);	
	     
	     mPaintPathGreen.setDither(true);
	     mPaintPathGreen.setColor(Color.GREEN);
	     mPaintPathGreen.setAlpha(0x50);
	     mPaintPathGreen.setStyle(Paint.Style.FILL_AND_STROKE);
	     mPaintPathGreen.setStrokeJoin(Paint.Join.ROUND);
	     mPaintPathGreen.setStrokeCap(Paint.Cap.ROUND);
	     mPaintPathGreen.setStrokeWidth(8);	   
	     
	     mPaintArrow.setDither(true);
	     mPaintArrow.setColor(Color.RED);
	     mPaintArrow.setAlpha(200);
	     mPaintArrow.setStyle(Paint.Style.FILL_AND_STROKE);
	     mPaintArrow.setStrokeJoin(Paint.Join.ROUND);
	     mPaintArrow.setStrokeCap(Paint.Cap.ROUND);
	     mPaintArrow.setStrokeWidth(4);
	     
	     mTextLayout = new StaticLayout("Location:", mTextPaint, 100, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			    
	     populate();    
     }
     
     public void addOverlay(TAWOverlayItem overlay) {
    	 Drawable marker = overlay.getMarker(1);
    	 // The bounds are set to the marker's intrinsic size and then recentred by boundCenter, so
    	 // the image sits centred on the item's point.
    	 marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
    	 boundCenter(marker);
    	 overlay.setMarker(marker);
	     
    	 // The cast requires the marker to be a BitmapDrawable; any other drawable throws
    	 // ClassCastException.
    	 markerHeight = ((BitmapDrawable) marker ).getBitmap().getHeight();
    	
    	 mOverlays.add(overlay);
    	 // populate must follow every change to mOverlays so the base class re-reads items through
    	 // createItem and size.
    	 populate();
     }
     
     @Override
     protected TAWOverlayItem createItem(int i) {
    	 return mOverlays.get(i);
     }
     
     public int size() {
      	 return mOverlays.size();
     }
     
     @Override
     protected boolean onTap(int index) {
    	 TAWOverlayItem item = mOverlays.get(index);
    	 AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
    	 dialog.setTitle("Tracker Status");
    	 String strTrackerStatus = "";
    	 
    	 try {
    		 // The status text is assigned only after all six getString calls succeed, so a
    		 // missing key leaves the message empty and skips speech.
    		 JSONObject j = new JSONObject(item.getSnippet());
    		 strTrackerStatus = "Address:" + " "+ j.getString("tracker_address") +
    				 			"\n"+"Lat:"+" "+j.getString("latitude")+
    				 			"\n"+"Lon:"+" "+j.getString("longitude")+
    				 			"\n"+"Speed:"+" "+j.getString("speed")+
    				 			"\n"+"Update Date:"+" "+j.getString("server_date")+
    				 			"\n"+"Upate Time:"+" "+j.getString("server_time");
    		 // Speech uses a static engine from the tracker list screen and is skipped while that
    		 // engine is null; QUEUE_ADD appends the address after anything already being spoken.
    		 if(TAWScreenTrackerList.tts != null){
    			 TAWScreenTrackerList.tts.speak(j.getString("tracker_address"), TextToSpeech.QUEUE_ADD, null);
    		 }
    	 } catch (JSONException e) {
    		 e.printStackTrace();
    	 }
    	 
    	 dialog.setMessage(strTrackerStatus);
    	 dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		 @Override
    		 public void onClick(final DialogInterface dialog, final int id) {
    			 dialog.cancel();
    		 }
    	 });
    	 dialog.show();
    	 return true;
     }
     
     @Override
     public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    	 
    	 // The base class draws the markers first, so the label and route land on top of them;
    	 // everything below runs in both the shadow and the normal pass, because shadow isn't
    	 // checked.
    	 super.draw(canvas, mapView, shadow);
    	 
    	 if(bDrawMarkerText){
    		 int nSize = mOverlays.size();
    		 if(nSize > 0) {
    			 
    			 // Display title for last overlay item only 
    			 TAWOverlayItem lastItem = mOverlays.get(nSize-1);
    			 GeoPoint  point = lastItem.getPoint();
    			 Point markerBottomCenterCoords = new Point();
		        
    			 mapView.getProjection().toPixels(point, markerBottomCenterCoords);
		   	     
		   	     String strText = "",strLocation = "";
		   	     try {
		   	    	 JSONObject j = new JSONObject(lastItem.getSnippet());
		   	    	 strText = "Update at: " + j.getString("server_date")+"  "+j.getString("server_time");
		   	    	 strLocation = "Location: " + j.getString("tracker_address");
		   	    	
		   	     } catch (JSONException e) {
		   	    	 e.printStackTrace();
		   	     }
		   	     
		   	     // A parse failure leaves one or both parts empty, but the box is still drawn.
		   	     strText += "\n" + strLocation;
		   	     
		   	     // Figure out bounds of text
		   	     Rect bounds = new Rect();
		   	     paintText.setTextSize(FONT_SIZE);
		   	     // Only the location line is measured, so the box width follows the address even
		   	     // if the update line is wider.
		   	     paintText.getTextBounds(strLocation, 0, strLocation.length(), bounds);
		   	     int bHeight = bounds.height();
		   	     // The height is tripled to leave room for both text lines, then grown by
		   	     // TITLE_MARGIN on every side; for example, 120x10 becomes 120x30, then 126x36.
		   	     bounds.bottom += bHeight * 2;
		   	     bounds.inset(-TITLE_MARGIN, -TITLE_MARGIN);
		   	     // Centres the box horizontally on the marker and puts its top markerHeight pixels
		   	     // above the point; for a 126-pixel box, left is x-63.
		   	     bounds.offsetTo(markerBottomCenterCoords.x - bounds.width() / 2, markerBottomCenterCoords.y - markerHeight);
		   	     paintText.setTextAlign(Paint.Align.CENTER);
		   	     paintText.setTextSize(FONT_SIZE);
		   	     paintText.setARGB(255, 255, 255, 255);
		   	
		   	    // Draw text and surrounding rectangle
		   	    
		   	    paintRect.setARGB(130, 0, 0, 0);		   	  
		   	    // Adds a further 2 pixels on the left, right and bottom and 4 on top, so 126x36
		   	    // ends as 130x42.
		   	    bounds.left -= 2;
		   	    bounds.top -= 4;
		   	    bounds.right += 2;
		   	    bounds.bottom += 2;
		   	    canvas.drawRoundRect(new RectF(bounds), 2, 2, paintRect);
				
		        StaticLayout mTextLayout = new StaticLayout(strText, paintText, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			    		  
			    canvas.save();
				// Moves the origin to the box's horizontal centre, TITLE_MARGIN below its top,
				// where the centre-aligned paint draws the lines; save and restore keep this shift
				// from affecting later drawing.
				canvas.translate(bounds.left + bounds.width()/2, bounds.top+TITLE_MARGIN);
				 
		        mTextLayout.draw(canvas);
		        canvas.restore();
			  
    		 }
    	 }  
    	    	
		 Path path = new Path();
         Projection projection = mapView.getProjection();
         
         ArrayList<Path> paths = new ArrayList<Path>();
         
         // With n items this draws n-1 segments; zero or one item gives no iterations because the
         // bound is size()-1.
         for (int i = 0; i < mOverlays.size()-1; i++)
         {
             Point p1 = projection.toPixels(mOverlays.get(i).getPoint(), null);
             Point p2 = projection.toPixels(mOverlays.get(i+1).getPoint(), null);
             
             // Each segment is a separate subpath from the later point back to the earlier one,
             // all collected in one Path that is stroked after the loop.
             path.moveTo(p2.x, p2.y);
             path.lineTo(p1.x, p1.y);
             
             // Arrow head pointing towards the next point
             float dx = p2.x - p1.x;
             float dy = p2.y - p1.y;
             float frac = 0.1f;
             // The arrow's base corners sit 90% of the way from p1 to p2, each shifted sideways by
             // 10% of the segment along (dy, -dx) or (-dy, dx), and the tip is at p2; for p1=(0,0)
             // and p2=(100,0) the corners are (90,-10) and (90,10), so arrow size scales with
             // segment length.
             float point_x_1 = p1.x + ((1.0f - frac) * dx + frac * (dy));
             float point_y_1 = p1.y + ((1.0f - frac) * dy - frac * (dx));
             float point_x_2 = p2.x;
             float point_y_2 = p2.y;
             float point_x_3 = p1.x + ((1.0f - frac) * dx - frac * (dy));
             float point_y_3 = p1.y + ((1.0f - frac) * dy + frac * (dx));

             
             Path p = new Path();
             
             p.moveTo(point_x_1, point_y_1);
             p.lineTo(point_x_2, point_y_2);
             p.lineTo(point_x_3, point_y_3);
             p.lineTo(point_x_1, point_y_1);
             p.lineTo(point_x_1, point_y_1);
             // Arrows are drawn inside the loop, before the route line, so the translucent line is
             // painted on top of them.
             canvas.drawPath(p, mPaintArrow);
         }
         
         if(paths.size() == 0)
        	 canvas.drawPath(path,mPaintPathBlue);
         else{
        	 for(int i=0;i< paths.size();i++){
        		 Path path1 = paths.get(i);
        		 if(i%2 == 0)
                	 canvas.drawPath(path1,mPaintPathBlue);
                 else
                	 canvas.drawPath(path1,mPaintPathGreen);
             }
        }
     }
}
