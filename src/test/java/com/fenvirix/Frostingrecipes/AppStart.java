/*
 * Boots the launcher activity under Robolectric with native graphics and reports what it shows.
 * The launch intent comes from the package manager, and its component class is loaded and driven
 * through setup and visible. The action bar title, the toolbar's menu items and the web view's
 * last URL are printed, and then the decor view is drawn into a bitmap that is written out as a
 * PNG.
 */
package com.fenvirix.Frostingrecipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, from the manifest's launcher, prints what the screen holds and
 * saves it as target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException when the launcher's class is not an Activity, so a
		// wrong manifest entry fails here.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// visible() attaches the window so the decor view is laid out; the bitmap below needs a
		// non-zero width and height.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

		System.out.println("Launcher: " + launcher.getName());
		System.out.println("Action bar title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
		Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			// Hidden items are printed as well, marked as hidden.
			System.out.println("Menu item: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
		}
		System.out.println("Web view URL: " + shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl());

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target folder must already exist
		// there; try-with-resources closes the stream even if compress throws.
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			// The quality of 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: target/start.png");
	}
}
