/*
 * Declares what a server-agent request handler provides: building the request object, setting a
 * log id, validation, processing, post-processing, writing the response and handling S247Exception
 * failures.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.server.util.S247Exception;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ServerAgentRequestInterface {

	public AgentRequestObject getAgentReqObject();

	public void loadRequestObject(HttpServletRequest req);

	public void setLogRequestId();

	public void doOpsValidation(HttpServletRequest req) throws Exception;

	public void validateRequest(HttpServletRequest req, HttpServletResponse response) throws Exception;

	public void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception;

	public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response);

	public void setResponse(HttpServletRequest req, HttpServletResponse response);

	/**
	 * Gets the failed request and response so that an implementation can add error details or
	 * headers to the reply.
	 */
	public void handleServletException(S247Exception s247Exception, HttpServletRequest req,
			HttpServletResponse response);
	
}
