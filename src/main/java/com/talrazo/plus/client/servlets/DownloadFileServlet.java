/*
 * Passes file download requests, GET forwarded to POST, to the handler from
 * getDownloadFileServletImpl. Load and log-id setup run first. Operations validation, request
 * validation and processing follow inside a try that logs any exception as SEVERE. Post-processing
 * and setResponse always run last.
 */
package com.talrazo.plus.client.servlets;

import com.talrazo.plus.client.api.handler.ServerAgentRequestInterface;
import com.talrazo.plus.client.util.RequestServiceFactory;
import com.talrazo.plus.server.util.LogsUtil;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadFileServlet extends HttpServlet{
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
    	doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        // The common factory base returns null for this getter, so the configured factory must
        // supply a handler.
        ServerAgentRequestInterface cvHandler = RequestServiceFactory.getServiceFactory().getDownloadFileServletImpl();
        cvHandler.loadRequestObject(request);
        cvHandler.setLogRequestId();
        try {
            cvHandler.doOpsValidation(request);
            cvHandler.validateRequest(request, response);
            cvHandler.processRequest(request, response);
        } catch (Exception e) {
            LogsUtil.log(Level.SEVERE, "Exception in CheckSumValidator ", e);
        } finally {
            cvHandler.doPostProcessingActions(request, response);
            cvHandler.setResponse(request, response);
        }
    }
}
