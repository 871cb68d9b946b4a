/*
 * Draws the flashlight screen and drives the torch: a background, a light toggle, a battery gauge
 * fed by a broadcast receiver, and a countdown panel with a button that opens the timer chooser.
 * Layout uses a 320 by 480 design space scaled to screen pixels. The constructor opens the camera
 * and registers the receiver; onDraw then loops by calling invalidate each frame, storing the
 * canvas in a field that drawtext and draw_AnimSprite draw into. Touches go to two MGT_Button
 * objects, which call onToggleChanged to switch the torch and onButtonClick to ask
 * FlashLightActivity, through its handler, for the timer dialog; the timer asks it to shut down
 * when time runs out.
 */
package com.valnetra.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

public class GameView extends View implements MGT_Button.ButtonClickListener, MGT_Button.ToggleChangedListener
{
	public Camera camera = null;
	Camera.Parameters parm=null;

	MGT_Button lighton_btn;
    boolean bLightOff;
    
    
    /**
     * Start time in milliseconds of the current countdown; reset while the light is off, when it
     * is switched on, and when a time is picked with it on.
     */
    long dLightTimeTicCount;
    /**
     * Index 0 to 4 into limitMillis; 0 means no timer and is restored when the light goes off or
     * the time runs out.
     */
    int nTimelimit;
    
    MGT_Button timer_btn;
	Bitmap bitmap;
	Paint paint, txtPaint;
	Canvas canvas;
	int viewWidth, viewHeight;
	Context context;
	boolean bTouchDown;
	
	/**
	 * Percent 0 to 100 written by the receiver and read on every frame.
	 */
	int nBatteryLevel=0;
	BroadcastReceiver receiver;
	HashMap<Integer, Bitmap> sprites;
	/**
	 * Alignment codes for the last argument of drawtext.
	 */
	final int Center = 0;
	final int Left	 = 1;
	final int Right  = 2;
	
	public int transX(int x)
	{
		// Rounds to the nearest pixel: on a 720 pixel wide screen, x 83 gives 720*83/320 = 186.75,
		// plus 0.5, truncated to 187.
		return (int)(FlashLightActivity.nWidth*x/320.f + 0.5f);
	}
	
	public int transY(int y)
	{
		return (int)(FlashLightActivity.nHeight*y/480.f + 0.5f);
	}
	
	
	public GameView(Context context)
	{
		super(context);
		
		sprites = new HashMap<Integer, Bitmap>();
		
		bLightOff = false;
		this.context = context;
		nTimelimit = 0;
		
		if(camera == null)
		{
			// Released only by FlashLightActivity; the parameters are fetched once and edited by
			// setTorchOn and setTorchOff.
			camera = Camera.open();
			parm = camera.getParameters();
			registerBatteryReceiver();
		}
		
		// A square 150 design units tall, centred horizontally; on 720 by 1280 that is 400 pixels
		// at x 160, y 440.
		int size = transY(150);
		int pos  = (FlashLightActivity.nWidth -size)/2;
//		will set image using MGT_Button method
		lighton_btn = new MGT_Button(context, 0, MGT_Button.TOGGLE_BUTTON);
		lighton_btn.setDimension(pos, transY(165), size, size);
		lighton_btn.setToggleChangedListener(this);
		lighton_btn.setEnabled(true);
    	lighton_btn.setBackGround(R.drawable.on_btn2);
        
		// Its id is the drawable resource, which onButtonClick matches.
		timer_btn = new MGT_Button(context, R.drawable.arrowbtn, MGT_Button.PUSH_BUTTON);
		timer_btn.setDimension(transX(83), transY(55), transX(30), transY(30));
		timer_btn.setButtonClickListener(this);
		timer_btn.setEnabled(true);

		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.batterybg);
		bitmap = Bitmap.createScaledBitmap(bitmap, FlashLightActivity.nWidth, FlashLightActivity.nHeight, true);
		
		
		paint = new Paint();
		txtPaint = new Paint();
		txtPaint.setColor(Color.YELLOW);
		
		// Loaded unscaled so draw_AnimSprite's fractions apply to the raw bitmap pixels.
		addUnScaleImage( R.drawable.timeheader);
		addUnScaleImage( R.drawable.battery_tmp1);
	
		bTouchDown = false;
		
		nBatteryLevel = 0;
						
		dLightTimeTicCount = System.currentTimeMillis(); 
		
	}
	
	/**
	 * Decodes without density scaling and stores the bitmap in sprites under its resource id, the
	 * key draw_AnimSprite looks up.
	 */
	private void addUnScaleImage(int id)
	{
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		ops.inSampleSize = 1;
		ops.inScaled = false;
	    ops.inDensity = 0;
		
		Bitmap sprite = BitmapFactory.decodeResource(getResources(), id, ops );
		sprites.put(id, sprite );
		
	}
	
	/**
	 * Draws the text twice at one spot, first with paint as a stroke in strokeColor, then filled
	 * with txtPaint in color, giving outlined text. Size uses integer division first: 18 on a 720
	 * wide view gives 12960/320 = 40, plus 0.5. Needs the canvas stored by onDraw.
	 */
	public void drawtext(String text, int x, int y, int size, int color, int strokeColor, boolean bold, int nAlign)
	{
		txtPaint.setColor(   color);
		paint.setColor(strokeColor);
		
		txtPaint.setFakeBoldText(true);
		
		switch(nAlign)
		{
		case Center:
			txtPaint.setTextAlign(Align.CENTER);
			paint.setTextAlign(Align.CENTER);
			break;
		case Left:
			txtPaint.setTextAlign(Align.LEFT);
			paint.setTextAlign(Align.LEFT);
			break;
		case Right:
			txtPaint.setTextAlign(Align.RIGHT);
			paint.setTextAlign(Align.RIGHT);
			break;
		}
		
		if(bold)
		{
			txtPaint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		txtPaint.setTextSize(viewWidth * size / 320 + 0.5f);
		paint.setTextSize(viewWidth * size / 320 + 0.5f);
		
		  txtPaint.setAntiAlias(true);
		  paint.setAntiAlias(true);
		  
		  paint.setStrokeJoin(Join.ROUND);
		  paint.setStyle(Style.STROKE);
		  
		int nx = (int)(viewWidth * x / 320.f + 0.5f);
		int ny = (int)(viewHeight * y / 480.f + 0.5f);
		
	  	canvas.drawText(text,nx,ny, paint);
	  	canvas.drawText(text,nx,ny, txtPaint);
	  	// Bold therefore lasts only for this call on the fill paint.
	  	txtPaint.setTypeface(Typeface.DEFAULT);
	    
	}
		
	/**
	 * tx, ty, tw and th are fractions of the bitmap for the source left, top, right and bottom
	 * edges, not widths; x, y, width and height give the destination in design units. An unknown
	 * id draws nothing.
	 */
	public void draw_AnimSprite(int id, float x, float y, float width, float height, float tx, float ty, float tw, float th )
	{
		Bitmap sprite = sprites.get(id);
		if(sprite != null )
		{
		int tWidth = sprite.getWidth(), tHeight = sprite.getHeight();

		Rect src = new Rect();
		Rect dst = new Rect();
		
		src.left   = (int)(tWidth*tx);
		src.right  = (int)(tWidth*tw);
		src.top    = (int)(tHeight*ty); 
		src.bottom = (int)(tHeight*th);
		
		int left   = (int)(viewWidth*x/320.f + 0.5f);
		int top    = (int)(viewHeight*y/480.f + 0.5f);
		int right  = (int)(viewWidth*(x+width)/320.f + 0.5f);
		int bottom = (int)(viewHeight*(y+height)/480.f + 0.5f);
		
		dst.left   = left;
		dst.right  = right;
		dst.top    = top;
		dst.bottom = bottom;
		
		canvas.drawBitmap(sprite,src, dst,paint);
		}
		
	}
	
	public void setDimensions(int nWidth, int nHeight)
	{
		viewWidth = nWidth;
		viewHeight = nHeight;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Thread.interrupted(); // clears the interrupted state of the thread
		int x = (int)event.getX();
		int y = (int)event.getY();

		triggerButton(x, y, event);
		
		// Returning true keeps the gesture coming to this view, so the ACTION_UP that completes a
		// button press arrives.
		return true;
	}
		
	private void triggerButton(int x , int y, MotionEvent event)
	{
	
		// Each button tests its own bounds, so both are given every event.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			bTouchDown = true;
			lighton_btn.checkBounds(x, y, MGT_Button.BUTTON_DOWN, canvas);
			timer_btn.checkBounds(x, y, MGT_Button.BUTTON_DOWN, canvas);

		}	
		if(event.getAction() ==MotionEvent.ACTION_UP)
		{
			lighton_btn.checkBounds(x, y, MGT_Button.BUTTON_UP, canvas);
			timer_btn.checkBounds(x, y, MGT_Button.BUTTON_UP, canvas);

			bTouchDown = false;
		}
	}
	
	public void onDraw(Canvas canvas)
	{		
		this.canvas = canvas;
		
		if(bitmap != null)
			canvas.drawBitmap(bitmap, 0f, 0f, null);

		lighton_btn.onDraw(canvas);
		
		// Maps 0 to 100 percent onto the 90-unit gauge height. At 50 percent, fillHeight is 45
		// and fillFraction is 0.5.
		float fillHeight   = (nBatteryLevel/100.f*90.f);
		float fillFraction = fillHeight/90.f;
		
		draw_AnimSprite(R.drawable.battery_tmp1, 260, 5, 45, 90, 0, 0, .5f, 1.f);
		// The right half is the fill. Only its bottom fillFraction is drawn, so at 50 percent
		// source rows 0.5 to 1 land between y 50 and y 95.
		draw_AnimSprite(R.drawable.battery_tmp1, 260, 95 - fillHeight, 45, fillHeight,
					    .5f, 1.f-fillFraction, 1.f, 1.f);
		drawtext(nBatteryLevel + "%", 255, 60, 18, Color.YELLOW, Color.BLACK, false, Right);

		drawAndCheckLightTime();

			
			
		timer_btn.onDraw(canvas);

		// Limits the redraw loop to at most about ten frames a second, except while a finger is
		// down.
		if(bTouchDown == false)
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Schedules the next onDraw, keeping the loop running.
		invalidate();		
	}
	
	private void drawAndCheckLightTime()
	{
		draw_AnimSprite(R.drawable.timeheader, 10, 15, 120, 80, 0, 0, 1.f, 1.f);

		drawtext("TIMER", 68, 48, 18, Color.WHITE, Color.BLACK, false, Center);
		
		float fTimeDiff;
		
		if (nTimelimit == 0)
			drawtext("None", 55, 76, 18, Color.BLACK, Color.BLACK, false, Center);
		else
		{
			fTimeDiff = System.currentTimeMillis() - dLightTimeTicCount;
			
			// While the light is off, the start is pinned to now, so the full limit is shown and
			// counting begins only once the light is on.
			if (lighton_btn.isChecked() == false)
			{
				dLightTimeTicCount = System.currentTimeMillis();
				fTimeDiff = 0.f;
			}
						
			int limitMillis[] = {0, 30*1000, 60*1000, 120*1000, 300*1000};
			
			// With a 60000 ms limit and 15500 ms elapsed, (60000-15500)/1000 = 44.5 truncates to
			// 44, shown as 00:44.
			int nSec = (int)((limitMillis[nTimelimit] - fTimeDiff)/1000.f);
			drawtext(String.format("%02d:%02d", nSec/60, nSec%60), 55, 76, 18, Color.BLACK, Color.BLACK, false, Center);
			
			if (fTimeDiff >= limitMillis[nTimelimit] )
			{
				// Clearing the limit first means message 2 is sent on one frame only; the activity
				// then turns the torch off and finishes.
				nTimelimit = 0;
				((FlashLightActivity) context).getHandler().sendEmptyMessage(2);	
			}
		}
	}
	
	private void registerBatteryReceiver()
	{
		    receiver  = new BroadcastReceiver() {
		    	 @Override
		       public void onReceive(Context context, Intent intent) {
		    	 
		    	 int currentlevel = intent.getIntExtra("level", -1);
		    	 int scale = intent.getIntExtra("scale", -1);
		    	 
		    	 // Missing extras (-1) or a zero scale keep the last level; level 45 of scale 50
		    	 // gives 90.
		    	 if(currentlevel >=0 && scale > 0)
		    		 nBatteryLevel = (currentlevel*100)/scale;
		      }
		    };
		    
		    // Registered on the activity context; unreg removes it.
		    context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED) );
		    
	}
	
	/**
	 * Unregisters once per registration; later calls do nothing, since unregistering an unknown
	 * receiver throws.
	 */
	public void unreg()
	{
		if(receiver != null)
			context.unregisterReceiver(receiver);
		receiver = null;
	}

	@Override
	public void onButtonClick(MGT_Button button) {
		switch(button.getId())
		{
			case R.drawable.arrowbtn: 
				((FlashLightActivity) context).getHandler().sendEmptyMessage(1);	
				break;
		}
	}
	
	/**
	 * Needs the open camera, so the activity calls this before releasing it.
	 */
	public void setTorchOff()
	{
		parm.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parm);
		camera.stopPreview();		
	}
	
	private void setTorchOn()
	{
		parm.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parm);
		camera.startPreview();
	}

	@Override
	public void onToggleChanged(MGT_Button button, boolean isChecked) {
		switch(button.getId())
		{
		    // Checked means the light is on: the button shows the off image, and a chosen timer
		    // restarts from now. Unchecked turns the torch off and clears the timer.
		    case 0: if( isChecked )
		    		{
		    			lighton_btn.setBackGround(R.drawable.off_btn2);
		    			setTorchOn();
		    			if(nTimelimit != 0)
		    				dLightTimeTicCount = System.currentTimeMillis();
		    		}
		           	else
		           	{
		           		lighton_btn.setBackGround(R.drawable.on_btn2);
		        	    setTorchOff();
		        	    nTimelimit = 0;
		           	}
		           	break;
		}
	}
	
	
}
