/*
 * Serves configuration requests. init registers the factory class named by the s247ServiceFactory
 * context parameter with RequestServiceFactory. Each GET or POST is handled by the factory's
 * configuration handler: load, set the log id, operations validation, request validation,
 * processing. Only full success adds a status SUCCESS header. All exceptions are swallowed without
 * a log. Post-processing and setResponse always run afterwards, in that order.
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

public class ConfigurationServlet extends HttpServlet{
	@Override
	
	public void init() throws ServletException {
		// Every servlet with this init sets the same factory from the same parameter, so whichever
		// initialises first sets it for servlets without an init.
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
		ServerAgentRequestInterface fcHandler = RequestServiceFactory.getServiceFactory().getConfigurationServletImpl();
		fcHandler.loadRequestObject(request);
		fcHandler.setLogRequestId();
		try {
			fcHandler.doOpsValidation(request);
			fcHandler.validateRequest(request, response);
			fcHandler.processRequest(request,response);
			// This header is reached only when validation and processing both complete without
			// throwing.
			response.setHeader("status", "SUCCESS");
		} catch (S247Exception se) {
		} catch (Exception e) {
		} finally {
			fcHandler.doPostProcessingActions(request,response);
			fcHandler.setResponse(request, response);
		}
	}

}
