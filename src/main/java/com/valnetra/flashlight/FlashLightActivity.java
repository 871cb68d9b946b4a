/*
 * Hosts the flashlight screen: a full-screen absolute layout holding the drawing view, with a
 * banner ad along the bottom. Launches are counted, and the count decides whether Back first shows
 * a rating prompt. The view reaches this activity through getHandler, posting message 1 to open
 * the timer chooser and message 2 when the timer runs out. The Back, timer and destroy paths
 * unregister the view's battery receiver and release its camera, and the Back and timer paths turn
 * the torch off first.
 */
package com.valnetra.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class FlashLightActivity extends Activity {

	AbsoluteLayout layout;
	GameView view;
	/**
	 * Screen pixel size, set in onCreate before the view is built; GameView.transX and transY
	 * scale from 320 by 480 design units using these.
	 */
	public static int nWidth;
	public static int nHeight;
	Canvas canvas;
	AdView adview;
	public AbsoluteLayout.LayoutParams adParams = null;
	public AbsoluteLayout.LayoutParams adParamsCent = null;
	
	/**
	 * Whether the next Back press shows the rating dialog instead of exiting; reset on every
	 * onCreate.
	 */
	public static boolean  bRateItAlert;
	SharedPreferences prefs ;
	SharedPreferences.Editor prefsEditor;
	
    Handler handler = new Handler(){
    	public void handleMessage(Message msg){
    		// Message 1 comes from the view's timer button, message 2 from the view once the
    		// selected time has elapsed.
    		if(msg.what == 1)
    		{
    			showTimerDialog();
    		}	
    		else if(msg.what == 2)
    		{
    			if(view.camera !=  null)
    			{
    				// The receiver is unregistered and the torch switched off before release,
    				// because setTorchOff still needs the open camera.
    				view.unreg();
    				view.setTorchOff();
    				view.camera.release();
    				
    			}
    			finish();
    		}
    				
    	}
    };
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
					
		// These must be set before GameView is constructed, since its constructor sizes the
		// buttons from them.
		nWidth = dm.widthPixels;nHeight = dm.heightPixels;
		
		layout = new AbsoluteLayout(this);
		
		view = new GameView(this);
		view.setDimensions(nWidth,nHeight);

		prefs = getSharedPreferences("FlashLightRateIt3",MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Counts every onCreate, including ones after the system recreates the activity.
		prefsEditor.putInt("launchcount", prefs.getInt("launchcount", 0)+1).commit();
		
		bRateItAlert = false;
		
		// The prompt fires once the launch count reaches alertcount (default 3), and the threshold
		// is then squared, so it returns at launch 3, 9, 81 and so on until the user taps Rateted.
		if(prefs.getBoolean("rateted", false)==false && prefs.getInt("launchcount", 0) >= prefs.getInt("alertcount", 3))
		{
			prefsEditor.putInt("alertcount", prefs.getInt("alertcount", 3)*prefs.getInt("alertcount",3)).commit();
			bRateItAlert = true;
	    }
		
		 adview = new AdView(this);
		  adview.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		  adview.setAdSize(AdSize.BANNER);
		  // In design units: full width, 50 tall, starting at y 430. On a 720 by 1280 screen that
		  // is x 0, y 1147, 720 by 133 pixels.
		  adParams = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
		  adParams.x = 0;
		  adParams.y = view.transY(430);
		  adParams.width = view.transX(320);
		  adParams.height = view.transY(50);
		 
	        // Initiate a generic request to load it with an ad
	        AdRequest adrequest = new AdRequest.Builder().build();
	        adview.loadAd(adrequest);
	        
	      // Add the AdView to the view hierarchy.
	      layout.addView(view);
	      layout.addView(adview, adParams);
	      
	      setContentView(layout);
	}
	
	@Override
	protected void onResume() 
	{
		if (adview != null) { adview.resume(); }

		super.onResume();
  	}

	@Override
	protected void onDestroy() {
	    if (adview != null) { adview.destroy(); }
	
	    super.onDestroy();
	    System.gc();
	    // Back and the timer have unregistered already; a destroy by the system has not.
	    view.unreg();
	    if(view.camera !=  null )
			view.camera.release();
	    
	    finish();
  	}

	@Override
	protected void onPause() {
	    if (adview != null) { adview.pause(); }
	    super.onPause();
	}
	
	@Override
	public void onBackPressed(){
		// RateIt Now opens the store page but leaves the flag set, as does cancelling, so the next
		// Back shows the dialog again. Rateted and RateIt Later clear it so the next Back exits,
		// and Rateted also stops future prompts.
		if(bRateItAlert) {
			new AlertDialog.Builder(this)
	          .setTitle("RateIt")
	          .setMessage("If you like using FlashLight, Please RateIt")
	          .setPositiveButton("RateIt Now", new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	            	  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName())));  
	              }
	          })
	          .setNeutralButton("Rateted", new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	            	  prefsEditor.putBoolean("rateted", true).commit();
	              	  bRateItAlert = false;
	              	  
	              }
	          })
	          .setNegativeButton("RateIt Later", new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	            	  bRateItAlert = false;
	            	  
	              }
	              })
	              .setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
					}
	            })
	              .show();
		}
		else
		{
			// Same shutdown order as message 2 in the handler.
			if(view.camera !=  null )
			{
				view.unreg();
				view.setTorchOff();
				view.camera.release();
				
			}
			finish();
		}
		
	}
	
	private void showTimerDialog()
	{
		 // Positions 0 to 4 become view.nTimelimit, which indexes the view's limitMillis table,
		 // where 0 means no timer.
		 final CharSequence[] items = {"None", "30 seconds", "1 minutes", "2 minutes", "5 minutes"};
		 
 		 new AlertDialog.Builder(this)
	          .setTitle("Timer")
	          .setItems(items, new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {
	              	 if(which == 5)
	              		 dialog.dismiss();
	              	 view.nTimelimit = which;
	              	 // With the light already on, the countdown restarts from now; while it is
	              	 // off, the view resets the start on every frame anyway.
	              	 if(view.lighton_btn.isChecked() == true )
	              		view.dLightTimeTicCount = System.currentTimeMillis();

				}

	          })
	          .show();
		
	}
	public Handler getHandler()
	{
		return handler;
	}
	
}
