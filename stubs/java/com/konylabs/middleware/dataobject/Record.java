/*
 * Keeps params in insertion order; name lookup returns the first match, else null.
 */
package com.konylabs.middleware.dataobject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Kony Fabric: a record of params, with an id.
 */
public class Record {
	private final String id;
	private final List<Param> params = new ArrayList<Param>();

	public Record(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void addParam(Param param) {
		params.add(param);
	}

	public Param getParamByName(String name) {
		for (Param param : params) {
			if (param.getName().equals(name))
				return param;
		}
		return null;
	}

	public Param getParam(String name) {
		return getParamByName(name);
	}
}
