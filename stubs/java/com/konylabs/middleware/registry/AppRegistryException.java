package com.konylabs.middleware.registry;

/**
 * Stand-in for Kony Fabric: the error of a server property that can't be read.
 */
public class AppRegistryException extends Exception {
	private static final long serialVersionUID = 1L;
}
