/*
 * Serves child discovery requests. init takes the factory class name from the s247ServiceFactory
 * context parameter and registers it. doPost then runs the handler's load, validation and
 * processing steps.
 */
package com.talrazo.plus.client.servlets;

import com.talrazo.plus.client.api.handler.ServerAgentRequestInterface;
import com.talrazo.plus.client.util.RequestServiceFactory;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChildDiscoveryServlet extends HttpServlet{
	@Override
	public void init() throws ServletException {
		// A missing parameter only reports an initialisation error, and the factory stays as it
		// was.
		String serviceClass = getServletContext().getInitParameter("s247ServiceFactory");
		if(serviceClass != null) {
			RequestServiceFactory.setService(serviceClass);
			LogsUtil.log(Level.INFO, "s247ServiceFactory "+serviceClass);
		} else {
			LogsUtil.initialisationError("Service factory not initialised");
		}
	}
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doPost(request, response);
	}
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		ServerAgentRequestInterface fcHandler = RequestServiceFactory.getServiceFactory().getChildDiscoveryServletImpl();
		fcHandler.loadRequestObject(request);
		fcHandler.setLogRequestId();
		try {
			fcHandler.doOpsValidation(request);
			fcHandler.validateRequest(request, response);
			fcHandler.processRequest(request,response);
			// This header is set only when every step before it returns normally. Any exception
			// skips it.
			response.setHeader("status", "SUCCESS");
		} catch (S247Exception se) {
		} catch (Exception e) {
		} finally {
			// Both S247Exception and other exceptions are swallowed without logging, so this
			// finally block is the only step left to shape the response.
			fcHandler.doPostProcessingActions(request,response);
			fcHandler.setResponse(request, response);
		}
	}
}
