/*
 * A TextView whose three constructors each load the bold font "fonts/Sansation_Bold.ttf" from the
 * app assets and apply it. The stored context is only used to reach those assets.
 */
package com.zaldavo.applockplus;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
	
	private Context context;
	
	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Each view builds its own Typeface from the asset; nothing is cached between views.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Sansation_Bold.ttf");
	    setTypeface(tf);
	}
	
	public MyTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	    Typeface tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/Sansation_Bold.ttf");
	    setTypeface(tf);
	}
	
	public MyTextView(Context context) {
	    super(context);
	    this.context = context;
	    Typeface tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/Sansation_Bold.ttf");
	    setTypeface(tf);
	} 
}
