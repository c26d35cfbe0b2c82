package com.wellato.rb.http;

import com.google.gson.JsonObject;
import com.wellato.rb.utils.Utils;
import com.konylabs.middleware.controller.DataControllerRequest;

import java.io.IOException;
import java.util.Map;

/**
 * Calls another Fabric service's operation from within a request
 * 
 */
public class InlineServiceCall {

	/**
	 * @param serviceOperation {@link String} "Service.operation", the key of the operation's URL in
	 *        ServiceConfig.properties
	 * @return {@link JsonObject} the operation's response
	 */
	public static JsonObject callApiJson(DataControllerRequest dcRequest, Map<String, ?> input,
			Map<String, String> headers, String serviceOperation) throws IOException {
		return new HttpConnector().invokeHttpPost(Utils.getCompleteUrl(dcRequest, serviceOperation), input, headers);
	}

	public static JsonObject invokeService(String serviceId, String operationId, Map<String, ?> input,
			Map<String, String> headers, DataControllerRequest dcRequest) throws IOException {
		return callApiJson(dcRequest, input, headers, serviceId + "." + operationId);
	}
}
