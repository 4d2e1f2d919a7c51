package com.symeza.symeza.cn_wuhuchuzuche.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Manages local resources obtained remotely.
 * 
 * The RemoteResourceManager keeps a disk cache of remotely obtained images. Request urls get a year/week
 * timestamp appended, so cached entries are fetched again once a week.
 * 
 * Consumers call request(path, observer, width, height). A cached bitmap is returned immediately; otherwise
 * null is returned and the observer is told via onImageLoaded once the download has finished.
 */
public class RemoteResourceManager {
	private static final boolean DEBUG = true;
	private static final String TAG = "RemoteResourceManager";
	private static final String SYMEZA_CACHE_DIC = "symeza";

	/**
	 * Created lazily by getInstance and cleared by shutdown.
	 */
	static RemoteResourceManager instance = null;
	private DiskCache mDiskCache;
	private RemoteResourceFetcher mRemoteResourceFetcher;

	public interface IImageLoadObserver {

		public abstract void onImageLoaded(String path, Bitmap bitmap);
	}

	/**
	 * Observe the status of a request.
	 */
	public static abstract class ResourceRequestObserver implements Observer {
		private Uri mRequestUri;

		public ResourceRequestObserver(Uri requestUri) {
			mRequestUri = requestUri;
		}

		@Override
		public void update(Observable resourceManager, Object uri) {
			Log.d(TAG, "Recieved update: " + uri);
			Uri dataUri = (Uri) uri;
			if (dataUri == mRequestUri) {
				Log.d(TAG, "requestReceived: " + dataUri);
				requestReceived(resourceManager, dataUri);
			}
		}

		abstract public void requestReceived(Observable resourceManager, Uri uri);
	}

	private RemoteResourceManager(DiskCache cache) {
		mDiskCache = cache;
		mRemoteResourceFetcher = new RemoteResourceFetcher(mDiskCache);
		mRemoteResourceFetcher.addObserver(mFetcherObserver);
	}

	/**
	 * If building the disk cache throws, a NullDiskCache takes its place, so a manager is always
	 * returned.
	 */
	public static RemoteResourceManager getInstance() {
		if (instance == null) {
			try {
				instance = new RemoteResourceManager("cache");
			} catch (Exception e) {
				instance = new RemoteResourceManager(new NullDiskCache());
			}
		}
		return instance;
	}

	private RemoteResourceManager(String cacheName) {
		this(new BaseDiskCache(SYMEZA_CACHE_DIC, cacheName));
	}

	/**
	 * Check whether a resource has been downloaded to local storage.
	 * 
	 * @param uri
	 * @return true if the requested uri exists in local cache
	 */
	public boolean exists(Uri uri) {
		// The lookup key here is the encoded uri string.
		return mDiskCache.exists(Uri.encode(uri.toString()));
	}

	public Bitmap getLocalBitmap(String path, int outWidth, int outHeight) {
		return mDiskCache.getLocalBitmap(path, outWidth, outHeight);
	}

	public Bitmap getLocalBitmap(int imageResId, int outWidth, int outHeight) {
		return mDiskCache.getLocalBitmap(imageResId, outWidth, outHeight);
	}

	/**
	 * On a cache miss an http get request is issued, and async notification is given via IImageLoadObserver.
	 * 
	 * @param path
	 * @param notifyObserver
	 * @return Bitmap content, or null;
	 */
	public Bitmap request(String path, IImageLoadObserver notifyObserver, int outWidth, int outHeight) {
		if (TextUtils.isEmpty(path)) {
			if (notifyObserver != null) {
				notifyObserver.onImageLoaded(path, null);
			}
			return null;
		}
		// Stored in fields as the latest call's sizes; each pending download keeps its own sizes
		// in mRequestSizes.
		mRequestWidth = outWidth;
		mRequestHeight = outHeight;
		// The week is not zero-padded: week 7 adds one digit and week 17 adds two, after the
		// four-digit year. The key changes weekly, which forces a fresh download.
		int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String timestamp = "?t=" + String.valueOf(year) + String.valueOf(week);
		String parameter = path + timestamp;
		Bitmap bitmap = mDiskCache.getBitmap(parameter, outWidth, outHeight);
		if (bitmap != null) {
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "have cache file");
			}
			return bitmap;
		} else if (notifyObserver == null) {
			return null;
		} else {
			// Shares mLock with the handler, so a finishing download cannot remove the list
			// between adding the listener and fetching. Repeat requests for one key queue extra
			// listeners, while the fetcher ignores the duplicate fetch.
			synchronized (mLock) {
				List<IImageLoadObserver> list = mObserver.get(parameter);
				if (list == null) {
					list = new ArrayList<IImageLoadObserver>();
					mObserver.put(parameter, list);
				}

				list.add(notifyObserver);
				mRequestSizes.put(parameter, new int[] { outWidth, outHeight });
				mRemoteResourceFetcher.fetch(parameter);
			}
			return null;
		}
	}

	/**
	 * Flag the specified uri for fresh download.
	 * 
	 * @param uri
	 */
	public void invalidate(Uri uri) {
		mDiskCache.invalidate(uri.toString());
	}

	/**
	 * Clearing instance makes the next getInstance build a new fetcher and cache.
	 */
	public void shutdown() {
		mRemoteResourceFetcher.shutdown();
		mDiskCache.cleanup();
		instance = null;
	}

	/**
	 * Clear's the file system cache.
	 */
	public void clear() {
		// Stops in-flight downloads before wiping the cache. The instance stays in place and gets
		// a new fetcher.
		mRemoteResourceFetcher.shutdown();
		mDiskCache.clear();
		mRemoteResourceFetcher = new RemoteResourceFetcher(mDiskCache);
		mRemoteResourceFetcher.addObserver(mFetcherObserver);
	}

	private class FetcherObserver implements Observer {

		@Override
		public void update(Observable fetcher, Object data) {
			Log.d(TAG, "FetcherObserver update  data is:" + (data != null ? data : "Empty"));
			Message msg = Message.obtain();
			// The handler uses only msg.obj as the key. The hash is kept in what only for the
			// message.
			msg.what = data == null ? MSG_NOTIFY : data.hashCode();
			msg.obj = data;
			// The fetcher calls this on a pool thread. The Handler passes delivery to the Looper
			// of the thread that created the manager, so listeners run there.
			mHandler.sendMessage(msg);
		}
	}

	private FetcherObserver mFetcherObserver = new FetcherObserver();

	static final int MSG_NOTIFY = 0;
	private int mRequestWidth = 0;
	private int mRequestHeight = 0;
	private Map<String, int[]> mRequestSizes = new HashMap<String, int[]>();
	Object mLock = new Object();
	Map<String, List<IImageLoadObserver>> mObserver = new HashMap<String, List<IImageLoadObserver>>();
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgCode = msg.what;
			synchronized (mLock) {
				String path = (String)msg.obj;
				// Removing the list gives each listener exactly one callback. A later request has
				// to register again.
				List<IImageLoadObserver> list = mObserver.remove(path);
				int[] size = mRequestSizes.remove(path);
				if (list != null) {
					for (IImageLoadObserver listener : list) {
						// Decoded once for each listener. A failed download yields a null bitmap.
						Bitmap bitmap = mDiskCache.getBitmap(path, size != null ? size[0] : mRequestWidth,
								size != null ? size[1] : mRequestHeight);
						listener.onImageLoaded(path, bitmap);
					}
				}
			}
		}
	};

}
