/*
 * Keeps only a reference to the owning GUClient and exposes no settings.
 */
package com.vd.gu.client.impl;

class GUClientNetworkInterceptorSettings {

	@SuppressWarnings("unused")
	private final GUClient restClient;

	public GUClientNetworkInterceptorSettings(GUClient restClient) {
		this.restClient = restClient;
	}

}
