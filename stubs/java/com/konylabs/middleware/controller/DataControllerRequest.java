/*
 * Holds parameters, headers and attributes in plain maps; an absent name gives null.
 */
package com.konylabs.middleware.controller;

import com.konylabs.middleware.api.ServicesManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Kony Fabric: the request of an operation: its parameters, headers and attributes.
 */
public class DataControllerRequest {
	private final Map<String, String> parameters;
	private final Map<String, String> headers;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final ServicesManager servicesManager = new ServicesManager();

	public DataControllerRequest(Map<String, String> parameters, Map<String, String> headers) {
		this.parameters = parameters;
		this.headers = headers;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
