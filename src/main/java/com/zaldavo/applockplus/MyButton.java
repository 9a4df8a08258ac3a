/*
 * A button that draws a ring ripple spreading from the point where the finger lifted. onTouchEvent
 * stores that point and starts an ObjectAnimator on the "radius" property, which calls setRadius
 * on each frame. setRadius rebuilds the gradient shader around the stored point and invalidates
 * the view. onDraw then clips to a ring between radius/3 and radius and fills it over the button's
 * normal drawing.
 */
package com.zaldavo.applockplus;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;

public class MyButton extends Button {
	private Paint paint;
	private Path innerPath = new Path();
	private Path outerPath = new Path();
	private float radius;
	private float touchX;
	private float touchY;

	public MyButton(Context context) {
		super(context);
		initPaint();
	}
	
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint() {
		paint = new Paint();
		// An alpha of 100 out of 255 keeps the ring partly see-through.
		paint.setAlpha(100);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		outerPath.reset();
		outerPath.addCircle(touchX, touchY, radius, Path.Direction.CW);
		// clip region to maximum radius
		canvas.clipPath(outerPath);
		
		innerPath.reset();
		innerPath.addCircle(touchX, touchY, (radius/3), Path.Direction.CW);
		// exclude the inner circle so only a ring is drawn
		canvas.clipPath(innerPath, Region.Op.DIFFERENCE);
		
		// Drawn after super.onDraw, so the ring lies over the button's text and background.
		canvas.drawCircle(touchX, touchY, radius, paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			touchX = event.getX();
			touchY = event.getY();
			// The property name "radius" resolves to setRadius; for a 200 px wide button, the
			// radius grows from 0 to 600 px over 400 ms, speeding up as it goes.
			ObjectAnimator animator = ObjectAnimator.ofFloat(this, "radius", 0, 3 * getWidth());
			animator.setInterpolator(new AccelerateInterpolator());
			animator.setDuration(400);
			animator.start();
		}
		// Still delegates to the superclass, so normal press and click handling are kept.
		return super.onTouchEvent(event);
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
		// At a radius of 0, as on the first animation frame, the old shader is kept, since
		// RadialGradient needs a positive radius.
		if (this.radius > 0.0f) {
		      // The gradient reaches three times the ring radius, fading from transparent at the
		      // touch point toward black, and mirrors beyond that.
		      RadialGradient gradient =
		          new RadialGradient(touchX, touchY, 3.0f * this.radius, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.MIRROR);
		      paint.setShader(gradient);
		}
		invalidate();
	}
}
