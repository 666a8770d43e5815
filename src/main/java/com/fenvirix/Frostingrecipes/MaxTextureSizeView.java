package com.fenvirix.Frostingrecipes;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Records the maximum bitmap size of a hardware-accelerated canvas, then removes itself from its parent.
 */
public class MaxTextureSizeView extends View {

	public MaxTextureSizeView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MaxTextureSizeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
			TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
			TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
		}
		// Assumes the view is attached to a ViewGroup; it removes itself after the first draw so
		// it never draws again.
		((ViewGroup) getParent()).removeView(this);
		// Prevent from executing every time
		setWillNotDraw(true);
	}
}
