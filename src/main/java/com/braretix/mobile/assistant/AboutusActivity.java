/*
 * Shows an about page in a WebView, built from the bundled asset www/AboutUs.html with every
 * "#version#" replaced by the app version; if reading the asset throws IOException, the WebView
 * loads a remote page instead.
 */
package com.braretix.mobile.assistant;

import android.os.Bundle;
import android.webkit.WebView;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.common.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AboutusActivity extends AssistantActivity {

	private WebView	mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		// The buy header background is used only when the current house type is HOUSE_BUY.
		if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
			findViewById(R.id.header).setBackgroundResource(R.drawable.buy_header_bg);
		}
		mWebView = ((WebView) findViewById(R.id.about_us_webview));
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		try {
			String aboutUsHtmlStr = loadFileFromAsset("www/AboutUs.html");
			aboutUsHtmlStr = aboutUsHtmlStr.replace("#version#", AppUtil.getAppVersion(AboutusActivity.this));
			// With a null base URL, relative links in the page have no base to resolve against.
			mWebView.loadDataWithBaseURL(null, aboutUsHtmlStr, "text/html", "utf-8", null);
		} catch (IOException e) {
			mWebView.loadUrl("http://api.assistant.example/v1/about?source=YOUR_SOURCE_ID");
		}

	}


	/**
	 * 从asset中加载文件
	 */
	public String loadFileFromAsset(String fileName) throws IOException {
		InputStream in = getAssets().open(fileName);
		// The buffer is sized by available() and filled by one read, and toString decodes it with
		// the platform default charset.
		int length = in.available();
		byte[] buffer = new byte[length];
		in.read(buffer);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		outStream.write(buffer);
		outStream.close();
		in.close();
		return outStream.toString();
	}
}
