/*
 * Shows the details of one clock. A Clock is loaded on a background thread, by history id or by
 * clock id from the intent extras, and is then rendered on the main thread. Its note is shown as
 * plain text, as a default message, as a WebView page loaded from a URL, or as HTML fetched
 * through AsyncRestLoader. Three views (web view, text view and the failure layout) are switched
 * between as loading moves on, and mIsWebLoadError carries a load failure from onReceivedError to
 * onPageFinished. The retry button calls reLoad with the URL captured during rendering, and
 * finishing the activity returns to the main activity.
 */
package com.callanix.talent.view.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ThreadDispatcher;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.database.CurrentCityDbUtils;
import com.callanix.talent.common.entity.CityInfo;
import com.callanix.talent.common.http.AsyncRestLoader;
import com.callanix.talent.common.utils.RestClockUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.common.utils.StringToMD5;
import com.callanix.talent.model.HistoryClock;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.zalvedor.R;

import org.json.JSONObject;

public class ClockShowActivity extends BaseActivity {

    /**
     * Intent extra names read as ints in onCreate; when an extra is absent it reads as 0, which
     * counts as "not given".
     */
    public static final String KEY_CLOCK_UU_ID = "ClockDetailActivity.KEY_CLOCK_UU_ID";
    public static final String KEY_HISTORY_CLOCK_UU_ID = "ClockDetailActivity.KEY_HISTORY_CLOCK_UU_ID";
    public static final String DATA_DATA_COM_CLOCK_TALENT_DATABASES = "/data/data/com.callanix.talent/databases";
    private static final String LOG_TAG = ClockShowActivity.class.getSimpleName();
    
    private WebView mShowInfoWebView;
    private TextView mShowInfoTextView;
    
    // LinearLayout
    private LinearLayout mInfoFetchFailedLayout;

    // Button
    private Button mInfoFetchAgainButton;

    /**
     * Assigned in the background work of onCreate and read by every render and load method; when
     * it stays null, nothing is rendered.
     */
    private Clock mClock;
    private TitleBarView mTitleBarView;
    
	/**
	 * Set by onReceivedError and read by onPageFinished to choose between the page and the retry
	 * layout; only reLoad resets it to false.
	 */
	private boolean mIsWebLoadError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_detail_show);
        
        mTitleBarView = (TitleBarView) findViewById(R.id.clock_title_bar);
        mTitleBarView.setRightBtnVisable(View.GONE);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        // TextView
        mShowInfoTextView = (TextView) findViewById(R.id.clock_note_textview);

        // Webview
        mShowInfoWebView = (WebView) findViewById(R.id.clock_detail_activity_content_webview);

        // LinearLayout
        mInfoFetchFailedLayout = (LinearLayout) findViewById(R.id.clock_detail_info_fetch_failed_layout);

        // Button
        mInfoFetchAgainButton = (Button) findViewById(R.id.clock_detail_info_fetch_again_button);

        // A positive history id wins and loads that exact history record; otherwise the latest
        // history entry of clockId is used, e.g. history id 0 with clock id 7 calls
        // getLatestHistoryClock(7).
        final int historyClockId = getIntent().getIntExtra(KEY_HISTORY_CLOCK_UU_ID, 0);
        final int clockId = getIntent().getIntExtra(KEY_CLOCK_UU_ID, 0);
        
        // The dialog is closed in the main-thread work whether or not a clock was found, so a null
        // result leaves the screen unrendered but not blocked.
        startProgressDialog();
    	// The first block only queries data and the second one touches views, so view access stays
    	// in the main-thread work.
    	new ThreadDispatcher().run(new ThreadDispatcher.BackgroundWork() {
			@Override
			public void run() {
		        if (historyClockId > 0) {
		        	mClock = HistoryClock.getHistoryClock(historyClockId);
		        } else {
		        	mClock = HistoryClock.getLatestHistoryClock(clockId);
		        }
			}
		}, new ThreadDispatcher.MainThreadWork() {
			@Override
			public void run() {
		        if (mClock != null) {
		        	renderView();
		        }
		        stopProgressDialog();
			}
		});
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every finish, including the title bar's left button, starts the main activity with CLEAR_TOP
     * and NEW_TASK, so the user lands on the main screen and not on whatever activity started this
     * one.
     */
    @Override
    public void finish() {
    	Intent intent = new Intent(this, ZalveDorMainActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	this.startActivity(intent);
    	
        super.finish();
    }
    
    /**
     * For REST URLs the HTML is fetched again and loadRestHtml closes the dialog in its callback;
     * for other URLs the web view reloads, the dialog closes at once, and onPageFinished later
     * decides what is shown.
     */
    public void reLoad(boolean isRestUrl, String orginUrl) {
    	startProgressDialog();
        mShowInfoWebView.setVisibility(View.GONE); 
        mShowInfoTextView.setVisibility(View.GONE);
        mInfoFetchFailedLayout.setVisibility(View.VISIBLE);
        mIsWebLoadError = false;
        if (isRestUrl) {
        	loadRestHtml(orginUrl);
        } else {
        	mShowInfoWebView.reload();
        	stopProgressDialog();
        }
    }
    
    /**
     * The retry button receives the URL as the clock returns it, before initClockNoteView fills in
     * any city placeholders.
     */
    private void renderView() {
    	final boolean isRestUrl = mClock.isClockRestURL();
    	String url = mClock.getClockNoteURLWithParams();
    	
    	final String orginUrl = url;
    	
    	mInfoFetchAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reLoad(isRestUrl, orginUrl);
			}
		});
    	
    	mTitleBarView.setTitleName(mClock.getClockName());
        initClockNoteView();
    }

    @SuppressLint("SetJavaScriptEnabled")
	private void initClockNoteView() {
    	final boolean isRestUrl = mClock.isClockRestURL();
    	String url = mClock.getClockNoteURLWithParams();
    	
    	final String orginUrl = url;
    	final String clockNote = mClock.getClockNote();
    	
    	mInfoFetchAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reLoad(isRestUrl, orginUrl);
			}
		});
    	
        if (StrUtils.isEmpty(clockNote)) {
            // Clock note is empty, show the default text
        	mInfoFetchFailedLayout.setVisibility(View.GONE);
        	// Default message for a clock without a note; the web view and the failure layout are
        	// hidden, and the text view keeps its visibility.
        	mShowInfoTextView.setText("闹钟已生效");
            mShowInfoWebView.setVisibility(View.GONE);            	
        } else { // Clock note is not empty
            if (mClock.isClockNoteURL()) {
                if (!StrUtils.isEmpty(url)) {
                    // Only for a clock with exactly this name, the %province, %city and %area
                    // placeholders are replaced with pinyin names; %area takes the city pinyin.
                    // With the default city, "...?p=%province&c=%city" becomes
                    // "...?p=beijing&c=beijing".
                    if ("天气闹钟".equals(mClock.getClockName())) {
                        CityInfo cityInfo = CurrentCityDbUtils.getInstance(this).getCityInfo();
                        
                        // No stored city, use a default one
                        if (cityInfo == null) {
                        	cityInfo = new CityInfo();
                        	cityInfo.setProvinceName("北京");
                        	cityInfo.setCityName("北京");
                        	cityInfo.setCityAreaName("北京");
                        	cityInfo.setCityNamePinYin("beijing");
                        	cityInfo.setCityAreaNamePinYin("beijing");
                        	cityInfo.setProvinceNamePinYin("beijing");
                        	cityInfo.setIsManualSelected(false);
                        }
                        
                        // An empty pinyin value skips its replacement, so the placeholder stays in
                        // the URL as written.
                        if (!StrUtils.isEmpty(cityInfo.getProvinceNamePinYin())) {
                            url = url.replace("%province", cityInfo.getProvinceNamePinYin());
                        }
                        if (!StrUtils.isEmpty(cityInfo.getCityNamePinYin())) {
                            url = url.replace("%city", cityInfo.getCityNamePinYin());
                            url = url.replace("%area", cityInfo.getCityNamePinYin());
                        }
                    }
                    
                    // All three views are hidden while the page loads; onPageFinished or the REST
                    // callback decides which one appears.
                    mShowInfoWebView.setVisibility(View.GONE);
                    mShowInfoTextView.setVisibility(View.GONE);
                    mInfoFetchFailedLayout.setVisibility(View.GONE);
                    // The back key steps through the web view's own history first; with no history
                    // left it returns false, so the activity handles back and finish runs.
                    mShowInfoWebView.setOnKeyListener(new View.OnKeyListener() {
    					@Override
    					public boolean onKey(View v, int keyCode, KeyEvent event) {
    						boolean handled = false;
    						if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
    								&& mShowInfoWebView.canGoBack()) {
    							mShowInfoWebView.goBack();
    							handled = true;
    						}
    						return handled;
    					}
    				});
                    
                    mShowInfoWebView.setBackgroundColor(ZalveDorApp.getColorByResId(R.color.webview_bg));
                    WebSettings webseting = mShowInfoWebView.getSettings();
                    
                    // Enable DOM storage
                    webseting.setDomStorageEnabled(true);
                    // Set cache size to 8 MB
                    webseting.setAppCacheMaxSize(1024 * 1024 * 8);

                    // Set cache path
                    final String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
                    // getDir returns an app-private directory and creates it if it does not exist
                    // yet.
                    webseting.setAppCachePath(appCacheDir);

                    // Set allow file acess
                    webseting.setAllowFileAccess(true);

                    // Enable cache
                    webseting.setAppCacheEnabled(true);
                    // LOAD_DEFAULT uses cached content while it is valid and fetches from the
                    // network otherwise.
                    webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
                    WebViewClient webViewClient = new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Log.i(LOG_TAG, "Processing webview url click...");
                            mShowInfoWebView.setVisibility(View.GONE);
                            mShowInfoTextView.setVisibility(View.GONE);
                    	    mInfoFetchFailedLayout.setVisibility(View.GONE);
                            view.loadUrl(url);
                            return true;
                        }
                        
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            Log.i(LOG_TAG, "Load URL error: " + failingUrl);
                        	// Only records the failure; the layout is switched in onPageFinished,
                        	// which also runs after a failed load.
                        	mIsWebLoadError = true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            Log.i(LOG_TAG, "Finished loading URL: " + url);
                            // The flag is not cleared here, so once an error is recorded, later
                            // pages also end in the retry layout until reLoad resets it.
                            if (mIsWebLoadError) {
                          	    mShowInfoWebView.setVisibility(View.GONE);
                            	mShowInfoTextView.setVisibility(View.GONE);
                                mInfoFetchFailedLayout.setVisibility(View.VISIBLE);
                            } else {
                          	    mShowInfoWebView.setVisibility(View.VISIBLE);
                            	mInfoFetchFailedLayout.setVisibility(View.GONE);
                            }
                        }
                    };

                    mShowInfoWebView.setWebViewClient(webViewClient);
                    // REST URLs are fetched as JSON and rendered from its content, while other
                    // URLs are loaded directly.
                    if (isRestUrl) {
                	    loadRestHtml(url);
                	} else {
                	    mShowInfoWebView.loadUrl(url);
                	}
                } else {
                    // A URL note without a usable URL leaves all three views hidden, and only the
                    // network error toast tells the user.
                    mShowInfoWebView.setVisibility(View.GONE);
                    mShowInfoTextView.setVisibility(View.GONE);
                    mInfoFetchFailedLayout.setVisibility(View.GONE);
                    startToast(getString(R.string.network_error), 2000);
                }
            } else {
            	mShowInfoWebView.setVisibility(View.GONE);
                mInfoFetchFailedLayout.setVisibility(View.GONE);
                
                mShowInfoTextView.setVisibility(View.VISIBLE);
                mShowInfoTextView.setText(mClock.getClockNote());
            }
        }
    }
    
    /**
     * The web view is shown up front; the callback either loads the returned HTML or swaps in the
     * retry layout, and it closes the progress dialog in both cases.
     */
    private void loadRestHtml(final String url) {
    	mShowInfoWebView.setVisibility(View.VISIBLE); 
        mInfoFetchFailedLayout.setVisibility(View.GONE);
        mShowInfoTextView.setVisibility(View.GONE);
        
        AsyncRestLoader asyncRestLoader = new AsyncRestLoader();
		asyncRestLoader.loadRestForClock(mClock, new AsyncRestLoader.RestCallback() {
			@Override
			public void loadedEnd(JSONObject json) {
				String content = RestClockUtils.getContent(json);
				
				if (!StrUtils.isEmpty(content)) {
					mShowInfoWebView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
					
		    		// Stores the response id under the MD5 of the request URL, so the same URL
		    		// always maps to the same cache key.
		    		String cacheKey = new StringToMD5(url).getMD5String();
		    		RestClockUtils.setCached(cacheKey, RestClockUtils.getIdFromJson(json));
		    		
		    		// Only for a clock that has already passed, the notification from the response
		    		// is saved to the clock and persisted with update().
		    		if (mClock.isPassed()) {
		    			mClock.setRestNotification(RestClockUtils.getNotificationFromJson(json));
		    			mClock.update();
		    		}
		    	} else {
		    		mShowInfoWebView.setVisibility(View.GONE); 
		            mInfoFetchFailedLayout.setVisibility(View.VISIBLE);
		    	}
				
				stopProgressDialog();
			}
		});
    }
}
