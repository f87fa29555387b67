/*
 * Routes agent configuration requests, GET or POST, to the handler from the service factory. The
 * order is fixed: load the request object, set the log id, then run operations validation, request
 * validation and processing. Post-processing and the response run in finally whatever happens. An
 * S247Exception with INVALID_USER or INVALID_MONITOR goes to the handler's handleServletException.
 * Other codes are only logged, and other exceptions are logged as SEVERE. There is no init here,
 * so the factory must already have been set, as the init methods of servlets such as FileCollector
 * do.
 */
package com.talrazo.plus.client.servlets;

import com.talrazo.plus.client.api.handler.ServerAgentRequestInterface;
import com.talrazo.plus.client.util.RequestServiceFactory;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AgentConfigurationServlet extends HttpServlet{
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		ServerAgentRequestInterface acHandler = RequestServiceFactory.getServiceFactory().getAgentConfigurationServletImpl();
		// Loading sits outside the try, so a runtime failure here skips the finally block and
		// reaches the container.
		acHandler.loadRequestObject(request);
		acHandler.setLogRequestId();
		try {
			acHandler.doOpsValidation(request);
			acHandler.validateRequest(request, response);
			acHandler.processRequest(request, response);
		} catch (S247Exception se) {
        	LogsUtil.log(Level.INFO, "S247Exception: ", se);
            if(S247ErrorCodes.INVALID_USER.equals(se.getErrorCode())) {
        		LogsUtil.log(Level.INFO, "Invalid request User does not exist");
                acHandler.handleServletException(se, request, response);
            } else if(S247ErrorCodes.INVALID_MONITOR.equals(se.getErrorCode())) {
        		LogsUtil.log(Level.INFO, "Invalid request Monitor does not exist");
                acHandler.handleServletException(se, request, response);
            }
		} catch (Exception e) {
			LogsUtil.log(Level.SEVERE, "Exception in AgentConfigurationServlet ", e);
		} finally {
			// Post-processing runs before setResponse, so the response can reflect its effects.
			acHandler.doPostProcessingActions(request, response);
			acHandler.setResponse(request, response);
		}
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doGet(request, response);
	}
}
