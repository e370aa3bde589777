package com.vd.gu;

import com.vd.gu.definition.basic.ErrorBean;

/**
 * Thrown when the service answers transformList with a non-2xx status; carries the error that it sent.
 */
public class TechnicalExceptionTransformListDefaultException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setResponseCodeDefault is called. The constructor leaves the message and
	 * cause empty too.
	 */
	private ErrorBean responseCodeDefault;

	public TechnicalExceptionTransformListDefaultException() {
		super();
	}

	public ErrorBean getResponseCodeDefault() {
		return responseCodeDefault;
	}

	public void setResponseCodeDefault(ErrorBean responseCodeDefault) {
		this.responseCodeDefault = responseCodeDefault;
	}

}
