/*
 * Shared string constants: result status keys and values, the authorization header name, and
 * ServiceConfig keys for customer session and security URLs.
 */
package com.wellato.rb.utils;

/**
 * All constants specific to RB preprocessor classes.
 * 
 * 
 */
public interface RBConstants {

	String OP_STATUS = "opstatus";
	String HTTP_STATUS_CODE = "httpStatusCode";
	String ZERO = "0";
	String X_KONY_AUTHORIZATION = "X-Kony-Authorization";
	String SUCCESS = "Success";
	String FAILED = "Failed";
	String USER_SESSION_URL = "DBP_CUSTOMER_SESSION_URL";
	String USER_SECURITY_URL = "DBP_CUSTOMER_SECURITY_URL";
	String SCHEMA_NAME = "SCHEMA_NAME";
	String C_CUSTOM_METRICS = "customMetrics";
}
