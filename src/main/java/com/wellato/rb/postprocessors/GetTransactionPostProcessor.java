/*
 * Pushes a single "search" custom metric after a transaction fetch, but only when the "searchType"
 * parameter equals "Search" in any case. Every other fetch returns the result untouched and
 * records no metric.
 */
package com.wellato.rb.postprocessors;

import com.wellato.dbp.metrics.DBPMetricData;
import com.wellato.dbp.metrics.DBPMetricsProcessorHelper;
import com.konylabs.middleware.common.DataPostProcessor;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MetricsException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class GetTransactionPostProcessor implements DataPostProcessor {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.konylabs.middleware.common.DataPostProcessor#execute(com.konylabs.middleware.dataobject.Result, com.konylabs.middleware.controller.DataControllerRequest)
	 */
	public Object execute(Result result, DataControllerRequest request) throws Exception {

		// The null check comes first, so a missing searchType skips the metric instead of
		// throwing. "SEARCH" also matches.
		if (request.getParameter("searchType") != null && request.getParameter("searchType").equalsIgnoreCase("Search")) {
			pushCustomMetricData(request, true);
		}

		return result;
	}

	/**
	 * The only call passes true, so the metric value sent is "True".
	 */
	private void pushCustomMetricData(DataControllerRequest dcRequest, boolean isSearch) throws MetricsException, ParseException {

		DBPMetricsProcessorHelper metricsHelper = new DBPMetricsProcessorHelper();

		List<DBPMetricData> custMetrics = new ArrayList<DBPMetricData>();

		custMetrics.add(new DBPMetricData("search", (isSearch ? "True" : "False"), "boolean"));

		metricsHelper.addCustomMetrics(dcRequest, custMetrics, false);

	}
}
