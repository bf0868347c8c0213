/*
 * Shows HTML pages in a WebView, picking the first page from an intent extra (an asset path), then
 * saved state, then a default URL resource. onCreate configures the WebView and attaches
 * ChromeClient for storage quota and geolocation prompts, PageClient for page progress and link
 * routing, and a download listener. A geolocation prompt that needs the runtime permission is
 * parked in pendingCallback and pendingOrigin until onRequestPermissionsResult answers request
 * code 1. PageClient sets the loading flag, which onCreateOptionsMenu reads, because a page can
 * start before the refresh item exists.
 */
package com.mivorio.dev337735.app730566;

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
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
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

public class Html71889 extends MivorioActivity
{
	/**
	 * One checker is shared by every instance; hasAccess asks it about the key "none".
	 */
	private static MivorioActivity.AccessChecker accessHelper = new MivorioActivity.AccessChecker();
	
	WebView webView;
	MenuItem refreshItem;
	
	/**
	 * Position of this class in the activity_000_classes array; stays -1 until onCreate finds it,
	 * and also when no entry matches.
	 */
	int activityIndex = -1;
	private int savedIndex = -1;
	/**
	 * When true, links no earlier branch handled leave the app (assets excepted); when false they
	 * load in this WebView.
	 */
	private boolean externalLinks = false;
	/**
	 * Set on page start and cleared on finish so a menu inflated mid-load can still show the
	 * indicator.
	 */
	private boolean loading = false;
	/**
	 * Gates both the WebView geolocation setting and ChromeClient's prompt; while false every
	 * prompt is denied.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	
	/**
	 * Held only while a location permission request is outstanding, then answered and cleared in
	 * onRequestPermissionsResult.
	 */
	private GeolocationPermissions.Callback pendingCallback = null;
	private String pendingOrigin = null;
	
	/**
	 * Looks up a public no-argument WebView method by name and invokes it, silently doing nothing
	 * if the view is null or the method is missing, inaccessible or throws.
	 */
	private final void callWebViewMethod(String name)
	{
		try
		{
			if (this.webView != null)
				WebView.class.getMethod(name).invoke(this.webView);
		}
		catch (NoSuchMethodException ex) {}
		catch (IllegalAccessException ex) {}
		catch (InvocationTargetException ex) {}
	}
	
	@Override
	protected final boolean isDetailActivity() { return false; }
	
	
	@Override
	public final String[] getActivityClasses() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final String getAnalyticsCategory() { return "HTML Archive"; }
	
	@Override
	protected final String getActivityTitle() {
		return this.getString(R.string.Html71889_activity_title);
	}
	
	@Override
	protected final boolean hasAccess() {
		return Html71889.accessHelper.isAllowed(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		this.setContentView(R.layout.webview_main);
	}

	/**
	 * Expands the refresh item's action view as the loading indicator; does nothing before the
	 * menu has been created.
	 */
	protected final void showLoadingIndicator() {
		if (this.refreshItem != null)
			MenuItemCompat.expandActionView(refreshItem);
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

    	// Find the activity index by scanning all activity classes
    	// for our own activity class
    	if (this.activityIndex == -1)
    	{
    		// Builds each fully qualified name from the package name plus an array entry; e.g.
    		// entry "Html71889" matches when this class is that name in the app package, and the
    		// first match wins.
    		int index = -1;
    		String[] classes = this.getResources().getStringArray(R.array.activity_000_classes);

	    	String name = this.getClass().getName();
	    	String prefix = this.getPackageName() + ".";

	    	for (int i = 0; i < classes.length; i++)
	    	{
	    		String className = prefix + classes[i];

	    		if (name.equals(className))
	    		{
	    			index = i;
	    			break;
	    		}
	    	}

	    	this.activityIndex = index;
    	}
    	
		this.setActivityTitle(R.string.Html71889_activity_title);
        // Must run before onPause, onResume and onPageFinished, which all fetch the instance with
        // getInstance.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView)this.findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());
        
        if (this.geolocationEnabled)
        	this.webView.getSettings().setGeolocationEnabled(true);
        
        this.webView.setWebViewClient(new PageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        
        // Mixed content and third-party cookie settings exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
        	this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        
        // One flag drives all five zoom and viewport settings together, while the on-screen zoom
        // buttons stay hidden in every case.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        
        this.webView.setDownloadListener(new DownloadListener()
    	{
    		@Override
    		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    		{
			    // Hands the download URL and its MIME type to any app that can view them; if none
			    // can, the URL goes to the browser.
			    Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setDataAndType(Uri.parse(url), mimetype);
			    
			    try
			    {
			    	Html71889.this.startActivity(i);
			    }
			    catch (ActivityNotFoundException ex)
			    {
			    	FeatureChecker.openInBrowser(Html71889.this.webView.getContext(), url);
			    }
    		}
    	});

        // Load order: a non-empty navigation extra wins, then the saved WebView state, then the
        // default content URL.
        String navPage = "";
		Intent intent = this.getIntent();
		
		if (intent != null)
			navPage = intent.getStringExtra("com.mivorio.dev337735.app730566.NAVIGATION_PAGE");
		
		if (navPage != null && !navPage.equals(""))
		{
			// Load HTML from assets
			String assetUrl = "file:///android_asset/Html71889" + navPage;
			this.webView.loadUrl(assetUrl);
		}
        else if (savedInstanceState != null)
	    	this.webView.restoreState(savedInstanceState);
	    else
	    	this.webView.loadUrl(this.getString(R.string.Html71889_webview_content));
        
        LinearLayout adContainer = (LinearLayout)
            this.findViewById(R.id.contentAdLayout);
        
        // Fills the content ad container at the content position.
        AdBanner.load(this, adContainer, AdConfig.AdPosition.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Cached so PageClient and showLoadingIndicator can expand or collapse it later; null
		// until the menu is inflated.
		this.refreshItem = menu.findItem(R.id.refresh);
		
		if (this.loading)
			this.showLoadingIndicator();
		
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		
		// Back steps through WebView history first and only leaves the activity when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack())
		{
			this.webView.goBack();
			handled = true;
		}
		else
			handled = super.onKeyDown(keyCode, event);
		
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		 
	    switch (item.getItemId())
	    {
	        case R.id.refresh:
	        	// Reload restarts the page, so PageClient's start and finish callbacks toggle the
	        	// indicator again.
	        	if (this.webView != null)
	        		this.webView.reload();
	        	
	        	handled = true;
	        	break;
	        default:
	            handled = super.onOptionsItemSelected(item);
	    }
	    
	    return handled;
	}
	
	@Override
    protected void onPause()
    {
    	super.onPause();
    	// Pauses the WebView and stops cookie syncing; onResume undoes both in the same order.
    	this.callWebViewMethod("onPause");
    	CookieSyncManager.getInstance().stopSync();
    }
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
           	// Code 1 matches the requestPermissions calls in ChromeClient.
           	case 1:
           		if (this.pendingCallback != null && this.pendingOrigin != null)
           		{
           			// An empty result array, as when the request is interrupted, counts as denied.
           			final boolean allowGeolocation = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
           			// The false retain argument means WebView does not remember the decision for
           			// this origin.
           			this.pendingCallback.invoke(this.pendingOrigin, allowGeolocation, false);
               		this.pendingCallback = null;
               		this.pendingOrigin = null;
               		// With no parked callback, control falls through to the default case and the
               		// superclass.
               		break;
           		}
           		
           	default:
           		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
       	}
	}
	
	@Override
    protected void onResume()
    {
    	super.onResume();
    	this.callWebViewMethod("onResume");
    	CookieSyncManager.getInstance().startSync();
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState)
	{
    	super.onSaveInstanceState(outState);
    	// Pairs with restoreState in onCreate, which is used only when no navigation extra is
    	// given.
    	this.webView.saveState(outState);
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}
    
    @Override
	protected void onStop() {
		super.onStop();
	}
    
    
    //
    // Inner classes
    //

    private final class ChromeClient extends WebChromeClient
    {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants double the estimated size regardless of the current quota; an estimate of 5
            // MB yields 10 MB.
            long quota = estimatedSize * 2;
            quotaUpdater.updateQuota(quota);
        }
        
        @Override
	    public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
	    	// Outcomes: feature off denies; permission already held allows; otherwise the callback
	    	// is parked and the user is asked, with a rationale dialog first when the system says
	    	// to show one.
	    	if (Html71889.this.geolocationEnabled)
	    	{
    	    	if (ContextCompat.checkSelfPermission(Html71889.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
    	    	{
    	    		Html71889.this.pendingCallback = callback;
    	    		Html71889.this.pendingOrigin = origin;
    	    		
    	        	if (ActivityCompat.shouldShowRequestPermissionRationale(Html71889.this, Manifest.permission.ACCESS_FINE_LOCATION))
    	        	{
    	        		// OK issues the permission request with code 1, and Cancel denies straight
    	        		// away through the parked callback.
    	        		final DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener()
    	        		{
    	        			@Override
    	        			public final void onClick(DialogInterface dialog, int which)
    	        			{
    							switch (which)
    							{
    								case DialogInterface.BUTTON_POSITIVE:
    									ActivityCompat.requestPermissions(Html71889.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    								break;
    								case DialogInterface.BUTTON_NEGATIVE:
    					        		Html71889.this.pendingCallback.invoke(Html71889.this.pendingOrigin, false, false);
    								break;
    							}
    						}
                        };
        	    		
        	    		final String message = Html71889.this.getString(R.string.location_permission_request);
        	    		// Dismissing the dialog without a button, for example with back, also
        	    		// denies.
        	    		final DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener()
        	    		{
        					@Override
        					public void onCancel(DialogInterface dialog) {
        						Html71889.this.pendingCallback.invoke(Html71889.this.pendingOrigin, false, false);
        					}
                        };
        	    		    
        	        	AlertDialog.Builder alert = new AlertDialog.Builder(Html71889.this)
        	        	.setMessage(message)
        	        	.setPositiveButton(android.R.string.ok, clickHandler)
        	        	.setNegativeButton(android.R.string.cancel, clickHandler);
        	        	
        	        	alert.setOnCancelListener(onCancel);
        	        	alert.create().show();
    	        	}
    	        	else
    	        		ActivityCompat.requestPermissions(Html71889.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    	    	}
    	    	else
    	    		callback.invoke(origin, true, false);
	    	}
	    	else
	    		callback.invoke(origin, false, false);
		}
    }
    
    
    private final class PageClient extends WebViewClient
    {
    	/**
    	 * Last URL this client loaded or handed to another app; an about:blank navigation reloads
    	 * it instead.
    	 */
    	String lastUrl = "";
    	
        @Override
        public final void onLoadResource(WebView view, String url) {}

        @Override
        public final void onPageFinished(WebView view, String url)
        {
        	// Clears the flag, collapses the indicator and flushes cookies once the page finishes.
        	Html71889.this.loading = false;
        	
        	if (Html71889.this.refreshItem != null)
        		MenuItemCompat.collapseActionView(Html71889.this.refreshItem);
        	
        	CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        	Html71889.this.loading = true;
        	Html71889.this.showLoadingIndicator();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
        
        @Override
    	@SuppressWarnings("deprecation")
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
        	return super.shouldInterceptRequest(view, url);
        }
        
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        	// Returning true stops WebView from loading the URL itself, so every branch that calls
        	// view.loadUrl also sets handled.
        	boolean handled = false;
        	
        	if (url != null && !url.equals(""))
        	{
        		Uri uri = Uri.parse(url);
        		String scheme = null;
        		
        		if (uri != null)
        			scheme = uri.getScheme();
        		
        		// FeatureChecker gets the first chance; the scheme checks run only when it cannot
        		// handle the URL or its handler returns false.
        		if (FeatureChecker.canHandleUrl(url) && FeatureChecker.handleUrl(Html71889.this, url))
        			handled = true;
        		else if (scheme != null)
        		{
        			if (scheme.equals("tel"))
            		{
            			try
            			{
	        				// tel: opens the dialer prefilled; if that fails a toast is shown and
	        				// the URL is still treated as handled.
	        				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	        				Html71889.this.startActivity(intent);
	        				this.lastUrl = url;
	        				handled = true;
            			}
            			catch (Exception ex)
            			{
							Toast.makeText(Html71889.this.getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
							handled = true;
            			}
            	    }
            		else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market"))
            		{
            			try
            			{
	        				// mailto, geo and market go to a viewing app, falling back to loading
	        				// the URL in this WebView.
	        				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        				Html71889.this.startActivity(intent);
	        				this.lastUrl = url;
	        				handled = true;
            			}
            			catch (Exception ex)
            			{
            				view.loadUrl(url);
            				this.lastUrl = url;
	        				handled = true;
            			}
            		}
        			else if (scheme.equals("vnd.youtube"))
        			{
        				try
            			{
	        				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        				Html71889.this.startActivity(intent);
	        				this.lastUrl = url;
	        				handled = true;
            			}
            			catch (Exception ex)
            			{
            				view.loadUrl(url);
            				this.lastUrl = url;
	        				handled = true;
            			}
        			}
        		}
        	}
        		
        	// Links still unhandled follow externalLinks; in the false branch, the webkit asset
        	// URL is the one case returned unhandled for WebView to load itself.
        	if (!handled)
        	{
        		if (Html71889.this.externalLinks)
               	{
               		try
               		{
               			// Asset pages always stay in this WebView; other URLs try the browser and
               			// fall back to in-view loading.
               			if (URLUtil.isAssetUrl(url))
               			{
               				view.loadUrl(url);
               				this.lastUrl = url;
               				handled = true;
               			}
                   		else
                   		{
                   			try
                   			{
                   				FeatureChecker.openInBrowser(view.getContext(), url);
                   				this.lastUrl = url;
                   				handled = true;
                   			}
                   			catch (ActivityNotFoundException ex)
                   			{
                   				view.loadUrl(url);
                   				this.lastUrl = url;
                   				handled = true;
                   			}
                   		}
               		}
               		catch (Exception e)
               		{
               			view.loadUrl(url);
               			this.lastUrl = url;
               			handled = true;
               		}
               	}
               	else if (!url.equals("file:///android_asset/webkit/"))
               	{
               		// about:blank reloads the last loaded url instead
               		if (!url.equals("about:blank"))
               		{
               			view.loadUrl(url);
               			this.lastUrl = url;
               		}
               		else
               			view.loadUrl(this.lastUrl);
               		
               		handled = true;
               	}
        	}
        	
        	return handled;
        }
    }
}
