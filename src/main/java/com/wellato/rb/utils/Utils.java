package com.wellato.rb.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.rb.http.HttpConnector;
import com.konylabs.middleware.controller.DataControllerRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * General utility methods
 * 
 */

public class Utils {
	/**
	 * 
	 * A general utility method to perform blank or null check. This helper method validates a given string to be blank or null. 
	 * If the string is blank or null, the method returns true else it returns false.
	 * 
	 * @param str {@link String} string which is getting checked
	 * @return a boolean value if the string is blank or null.
	 */
	public static boolean isBlank(String str) {
		// Whitespace-only strings count as blank.
		return (null == str || str.isEmpty() || str.trim().isEmpty())? true:false;
	}
	
	/**
	 * The JSON string whose Gson object will be returned is taken as an input and its Gson object is returned.
	 * @param jsonString {@link String} jsonString
	 * @return {@link JsonObject} Gson object for the given string input
	 */
	public static JsonObject convertStringToJson(String jsonString) {
		JsonParser jsonParser = new JsonParser();
		try {
			// Any failure yields an empty JsonObject, never null. This includes null input and
			// valid JSON that is not an object, where the cast fails.
			return (JsonObject) jsonParser.parse(jsonString);
		} catch(Exception ex) {
			return new JsonObject();
		}
	}
	
	public static String getCompleteUrl(DataControllerRequest dcRequest, String url) {
		StringBuilder builder = new StringBuilder();
		// The url argument is a configuration key. If its lookup gives null, the result is the
		// text "null".
		builder.append(ServiceConfig.getValue(url));
		return builder.toString();
	}
	
	public static Map<String, String> getUserFromIdentityService(DataControllerRequest dcRequest) {
		String usr = "";
		Map<String, String> user = new HashMap<String, String>();
		
		// On any exception the map is returned with whatever was set so far, either empty or
		// holding only user_id. Then get("userName") returns null.
		try {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("X-Kony-Authorization", dcRequest.getHeader(RBConstants.X_KONY_AUTHORIZATION));
			HttpConnector httpConn = new HttpConnector();
			JsonObject response = httpConn.invokeHttpGet(ServiceConfig.getValue(RBConstants.USER_SESSION_URL, dcRequest), headers);
			// Fields missing from the response are stored as "" rather than null.
			usr = (null != response.get("customer_id")) ? response.get("customer_id").getAsString() : "";
			user.put("user_id", usr);
			usr = (null != response.get("UserName")) ? response.get("UserName").getAsString() : "";
			user.put("userName", usr);
		} catch (Exception e) {
		}
		
		return user;
	}
	
	public static String getUserSecurityIdentityService(DataControllerRequest dcRequest) {
		try {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("X-Kony-Authorization", dcRequest.getHeader(RBConstants.X_KONY_AUTHORIZATION));
			HttpConnector httpConn = new HttpConnector();
			JsonObject response = httpConn.invokeHttpGet(ServiceConfig.getValue(RBConstants.USER_SECURITY_URL, dcRequest), headers);
			// A response without session_token yields a fresh random UUID, so repeated calls give
			// different ids. A failed call yields "".
			return (null != response.get("session_token")) ? response.get("session_token").getAsString() : getNewId();
		} catch (Exception e) {
			return "";
		}
	}
	
	private static String getNewId(){
		return UUID.randomUUID().toString();
	}
}
