package com.vd.gu.client.impl;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The client's network interceptor; its settings define nothing yet, so it passes each request on
 * unchanged.
 */
class GUClientNetworkInterceptor implements Interceptor {

	@SuppressWarnings("unused")
	private final GUClientNetworkInterceptorSettings settings;

	public GUClientNetworkInterceptor(GUClientNetworkInterceptorSettings settings) {
		this.settings = settings;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		return chain.proceed(chain.request());
	}

}
