/*
 * Answers an agent's status-action check. When the subclass reports the START_MONITORING action,
 * it writes a one-element JSON array that asks the agent to start monitoring. loadRequestObject
 * builds the shared agentReqObject from the custID, agentKey and bno parameters. processRequest
 * caches the subclass's getActionType() result in actionType, and setResponse reads that cached
 * value. processRequest must therefore run first, or the default empty string leaves the response
 * body unwritten.
 */
package com.talrazo.plus.client.api.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.server.util.JSONArrayWrapper;
import com.talrazo.plus.server.util.JSONObjectWrapper;
import com.talrazo.plus.server.util.LogsUtil;

import java.util.HashMap;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class StatusActionCheckHandler extends AgentRequestHandler {

	private String actionType = "";

	@Override
	public final void loadRequestObject(HttpServletRequest req) {
		this.agentReqObject = AgentRequestObject.builder().apiKey(req.getParameter("custID"))
				.agentKey(req.getParameter("agentKey")).bno(req.getParameter("bno"))
				.build();
		this.checkAndSetSessionKey(req,agentReqObject);
	}

	@Override
	public void setLogRequestId() {
	}

	@Override
	public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response) {
	}

	@Override
	public final void setResponse(HttpServletRequest req,HttpServletResponse response){
		try {
			// The comparison ignores case, so "start_monitoring" from getActionType() also
			// triggers the write, and a null action type is skipped rather than throwing.
			if (actionType != null && actionType.equalsIgnoreCase("START_MONITORING")) {
				ObjectMapper objectMapper = S247Util.getObjectMapper(agentReqObject);
				JSONArrayWrapper consolidatedRequests = new JSONArrayWrapper(objectMapper);
				HashMap<String, Object> obj = getUpdatedConsolidateObj(agentReqObject.getAgentKey());
				consolidatedRequests.add(JSONObjectWrapper.fromObject(obj, objectMapper));
				response.setHeader("CONSOLIDATED_REQUESTS", "true");
				response.setHeader("START_MONITORING", "true");
				// The charset is set before getWriter() so the writer encodes the array text as
				// UTF-16LE, and the custom encoding header repeats the same name.
				response.setCharacterEncoding("UTF-16LE");
				response.setHeader("encoding", "UTF-16LE");
				response.setContentType("application/jsonp");
				response.setHeader("Content-Disposition", "attachment; filename=test.txt;");
				response.setHeader("X-Download-Options", "noopen");
				response.getWriter().print(consolidatedRequests.toString());
			}
		}catch (Exception e){
			// Any failure, including writer errors, is only logged at INFO level and the method
			// returns normally. Headers set before the failure are not removed.
			LogsUtil.log(Level.INFO,"Exception while setting response - ",e);
		}
	}

	@Override
	public void loadServletSpecificParams(HttpServletRequest req) throws Exception {
	}

	@Override
	public void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception {
		actionType=getActionType();
	}

	public abstract  String getActionType();


	/**
	 * Builds a fixed four-entry map in which the agent key is the only per-request value. For
	 * example, agent key "k1" yields REQUEST_TYPE=START_MONITORING, AGENT_KEY=k1,
	 * RESPONSE_NEEDED=YES and ACTION_TO_CALL=false.
	 */
	private HashMap<String,Object> getUpdatedConsolidateObj(String agentKey){
		try {
			HashMap<String, Object> requestDetailsMap  = new HashMap<>();
			requestDetailsMap.put("REQUEST_TYPE","START_MONITORING");
			requestDetailsMap.put("AGENT_KEY",agentKey);
			requestDetailsMap.put("RESPONSE_NEEDED","YES");
			requestDetailsMap.put("ACTION_TO_CALL","false");
			return requestDetailsMap;
		}catch(Exception e){
			LogsUtil.log(Level.INFO,"Exception while getting Updated Consolidate Object - ",e);
		}
		return null;
	}

}
