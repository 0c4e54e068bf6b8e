/*
 * Activity that loads the native game library when the class loads, records itself as the static
 * instance on create and resolves two app resource ids into R. The static OpenUrlByWebView and
 * CloseWebView may be called from any thread: they post to the UI thread to put a full-screen page
 * over the game or take it away. webLayout holds at most one page, because opening always removes
 * the previous one first. Both static methods use instance, so onCreate must have run before
 * either is called.
 */
package com.fenmelia.gameframe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Description: 承载原生游戏的Activity，可在游戏上层打开网页
 */
public class GameFrame extends Activity {

	private static GameFrame instance = null;
	private static View webLayout = null;
	protected SoftKeyboardUtil keyboardUtil = new SoftKeyboardUtil();

	static {
		// Runs once when the class is first loaded; if libgame cannot be found, class
		// initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameFrame.instance = this;
		// R holds a library's placeholders: take the app's ids before any use.
		R.layout.announcementlayout = getResources().getIdentifier("announcementlayout", "layout", getPackageName());
		R.id.anounceWebView = getResources().getIdentifier("anounceWebView", "id", getPackageName());
	}

	public static void OpenUrlByWebView(final String url, final boolean supportZoom) {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing the old page first keeps a single page on screen when a URL is opened
				// twice.
				removeWebLayout();
				webLayout = instance.getLayoutInflater().inflate(R.layout.announcementlayout, null);
				WebView webView = (WebView) webLayout.findViewById(R.id.anounceWebView);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setSupportZoom(supportZoom);
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(url);
				// addContentView stacks the page above the game content that is already set,
				// rather than replacing it.
				instance.addContentView(webLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		});
	}

	public static void CloseWebView() {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeWebLayout();
			}
		});
	}

	/**
	 * Runs only inside the posted runnables, so webLayout is read and cleared on the UI thread
	 * alone.
	 */
	private static void removeWebLayout() {
		if (webLayout != null) {
			((ViewGroup) webLayout.getParent()).removeView(webLayout);
			webLayout = null;
		}
	}
}
