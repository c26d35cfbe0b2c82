/*
 * Classifies a login result and reports it twice: as custom metrics and as a login event pushed to
 * an event queue on a separate thread. Success means a "security_attributes" record holds a
 * "session_token" param. An "errorMessage" containing "user is locked" marks the user as locked.
 * Metrics are pushed synchronously and can fail execute. The alert thread catches its own errors,
 * so the result returns without waiting for it.
 */
package com.wellato.rb.postprocessors;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellato.dbp.metrics.DBPMetricData;
import com.wellato.dbp.metrics.DBPMetricsProcessorHelper;
import com.wellato.rb.http.InlineServiceCall;
import com.wellato.rb.utils.Utils;
import com.konylabs.middleware.common.DataPostProcessor2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MetricsException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LoginPostProcessor implements DataPostProcessor2 {
	private static Logger logger = Logger.getLogger(LoginPostProcessor.class);

	@Override
	public Object execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {

		// loginStatus defaults to "failed". userStatus stays null unless the user is locked, and
		// then the metrics omit user_status.
		String loginStatus = "failed";
		String userStatus = null;
		if (null != result.getRecordById("security_attributes")
				&& result.getRecordById("security_attributes").getParamByName("session_token") != null) {
			loginStatus = "success";
		}
		logger.error("inside loginpostprocessor");
		// contains is case-sensitive, so "User is locked" does not set the locked status.
		if (result.findParam("errorMessage") != null && result.findParam("errorMessage").getValue().contains("user is locked")) {
			userStatus = "locked";
		}
		pushCustomMetricData(request, loginStatus, userStatus);
		pushLoginAlert(request, loginStatus, userStatus);
		return result;
	}

	/**
	 * Starts a new thread on each call. sendLoginAlert reads the captured request on that thread,
	 * possibly after execute has returned.
	 */
	private void pushLoginAlert(DataControllerRequest request, String loginStatus, String userStatus) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					sendLoginAlert(request, loginStatus, userStatus);
				} catch (Exception e) {
					logger.error("Error while sending login alert: ", e);
				}
			}
		}).start();
	}

	/**
	 * A success maps to LOGIN/LOGIN_SUCCESS and a failure to LOGIN/LOGIN_FAILURE. Locked overrides
	 * both and gives ACCOUNT_LOCKED/ACCOUNT_LOCKED. The username is the raw "UserName" parameter
	 * and may be null.
	 */
	private void sendLoginAlert(DataControllerRequest request, String loginStatus, String userStatus) throws Exception {
		String eventType = "LOGIN";
		String username = request.getParameter("UserName");
		String eventSubType = "LOGIN_SUCCESS";
		if (loginStatus != null && loginStatus.contains("failed")) {
			eventSubType = "LOGIN_FAILURE";
		}
		if (userStatus != null && userStatus.contains("locked")) {
			eventType = "ACCOUNT_LOCKED";
			eventSubType = "ACCOUNT_LOCKED";
		}

		Map<String, Object> inputMap = new HashMap<String, Object>();
		inputMap.put("events", getEventPayload(eventType, username, eventSubType));
		inputMap.put("producer", "LoginPostProcessor");
		inputMap.put("username", username);
		// Sent through the "QueueMaster" service's "PushEventQueue" operation with the one-element
		// events array, a producer tag and the username.
		InlineServiceCall.invokeService("QueueMaster", "PushEventQueue", inputMap, null, request);
	}

	/**
	 * Builds a one-element array holding eventData {login: subtype}, eventType, eventSubType, and
	 * the username under both "username" and "user".
	 */
	private JsonArray getEventPayload(String eventType, String username, String eventSubType) {
		JsonObject eventDetails = new JsonObject();
		JsonObject eventData = new JsonObject();
		eventData.addProperty("login", eventSubType);
		eventDetails.add("eventData", eventData);
		eventDetails.addProperty("eventType", eventType);
		eventDetails.addProperty("eventSubType", eventSubType);
		eventDetails.addProperty("username", username);
		eventDetails.addProperty("user", username);
		JsonArray events = new JsonArray();
		events.add(eventDetails);
		return events;
	}

	/**
	 * Judges success by whether a "user_attributes" record exists. This is a different test from
	 * the session_token check in execute.
	 */
	private String getLoginStatus(Result result) {
		return null != result.getRecordById("user_attributes") ? "Successful" : "Failed";
	}

	/**
	 * Returns customer_id from user_attributes, or "0" when the record or the param is missing.
	 */
	private String getUserId(Result result) {
		if (null != result.getRecordById("user_attributes")
				&& null != result.getRecordById("user_attributes").getParam("customer_id"))
			return result.getRecordById("user_attributes").getParam("customer_id").getValue();

		return "0";
	}

	/**
	 * Falls back to "0" when there is no security_attributes record.
	 */
	private String getSessionId(Result result) {
		if (null != result.getRecordById("security_attributes"))
			return result.getRecordById("security_attributes").getParam("session_token").getValue();

		return "0";
	}

	/**
	 * Tries UserName first, then CSRUserName, skipping blank values and the literal placeholders
	 * "$UserName" and "$CSRUserName". If neither is usable it returns "admin".
	 */
	private String getUserName(DataControllerRequest request) {
		if (!Utils.isBlank(request.getParameter("UserName")) && !"$UserName".equals(request.getParameter("UserName")))
			return request.getParameter("UserName");
		else if (!Utils.isBlank(request.getParameter("CSRUserName"))
				&& !"$CSRUserName".equals(request.getParameter("CSRUserName")))
			return request.getParameter("CSRUserName");
		else
			return "admin";
	}

	/**
	 * execute always sets loginStatus, so login_status is always sent. user_status is sent only
	 * when the user is locked.
	 */
	private void pushCustomMetricData(DataControllerRequest dcRequest, String loginStatus, String userStatus)
			throws MetricsException, ParseException {
		DBPMetricsProcessorHelper helper = new DBPMetricsProcessorHelper();
		List<DBPMetricData> custMetrics = new ArrayList<DBPMetricData>();
		if (loginStatus != null) {
			custMetrics.add(new DBPMetricData("login_status", loginStatus, "string"));
		}
		if (userStatus != null) {
			custMetrics.add(new DBPMetricData("user_status", userStatus, "string"));
		}
		helper.addCustomMetrics(dcRequest, custMetrics, false);
	}

}
