package com.konylabs.middleware.api;

import com.konylabs.middleware.registry.AppRegistryException;

/**
 * Stand-in for Kony Fabric: the server properties set in Fabric's console.
 * Here a server property is the JVM system property of that name (-DKEY=value).
 */
public class ConfigurableParametersHelper {
	public String getServerProperty(String key) throws AppRegistryException {
		return System.getProperty(key);
	}
}
