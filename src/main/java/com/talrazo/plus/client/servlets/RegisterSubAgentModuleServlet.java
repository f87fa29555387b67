/*
 * Registers a sub-agent module through the handler from RequestServiceFactory, for POST only.
 * Loading, log id, ops validation, validation and processing run in order. Any exception is logged
 * at SEVERE and the remaining steps are skipped.
 */
package com.talrazo.plus.client.servlets;

import com.talrazo.plus.client.api.handler.ServerAgentRequestInterface;
import com.talrazo.plus.client.util.RequestServiceFactory;
import com.talrazo.plus.server.util.LogsUtil;

import java.util.logging.Level;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegisterSubAgentModuleServlet extends HttpServlet{
	
	/**
	 * This method handles POST requests for registering a sub-agent module. It processes the request and 
	 * interacts with the appropriate handler to register the sub-agent module.
	 * 
	 * @param request  The HttpServletRequest object containing the request data.
	 * @param response The HttpServletResponse object used for sending the response.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response){
		ServerAgentRequestInterface registerSubAgentHandler = RequestServiceFactory.getServiceFactory().getSubAgentModuleServletImpl();
		registerSubAgentHandler.loadRequestObject(request);
		registerSubAgentHandler.setLogRequestId();
		try {
			registerSubAgentHandler.doOpsValidation(request);
			registerSubAgentHandler.validateRequest(request, response);
			registerSubAgentHandler.processRequest(request, response);
		} catch (Exception e) {
			LogsUtil.log(Level.SEVERE, "Exception in RegisterSubAgentModuleServlet ", e);
		} finally {
			// Both calls sit in finally, so they run even when validation or processing failed.
			// Post-processing always comes before the response is written.
			registerSubAgentHandler.doPostProcessingActions(request, response);
			registerSubAgentHandler.setResponse(request, response);
		}
	}
}
