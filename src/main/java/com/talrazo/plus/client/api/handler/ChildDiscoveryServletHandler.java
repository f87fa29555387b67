/*
 * Receives child discovery data from an agent and hands the raw JSON body to a subclass. The
 * request object is built from the custID, agentKey and bno parameters, and the log request id
 * combines the agent key with the start time. Response writing, post-processing and loading of
 * extra parameters are left empty.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.client.util.enums.PlusOperationsConfig;
import com.talrazo.plus.server.util.LogsUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ChildDiscoveryServletHandler extends AgentRequestHandler {

	@Override
	public final void loadRequestObject(HttpServletRequest req) {
		this.agentReqObject = AgentRequestObject.builder()
				.apiKey(req.getParameter("custID"))
				.agentKey(req.getParameter("agentKey"))
				.bno(req.getParameter("bno")).build();
		checkAndSetSessionKey(req, this.agentReqObject);
	}

	@Override
	public void setLogRequestId() {
		// Produces an id of the form RA_<agentKey>_<startTime>, after the previous id has been
		// cleared.
		final String reqId = String.format("RA_%s_%s", getAgentReqObject().getAgentKey(),
				getAgentReqObject().getStartTime());
		LogsUtil.resetRequestID();
		LogsUtil.setRequestId(reqId);
	}

	@Override
	public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response) {

	}

	@Override
	public void setResponse(HttpServletRequest req, HttpServletResponse response) {

	}

	@Override
	public void loadServletSpecificParams(HttpServletRequest httpservletrequest) throws Exception {

	}

	@Override
	public void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception {
		String discoveryData = null;
		discoveryData = S247Util.getDataFromRequest(req, PlusOperationsConfig.INPUTSTREAM_JSON);
		// Only a null body is filtered out; any other string, including an empty one, is passed to
		// addProcessAndServices.
		if (discoveryData != null)
			addProcessAndServices(discoveryData);
	}

	public abstract void addProcessAndServices(String discoveryData);
}
