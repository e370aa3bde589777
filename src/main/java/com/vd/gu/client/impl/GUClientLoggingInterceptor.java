/*
 * Logs each request and its response through the settings, with each header line added only at the
 * HEADERS level. At NONE the request passes through untouched, and every other level logs just the
 * request line and the status line.
 */
package com.vd.gu.client.impl;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its response through the settings, at the level that they hold when the
 * request is made.
 */
class GUClientLoggingInterceptor implements Interceptor {

	private final GUClientLoggingInterceptorSettings settings;

	public GUClientLoggingInterceptor(GUClientLoggingInterceptorSettings settings) {
		this.settings = settings;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		// The level is read once per request, so a change during the call cannot leave a request
		// line without its status line.
		GUClientLoggingInterceptorSettings.Level level = settings.getLogLevel();
		Request request = chain.request();
		if (level == GUClientLoggingInterceptorSettings.Level.NONE) {
			return chain.proceed(request);
		}
		boolean logHeaders = level == GUClientLoggingInterceptorSettings.Level.HEADERS;

		settings.log("--> " + request.method() + " " + request.url());
		if (logHeaders) {
			log(request.headers());
		}
		// The timing spans chain.proceed, so it covers the later interceptors and the wait for the
		// response headers, but not the reading of the body.
		long start = System.nanoTime();
		Response response = chain.proceed(request);
		long took = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
		// Uses the URL of the request that produced the response, which can differ from the URL
		// logged above if a later step sent the request elsewhere.
		settings.log("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + took + "ms)");
		if (logHeaders) {
			log(response.headers());
		}
		return response;
	}

	private void log(Headers headers) {
		for (int i = 0; i < headers.size(); i++) {
			settings.log(headers.name(i) + ": " + headers.value(i));
		}
	}

}
