/*
 * An image view that calls an optional listener at the end of every draw, after the image itself
 * is drawn; without a listener it behaves like its parent.
 */
package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageViewWithDrawEvent extends AppCompatImageView
{
	public  ListenerEvent			onDrawEvent;
	
	public ImageViewWithDrawEvent(Context context) {
		super(context);
	}

    public ImageViewWithDrawEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewWithDrawEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The null check lets the listener be left unset or cleared at any time.
		if(onDrawEvent!=null) {
			onDrawEvent.onEvent();
		}
	}
}
