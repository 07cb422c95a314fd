/*
 * Loads the Arial and Myriad fonts from the app's assets on first request and caches them in
 * static fields. Later calls return the same Typeface without reading the assets again.
 */
package com.talrivio.connect;

import android.content.Context;
import android.graphics.Typeface;

class FontClass {

	  private static Typeface arialTypeface = null;  
	  private static Typeface myriadTypeface = null;  
	      
	  public static Typeface Arial(Context context){
	      if(arialTypeface == null){
	          // Created only on the first call; later calls ignore the context passed in.
	          arialTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/arial.ttf");
	      }
	 
	      return arialTypeface;
	  }
	  
	  public static Typeface Myriad(Context context){
	      if(myriadTypeface == null){
	    	  myriadTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/myriad.ttf");
	      }
	 
	      return myriadTypeface;
	  }
	}
