package com.sogeti.droidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for an outside networking library that no registry serves: runs each enqueued
 * operation's HTTP request on a small pool of background threads and calls its listener on the
 * main thread. With the cache on, a GET answered with an entity tag is revalidated next time and a
 * 304 is served from memory, up to the memory cache size.
 */
public class NetworkEngine {
	public enum HttpMethod {
		GET, POST, PUT, DELETE, HEAD
	}

	private static final NetworkEngine INSTANCE = new NetworkEngine();

	private final ExecutorService _executor = Executors.newFixedThreadPool(4);
	private Handler _mainHandler;
	private boolean _useCache;
	private ResponseCache _cache = new ResponseCache(0);

	public static NetworkEngine getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		_mainHandler = new Handler(Looper.getMainLooper());
	}

	public void setUseCache(boolean useCache) {
		_useCache = useCache;
	}

	public void setMemoryCacheSize(int bytes) {
		_cache = new ResponseCache(bytes);
	}

	/**
	 * Responses are kept in memory only; the app keeps its own copies on disk.
	 */
	public void setDiskCacheSize(int bytes) {
	}

	public NetworkOperation createOperationWithURLString(String urlString) {
		return new NetworkOperation(urlString, HttpMethod.GET);
	}

	public void enqueueOperation(final NetworkOperation operation) {
		final ResponseCache cache = _useCache ? _cache : null;
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				final boolean succeeded = operation.execute(cache);
				_mainHandler.post(new Runnable() {
					@Override
					public void run() {
						operation.notifyListener(succeeded);
					}
				});
			}
		});
	}
}
