/*
 * Runs status action checks. init installs the service factory named by the s247ServiceFactory
 * context parameter. GET and POST both pass the check handler through ops validation, validation
 * and processing, and a SUCCESS header is set only when all three return.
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

public class StatusActionCheckServlet extends HttpServlet {
    /**
     * Same context-parameter lookup as in RegisterAgent; a missing parameter is logged as an
     * initialisation error and init still returns normally.
     */
    public void init()
            throws ServletException {
        String serviceClass = this.getServletContext().getInitParameter("s247ServiceFactory");
        if (serviceClass != null) {
            RequestServiceFactory.setService(serviceClass);
            LogsUtil.log(Level.INFO, "s247ServiceFactory " + serviceClass);
        } else {
            LogsUtil.initialisationError("Service factory not initialised");
        }
        return;
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        ServerAgentRequestInterface fcHandler = RequestServiceFactory.getServiceFactory().getStatusActionCheckImpl();
        fcHandler.loadRequestObject(request);
        fcHandler.setLogRequestId();
        try {
            fcHandler.doOpsValidation(request);
            fcHandler.validateRequest(request, response);
            fcHandler.processRequest(request, response);
            response.setHeader("status", "SUCCESS");
        } catch (S247Exception e) {
            // Both catch arms return without logging. The finally block still runs post-processing
            // and setResponse, so a failed check still gets a response, only without the SUCCESS
            // header.
            return;
        } catch (Exception e) {
            return;
        } finally {
            fcHandler.doPostProcessingActions(request, response);
            fcHandler.setResponse(request, response);
        }
    }
}
