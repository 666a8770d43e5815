/*
 * A WebView that passes its nested-scrolling calls to a NestedScrollingChildHelper and turns each
 * vertical drag into nested-scroll dispatches. On each move, the parent first gets a chance to
 * take the delta, the view works out how much of the rest its own scroll can absorb, and the
 * leftover goes back to the parent. A copy of the event is shifted by the accumulated window
 * offset before WebView handles it, so the page sees steady coordinates while the view itself
 * moves.
 */
package com.fenvirix.Frostingrecipes;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * A WebView that takes part in nested scrolling with its parent.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {

	public static final String TAG = NestedScrollWebView.class.getSimpleName();

	/**
	 * Total distance this view has moved in its window since the last ACTION_DOWN, which resets it
	 * to zero.
	 */
	private int nestedOffsetY;
	private NestedScrollingChildHelper childHelper;
	/**
	 * Previous finger Y in view coordinates, corrected each move for any shift of the view.
	 */
	private int lastTouchY;

	public NestedScrollWebView(Context context) {
		super(context);
		initNestedScrolling();
	}

	public NestedScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNestedScrolling();
	}

	public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initNestedScrolling();
	}

	private void initNestedScrolling() {
		childHelper = new NestedScrollingChildHelper(this);
		setNestedScrollingEnabled(true);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
		return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return childHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
		return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean hasNestedScrollingParent() {
		return childHelper.hasNestedScrollingParent();
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return childHelper.isNestedScrollingEnabled();
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		childHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return childHelper.startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll() {
		childHelper.stopNestedScroll();
	}

	/**
	 * Reused output arrays that the helper fills; index 1 holds the vertical value.
	 */
	private final int[] scrollOffset = new int[2];
	private final int[] scrollConsumed = new int[2];

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean returnValue = false;

		// The copy carries the nested offsets applied during a move; it is recycled once handled.
		MotionEvent event = MotionEvent.obtain(ev);
		final int action = MotionEventCompat.getActionMasked(ev);

		if (action == MotionEvent.ACTION_DOWN) {
			nestedOffsetY = 0;
		}

		int eventY = (int) ev.getY();
		// Shifts the copy so it reads as if the view had not moved during this gesture.
		event.offsetLocation(0, nestedOffsetY);

		switch (action) {
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves up. For example, lastTouchY 500 and eventY 480
				// give 20; if the parent takes 8, then 12 is left.
				int deltaY = lastTouchY - eventY;
				// NestedPreScroll
				if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
					deltaY -= scrollConsumed[1];
					event.offsetLocation(0, scrollOffset[1]);
					nestedOffsetY += scrollOffset[1];
				}
				int oldY = getScrollY();
				// Subtracting the parent's shift keeps the next delta from counting the view's own
				// movement as finger movement.
				lastTouchY = eventY - scrollOffset[1];
				// Scroll cannot go above the top. With oldY 5 and deltaY -12, newScrollY is 0,
				// dyConsumed is -5 and -7 goes to the parent as unconsumed.
				int newScrollY = Math.max(0, oldY + deltaY);
				int dyConsumed = newScrollY - oldY;
				int dyUnconsumed = deltaY - dyConsumed;

				// NestedScroll
				if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
					lastTouchY -= scrollOffset[1];
					event.offsetLocation(0, scrollOffset[1]);
					nestedOffsetY += scrollOffset[1];
				}

				returnValue = super.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_DOWN:
				lastTouchY = eventY;
				// Each new gesture starts a vertical nested scroll; the next case ends it on up,
				// cancel or any pointer change.
				startNestedScroll(View.SCROLL_AXIS_VERTICAL);

				returnValue = super.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopNestedScroll();
				returnValue = super.onTouchEvent(ev);
				break;
		}
		// Only the copy made by obtain is recycled; the original event belongs to the caller.
		event.recycle();
		return returnValue;
	}

}
