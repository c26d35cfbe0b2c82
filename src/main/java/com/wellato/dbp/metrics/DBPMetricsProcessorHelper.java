package com.wellato.dbp.metrics;

import com.wellato.rb.utils.RBConstants;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.exceptions.MetricsException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records custom metrics on the request, in the attribute named by {@link RBConstants#C_CUSTOM_METRICS}:
 * a list of rows, each a map from metric name to its typed value.
 * 
 */
public class DBPMetricsProcessorHelper {

	/**
	 * Method to record a list of metrics as one row of custom metrics
	 * 
	 * @param dcRequest {@link DataControllerRequest} dcRequest
	 * @param metrics the metrics of the row
	 * @param isOld true adds the metrics to the first row, false adds a new row
	 * @throws MetricsException {@link MetricsException} where a value does not parse as its type
	 */
	@SuppressWarnings("unchecked")
	public void addCustomMetrics(DataControllerRequest dcRequest, List<DBPMetricData> metrics, boolean isOld)
			throws MetricsException {
		List<Map<String, Object>> rows = (List<Map<String, Object>>) dcRequest.getAttribute(RBConstants.C_CUSTOM_METRICS);
		if (null == rows) {
			rows = new ArrayList<Map<String, Object>>();
			dcRequest.setAttribute(RBConstants.C_CUSTOM_METRICS, rows);
		}
		if (!isOld || rows.isEmpty()) {
			rows.add(new LinkedHashMap<String, Object>());
		}
		Map<String, Object> row = isOld ? rows.get(0) : rows.get(rows.size() - 1);
		for (DBPMetricData metric : metrics) {
			row.put(metric.getName(), getTypedValue(metric));
		}
	}

	private Object getTypedValue(DBPMetricData metric) throws MetricsException {
		String type = metric.getType();
		String value = metric.getValue();
		try {
			if ("string".equals(type))
				return value;
			if ("long".equals(type))
				return Long.parseLong(value);
			if ("double".equals(type))
				return Double.parseDouble(value);
			if ("boolean".equals(type) && value.matches("(?i)true|false"))
				return Boolean.valueOf(value);
			throw new IllegalArgumentException("not a " + type);
		} catch (RuntimeException e) {
			throw new MetricsException("Metric " + metric.getName() + " is not a " + type + ": " + value, e);
		}
	}
}
