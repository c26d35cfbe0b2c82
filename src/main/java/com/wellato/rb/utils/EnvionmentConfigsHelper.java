package com.wellato.rb.utils;

import com.konylabs.middleware.api.ConfigurableParametersHelper;
import com.konylabs.middleware.api.ServicesManager;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.registry.AppRegistryException;

import org.apache.log4j.Logger;

/**
 * Utility to fetch environment configuration paramters (MF - Registry properties)
 * 
 *
 */
public class EnvionmentConfigsHelper {
	private static final Logger LOG = Logger.getLogger(EnvionmentConfigsHelper.class);
	/**
	 * Method to fetch environment configuration for the values specified by the key string
	 * 
	 * 
	 * @return String containing the string representation of the value of the specified parameter
	 */
	public static String getValue(String key, DataControllerRequest dcRequest) {
		// Only AppRegistryException is caught and turned into a null result, so callers must
		// handle null. Other exceptions, such as those from a null dcRequest, propagate.
		try {
			ServicesManager serviceManager = dcRequest.getServicesManager();
			ConfigurableParametersHelper configurableParametersHelper = serviceManager.getConfigurableParametersHelper();
			return configurableParametersHelper.getServerProperty(key);
			
		}
		catch (AppRegistryException are) {
			LOG.error("Error occured while fetching environment configuration parameter. Attempted Key:" + key,are);
		}
		return null;
	}
}
