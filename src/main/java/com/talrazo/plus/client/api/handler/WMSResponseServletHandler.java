/*
 * Handles WMS acknowledgements posted back by an agent. loadRequestObject builds the request
 * object from CUSTOMERID, AGENTKEY and bno. processRequest then loads the servlet-specific
 * parameters itself: the action (WMS_ACK when absent), REQID and the s_dc skip-decoding flag. For
 * WMS_ACK it logs the ack, reads the JSON body and hands the numeric request id and parsed object
 * to the subclass's processWMSAcknowledgement. The response, post-processing and log-id hooks do
 * nothing.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.client.util.enums.PlusOperationsConfig;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class WMSResponseServletHandler extends AgentRequestHandler{
	private enum ActionType {
		WMS_ACK;

		/**
		 * Matching is exact and case-sensitive on the constant name. For example, "WMS_ACK"
		 * resolves, while "wms_ack" or any other text throws S247Exception with INVALID_KEY and
		 * the given text.
		 */
		private static ActionType getActionType(String actionType) throws S247Exception {
			ActionType action = null;

			for (ActionType type: values()) {
				if(type.name().equals(actionType)) {
					action = type;
					return action;
				}
			}
			throw new S247Exception(S247ErrorCodes.INVALID_KEY, actionType);
		}
	}
	
	/**
	 * Only loadServletSpecificParams sets this, so processRequest must load the parameters before
	 * it reads the action.
	 */
	private ActionType action;

	protected abstract void processWMSAcknowledgement(Integer reqId, JSONObject wmsObj);
	
	@Override
	public final void loadRequestObject(HttpServletRequest req) {
    	agentReqObject = AgentRequestObject.builder().apiKey(req.getParameter("CUSTOMERID")).
    			agentKey(req.getParameter("AGENTKEY")).bno(req.getParameter("bno")).build();
        checkAndSetSessionKey(req, agentReqObject);
	}

	@Override
	public final void loadServletSpecificParams(HttpServletRequest request) throws Exception {
    	String action = request.getParameter("action");
    	if (S247ServerUtil.isEmpty(action)){
    		this.action = ActionType.WMS_ACK;
    	} else { 
    		this.action= ActionType.getActionType(action);
    	}
    	// REQID is kept as the raw string and is parsed into an int only when a non-empty body
    	// arrives.
    	agentReqObject.put("reqId", request.getParameter("REQID"));
    	agentReqObject.setSkipDecoding(Boolean.parseBoolean(request.getParameter("s_dc")));
	}
	@Override
	public void setLogRequestId() {
		
	}
	
	@Override
	public final void processRequest(HttpServletRequest req, HttpServletResponse servResponse) throws Exception {
    	loadServletSpecificParams(req);
    	if (this.action.equals(ActionType.WMS_ACK)) {
    		logWmsAck();
    		String data = S247Util.getDataFromRequest(req, PlusOperationsConfig.INPUTSTREAM_JSON, agentReqObject.isSkipDecoding());
    		// An empty body skips the acknowledgement entirely, so the subclass hook is not
    		// called.
    		if (S247ServerUtil.isNotEmpty(data)) {
    			JSONObject wmsObj = new JSONObject(data);
    			// A missing or non-numeric REQID makes parseInt throw NumberFormatException before
    			// the hook runs. For example, "17" becomes 17.
    			int reqId = Integer.parseInt((String) agentReqObject.get("reqId"));
    			processWMSAcknowledgement(reqId, wmsObj);
    		}
    	}
	}
	
    protected void logWmsAck() {
        LogsUtil.log(Level.INFO, "WMS Ack received for Request " + agentReqObject.get("reqId"));
    }

	@Override
	public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse servResponse) {}

	@Override
	public void setResponse(HttpServletRequest req, HttpServletResponse servResponse) {}
}
