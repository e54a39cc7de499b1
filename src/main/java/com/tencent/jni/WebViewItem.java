/*
 * A WebView that places itself in the activity at a given rectangle, loads a start page and shows
 * a small loading spinner over its centre while pages load. The client built in the constructor
 * adds the spinner when a page starts and removes it when the page finishes, fails or asks for
 * HTTP authentication. close and setVisibility keep the spinner in step with the view. Back and
 * forward act only when history allows, and focus changes and touch movement trigger extra
 * relayouts and redraws.
 */
package com.tencent.jni;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.main.ActivityMain;

@SuppressWarnings("deprecation")
public class WebViewItem  extends WebView {
	
	public WebViewItem(final ActivityMain activityMain, final int x, final int y, final int w, final int h, String url) {
		super(activityMain);
		WebViewClient viewClient = new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				// Redraws as each resource of the page arrives.
				invalidate();
				super.onLoadResource(view, url);
			}

			public void onPageFinished(WebView view, String url) {
				if(mPsBar != null) {
					activityMain.removeView(mPsBar);
					mPsBar = null;
				}
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// No spinner is added while the view is hidden, and any earlier spinner is removed
				// first, so at most one exists.
				if((WebViewItem.this != null) && WebViewItem.this.isShown()) {
					if(mPsBar != null) {
						activityMain.removeView(mPsBar);
						mPsBar = null;
					}
					// loading spinner centred over the web view
					int pixSize = 40;
					mPsBar = new ProgressBar(activityMain);
					// Multiplying by opaque black turns the spinner dark.
					mPsBar.getIndeterminateDrawable().setColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Centres the 40-pixel spinner on the view rectangle; e.g. with x 100 and w
					// 300, midX = 100 + 150 - 20 = 230.
					int midX = (x + (w>>1)) - (pixSize>>1);
					int midY = (y + (h>>1)) - (pixSize>>1);
					layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
					layoutParams.addRule(RelativeLayout.ALIGN_TOP);
					layoutParams.leftMargin = midX;
					layoutParams.topMargin = midY;
					layoutParams.width = pixSize;
					layoutParams.height = pixSize;
					
					activityMain.addView(mPsBar, layoutParams);
					// Keeps the spinner drawn above the web view in the shared parent.
					mPsBar.bringToFront();
				}
			}
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if(mPsBar != null) {
					activityMain.removeView(mPsBar);
					mPsBar = null;
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
				if(mPsBar != null) {
					activityMain.removeView(mPsBar);
					mPsBar = null;
				}
			}
			
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancels the request on any certificate error, so such a page does not load.
				handler.cancel();
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps link navigation inside this view instead of passing it to
				// another app.
				return false ;
			}
		};
		this.setWebViewClient(viewClient);
		
		this.setPadding(0, 0, 0, 0);
		this.requestFocusFromTouch();
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setSupportZoom(true);
		webSettings.supportMultipleWindows();
		// Pages are always fetched from the network, never from the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setNeedInitialFocus(true);
		this.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads go to whatever activity handles ACTION_VIEW; if none does,
				// the download is dropped.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					activityMain.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		
		// The same x, y, w and h the spinner is centred on; the view is added to the activity only
		// after the first load has been started.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
		layoutParams.leftMargin = x;
	    layoutParams.topMargin = y;
		this.setLayoutParams (layoutParams);
		this.setVisibility(View.VISIBLE);
		this.invalidate();
		
		if(url != null)
			this.loadUrl(url);
		activityMain.addView(this, layoutParams);
	}
	
	public void close(ActivityMain activityMain) {
		activityMain.removeView(this);
		if(mPsBar != null) {
			activityMain.removeView(mPsBar);
			mPsBar = null;
		}
		this.disablePlatformNotifications();
	}
	
	public void goBack() {
		// Does nothing when there is no earlier page; otherwise navigates back and takes focus.
		if(this.canGoBack()) {
			super.goBack();
			this.requestFocus();
		}
	}
	
	public void goForward() {
		if(this.canGoForward()) {
			super.goForward();
			this.requestFocus();
		}
	}
	
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		
		// re-layout and redraw shortly after the focus changes
		CountDownTimer countDownTimer = new CountDownTimer(800, 800) {
			public void onTick(long millisUntilFinished) {
			}

			// Runs once, 800 ms after the focus change; every focus change starts a timer of its
			// own.
			public void onFinish() {
				requestLayout();
				invalidate();
			}
		};
		countDownTimer.start();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == android.view.MotionEvent.ACTION_MOVE) {
			int touchSlop = ViewConfiguration.getTouchSlop();
			// A move smaller than the touch slop on either axis skips the relayout; e.g. with a
			// slop of 8, a move of 3 across and 20 down skips it because 3 < 8.
			if(Math.abs(event.getX() - lastEventX) < touchSlop || Math.abs(event.getY() - lastEventY) < touchSlop) {
				lastEventX = event.getX();
				lastEventY = event.getY();
				return super.onTouchEvent(event);
			}
		}
		
		// All other events, down and up included, force a relayout and redraw.
		this.requestLayout();
		this.invalidate();
		// Recorded for every event so the next move is measured from here.
		lastEventX = event.getX();
		lastEventY = event.getY();
		return super.onTouchEvent(event);		
	}
	
	public void refresh() {
		this.reload();
		this.requestFocus();
	}
	
	public void setVisibility(int visibility) {
		// The spinner follows the view's visibility.
		super.setVisibility(visibility);
		if(mPsBar != null)
			mPsBar.setVisibility(visibility);
	}
	
	/**
	 * Last touch position, updated on every touch event.
	 */
	private float lastEventX = 0.f;
	private float lastEventY = 0.f;
	/**
	 * Non-null only from a page start while shown until that page finishes, fails, asks for
	 * authentication or the view is closed.
	 */
	private ProgressBar mPsBar = null;
}
