package com.wellato.dbp.metrics;

/**
 * A custom metric: its name, its value as text, and the type the value is recorded as
 * ("string", "long", "double" or "boolean").
 * 
 */
public class DBPMetricData {
	private String name;
	private String value;
	private String type;

	public DBPMetricData(String name, String value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}
}
