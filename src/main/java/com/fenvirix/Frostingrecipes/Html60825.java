/*
 * Hosts a WebView that loads either an asset page named in the launching intent, the saved history
 * or a default URL from resources. It routes the page's links itself. tel links go to the dialer,
 * mailto, geo, market and vnd.youtube links go to other apps, and all other links load in the
 * view, or in the browser when useExternalLoader is set. WebViewClientImpl sets pageLoading and
 * swaps the refresh menu item for a progress view while a page loads. WebChromeClientImpl keeps
 * the page's geolocation callback until onRequestPermissionsResult answers it under request code
 * 1. onPause and onResume pass the lifecycle on to the WebView and stop or start cookie syncing.
 */
package com.fenvirix.Frostingrecipes;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html60825 extends AndromoActivity {
	/**
	 * Position of this class's simple name in the activity_000_classes array; stays -1 when
	 * onCreate finds no matching entry.
	 */
	int activityIndex = -1;

	private int pendingRequestCode = -1;

	/**
	 * When true, links that match no scheme rule open in the browser instead of this view; nothing
	 * in this class sets it, so it stays false.
	 */
	private boolean useExternalLoader = false;

	/**
	 * Read by onCreateOptionsMenu so that a menu built while a page is still loading shows the
	 * progress view at once.
	 */
	private boolean pageLoading = false;

	/**
	 * Enables geolocation support in the embedded WebView.
	 */
	private boolean geolocationEnabled = false;

	/**
	 * Enables or disables zoom functionality for the embedded WebView.
	 */
	private boolean zoomEnabled = true;
	
	/**
	 * Null until onCreateOptionsMenu runs; page callbacks can fire before that, so every use
	 * checks for null.
	 */
	MenuItem refreshItem;
	
	WebView webView;
	
	/**
	 * Set together with pendingGeoOrigin when a permission request starts, and cleared only after
	 * onRequestPermissionsResult has answered the page.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;

	private String pendingGeoOrigin = null;

	/**
	 * Static, so the feature check in isFeatureEnabled runs once for the class and every later
	 * instance reuses the stored result.
	 */
	private static AndromoActivity.CachedFlag featureEnabledFlag = new AndromoActivity.CachedFlag();

	private final class WebViewClientImpl extends WebViewClient { 
		/**
		 * Last URL this client navigated to; an about:blank request reloads it.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing the action view puts the normal refresh icon back, which undoes
			// updateRefreshIndicator; sync then writes the session's cookies to storage.
			pageLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.setActionView(refreshItem, null);
			}
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			updateRefreshIndicator();
		}

		@Override
		public void onReceivedError(WebView view, final int errorCode, final String description, String failingUrl) {
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Scheme routing applies only to non-empty URLs; other URLs go straight to the loader
			// branch below.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				String scheme = null;
				if (uri != null) {
					scheme = uri.getScheme();
				}
				if (LinkUtils.canHandleExternally(url)) {
					// Give recognized links to the external handler first
					if (LinkUtils.handleExternally(Html60825.this, url)) return true;
				}
				if (scheme != null) {
					// ACTION_DIAL only fills in the number and does not place a call; when no
					// dialer exists a toast is shown, and true is still returned so the WebView
					// never tries to load the tel URL.
					if (scheme.equals("tel")) {
						try {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception e1) {
							Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
							return true;
						}
					} else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception e1) {
							view.loadUrl(url);
							lastUrl = url;
							return true;
						}
					} else if (scheme.equals("vnd.youtube")) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						} catch (Exception e1) {
							view.loadUrl(url);
							lastUrl = url;
							return true;
						}
					}
				}
			}
			if (useExternalLoader) {
				try {
					// Non-asset links go to the browser. If no browser is found, or any other
					// exception is thrown, the link loads in this view instead, so the user always
					// gets a page.
					if (!URLUtil.isAssetUrl(url)) {
						try {
							LinkUtils.openInBrowser(view.getContext(), url);
							lastUrl = url;
						return true;
						} catch (ActivityNotFoundException notFoundEx) {
							view.loadUrl(url);
							lastUrl = url;
							return true;
						}
					} else {
						// Asset URLs are always loaded in the WebView
						view.loadUrl(url);
						lastUrl = url;
						return true;
					}
				} catch (Exception e) {
					view.loadUrl(url);
					lastUrl = url;
					return true;
				}
			} else {
				// Let the WebView handle its internal WebKit page
				if (url.equals("file:///android_asset/webkit/")) {
					// Returning false leaves this URL for the WebView to load itself, and lastUrl
					// is not updated.
					return false;
				}
				// Reload the last URL instead of a blank page
				if (url.equals("about:blank")) {
					view.loadUrl(lastUrl);
					return true;
				}
				view.loadUrl(url);
				lastUrl = url;
			}
			return true;
		}
	}
	
	private final class WebChromeClientImpl extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grant twice the estimated database size
			quotaUpdater.updateQuota(2 * estimatedSize);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// The third argument false in each invoke means the WebView does not remember the
			// answer, so the page is asked about again on a later request.
			if (geolocationEnabled) {
				int permissionState = ContextCompat.checkSelfPermission(Html60825.this, Manifest.permission.ACCESS_FINE_LOCATION);
				if (permissionState != PackageManager.PERMISSION_GRANTED) {
					// Save the callback for answering the permission request:
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// True when the user has already denied the permission once; a dialog then
					// explains the request before the system asks again.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html60825.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
						// Explain why location access is needed before asking for it
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE: 
									// Request code 1 is the one onRequestPermissionsResult matches
									// to answer the stored geolocation callback.
									ActivityCompat.requestPermissions(
										Html60825.this,
											new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
											1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									// Deny location permissions request
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								case DialogInterface.BUTTON_NEUTRAL:
									// Ignored
									break;
								}
							} 
						};
						DialogInterface.OnCancelListener listenerCancel = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Deny location permissions request when the dialog is cancelled
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						// Dialog with OK and Cancel buttons that explains the location permission request
						AlertDialog.Builder builder = new AlertDialog.Builder(Html60825.this).setMessage(message);
						builder.setPositiveButton(android.R.string.ok, onClickListener);
						builder.setNegativeButton(android.R.string.cancel, onClickListener);
						builder.setOnCancelListener(listenerCancel);
						builder.create().show();
					} else {
						// With no explanation needed, the system prompt is shown directly and its
						// answer arrives in onRequestPermissionsResult.
						ActivityCompat.requestPermissions(
								Html60825.this,
								new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
								1);
					}
				} else {
					// Permission already granted
					callback.invoke(origin, true, false);
				}
			} else {
				// Geolocation API is disabled, deny access
				callback.invoke(origin, false, false);
			}
		}
		
	}

	@Override
	public final String[] getActivityClasses() {	
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final boolean isFeatureEnabled() {
		// Computed once and shared by all instances
		if (!featureEnabledFlag.computed) {
			// The string comparison is always true, so its negation is false and the flag depends
			// only on whether AdProvider.get returns non-null.
			featureEnabledFlag.value = !"none".equals("none") || AdProvider.get(this) != null;
			featureEnabledFlag.computed = true;
		}
		return featureEnabledFlag.value;
	}
	
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	/**
	 * Replaces the refresh button with an indeterminate progress view; onPageFinished removes it.
	 */
	protected final void updateRefreshIndicator() {
		if (refreshItem != null) {
			MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Matches the full class name against the package name plus each array entry. For example,
		// the entry Html60825 under package com.fenvirix.Frostingrecipes matches this class, and
		// activityIndex becomes that entry's position.
		if (activityIndex == -1) {
			String[] activityClasses = this.getResources().getStringArray(R.array.activity_000_classes);
			String currentClass = this.getClass().getName();
			String packagePrefix = this.getPackageName() + ".";
			int currentIndex = -1;
			for (int index = 0, len = activityClasses.length; index < len; index++) {
				if (currentClass.equals(packagePrefix + activityClasses[index])) {
					currentIndex = index;
					break;
				}
			}
			activityIndex = currentIndex;
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.show();
			actionBar.setDisplayShowTitleEnabled(true);
		}
		// The CookieSyncManager instance must exist before onPageFinished, onPause and onResume
		// call getInstance on it.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClientImpl());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new WebViewClientImpl());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// HTML5 database storage is placed under the app's private databases directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Plugin state is set only above API 7, the level from which WebSettings.PluginState is
		// available.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// One flag drives pinch zoom, zoom support, overview mode and wide viewport together; the
		// on-screen zoom buttons stay hidden either way.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads are handed to any app that can view the MIME type; when none exists, the URL
		// opens through LinkUtils.openInBrowser.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					// No app handles this type, open the link instead
					LinkUtils.openInBrowser(webView.getContext(), url);
				}
			}
			
		});

		String intentPage = "";
		final Intent intent = getIntent();
		if (intent != null) {
			intentPage = intent.getStringExtra("com.fenvirix.Frostingrecipes.NAVIGATION_PAGE");
		}
		if (intentPage != null && !intentPage.equals("")) {
			String url = "file:///android_asset/Html60825" + intentPage;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Html60825_webview_content));
		}
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.showContentAd(this, contentAdLayout, AdLayout.Type.CONTENT);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Kept so that the page callbacks and updateRefreshIndicator can swap this item's action
		// view.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			// A page is still loading, show the progress indicator
			updateRefreshIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first, and leaves the activity only when no
		// earlier page remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					webView.reload();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it. A missing method or a
	 * failed call is ignored, so the lifecycle forwarding then does nothing.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		// Cookie syncing runs only while the activity is in the foreground; onResume starts it
		// again.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (pendingGeoCallback != null && pendingGeoOrigin != null) {
					// An empty grantResults array, as when the request is interrupted, counts as a
					// denial.
					boolean allow = (grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED;
					pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
					// The stored pair is cleared after one answer, so a later result for code 1
					// does not reuse the callback.
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
					break;
				}
			}
			// Falls through when there is no pending geolocation request
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			} break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved state is what onCreate restores when the intent names no navigation page.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
