/*
 * Shows the help page in a WebView, loading the address held in the help_url string resource when
 * the activity is created.
 */
package com.fenvatia.android.bcr;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvatia.android.bcr.base.BaseActivity;

import scan.bcr.ch.R;

/**
 * Display introduction or help of BCR.
 *
 */
public class AHelp extends BaseActivity {
    
    private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_help);
		mWebView = (WebView) findViewById(R.id.introduction_contents);
		IntroductionClient localHelpClient =new IntroductionClient();
		// With a WebViewClient set, links open inside this WebView rather than being handed to
		// another app.
		mWebView.setWebViewClient(localHelpClient);
		mWebView.loadUrl(getString(R.string.help_url));
	}
	
	final class IntroductionClient extends WebViewClient {
		private IntroductionClient() {
		}

		/**
		 * Left empty, so nothing happens after a page loads.
		 */
		@Override
		public void onPageFinished(WebView webView, String url) {
		}
	}
}
