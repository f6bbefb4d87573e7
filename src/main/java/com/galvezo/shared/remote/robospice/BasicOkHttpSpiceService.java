/*
 * Sets up a RoboSpice service that sends requests through an OkHttp client from OkHttpHelper. It
 * also keeps the results of the login and register calls in memory, with one small LRU cache for
 * each result type, so RoboSpice can look up each of them by its class.
 */
package com.galvezo.shared.remote.robospice;

import android.app.Application;

import com.galvezo.shared.remote.okhttp.OkHttpHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.GalvezoLoginCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.GalvezoRegisterCall;
import com.octo.android.robospice.okhttp.OkHttpSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;
import com.squareup.okhttp.OkHttpClient;

public class BasicOkHttpSpiceService extends OkHttpSpiceService {

	@Override
	public CacheManager createCacheManager(Application application)
			throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();
		// Each result class gets its own persister, and each LruCache is built with a capacity of
		// 1, so storing a newer result of that type can evict the previous one.
		cacheManager
				.addPersister(new LruCacheObjectPersister<>(
						GalvezoLoginCall.Result.class, new LruCache(1)));
		cacheManager
				.addPersister(new LruCacheObjectPersister<>(
						GalvezoRegisterCall.Result.class, new LruCache(1)));
		return cacheManager;
	}

	@Override
	protected OkHttpClient getOkHttpClient() {
		// RoboSpice asks for the HTTP client here, so every request of this service goes through
		// OkHttpHelper's client and not the base class default.
		return OkHttpHelper.createOkHttpClientWithOwnSslContext();
	}

}
