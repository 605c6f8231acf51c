package com.braretix.mobile.common.net;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP answer: its status, and its body read once as UTF-8 text or left as a stream.
 */
public class HttpResult {
	private HttpResponse mResponse;
	private String mResult;

	public HttpResult(HttpResponse response) {
		mResponse = response;
	}

	public boolean isOK() {
		return mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
	}

	public String getResult() throws IOException {
		if (mResult == null) {
			// Cached because the entity's stream can be consumed only once. Don't combine this
			// with getInputStream.
			mResult = EntityUtils.toString(mResponse.getEntity(), "UTF-8");
		}
		return mResult;
	}

	public long getContentLength() {
		// -1 when the server sends no length.
		return mResponse.getEntity().getContentLength();
	}

	public InputStream getInputStream() throws IOException {
		return mResponse.getEntity().getContent();
	}
}
