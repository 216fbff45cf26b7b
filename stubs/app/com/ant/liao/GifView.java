/*
 * Stand-in for the GifView jar (com.ant.liao), which no registry serves: an ImageView that shows
 * a GIF resource, started when the platform gives an animated drawable for it. Only the members
 * the app calls: the layout constructor, setGifImage(int) and a(int, int), the jar's name for
 * setting the shown size.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	private int shownWidth = -1;
	private int shownHeight = -1;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
		if (getDrawable() instanceof Animatable) {
			((Animatable) getDrawable()).start();
		}
	}

	/** Sets the shown size in pixels; a negative size keeps the measured one. */
	public void a(int width, int height) {
		shownWidth = width;
		shownHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (shownWidth >= 0 && shownHeight >= 0) {
			setMeasuredDimension(shownWidth, shownHeight);
		}
	}
}
