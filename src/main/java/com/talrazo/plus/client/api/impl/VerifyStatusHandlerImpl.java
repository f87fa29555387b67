/*
 * Concrete verify-status handler. It keeps the inherited load, validation and response steps and
 * leaves the log-id and post-processing hooks empty.
 */
package com.talrazo.plus.client.api.impl;

import com.talrazo.plus.client.api.handler.VerifyStatusHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VerifyStatusHandlerImpl extends VerifyStatusHandler{
	@Override
	public void setLogRequestId() {}

	@Override
	public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse servResponse) {}

}
