/*
 * Draws an opaque black circle centred in the view, sized by a breath percentage; each constructor
 * starts at 100 and builds the paint, and setPercentage stores a value and queues a redraw.
 */
package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

//custom view with centered circle what changes with the % of the breath
public class BreathCircle extends View
{
	Paint circlePaint;
	int percentage;

	public BreathCircle(Context context)
	{
		super(context);
		percentage = 100;
		init();
	}

	public void init()
	{
		circlePaint = new Paint(0);
		circlePaint.setColor(0xff000000);
	}

	public BreathCircle(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		percentage = 100;
		init();
	}

	public BreathCircle(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		percentage = 100;
		init();
	}

	public void setPercentage(int percentage)
	{
		this.percentage = percentage;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Diameter runs from 40% of the shorter side at 0 to 90% at 100: with a 200px side and
		// 100, (50+40)=90 gives 200*90/2/100 = 90px radius.
		int radius 	 = Math.min(getWidth(), getHeight()) * (percentage/2+40)/2 / 100;

		canvas.drawCircle(getWidth()/2, getHeight()/2, radius, circlePaint);
	}
}
