package com.vd.gu.definition.basic;

/**
 * The generated text for one reference.
 */
public class TargetContentBean {

	/**
	 * Null until set. The setter stores the string it is given.
	 */
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
