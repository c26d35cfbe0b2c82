package com.konylabs.middleware.exceptions;

/**
 * Stand-in for Kony Fabric: the error of a custom metric that can't be recorded.
 */
public class MetricsException extends Exception {
	private static final long serialVersionUID = 1L;

	public MetricsException(String message, Throwable cause) {
		super(message, cause);
	}
}
