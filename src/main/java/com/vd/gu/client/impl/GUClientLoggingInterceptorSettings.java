/*
 * Keeps a log level, BASIC by default, and sends messages to the owning client's Logging sink, or
 * to standard output when none is set.
 */
package com.vd.gu.client.impl;

class GUClientLoggingInterceptorSettings {

	public enum Level {
		NONE, BASIC, HEADERS,
	}

	private final GUClient restClient;
	private Level level = Level.BASIC;

	public GUClientLoggingInterceptorSettings(GUClient restClient) {
		this.restClient = restClient;
	}

	public Level getLogLevel() {
		return level;
	}

	public void setLogLevel(Level level) {
		this.level = level;
	}

	/**
	 * Looks up the sink on each call, so a later setLogging applies at once.
	 */
	public void log(String message) {
		GUClientConfiguration.Logging logging = restClient.getConfiguration().getLogging();
		if (logging != null) {
			logging.log(message);
		} else {
			System.out.println(message);
		}
	}

}
