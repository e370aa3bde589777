package com.vd.gu;

import com.vd.gu.definition.basic.ErrorBean;

/**
 * Thrown when the service answers loadGenerator with a non-2xx status; carries the error that it sent.
 */
public class TechnicalExceptionLoadGeneratorDefaultException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless setResponseCodeDefault is called. The constructor gives no message or
	 * cause.
	 */
	private ErrorBean responseCodeDefault;

	public TechnicalExceptionLoadGeneratorDefaultException() {
		super();
	}

	public ErrorBean getResponseCodeDefault() {
		return responseCodeDefault;
	}

	public void setResponseCodeDefault(ErrorBean responseCodeDefault) {
		this.responseCodeDefault = responseCodeDefault;
	}

}
