/*
 * An EditText whose constructors each load a digital-style font from the app assets and apply it.
 * The static lastText is shared by all instances and starts empty; nothing shown here changes it.
 */
package com.zaldavo.applockplus;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {
	private Context context;
	/**
	 * Every constructor builds a new Typeface from this asset path, so each field gets its own
	 * Typeface object.
	 */
	private String fontPath = "fonts/Digital_Light.ttf";
	static String lastText = "";

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
		setTypeface(tf);
	}
		
	public MyEditText(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	    Typeface tf = Typeface.createFromAsset(this.context.getAssets(), fontPath);
		setTypeface(tf);
	}
		
	public MyEditText(Context context) {
	    super(context);
	    this.context = context;
	    Typeface tf = Typeface.createFromAsset(this.context.getAssets(), fontPath);
		setTypeface(tf);
	} 
}
