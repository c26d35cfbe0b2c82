/*
 * After a password reset, posts a customer-activity entry under "Login and security" to the
 * configured log service. Its status is "Successful" when the result's opstatus is "0" and
 * "Failed" otherwise. The result is returned unchanged. Any failure while building or sending the
 * entry is caught and logged, so it never alters the response.
 */
package com.wellato.rb.postprocessors;

import com.wellato.dbputilities.util.HelperMethods;
import com.wellato.rb.utils.ServiceConfig;
import com.wellato.rb.utils.UserAgentUtil;
import com.wellato.rb.utils.Utils;
import com.konylabs.middleware.common.DataPostProcessor2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ResetUserPasswordPostProcessor implements DataPostProcessor2 {
	private static Logger logger = Logger.getLogger(ResetUserPasswordPostProcessor.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.konylabs.middleware.common.DataPostProcessor2#execute(com.konylabs.middleware.dataobject.Result,
	 * com.konylabs.middleware.controller.DataControllerRequest,
	 * com.konylabs.middleware.controller.DataControllerResponse)
	 */
	@Override
	public Object execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {

		performLogging(result, request);

		return result;
	}

	private void performLogging(Result result, DataControllerRequest request) throws Exception {
		try {
			UserAgentUtil uaUtil = new UserAgentUtil(request);

			Map<String, String> input = new HashMap<String, String>();

			input.put("logType", "CustomerActivity");
			input.put("activityType", "Login and security");
			input.put("moduleName", "Login");
			input.put("sessionId", Utils.getUserSecurityIdentityService(request));
			input.put("eventts", String.valueOf(new Date().getTime()));
			// The error code is derived from the result by UserAgentUtil.getErrorStatus.
			input.put("errorCode", UserAgentUtil.getErrorStatus(result));
			input.put("createdBy", "olbuser");
			input.put("username", getUserName(request));
			// This produces, for example, "Password Change Successful". It matches the status
			// field because both read the same result.
			input.put("description", "Password Change " + getUpdateStatus(result));
			input.put("status", getUpdateStatus(result));
			input.put("channel", uaUtil.getChannel());
			input.put("ipAddress", uaUtil.getClientIp(request));
			input.put("device", uaUtil.getClientDevice());
			input.put("operatingSystem", uaUtil.getClientOs());

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("X-Kony-Log-Services-API-Access-Token", ServiceConfig.getValue("LogServiceAccessToken"));
			headers.put("Content-Type", "application/json");

			HelperMethods.callApiJson(request, input, headers, ServiceConfig.getValue("LogerURL"));
		} catch (Exception e) {
			logger.error("performLogging ", e);
		}

	}

	/**
	 * An opstatus of "0" gives "Successful". A missing opstatus or any other value gives "Failed".
	 */
	private String getUpdateStatus(Result result) {
		return (null != result.getParamByName("opstatus") && "0".equals(result.getParamByName("opstatus").getValue()))
				? "Successful" : "Failed";
	}

	/**
	 * Tries "userName", then "UserName" (parameter names are case-sensitive), then the identity
	 * service's "userName". Only null is checked, so an empty parameter is returned as is.
	 */
	private String getUserName(DataControllerRequest request) {
		if (null != request.getParameter("userName"))
			return request.getParameter("userName");
		else if (null != request.getParameter("UserName"))
			return request.getParameter("UserName");
		else
			return Utils.getUserFromIdentityService(request).get("userName");
	}

}
