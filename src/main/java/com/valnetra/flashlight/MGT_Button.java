package com.valnetra.flashlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap button drawn into a fixed pixel rectangle, acting as a push or a toggle button. Hits are
 * tested by the owner through checkBounds.
 */
public class MGT_Button 
{	
	
	private Bitmap buttonImage = null;
	
	/**
	 * The x-value of where the button is located
	 */
	private int x;
	
	/**
	 * The y-value of where the button is located
	 */
	private int y;
	
	/**
	 * The button's width
	 */
	private int width;
	
	/**
	 * The button's height
	 */
	private int height;
	
	Paint p;
	
	/**
	 * The button's id
	 */
	public final int nButtonId;
	
	/**
	 * PUSH_BUTTON and TOGGLE_BUTTON are button types. BUTTON_UP and BUTTON_DOWN are the touch
	 * phase passed to checkBounds.
	 */
	public static final int PUSH_BUTTON 	 		  = 0;
	public static final int BUTTON_UP 		  		  = 1;
	public static final int BUTTON_DOWN 			  = 2;
	public static final int TOGGLE_BUTTON             = 3;
	
	private int nDirection;
	
	/**
	 * Set a listener for a button click event
	 * 
	 */
	protected ButtonClickListener buttonClickListener;
	
	/**
	 * Set a listener for a toggle change event
	 * 
	 */
	protected ToggleChangedListener toggleChangedListener;
	
	/**
	 * If this is a toggle button, set the state to checked
	 * or unchecked
	 */
	private boolean isChecked;
	
	/**
	 * Enable clicking
	 */
	private boolean enabled;
	
	/**
	 * Global context for program
	 */
	Context context;
	
	private BitmapFactory.Options bitmapoptions;
	
	private boolean bButtonDown;
	
    Rect src,dst;
    int nButtonType;
    int type;
    
	
  	public MGT_Button(Context context, int id, int type)
  	{
  		this.nButtonId = id;
  		this.context = context;
  		this.nButtonType = type;
  		this.src = new Rect();
  		this.dst = new Rect();
  		
	    bitmapoptions = new BitmapFactory.Options();
		// Decoding without density scaling keeps the image's native pixel size; dst does all the
		// scaling when drawn.
		bitmapoptions.inDensity = 0;
		bitmapoptions.inSampleSize = 1;
		bitmapoptions.inScaled = false;
		bitmapoptions.inPurgeable = false;
		
  		this.isChecked = false;
  		this.enabled = false;
  		bButtonDown  = false;
		this.type = type;

		p = new Paint();
		p.setAntiAlias(true);
	    p.setFilterBitmap(true);
	    
  		// For push buttons the id must be a drawable resource, because it is decoded here as the
  		// image.
  		if(type == PUSH_BUTTON)
  		{
  			buttonImage = BitmapFactory.decodeResource(context.getResources(), nButtonId, bitmapoptions);
  			this.src.left   = 0;
  			this.src.right  = buttonImage.getWidth();
  			this.src.top    = 0;
  			this.src.bottom = buttonImage.getHeight();
  		}

  	}
		
 	public int getId()
 	{
 		return nButtonId;
 	}
 	
    /**
     * Set the click listener for the current button
     */
    public void setButtonClickListener(ButtonClickListener click) 
    {
        this.buttonClickListener = click;
    }
    
   /**
    * Set the toggle listener for the current button
    */
   public void setToggleChangedListener(ToggleChangedListener click) 
	{
	   this.toggleChangedListener = click;
	}
    
   public void setEnabled(boolean bEnable)
   {
	   enabled = bEnable;
   }
    
   public void setBackGround(int res)
   {
	    // Replaces the image and resets src to cover the whole of it, so images of any size fill
	    // the same dst.
	    buttonImage = BitmapFactory.decodeResource(context.getResources(), res, bitmapoptions);
  		this.src.left   = 0;
  		this.src.right  = buttonImage.getWidth();
  		this.src.top    = 0;
  		this.src.bottom = buttonImage.getHeight();
   }

   public void setDimension(int x, int y, int width, int height)
   {
	   this.x      = x;
	   this.y      = y;
	   this.width  = width;
	   this.height = height;
	   
	   this.dst.left   = x;
	   this.dst.right  = x+width;
	   this.dst.top    = y;
	   this.dst.bottom = y+height;
   }
   
   public void onDraw(Canvas canvas)
   {
	   if(buttonImage != null)
	   {
		   // Drawn at alpha 100 while pressed or disabled, and fully opaque otherwise.
		   if(bButtonDown){
			   p.setAlpha(100);
			   canvas.drawBitmap(buttonImage,src,dst,p);
		   }
		   else{
			   if(enabled)
			   {
				   p.setAlpha(255);
				   canvas.drawBitmap(buttonImage,src,dst,p);
				   
			   }
			   else
			   {
				   p.setAlpha(100);
				   canvas.drawBitmap(buttonImage,src,dst,p);
				   
			   }
		   }
	   }
   }
    
    /**
     * Set the state of the checked button
     */
    public void setChecked(boolean isChecked){
    	this.isChecked = isChecked;
    }
    
    /**
     * Returns true if the user checked the button
     * @return the checked state
     */
    public boolean isChecked(){
    	return isChecked;
    }
    /**
     * Detects if the user clicks on any of these buttons
     * 
     * @param pointX
     * @param pointY
     */
	public void checkBounds(int pointX, int pointY, int direction, Canvas canvas)
	{
		this.nDirection = direction;
		  
		if(nDirection == BUTTON_UP)
	  	{
	  		  // Any release ends the press, wherever it lands and whether or not a listener is set.
	  		  bButtonDown = false;
	  		  // Strict comparisons exclude touches that fall exactly on the button's edge.
	  		  // Releasing outside fires nothing.
	  		  if(pointX > x && pointY > y && pointX < x + width && pointY < y + height && enabled)
	  		  {
	  			  if(type == PUSH_BUTTON)
	  			  {
	  				  if(buttonClickListener != null)
	  				  {
	  					  buttonClickListener.onButtonClick(this);
	  				  }
	  				  bButtonDown = false;
	  			  }
	  			  else if(type == TOGGLE_BUTTON)
	  			  {
	          		 // The state is flipped before the listener is notified, so the listener
	          		 // receives the new state.
	          		 if(isChecked())
	          			 setChecked(false);
	          		 else
	          			 setChecked(true);
	          		 
	          		if (toggleChangedListener != null) 
	          		{
	            		toggleChangedListener.onToggleChanged(this, isChecked);
	            		bButtonDown = false;
	        	  	}
	          	 }
	  		  }
	  	  }
	      else if(nDirection == BUTTON_DOWN)
 		  {
 			  // Marks the button pressed only if the touch starts inside it and the button is
 			  // enabled.
 			  if (pointX > x && pointY > y && pointX < x + width && pointY < y + height && enabled)
 			  {
 				  bButtonDown = true;
 			  }
 		  }

	}

   /**
     * Interface definition for a callback to be invoked when a button is clicked.
     */
    public interface ButtonClickListener 
    {
        /**
         * Called when a button has been clicked.
         *
         * @param button The button that was clicked.
         */
        void onButtonClick(MGT_Button button);
    }
    /**
     * Toggle button listener
     *
     */
    public interface ToggleChangedListener 
    {
        /**
         * Called when a toggle button has been clicked.
         *
         * @param button The button that was clicked.
         * @param isChecked The new checked state.
         */
        void onToggleChanged(MGT_Button button,boolean isChecked);
    }
    
}
