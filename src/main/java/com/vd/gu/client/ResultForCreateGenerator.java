package com.vd.gu.client;

/**
 * Result of createGenerator: the Location header that identifies the created generation.
 */
public class ResultForCreateGenerator {

	/**
	 * Fixed at construction. Callers cut the id after the last '/'.
	 */
	private final String location;

	public ResultForCreateGenerator(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

}
