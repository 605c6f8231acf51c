package com.braretix.mobile.common.net;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

/**
 * GET and POST over org.apache.http; the answer comes back as an HttpResult.
 */
public class Http {
	/** multipart 报文的分隔符，UserFeedbackInfo 按它拼装报文 */
	public static final String BOUNDARY = "----------7da6d158c9";
	private static final int TIMEOUT = 15000;

	public static HttpResult Get(Context context, String url) throws IOException {
		// These overloads read the whole body before returning.
		return Get(context, url, true, null);
	}

	public static HttpResult Get(Context context, String url, Map<String, String> params) throws IOException {
		return Get(context, url, true, params);
	}

	/**
	 * source 不为空时作为 source 参数一并发送
	 */
	public static HttpResult Get(Context context, String url, Map<String, String> params, String source) throws IOException {
		Map<String, String> all = new HashMap<String, String>();
		if (params != null) {
			all.putAll(params);
		}
		// Put last, so it replaces any "source" key in params.
		if (source != null) {
			all.put("source", source);
		}
		return Get(context, url, true, all);
	}

	/**
	 * readResult 为 false 时不读取响应体，由调用者通过 getInputStream 读取（下载用）
	 */
	public static HttpResult Get(Context context, String url, boolean readResult, Map<String, String> params) throws IOException {
		if (params != null && !params.isEmpty()) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			// Appended with & when a query is already present. Values are form-encoded as UTF-8,
			// for example a=1 and source=x give ?a=1&source=x. Order follows the HashMap and is
			// not fixed.
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, "UTF-8");
		}
		HttpResult result = execute(new HttpGet(url));
		if (readResult) {
			// Without readResult the body is left unread, and the caller takes it through
			// getInputStream.
			result.getResult();
		}
		return result;
	}

	/**
	 * body 是已拼装好的 multipart 报文，params 是其中各段的字段
	 */
	public static HttpResult Post(Context context, String url, String body, Map<String, String> params) throws IOException {
		StringEntity entity = new StringEntity(body, "UTF-8");
		// Must be the same boundary used to assemble body, or the server cannot split the parts.
		entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		return Post(context, url, entity, params);
	}

	public static HttpResult Post(Context context, String url, HttpEntity entity, Map<String, String> params) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		HttpResult result = execute(post);
		// Post always reads the whole body.
		result.getResult();
		return result;
	}

	/**
	 * https through the platform's default SSL socket factory, which checks the certificate and the
	 * host name; httpclient's own TLS would load the platform's older org.apache.http.conn.ssl classes.
	 */
	private static final ConnectionSocketFactory TLS = new PlainConnectionSocketFactory() {
		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			// The TCP connection is made plainly first and then wrapped. The final true closes the
			// plain socket together with the TLS one.
			Socket plain = super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
			// The host name is passed so the certificate check below has a name to match.
			SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain, host.getHostName(),
					remoteAddress.getPort(), true);
			SSLParameters params = tls.getSSLParameters();
			// "HTTPS" makes the handshake fail when the certificate does not name the host.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			tls.setSSLParameters(params);
			// Handshaking here makes a bad certificate fail at connect time rather than on the
			// first write.
			tls.startHandshake();
			return tls;
		}
	};

	private static HttpResult execute(HttpUriRequest request) throws IOException {
		// 15 s for the connect and 15 s between reads.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", TLS).build();
		// A new client and single-connection manager for each request, so nothing is shared
		// between calls.
		return new HttpResult(HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(schemes))
				.setDefaultRequestConfig(config).build().execute(request));
	}
}
