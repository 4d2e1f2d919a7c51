/*
 * Downloads resources by URI on a cached thread pool and stores each response body in the
 * DiskCache given to the constructor. fetch keys requests by URI in a concurrent map, so a second
 * call for a URI still in flight submits nothing and returns null. The worker removes its map
 * entry before notifying observers, so a later fetch of that URI starts a fresh download.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads remote resources into the disk cache and notifies observers with the uri when a request finishes.
 */
public class RemoteResourceFetcher extends Observable {
	public static final boolean DEBUG = true;
	public static final String TAG = "RemoteResourceFetcher";
	private DiskCache mResourceCache;
	private HttpClient mHttpClient;
	private ExecutorService mExecutor;
	private ConcurrentHashMap<Request, Callable<Request>> mActiveRequestsMap = new ConcurrentHashMap<Request, Callable<Request>>();

	/**
	 * Equality and hash come only from uri, so two Request objects for the same string collide in
	 * mActiveRequestsMap.
	 */
	private static class Request {
		String uri;

		public Request(String requestUri) {
			uri = requestUri;
		}

		@Override
		public int hashCode() {
			return (uri).hashCode();
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
			}
			if (!(other instanceof Request)) {
				return false;
			}
			return uri.equals(((Request) other).uri);
		}
	}

	public RemoteResourceFetcher(DiskCache cache) {
		mResourceCache = cache;
		mHttpClient = HttpProxy.createHttpClient(60000);
		mExecutor = Executors.newCachedThreadPool();
	}

	@Override
	public void notifyObservers(Object data) {
		// setChanged must come first, because Observable.notifyObservers does nothing unless the
		// changed flag is set; observers run on the calling worker thread.
		setChanged();
		Log.d(TAG, "RemoteResourceFetch notifyObservers");
		super.notifyObservers(data);
	}

	public Future<Request> fetch(String uri) {
		final Request request = new Request(uri);
		synchronized (mActiveRequestsMap) {
			Future<Request> fut = null;
			Callable<Request> callable = newRequestCall(request);
			// putIfAbsent returns null only for the first caller for a URI, so only that caller
			// submits; a duplicate's Callable is dropped.
			if (mActiveRequestsMap.putIfAbsent(request, callable) == null) {
				Log.d(TAG, "issuing new request for: " + uri);
				fut = mExecutor.submit(callable);
			} else {
				Log.d(TAG, "Already have a pending request for: " + uri);
			}
			return fut;
		}
	}



	public void shutdown() {
		// Interrupts running downloads and drops queued ones; this executor accepts no submissions
		// afterwards.
		mExecutor.shutdownNow();
	}

	private Callable<Request> newRequestCall(final Request request) {
		return new Callable<Request>() {
			@Override
			public Request call() {
				try {
					Log.d(TAG, "Requesting: " + request.uri);
					HttpGet get = new HttpGet(request.uri.toString());
					// Don't use HTTP caching, we have our own disk cache.
					get.setHeader("Cache-Control", "no-cache");
					get.addHeader("Accept-Encoding", "gzip");
					HttpResponse response = mHttpClient.execute(get);
					final HttpEntity entity = response.getEntity();
					InputStream inputStream = HttpProxy.getUngzippedContent(entity);
					if (SymeZaUtil.isDebug) {
						Log.i(TAG, "request uri : " + request.uri);
					}

					mResourceCache.store(request.uri, inputStream);
					Log.d(TAG, "Request successful: " + request.uri);
				} catch (IOException e) {
					// Failures are only logged, so observers get the same notification as on
					// success.
					Log.d(TAG, "IOException", e);
				} catch (Exception e) {
					Log.d(TAG, "Exception", e);
				} finally {
					Log.d(TAG, "Request finished: " + request.uri);
					// Removing before notifying lets an observer call fetch again for the same
					// URI.
					mActiveRequestsMap.remove(request);
					notifyObservers(request.uri);
				}
				return request;
			}
		};
	}
}
