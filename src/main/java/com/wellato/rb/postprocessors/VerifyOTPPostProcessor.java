/*
 * Records each OTP verification as a CustomerActivity entry in an external log service and returns
 * the result unchanged. execute calls performLogging, which fills a flat map from the request's
 * user-agent details, identity-service lookups and the result's errorCode. It then posts that map
 * as JSON to a URL read from ServiceConfig, with an access-token header. getErrorStatus and
 * getUpdateStatus both read errorCode: one passes the raw code through, the other turns it into a
 * Successful or Failed label.
 */
package com.wellato.rb.postprocessors;

import com.wellato.dbputilities.util.HelperMethods;
import com.wellato.rb.utils.RBConstants;
import com.wellato.rb.utils.ServiceConfig;
import com.wellato.rb.utils.UserAgentUtil;
import com.wellato.rb.utils.Utils;
import com.konylabs.middleware.common.DataPostProcessor;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Result;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class VerifyOTPPostProcessor implements DataPostProcessor {
	
	private static Logger logger = Logger.getLogger(VerifyOTPPostProcessor.class);
	
	@Override
	public Object execute(Result result, DataControllerRequest request) throws Exception {
		performLogging(result, request);
		return result;
	}

	private void performLogging(Result result, DataControllerRequest request) throws Exception {
		
		Map<String, String> input_json = new HashMap<String, String>();
		try {
			UserAgentUtil uaUtil = new UserAgentUtil(request);
			input_json.put("logType", "CustomerActivity");
			input_json.put("activityType", "OTP");
			input_json.put("moduleName", "OTP");
			// Holds the security service's session_token. If the response lacks one, a random UUID
			// is used; if the lookup throws, the value is "".
			input_json.put("sessionId", Utils.getUserSecurityIdentityService(request));
			// Event time in epoch milliseconds from the current clock.
			input_json.put("eventts", String.valueOf((new Date()).getTime()));
			input_json.put("errorCode", getErrorStatus(result));
			input_json.put("createdBy", "olbuser");
			// Costs a second identity-service call, separate from the sessionId lookup above.
			input_json.put("username", getUserName(request));
			input_json.put("status", getUpdateStatus(result));
			input_json.put("channel",uaUtil.getChannel());
			input_json.put("ipAddress", uaUtil.getClientIp(request));
			input_json.put("device", uaUtil.getClientDevice());
			input_json.put("operatingSystem", uaUtil.getClientOs());
			
			Map<String, String> headerMap = new HashMap<String, String>();
			// The token and the target URL both come from ServiceConfig keys, so a missing key
			// yields whatever ServiceConfig returns for it.
			headerMap.put("X-Kony-Log-Services-API-Access-Token", ServiceConfig.getValue("LogServiceAccessToken"));
			headerMap.put("Content-Type", "application/json");
			
			HelperMethods.callApiJson(request, input_json, headerMap, ServiceConfig.getValue("LogerURL"));
		} catch (Exception e) {
			// Every failure, including the HTTP post, is only logged, so the OTP response reaches
			// the caller even when logging fails.
			logger.error("performLogging ", e);
		}
	}
	
	// error code 3400 marks a successful OTP verification
	private String getUpdateStatus(Result result){
		// A missing errorCode param also yields Failed.
		return (null != result.getParamByName("errorCode") 
							&& "3400".equals(result.getParamByName("errorCode").getValue())) ?
								"Successful" : "Failed";
	}
	
	private String getUserName(DataControllerRequest request){
		// The identity lookup returns an empty map when it throws, so userName can be null. It is
		// "" when the response lacks UserName, and both cases fall back to the securityKey request
		// parameter.
		String userName = Utils.getUserFromIdentityService(request).get("userName");
		return (null != userName && !"".equals(userName)) ? userName : request.getParameter("securityKey");
	}
	
	/**
	 * A missing errorCode is logged as the string "0".
	 */
	private String getErrorStatus(Result result){
		if(null != result.getParamByName("errorCode")){
			return result.getParamByName("errorCode").getValue();
		}else{
			return RBConstants.ZERO;
		}
	}
}
