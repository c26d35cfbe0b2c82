/*
 * Reads client details from request headers: the constructor URL-decodes and parses the
 * reporting-params header once into a JSON object, which the getters read by key, giving null
 * where a key is absent or JSON null. The client address comes from X-Forwarded-For, and the error
 * status from a result's errorCode param.
 */
package com.wellato.rb.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Result;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads the client's channel, device and address from the headers that Fabric's client SDKs send
 * 
 */
public class UserAgentUtil {
	private static final String REPORTING_PARAMS = "X-Kony-ReportingParams";
	private static final String FORWARDED_FOR = "X-Forwarded-For";

	private final JsonObject reportingParams;

	public UserAgentUtil(DataControllerRequest request) throws UnsupportedEncodingException {
		String header = request.getHeader(REPORTING_PARAMS);
		// A missing header leaves an empty object, so each getter returns null instead of failing.
		reportingParams = (null != header) ? Utils.convertStringToJson(URLDecoder.decode(header, "UTF-8"))
				: new JsonObject();
	}

	public String getChannel() {
		return getReportingParam("chnl");
	}

	public String getClientDevice() {
		return getReportingParam("dm");
	}

	public String getClientOs() {
		return getReportingParam("plat");
	}

	public String getDeviceId() {
		return getReportingParam("did");
	}

	/**
	 * @return the first address of the X-Forwarded-For header: the client's
	 */
	public String getClientIp(DataControllerRequest request) {
		String forwardedFor = request.getHeader(FORWARDED_FOR);
		return Utils.isBlank(forwardedFor) ? null : forwardedFor.split(",")[0].trim();
	}

	public static String getErrorStatus(Result result) {
		if (null != result.getParamByName("errorCode")) {
			return result.getParamByName("errorCode").getValue();
		} else {
			return RBConstants.ZERO;
		}
	}

	private String getReportingParam(String name) {
		JsonElement value = reportingParams.get(name);
		// The isJsonNull check is needed because getAsString throws on a JSON null.
		return (null != value && !value.isJsonNull()) ? value.getAsString() : null;
	}
}
