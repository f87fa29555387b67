package com.talrazo.plus.client.servlets;

import com.talrazo.plus.client.api.handler.ServerAgentRequestInterface;
import com.talrazo.plus.client.util.RequestServiceFactory;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;
import com.talrazo.plus.server.util.enums.ServerAgentWMSActions;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Receives file collection requests. init registers the factory class named by the
 * s247ServiceFactory context parameter. doPost runs the file collector handler through load, log
 * id, operations validation, request validation and processing, and adds status SUCCESS on
 * success. An S247Exception is mapped by error code to a stop-monitoring header or to the
 * handler's own exception handling. Other exceptions are logged as SEVERE. Post-processing and
 * setResponse always run in finally.
 */
public class FileCollector extends HttpServlet {
	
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
		ServerAgentRequestInterface fcHandler = RequestServiceFactory.getServiceFactory().getFileCollectorImpl();
		fcHandler.loadRequestObject(request);
		fcHandler.setLogRequestId();
		try {
			fcHandler.doOpsValidation(request);
			fcHandler.validateRequest(request, response);
			fcHandler.processRequest(request,response);
			// This header is only set when no step threw, so any failure leaves it out.
			response.setHeader("status", "SUCCESS");
		} catch (S247Exception se) {
            // A suspended monitor is not treated as an error response. Instead, the header named
            // by STOP_MONITORING's request type is set to "TRUE".
            if(S247ErrorCodes.SUSPENDED_MONITOR.equals(se.getErrorCode())) {
                response.setHeader(ServerAgentWMSActions.STOP_MONITORING.getRequestType(), "TRUE");
            } else if(S247ErrorCodes.INVALID_USER.equals(se.getErrorCode()) 
                    || S247ErrorCodes.INVALID_MONITOR.equals(se.getErrorCode())
                    || S247ErrorCodes.INVALID_SESSIONKEY.equals(se.getErrorCode()) ) {
                // Invalid user, monitor or session key are handed to the handler. Any other
                // S247Exception code is dropped with no log and no header.
                fcHandler.handleServletException(se, request, response);
            }
		} catch (Exception e) {
			LogsUtil.log(Level.SEVERE, "Exception in Filecollector: ", e);
		} finally {
			fcHandler.doPostProcessingActions(request,response);
			fcHandler.setResponse(request, response);
		}
	}

}
