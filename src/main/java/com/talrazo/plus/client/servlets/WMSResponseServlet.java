/*
 * Passes WMS responses to the handler from RequestServiceFactory, with GET routed to POST. The
 * handler is loaded with the request, given a log id and then run through ops validation,
 * validation and processing. A failure in any step stops the remaining steps and is logged at
 * SEVERE.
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

public class WMSResponseServlet extends HttpServlet {

    /**
     * This method handles GET requests for WMS responses. It resolves to the POST method for processing requests.
     *
     * @param request  The HttpServletRequest object containing the request data.
     * @param response The HttpServletResponse object used for sending the response.
     * @throws IOException      If an I/O error occurs during request processing.
     * @throws ServletException If a servlet-specific error occurs.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doPost(request, response);
    }

    /**
     * This method handles POST requests for WMS responses. It validates the request and passes it
     * to the WMS response handler for processing.
     *
     * @param request  The HttpServletRequest object containing the request data.
     * @param response The HttpServletResponse object used for sending the response.
     * @throws IOException      If an I/O error occurs during request processing.
     * @throws ServletException If a servlet-specific error occurs.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Exceptions from loadRequestObject or setLogRequestId are outside the try and reach the
        // container as they are; only the three later steps are caught.
        ServerAgentRequestInterface raHandler = RequestServiceFactory.getServiceFactory().getWMSResponseServletImpl();
        raHandler.loadRequestObject(request);
        raHandler.setLogRequestId();
        try {
            raHandler.doOpsValidation(request);
            raHandler.validateRequest(request, response);
            raHandler.processRequest(request, response);
        } catch (Exception e) {
            LogsUtil.log(Level.SEVERE, "Exception in WMSResponseServlet ", e);
        }
    }


}
