/*
 * Passes checksum validation requests, GET forwarded to POST, to the handler from
 * getChecksumValidatorImpl. It runs the common order: load, set the log id, operations validation,
 * request validation, processing. Any exception from the validation or processing steps is logged
 * as SEVERE and swallowed. Post-processing and setResponse then always run in finally.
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

public class CheckSumValidator extends HttpServlet{
    public void doGet(HttpServletRequest httpservletrequest, HttpServletResponse response) throws IOException, ServletException
    {
    	doPost(httpservletrequest, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        // The common factory base returns null for this getter, so the configured factory must
        // override it.
        ServerAgentRequestInterface cvHandler = RequestServiceFactory.getServiceFactory().getChecksumValidatorImpl();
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
