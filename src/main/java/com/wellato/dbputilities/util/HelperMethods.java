package com.wellato.dbputilities.util;

import com.google.gson.JsonObject;
import com.wellato.rb.http.HttpConnector;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Result;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Helper methods shared by the DBP services
 * 
 */
public class HelperMethods {

	/**
	 * @return String the field of the first record of the result's first dataset, "" where there is none
	 */
	public static String getFieldValue(Result result, String fieldName) {
		List<Dataset> datasets = result.getAllDatasets();
		if (datasets.isEmpty() || datasets.get(0).getRecords().isEmpty())
			return "";
		Param param = datasets.get(0).getRecords().get(0).getParamByName(fieldName);
		return (null != param) ? param.getValue() : "";
	}

	/**
	 * @return {@link JsonObject} the response of a POST of the input, as a JSON object, to the url with the headers
	 */
	public static JsonObject callApiJson(DataControllerRequest dcRequest, Map<String, String> input,
			Map<String, String> headers, String url) throws IOException {
		return new HttpConnector().invokeHttpPost(url, input, headers);
	}
}
