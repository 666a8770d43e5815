/*
 * Reads a foreground drawable from the ScrimInsetsFrameLayout styleable and, once fitSystemWindows
 * supplies the window insets, paints it over the four inset strips after the children draw.
 * Drawing stays off until insets arrive and a drawable exists. The drawable's callback is attached
 * and detached with the window, so the drawable can invalidate this view only while it is shown.
 */
package com.fenvirix.Frostingrecipes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout which draws a scrim drawable over the system window insets.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {

	 public interface OnInsetsCallback {}

	private Drawable insetForeground;
	private Rect insets;
	private Rect tempRect = new Rect();
	private OnInsetsCallback insetsCallback;

	public ScrimInsetsFrameLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public ScrimInsetsFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs, defStyleAttr);
	}

	private void initAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, defStyleAttr, 0);
		if (a != null) {
			insetForeground = a.getDrawable(0);
			a.recycle();
			// Drawing stays off until fitSystemWindows supplies insets to paint.
			setWillNotDraw(true);
		}
	}

	@Override
	public void draw(final Canvas canvas) {
		super.draw(canvas);

		final int width = getWidth();
		final int height = getHeight();

		if (insets != null && insetForeground != null) {
			final int sc = canvas.save();
			// Translating by the scroll offset keeps the strips fixed to the view's edges while
			// its content scrolls; restoreToCount undoes it.
			canvas.translate(getScrollX(), getScrollY());

			// Top
			tempRect.set(0, 0, width, insets.top);
			insetForeground.setBounds(tempRect);
			insetForeground.draw(canvas);

			// Bottom
			tempRect.set(0, height - insets.bottom, width, height);
			insetForeground.setBounds(tempRect);
			insetForeground.draw(canvas);

			// Left
			tempRect.set(0, insets.top, insets.left, height - insets.bottom);
			// The side strips run between the top and bottom strips so corners are not painted
			// twice. With height 1920, top 63 and bottom 126, the left strip spans y 63 to 1794.
			insetForeground.setBounds(tempRect);
			insetForeground.draw(canvas);

			// Right
			tempRect.set(width - insets.right, insets.top, width, height - insets.bottom);
			insetForeground.setBounds(tempRect);
			insetForeground.draw(canvas);

			canvas.restoreToCount(sc);
		}
	}

	@Override
	protected boolean fitSystemWindows(final Rect insets) {
		// Keeps its own copy, so later changes to the Rect passed in do not alter the stored
		// insets.
		this.insets = new Rect(insets);
		setWillNotDraw(insetForeground == null);
		ViewCompat.postInvalidateOnAnimation(this);
		// Consuming the insets stops them from being applied again to the children.
		return true; // consume insets
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (insetForeground != null) {
			// The callback lets an animated or stateful drawable redraw this view;
			// onDetachedFromWindow clears it, so the drawable no longer refers to a detached view.
			insetForeground.setCallback(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (insetForeground != null) {
			insetForeground.setCallback(null);
		}
	}

	public void setOnInsetsCallback(final OnInsetsCallback onInsetsCallback) {
		this.insetsCallback = onInsetsCallback;
	}

}
