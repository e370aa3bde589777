/*
 * Carries the service URL and the connect, read and write timeouts, plus a replaceable Logging
 * sink and an overridable hook for adjusting the OkHttp client builder.
 */
package com.vd.gu.client.impl;

import java.net.URL;

import okhttp3.OkHttpClient;

public class GUClientConfiguration {

	private final URL url;
	/**
	 * Boxed Integer, so a timeout may be null.
	 */
	private final Integer timeoutConnect;
	private final Integer timeoutRead;
	private final Integer timeoutWrite;

	public GUClientConfiguration(URL url, final Integer timeoutConnect, final Integer timeoutRead, final Integer timeoutWrite) {
		this.url = url;
		this.timeoutConnect = timeoutConnect;
		this.timeoutRead = timeoutRead;
		this.timeoutWrite = timeoutWrite;
	}

	public URL getUrl() {
		return url;
	}

	public Integer getTimeoutConnect() {
		return timeoutConnect;
	}

	public Integer getTimeoutRead() {
		return timeoutRead;
	}

	public Integer getTimeoutWrite() {
		return timeoutWrite;
	}

	/**
	 * Does nothing by default; a subclass overrides it to change the builder.
	 */
	public void customizeOkHttpClientBuilder(OkHttpClient.Builder builder) {
		// Callback for clients
	};

	/**
	 * Null until setLogging is called; the logging interceptor settings then fall back to standard
	 * output.
	 */
	private Logging logging;

	public void setLogging(Logging logging) {
		this.logging = logging;
	}

	public Logging getLogging() {
		return logging;
	}

	public interface Logging {
		public void log(String message);
	}

}
