package com.konylabs.middleware.dataobject;

/**
 * Stand-in for Kony Fabric: a named value of a result or record.
 */
public class Param {
	private final String name;
	private final String value;

	public Param(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
