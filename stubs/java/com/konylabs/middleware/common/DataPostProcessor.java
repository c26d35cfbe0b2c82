package com.konylabs.middleware.common;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Result;

/**
 * Stand-in for Kony Fabric: a post-processor that Fabric calls after an operation has run.
 */
public interface DataPostProcessor {
	Object execute(Result result, DataControllerRequest request) throws Exception;
}
