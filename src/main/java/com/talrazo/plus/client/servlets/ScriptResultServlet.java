/*
 * Takes script results through the handler from RequestServiceFactory, with GET routed to POST.
 * After the request is loaded and its log id set, ops validation, validation and processing run in
 * that order. Failures are logged at SEVERE and not rethrown. Post-processing and response writing
 * happen whatever the outcome of those steps.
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

public class ScriptResultServlet extends HttpServlet {

    /**
     * This method handles GET requests for the script result servlet. It resolves to the POST method for processing requests.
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
     * This method handles POST requests for the script result servlet. It validates the request and
     * passes it to the script result handler for processing.
     *
     * @param request  The HttpServletRequest object containing the request data.
     * @param response The HttpServletResponse object used for sending the response.
     * @throws IOException      If an I/O error occurs during request processing.
     * @throws ServletException If a servlet-specific error occurs.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // loadRequestObject and setLogRequestId sit outside the try, so an exception from either
        // is not caught here and skips the finally block as well.
        ServerAgentRequestInterface handler = RequestServiceFactory.getServiceFactory().getScriptResultHandlerImpl();
        handler.loadRequestObject(request);
        handler.setLogRequestId();
        try {
            handler.doOpsValidation(request);
            handler.validateRequest(request, response);
            handler.processRequest(request, response);
        } catch (Exception e) {
            LogsUtil.log(Level.SEVERE, "Exception in ScriptResultServlet ", e);
        } finally {
            // Both steps run in finally, so a failed request still gets post-processing, and
            // setResponse always runs last.
            handler.doPostProcessingActions(request, response);
            handler.setResponse(request, response);
        }
    }

}
