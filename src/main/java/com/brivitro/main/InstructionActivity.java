/*
 * Shows the video tutorial page in a WebView, with a back button that closes the screen. Devices
 * whose locale language is Polish load the Polish page, and all others load the default page.
 */
package com.brivitro.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class InstructionActivity extends Activity implements View.OnClickListener {

	private ImageView backButton;
	
	private WebView webView;
	
	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.instruction_btn_back);
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == backButton)
			finish();
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instruction);
		bindViews();
		setListeners();

		webView = (WebView) findViewById(R.id.webview1);
		webView.setWebViewClient(new InstructionWebViewClient());
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);

		if (getResources().getConfiguration().locale.getLanguage().equals("pl")) {
			webView.loadUrl("http://training-app.example/videotutorial/indexpl.html");
		} else {
			webView.loadUrl("http://training-app.example/videotutorial");
		}

		webView.requestFocus();
	}

	/**
	 * Returning true after loading the URL itself keeps every followed link inside this WebView
	 * instead of handing it to an external browser.
	 */
	private class InstructionWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			return true;
		}
	}

}
