package com.vd.gu.definition.basic;

/**
 * A file: its name and its text.
 */
public class FileBean {

	/**
	 * Either field may stay null. No setter checks its argument.
	 */
	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
