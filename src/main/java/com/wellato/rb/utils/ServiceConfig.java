package com.wellato.rb.utils;

import com.konylabs.middleware.controller.DataControllerRequest;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Service configuration: the entries of ServiceConfig.properties, and the server properties (MF - Registry
 * properties) that override them
 * 
 */
public class ServiceConfig {
	private static final Logger LOG = Logger.getLogger(ServiceConfig.class);
	private static final Properties PROPERTIES = loadProperties();

	private static Properties loadProperties() {
		Properties properties = new Properties();
		try (InputStream in = ServiceConfig.class.getClassLoader().getResourceAsStream("ServiceConfig.properties")) {
			properties.load(in);
		} catch (Exception e) {
			LOG.error("Error occured while loading ServiceConfig.properties", e);
		}
		return properties;
	}

	/**
	 * @return String value of the key in ServiceConfig.properties
	 */
	public static String getValue(String key) {
		return PROPERTIES.getProperty(key);
	}

	/**
	 * @return String value of the server property of the key, else of the key in ServiceConfig.properties
	 */
	public static String getValue(String key, DataControllerRequest dcRequest) {
		String value = EnvionmentConfigsHelper.getValue(key, dcRequest);
		return Utils.isBlank(value) ? getValue(key) : value;
	}
}
