/*
 * Answers a key-check request. The API key is read from the "dk" parameter, along with any session
 * key, and the validator supplied by the service factory checks the user. The result is reported
 * as a VALID_KEY header. That header is "true" only when the request object ends up holding a
 * positive user id. There are no servlet-specific parameters to load.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.RequestServiceFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class VerifyStatusHandler extends AgentRequestHandler{
	@Override
	public final void loadRequestObject(HttpServletRequest req) {
		agentReqObject = AgentRequestObject.builder().apiKey(req.getParameter("dk")).build();
        checkAndSetSessionKey(req, agentReqObject);
	}

	@Override
	public void processRequest(HttpServletRequest req, HttpServletResponse servResponse) throws Exception {
        AgentRequestValidator reqValidator = RequestServiceFactory.getServiceFactory().getValidatorImpl();
		// The boolean result is not used here. setResponse instead reads the user id held on
		// agentReqObject.
		reqValidator.isValidUser(agentReqObject);
	}

	@Override
    public void setResponse(HttpServletRequest req, HttpServletResponse servResponse) {
		Long userId = agentReqObject.getUserId();
        // A null or zero id reports "false". For example, a user id of 0 or -1 gives VALID_KEY
        // false, and 42 gives true.
        if(userId != null && userId > 0L) {
        	servResponse.setHeader("VALID_KEY", "true");
        } else {
        	servResponse.setHeader("VALID_KEY", "false");
        }
    }	

	@Override
	public void loadServletSpecificParams(HttpServletRequest request) throws Exception {
	}

}
