package com.fenvirix.Frostingrecipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The app's base activity: sets the screen's content and lists the app's entries in the options
 * menu, opening them through an interstitial when the ad feature is enabled.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/**
	 * A flag that is computed once and then reused.
	 */
	public static class CachedFlag {
		/**
		 * value means nothing until computed is true.
		 */
		public boolean computed = false;
		public boolean value = false;
	}

	/**
	 * Menu group of the entries taken from getActivityClasses(); an item's id is its entry's index.
	 */
	private static final int ENTRIES_GROUP = 1;

	/**
	 * Class names relative to the app's package, in the same order as the activity_000_titles
	 * array; an entry's index is its menu item's id.
	 */
	public abstract String[] getActivityClasses();

	protected abstract boolean isFeatureEnabled();

	protected abstract void setContentLayout();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFeatureEnabled()) {
			AdManager.onActivityResumed(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		String[] activityClasses = getActivityClasses();
		String[] titles = getResources().getStringArray(R.array.activity_000_titles);
		// titles needs an item for every entry index, else this loop throws.
		for (int index = 0; index < activityClasses.length; index++) {
			// The current activity's own entry is left out.
			if (!getClass().getName().equals(getPackageName() + "." + activityClasses[index])) {
				menu.add(ENTRIES_GROUP, index, Menu.NONE, titles[index]);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getGroupId() != ENTRIES_GROUP) {
			return super.onOptionsItemSelected(item);
		}
		// The item id is used as an index, so getActivityClasses must return the same order as
		// when the menu was built.
		final String className = getPackageName() + "." + getActivityClasses()[item.getItemId()];
		Runnable openEntry = new Runnable() {
			@Override
			public void run() {
				openEntry(className);
			}
		};
		if (isFeatureEnabled()) {
			AdManager.showInterstitial(this, openEntry);
		} else {
			openEntry.run();
		}
		return true;
	}

	/**
	 * Starts the entry's class when it is an activity, else creates it and calls its runIntent.
	 */
	private void openEntry(final String className) {
		try {
			Class<?> entryClass = Class.forName(className);
			if (Activity.class.isAssignableFrom(entryClass)) {
				startActivity(new Intent(this, entryClass));
			} else {
				// A non-activity entry needs a public no-argument constructor and a public
				// runIntent(Context); any reflective failure is rethrown as IllegalStateException.
				entryClass.getMethod("runIntent", Context.class).invoke(entryClass.newInstance(), this);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot open " + className, e);
		}
	}
}
