/*
 * Handles agent status updates: init installs the factory named by the s247ServiceFactory context
 * parameter, and GET is routed to POST. Each update passes through loading, log id, ops
 * validation, validation, processing and post-processing, in that order, using the handler from
 * the factory. This servlet sets no status header itself; the handler's setResponse, run in
 * finally, writes the response.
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

public class StatusUpdateServlet extends HttpServlet {

    /**
     * Repeats the factory lookup done in RegisterAgent and StatusActionCheckServlet; without the
     * parameter, init logs an initialisation error and returns normally.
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

    /**
     * This method handles GET requests for status updates. It forwards the request to doPost.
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
     * This method handles POST requests for status updates. It validates the request and passes
     * the status update to the status update handler for processing.
     *
     * @param request  The HttpServletRequest object containing the request data.
     * @param response The HttpServletResponse object used for sending the response.
     * @throws IOException      If an I/O error occurs during request processing.
     * @throws ServletException If a servlet-specific error occurs.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        ServerAgentRequestInterface statusUpdateHandler = RequestServiceFactory.getServiceFactory().getStatusUpdateImpl();

        statusUpdateHandler.loadRequestObject(request);
        statusUpdateHandler.setLogRequestId();
        try {
            statusUpdateHandler.doOpsValidation(request);
            statusUpdateHandler.validateRequest(request, response);
            statusUpdateHandler.processRequest(request, response);
            // Unlike StatusActionCheckServlet, post-processing is inside the try, so it runs only
            // when processing returned normally.
            statusUpdateHandler.doPostProcessingActions(request, response);
        } catch (S247Exception e) {
            // Exceptions of either kind are dropped without logging. The return still passes
            // through finally, so setResponse is called on every path that gets past
            // loadRequestObject and setLogRequestId.
            return;
        } catch (Exception e) {
            return;
        } finally {
            statusUpdateHandler.setResponse(request, response);
        }
    }
}
