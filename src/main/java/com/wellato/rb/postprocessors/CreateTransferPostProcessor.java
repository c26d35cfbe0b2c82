/*
 * Reports the outcome of a fund transfer: it pushes one batch of custom metrics from request
 * parameters, then posts a transaction-activity entry to the configured log service. The amount
 * and transaction type come straight from request parameters, and the transaction id comes from
 * the result's "referenceId" param. A successful transfer is logged as "Posted" or "Pending"
 * depending on "isScheduled", and a failed one as "Failed". Metric errors propagate out of
 * execute. Logging errors are caught and written to the logger.
 */
package com.wellato.rb.postprocessors;

import com.google.gson.JsonObject;
import com.wellato.dbp.metrics.DBPMetricData;
import com.wellato.dbp.metrics.DBPMetricsProcessorHelper;
import com.wellato.dbputilities.util.HelperMethods;
import com.wellato.rb.http.InlineServiceCall;
import com.wellato.rb.utils.ServiceConfig;
import com.wellato.rb.utils.UserAgentUtil;
import com.wellato.rb.utils.Utils;
import com.konylabs.middleware.common.DataPostProcessor;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MetricsException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CreateTransferPostProcessor implements DataPostProcessor {
	private static Logger logger = Logger.getLogger(CreateTransferPostProcessor.class);

	@Override
	public Object execute(Result result, DataControllerRequest request) throws Exception {
		boolean status = false;
		// Success requires an "opstatus" of exactly "0", as found by findParam.
		if (null != result.findParam("opstatus") && "0".equals(result.findParam("opstatus").getValue()))
			status = true;
		pushCustomMetricData(request, status);
		performLogging(result, status, request);
		return result;
	}

	/**
	 * Builds a single batch for each request: count 1, the status, and then type, category and
	 * amount. Each of the last three is added only when its request parameter is non-null.
	 */
	private void pushCustomMetricData(DataControllerRequest dcRequest, boolean status)
			throws MetricsException, ParseException {

		String metricValue = null;

		DBPMetricsProcessorHelper metricsHelper = new DBPMetricsProcessorHelper();

		List<DBPMetricData> custMetrics = new ArrayList<DBPMetricData>();

		custMetrics.add(new DBPMetricData("transaction_count", "1", "long"));
		custMetrics.add(new DBPMetricData("transaction_status", (status ? "Success" : "Failed"), "string"));

		metricValue = dcRequest.getParameter("transactionType");
		if (null != metricValue) {
			custMetrics.add(new DBPMetricData("transaction_type", metricValue, "string"));
		}

		metricValue = dcRequest.getParameter("category");
		if (null != metricValue) {
			custMetrics.add(new DBPMetricData("transaction_category", metricValue, "string"));
		}

		metricValue = dcRequest.getParameter("amount");

		if (null != metricValue) {
			// The raw amount string goes under both the average and the sum metric names.
			custMetrics.add(new DBPMetricData("transaction_amount_avg_value", metricValue, "double"));
			custMetrics.add(new DBPMetricData("transaction_amount_sum_value", metricValue, "double"));
		}

		metricsHelper.addCustomMetrics(dcRequest, custMetrics, false);

	}

	private void performLogging(Result result, boolean status, DataControllerRequest request) throws Exception {
		try {

			UserAgentUtil uaUtil = new UserAgentUtil(request);
			Map<String, String> input = new HashMap<String, String>();
			input.put("logType", "TransactionActivity");
			input.put("channel", uaUtil.getChannel());
			input.put("transactionId", getTransactionId(result));
			input.put("referenceNumber", getTransactionId(result));
			input.put("username", getUserName(request));
			input.put("module", "Fund Transfer");
			input.put("customerId", getUserId(request));
			input.put("createdBy", "olbuser");
			input.put("device", uaUtil.getClientDevice());
			input.put("operatingSystem", uaUtil.getClientOs());
			input.put("deviceId", uaUtil.getDeviceId());
			input.put("ipAddress", uaUtil.getClientIp(request));
			// getStatus is consulted only on success, so a failed scheduled transfer is still
			// "Failed".
			input.put("status", (status) ? getStatus(request) : "Failed");
			input.put("sessionId", Utils.getUserSecurityIdentityService(request));
			// serviceName is the transactionType parameter and is null when that parameter is
			// absent.
			input.put("serviceName", request.getParameter("transactionType"));
			input.put("fromAccount", request.getParameter("fromAccountNumber"));
			input.put("toAccount", request.getParameter("toAccountNumber"));
			// The amount is logged as the raw request string, with no parsing or totalling.
			input.put("amount", request.getParameter("amount"));
			input.put("swiftCode", request.getParameter("swiftCode"));
			input.put("ibanCode", request.getParameter("IBAN"));
			input.put("currencyCode", request.getParameter("payeeCurrency"));
			input.put("payeeName", request.getParameter("payeeName"));
			input.put("transactionDate", String.valueOf(new Date().getTime()));

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("X-Kony-Log-Services-API-Access-Token", ServiceConfig.getValue("LogServiceAccessToken"));
			headers.put("Content-Type", "application/json");

			HelperMethods.callApiJson(request, input, headers, ServiceConfig.getValue("LogerURL"));
		} catch (Exception e) {
			logger.error("performLogging ", e);
		}
	}

	/**
	 * Returns null when the result has no "referenceId", and that null fills both id fields of the
	 * log entry.
	 */
	private String getTransactionId(Result result) {
		return null != result.getParamByName("referenceId") ? result.getParamByName("referenceId").getValue() : null;
	}

	private String getUserName(DataControllerRequest request) {
		return Utils.getUserFromIdentityService(request).get("userName");
	}

	private String getUserId(DataControllerRequest request) {
		return Utils.getUserFromIdentityService(request).get("user_id");
	}

	/**
	 * "0" or "false" in any case gives "Posted". Anything else gives "Pending", including null,
	 * "1" and "true".
	 */
	private String getStatus(DataControllerRequest request) {
		if ("0".equals(request.getParameter("isScheduled"))
				|| "false".equalsIgnoreCase(request.getParameter("isScheduled"))) {
			return "Posted";
		}
		return "Pending";
	}

	@SuppressWarnings("unused")
	private JsonObject getTransaction(DataControllerRequest request, String referenceId) throws Exception {
		Map<String, String> headers = new HashMap<String, String>();
		Map<String, String> input = new HashMap<String, String>();
		input.put("transactionId", referenceId);
		headers.put("X-Kony-Authorization", request.getHeader("X-Kony-Authorization"));
		JsonObject transactions = InlineServiceCall.callApiJson(request, input, headers,
				"AccountTransaction.readRecord");
		if (null != transactions.get("opstatus") && "0".equals(transactions.get("opstatus").getAsString()))
			return transactions.getAsJsonArray("records").get(0).getAsJsonObject();
		return new JsonObject();
	}
}
