/*
 * Opens a fixed help-center FAQ page in the WebView of activity_webview with JavaScript on, and
 * covers the load with a ProgressDialog. The page's progress callbacks show and hide the dialog,
 * and onDestroy dismisses it as the activity closes.
 */
package com.dallelin.pogowifi.control.help;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dallelin.pogowifi.R;

public class FAQActivity extends Activity{
	private ProgressDialog dialog;
	private final String url = "https://vendor-help.example/hc/en-us/categories/201780147-FAQs";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		WebView web = (WebView) findViewById(R.id.webview);
		web.loadUrl(url);
		web.getSettings().setJavaScriptEnabled(true);
		dialog = new ProgressDialog(this);
		// Called many times during a load; every value below 100 calls show again, and 100 hides
		// the dialog.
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
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
		dialog.dismiss();
		super.onDestroy();
	}

}
