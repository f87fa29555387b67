/*
 * Receives inventory requests. init registers the factory class named by the s247ServiceFactory
 * context parameter, or reports an initialisation error when it is absent. Each GET or POST runs
 * the inventory handler through load, log id, operations validation, request validation and
 * processing. Only full success adds a status SUCCESS header. Every exception is swallowed without
 * logging, and post-processing and setResponse always run last.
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

public class InventoryReceiver  extends HttpServlet{

	@Override
	public void init() throws ServletException {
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
		ServerAgentRequestInterface fcHandler = RequestServiceFactory.getServiceFactory().getInventoryReceiverImpl();
		fcHandler.loadRequestObject(request);
		fcHandler.setLogRequestId();
		try {
			fcHandler.doOpsValidation(request);
			fcHandler.validateRequest(request, response);
			fcHandler.processRequest(request,response);
			// Reaching here means processing returned normally, so this header marks full success
			// only.
			response.setHeader("status", "SUCCESS");
		} catch (S247Exception se) {
		} catch (Exception e) {
		} finally {
			fcHandler.doPostProcessingActions(request,response);
			fcHandler.setResponse(request, response);
		}
	}
}
