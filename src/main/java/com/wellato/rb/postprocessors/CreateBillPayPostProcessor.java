/*
 * Reports the outcome of a bill-pay request twice: as custom metrics for each payment and as one
 * transaction-activity entry posted to the configured log service. Both steps parse the
 * "bulkPayString" request parameter as a JSON array of payments, and each payment may carry a
 * "paidAmount". Metrics are pushed before logging. A parse or metrics failure propagates out of
 * execute. Errors raised while building or sending the log entry are caught and written to the
 * logger.
 */
package com.wellato.rb.postprocessors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.wellato.dbp.metrics.DBPMetricData;
import com.wellato.dbp.metrics.DBPMetricsProcessorHelper;
import com.wellato.dbputilities.util.HelperMethods;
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

public class CreateBillPayPostProcessor implements DataPostProcessor {
	private static Logger logger = Logger.getLogger(CreateBillPayPostProcessor.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.konylabs.middleware.common.DataPostProcessor#execute(com.konylabs.middleware.dataobject.Result,
	 * com.konylabs.middleware.controller.DataControllerRequest)
	 */
	public Object execute(Result result, DataControllerRequest request) throws Exception {
		// Success requires an "opstatus" param equal to "0". A missing param or any other value,
		// such as "-1", counts as failure.
		boolean status = false;
		if (null != result.getParamByName("opstatus") && "0".equals(result.getParamByName("opstatus").getValue()))
			status = true;
		pushCustomMetricData(request, status);
		performLogging(result, status, request);
		return result;
	}

	/**
	 * Sends one metric batch for each array element, so a bulk payment of three bills counts as
	 * three transactions of count 1 each.
	 */
	private void pushCustomMetricData(DataControllerRequest dcRequest, boolean status)
			throws MetricsException, ParseException {

		String metricValue = null;

		String bulkPayData = dcRequest.getParameter("bulkPayString");

		// getAsJsonArray throws if the parameter is not a JSON array, and the exception leaves
		// execute before any logging happens.
		JsonArray obj = new JsonParser().parse(bulkPayData).getAsJsonArray();

		for (int index = 0; index < obj.size(); index++) {

			// A new helper and list for each element keep each payment's metrics in a separate
			// addCustomMetrics call.
			DBPMetricsProcessorHelper metricsHelper = new DBPMetricsProcessorHelper();

			List<DBPMetricData> custMetrics = new ArrayList<DBPMetricData>();

			custMetrics.add(new DBPMetricData("transaction_count", "1", "long"));
			custMetrics.add(new DBPMetricData("transaction_status", (status ? "Success" : "Failed"), "string"));
			custMetrics.add(new DBPMetricData("transaction_type", "BillPay", "string"));

			JsonElement paidAmount = obj.get(index).getAsJsonObject().get("paidAmount");
			// The raw string of paidAmount is passed on unchanged. An element without the key gets
			// no amount metrics.
			metricValue = null != paidAmount ? paidAmount.getAsString() : null;

			if (null != metricValue) {
				// The same per-payment amount is reported under both the average and the sum
				// metric names.
				custMetrics.add(new DBPMetricData("transaction_amount_avg_value", metricValue, "double"));
				custMetrics.add(new DBPMetricData("transaction_amount_sum_value", metricValue, "double"));
			}

			metricsHelper.addCustomMetrics(dcRequest, custMetrics, false);

		}

	}

	/**
	 * Totals paidAmount over all elements and sends one log entry for the whole bulk payment. For
	 * example, amounts 10.5 and 4.5 are logged as "15.0", because String.valueOf is applied to the
	 * double.
	 */
	private void performLogging(Result result, boolean status, DataControllerRequest request) throws Exception {
		String bulkPayData = request.getParameter("bulkPayString");

		JsonArray obj = new JsonParser().parse(bulkPayData).getAsJsonArray();

		double amount = 0;
		for (int index = 0; index < obj.size(); index++) {
			// getAmount turns a missing or non-numeric paidAmount into 0. One bad element lowers
			// the total instead of failing the loop.
			amount += getAmount(obj.get(index).getAsJsonObject().get("paidAmount"));
		}

		try {

			UserAgentUtil uaUtil = new UserAgentUtil(request);
			Map<String, String> input = new HashMap<String, String>();
			input.put("logType", "TransactionActivity");
			input.put("channel", uaUtil.getChannel());
			// transactionId and referenceNumber both come from the result's "Id" field.
			input.put("transactionId", getTransactionId(result));
			input.put("referenceNumber", getTransactionId(result));
			input.put("username", getUserName(request));
			input.put("module", "Fund Transfer");
			input.put("createdBy", "olbuser");
			input.put("customerId", getUserId(request));
			input.put("device", uaUtil.getClientDevice());
			input.put("operatingSystem", uaUtil.getClientOs());
			input.put("deviceId", uaUtil.getDeviceId());
			input.put("ipAddress", uaUtil.getClientIp(request));
			input.put("status", status ? "Success" : "Failed");
			input.put("sessionId", Utils.getUserSecurityIdentityService(request));
			input.put("serviceName", "BillPay");
			// fromAccount is read from the result, while toAccount and the payee details come from
			// request parameters.
			input.put("fromAccount", HelperMethods.getFieldValue(result, "fromAccountNumber"));
			input.put("toAccount", request.getParameter("toAccountNumber"));
			input.put("amount", String.valueOf(amount));
			input.put("swiftCode", request.getParameter("swiftCode"));
			input.put("ibanCode", request.getParameter("IBAN"));
			input.put("currencyCode", request.getParameter("payeeCurrency"));
			input.put("payeeName", request.getParameter("payeeName"));
			// The timestamp is epoch milliseconds taken at logging time.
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
	 * A null element throws inside the try, and so does a non-numeric string such as "abc". Both
	 * return 0.
	 */
	private double getAmount(JsonElement ele) {
		try {
			return ele.getAsDouble();
		} catch (Exception e) {
			return 0;
		}
	}

	private String getTransactionId(Result result) {
		return HelperMethods.getFieldValue(result, "Id");
	}

	private String getUserName(DataControllerRequest request) {
		// getUserName and getUserId each query the identity service separately.
		return Utils.getUserFromIdentityService(request).get("userName");
	}

	private String getUserId(DataControllerRequest request) {
		return Utils.getUserFromIdentityService(request).get("user_id");
	}

}
