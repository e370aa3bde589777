package com.vd.gu.definition.basic;

import java.util.List;

/**
 * Result of loading files: the references that the loaded generation can transform.
 */
public class LoadResultBean {

	/**
	 * Null until set. The setter stores the list it is given.
	 */
	private List<String> references;

	public List<String> getReferences() {
		return references;
	}

	public void setReferences(List<String> references) {
		this.references = references;
	}

}
