/*
 * Loads one page in a WebView with JavaScript on and covers the screen with a progress dialog
 * while it loads. The chrome client shows the dialog on each progress report below 100 and
 * dismisses it at 100. onDestroy dismisses it again so the dialog cannot outlive the screen.
 */
package com.dallelin.pogowifi.control.help;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;

/**
 * Shows the web page of the extra "url" under the title of the extra "titlename".
 */
public class HelpWebViewAct extends BaseActivity{
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setBtnBackVisable(true);
		setTitle(getIntent().getStringExtra("titlename"));
		WebView web = (WebView) findViewById(R.id.webview);
		web.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen rather than in a browser.
		web.setWebViewClient(new WebViewClient());
		dialog = new ProgressDialog(this);
		web.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					dialog.dismiss();
				}
				else if (!isFinishing()) {
					dialog.show();
				}
			}
		});
		web.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		super.onDestroy();
	}
}
