/*
 * Checks the app's custom views under native graphics. It covers the nested-scrolling web view's
 * drag handling with a parent, the scrim layout's inset bands, and how the screen's root and
 * MaxTextureSizeView record hardware texture limits into TextureLimits. Hardware drawing goes
 * through a RenderNode's recording canvas, and software drawing goes into a 100 by 100 bitmap.
 * Tests compare pixels, recorded calls or the static limits.
 */
package com.fenvirix.Frostingrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

	private final Html60825 activity = Robolectric.buildActivity(Html60825.class).setup().get();

	/** Draws the view on a hardware-accelerated canvas, whose maximum bitmap width it returns. */
	private static int drawHardwareAccelerated(View view) {
		RenderNode node = new RenderNode("test");
		// The node is given a size before recording starts.
		node.setPosition(0, 0, 100, 100);
		RecordingCanvas canvas = node.beginRecording();
		view.draw(canvas);
		node.endRecording();
		// The limit is read once recording has ended; the views under test are expected to store
		// this same value in TextureLimits.
		return canvas.getMaximumBitmapWidth();
	}

	private static Bitmap drawSoftware(View view) {
		// An ARGB_8888 bitmap starts transparent, so a pixel of 0 means nothing was drawn there.
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void webViewOffersDragsToItsParentFirst() {
		final List<String> calls = new ArrayList<String>();
		FrameLayout parent = new FrameLayout(activity) {
			@Override
			public boolean onStartNestedScroll(View child, View target, int axes) {
				calls.add("start");
				// Accepting the nested scroll is what makes the web view offer the following drags
				// to this parent.
				return true;
			}

			@Override
			public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
				calls.add("offered " + dy);
				// consumed[1] is the vertical share: for a dy of -40 the parent keeps -10, which
				// leaves -30.
				consumed[1] = dy / 4;
			}

			@Override
			public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
				calls.add("unconsumed " + dyUnconsumed);
			}

			@Override
			public void onStopNestedScroll(View target) {
				calls.add("stop");
			}
		};
		NestedScrollWebView webView = new NestedScrollWebView(activity);
		parent.addView(webView);
		// A drag down by 40 at the top of the page: the parent takes a quarter, the rest is not consumed.
		webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		// y goes from 100 to 140, so dy is the last y minus the new y: 100 - 140 = -40.
		webView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 140, 0));
		// The up event ends the nested scroll, which records "stop".
		webView.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 140, 0));
		assertEquals(List.of("start", "offered -40", "unconsumed -30", "stop"), calls);
	}

	@Test
	public void dragLeavesTheCallersEventAsItWasWhenTheParentMovesTheWebView() {
		FrameLayout parent = new FrameLayout(activity) {
			@Override
			public boolean onStartNestedScroll(View child, View target, int axes) {
				return true;
			}

			@Override
			public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
				// The parent collapses by the whole drag, moving the web view with it.
				target.offsetTopAndBottom(-dy);
				// The parent consumes the whole dy, and the offset moves the web view on screen
				// between events.
				consumed[1] = dy;
			}
		};
		NestedScrollWebView webView = new NestedScrollWebView(activity);
		parent.addView(webView);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(parent);
		webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		webView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 80, 0));
		MotionEvent move = MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 60, 0);
		// The parent moved the web view after the previous move, so the web view must make up for
		// the offset without changing the caller's event.
		webView.onTouchEvent(move);
		// The event still reads y 60, so any offset the web view applies to it is undone before it
		// returns.
		assertEquals(60f, move.getY(), 0f);
	}

	@Test
	public void scrimIsDrawnOverTheInsetBandsOnly() {
		ScrimInsetsFrameLayout scrim = new ScrimInsetsFrameLayout(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.insetForeground, "#ff0000ff").build());
		// Insets of 5 left, 10 top, 5 right and 20 bottom give bands at y 0 to 10, y 80 to 100, x
		// 0 to 5 and x 95 to 100.
		scrim.fitSystemWindows(new Rect(5, 10, 5, 20));
		scrim.layout(0, 0, 100, 100);
		Bitmap bitmap = drawSoftware(scrim);
		// Each sample lies in one band (top, bottom, left, right), while (50,50) lies inside the
		// insets and stays transparent.
		assertEquals(Color.BLUE, bitmap.getPixel(50, 5));
		assertEquals(Color.BLUE, bitmap.getPixel(50, 90));
		assertEquals(Color.BLUE, bitmap.getPixel(2, 50));
		assertEquals(Color.BLUE, bitmap.getPixel(97, 50));
		assertEquals(0, bitmap.getPixel(50, 50));

		ScrimInsetsFrameLayout none = new ScrimInsetsFrameLayout(activity, Robolectric.buildAttributeSet().build());
		none.fitSystemWindows(new Rect(5, 10, 5, 20));
		none.layout(0, 0, 100, 100);
		// Without insetForeground the layout does not draw, so even the top band stays
		// transparent.
		assertTrue(none.willNotDraw());
		assertEquals(0, drawSoftware(none).getPixel(50, 5));
	}

	@Test
	public void screenRootRecordsTextureLimitsOnHardwareDrawsOnly() {
		// The content view's first child is the root of the screen's layout.
		View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		int before = TextureLimits.maxWidth;
		// A software draw must leave the recorded width unchanged.
		drawSoftware(root);
		assertEquals(before, TextureLimits.maxWidth);
		int max = drawHardwareAccelerated(root);
		assertTrue(max > 0);
		assertEquals(max, TextureLimits.maxWidth);
	}

	@Test
	public void textureSizeViewRecordsLimitsAndLeavesItsParent() {
		FrameLayout parent = new FrameLayout(activity);
		MaxTextureSizeView probe = new MaxTextureSizeView(activity, null);
		parent.addView(probe);
		// The height is reset first, so a positive value can only come from this draw.
		TextureLimits.maxHeight = 0;
		drawHardwareAccelerated(probe);
		assertTrue(TextureLimits.maxHeight > 0);
		// After recording the limits, the probe removes itself from its parent.
		assertNull(probe.getParent());
	}
}
