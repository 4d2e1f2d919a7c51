/*
 * Sends form POST and GET requests through Apache HttpClient. Every public sender builds a request
 * and passes it to execute, and any exception becomes a default HttpResult. execute makes a new
 * client with its own connection manager for each call and shuts it down afterwards, so
 * connections are never reused between requests. A reply counts only when the status is 200. The
 * body is read fully into memory and decoded as UTF-8.
 */
package com.symeza.symeza.cn_wuhuchuzuche.http;

import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * 网络请求工具，返回HttpResult，失败时返回 false 和 ""，不返回null
 */
public class HttpProxy {
	private static final String TAG = "HttpProxy";
	/**
	 * 30 seconds, used both as the connect timeout and as the socket read timeout.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * The pooling manager lets one client serve several threads.
	 */
	public static HttpClient createHttpClient(int timeout) {
		HttpParams params = new BasicHttpParams();
		// Limit on opening the connection.
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		// Limit on waiting between received data, not on the whole transfer.
		HttpConnectionParams.setSoTimeout(params, timeout);
		return new DefaultHttpClient(new PoolingClientConnectionManager(), params);
	}

	public static HttpResult sendRequestByPostMethod(String url, Map<String, String> params) {
		return sendRequestByPostMethod(url, params, TIMEOUT);
	}

	public static HttpResult sendRequestByPostMethod(String url, Map<String, String> params, int timeout) {
		try {
			// The caller's timeout replaces the 30-second default for both connect and read.
			return execute(createPost(url, params), timeout, false);
		} catch (Exception e) {
			if (SymeZaUtil.isDebug) Log.e(TAG, "post " + url, e);
			return new HttpResult();
		}
	}

	public static HttpResult sendRequestByPostMethodWithGZip(String url, Map<String, String> params) {
		try {
			HttpPost post = createPost(url, params);
			// Asks the server for a compressed reply; execute still checks the bytes before
			// unpacking.
			post.addHeader("Accept-Encoding", "gzip");
			return execute(post, TIMEOUT, true);
		} catch (Exception e) {
			if (SymeZaUtil.isDebug) Log.e(TAG, "post " + url, e);
			return new HttpResult();
		}
	}

	public static HttpResult sendRequestByGetMethod(String url) {
		try {
			return execute(new HttpGet(url), TIMEOUT, false);
		} catch (Exception e) {
			if (SymeZaUtil.isDebug) Log.e(TAG, "get " + url, e);
			return new HttpResult();
		}
	}

	/**
	 * The content, unpacked when the entity's Content-Encoding is gzip.
	 */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream in = entity.getContent();
		Header header = entity.getContentEncoding();
		// Matches "gzip" anywhere in the header value, ignoring case, so "GZIP" also unpacks.
		if (in != null && header != null && header.getValue() != null
				&& header.getValue().toLowerCase().indexOf("gzip") >= 0) {
			return new GZIPInputStream(in);
		}
		return in;
	}

	private static HttpPost createPost(String url, Map<String, String> params) throws IOException {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A null map gives an empty form body rather than an error.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		// Keys and values are URL-encoded as UTF-8 in an application/x-www-form-urlencoded body.
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return post;
	}

	/**
	 * Status 200 gives the body decoded as UTF-8; anything else gives false and "".
	 * With gzip the body is unpacked when it starts with the gzip magic bytes, whatever the headers say.
	 */
	private static HttpResult execute(HttpUriRequest request, int timeout, boolean gzip) {
		HttpResult result = new HttpResult();
		HttpClient client = createHttpClient(timeout);
		try {
			HttpResponse response = client.execute(request);
			// Any other status leaves the result at its default values.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				String body = "";
				if (entity != null) {
					InputStream in = entity.getContent();
					if (in != null) {
						// The buffer lets mark and reset rewind after peeking at two bytes. An
						// empty body reads -1 twice and is not unpacked.
						if (gzip) {
							in = new BufferedInputStream(in);
							in.mark(2);
							int b1 = in.read();
							int b2 = in.read();
							in.reset();
							if (b1 == 0x1f && b2 == 0x8b) {
								in = new GZIPInputStream(in);
							}
						}
						body = readString(in);
					}
				}
				// A 200 with no entity or no content still counts as success with an empty body.
				result.setResultString(body);
				result.setRequestSuccess(true);
			} else if (SymeZaUtil.isDebug) {
				Log.e(TAG, request.getURI() + " status " + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			if (SymeZaUtil.isDebug) Log.e(TAG, String.valueOf(request.getURI()), e);
		} finally {
			// Runs on every path, closing this call's connections.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	private static String readString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding happens only after all bytes are collected, so a UTF-8 character split
			// across two 4096-byte reads is still decoded whole.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// Closes the stream even when reading fails; a GZIPInputStream closes the stream it
			// wraps.
			in.close();
		}
	}
}
