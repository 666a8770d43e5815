/*
 * Records the canvas's maximum bitmap width and height into TextureLimits on the first
 * hardware-accelerated draw, then turns drawing off so that onDraw does not run again.
 */
package com.fenvirix.Frostingrecipes;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {

	public MaxTextureSizeLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout skips onDraw by default, so drawing is enabled until the measurement has
		// run.
		setWillNotDraw(false);
	}

	public MaxTextureSizeLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Bitmap limits are read only from hardware-accelerated canvases on API 14 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
			TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
			TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
		}
		// Prevent from executing every time 
		setWillNotDraw(true);
	}
}
