package com.konylabs.middleware.api;

/**
 * Stand-in for Kony Fabric: the services of the server that runs the request.
 */
public class ServicesManager {
	private final ConfigurableParametersHelper configurableParametersHelper = new ConfigurableParametersHelper();

	public ConfigurableParametersHelper getConfigurableParametersHelper() {
		return configurableParametersHelper;
	}
}
