package com.vd.gu.definition.basic;

/**
 * The body of a non-2xx answer of the service.
 */
public class ErrorBean {

	private String message;

	/**
	 * The service's text. Callers compare it exactly, e.g. "no generation 9".
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
