/*
 * Pushes one string custom metric named enrolment_status after the enrolment service runs, then
 * returns the result unchanged. execute reads the result's opstatus param and picks the metric
 * value, and pushCustomMetricData wraps that name and value in a new one-entry metric list and
 * hands it to a fresh DBPMetricsProcessorHelper on each call.
 */
package com.wellato.rb.postprocessors;

import com.wellato.dbp.metrics.DBPMetricData;
import com.wellato.dbp.metrics.DBPMetricsProcessorHelper;
import com.wellato.rb.utils.RBConstants;
import com.konylabs.middleware.common.DataPostProcessor;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.exceptions.MetricsException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @desc this class is used to push the enrolment status metric
 *
 */
public class UserEnrolmentPostProcessor implements DataPostProcessor
{
 /* (non-Javadoc)
 * @see com.konylabs.middleware.common.DataPostProcessor#execute(com.konylabs.middleware.dataobject.Result, 
 * com.konylabs.middleware.controller.DataControllerRequest)
 */
@Override
	public Object execute(Result result, DataControllerRequest request)
			throws Exception {
		// The null check must come first, since getValue is called on the found param; a missing
		// opstatus or any value other than "0", such as "8009", is reported as failed.
		if( null != result.findParam(RBConstants.OP_STATUS) && "0".equals(result.findParam(RBConstants.OP_STATUS).getValue())) {
			pushCustomMetricData(request, "enrolment_status", RBConstants.SUCCESS);
		} else {
			pushCustomMetricData(request, "enrolment_status", "failed");
		}
		return result;
	}
	
	/**
	 * 
	 * @param dcRequest {@link DataControllerRequest} dcRequest
	 * 
	 * @desc method to push a custom string metric
	 * @throws MetricsException,ParseException {@link MetricsException}and {@link ParseException} 
	 */
	private void pushCustomMetricData(DataControllerRequest dcRequest, String metricName, String metricValue) throws MetricsException, ParseException{
		DBPMetricsProcessorHelper helper = new DBPMetricsProcessorHelper();
		List<DBPMetricData> custMetrics = new ArrayList<DBPMetricData>();
		// The third argument tags the metric value as a string type.
		custMetrics.add(new DBPMetricData(metricName, metricValue, "string"));
		helper.addCustomMetrics(dcRequest, custMetrics, false);
	}
}
