/*
 * Keeps only a reference to the owning GUClient and exposes no settings.
 */
package com.vd.gu.client.impl;

class GUClientApplicationInterceptorSettings {

	@SuppressWarnings("unused")
	private final GUClient restClient;

	public GUClientApplicationInterceptorSettings(GUClient restClient) {
		this.restClient = restClient;
	}

}
