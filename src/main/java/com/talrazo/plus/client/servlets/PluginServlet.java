/*
 * Handles plugin requests, sending POST to GET and running a handler from RequestServiceFactory
 * through validation and processing, with no ops validation step. The handler writes its response
 * only on success, inside the try. Failures take one of two routes: an S247Exception goes to the
 * handler's own exception handling. For any other Throwable, an HTTP status is chosen by matching
 * its message text.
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

public class PluginServlet extends HttpServlet {

    /**
     * This method handles POST requests for the plugin servlet. It resolves the request to a doGet method.
     *
     * @param request  The HttpServletRequest object containing the request data.
     * @param response The HttpServletResponse object used for sending the response.
     * @throws ServletException If a servlet-specific error occurs.
     * @throws IOException      If an I/O error occurs during request processing.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    /**
     * This method handles GET requests for the plugin servlet. It validates and processes the request and sets
     * the response status according to the error encountered, if any.
     *
     * @param request  The HttpServletRequest object containing the request data.
     * @param response The HttpServletResponse object used for sending the response.
     * @throws IOException      If an I/O error occurs during request processing.
     * @throws ServletException If a servlet-specific error occurs.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        ServerAgentRequestInterface psHandler = RequestServiceFactory.getServiceFactory().getPluginServletImpl();
        psHandler.loadRequestObject(request);
        psHandler.setLogRequestId();
        try {
            psHandler.validateRequest(request, response);
            psHandler.processRequest(request, response);
            // setResponse is inside the try, so it is skipped when validation or processing
            // throws; the catch branches below then decide what the response carries.
            psHandler.setResponse(request, response);
            response.setHeader("status", "success");
        } catch (S247Exception se) {
            LogsUtil.log(Level.INFO, "S247Exception: ", se);
            psHandler.handleServletException(se, request, response);
        } catch (Throwable th) {
            String thrownMessage = th.getMessage();
            LogsUtil.log(Level.INFO, "Exception: ", th);
            if (thrownMessage != null) {
                // The user check uses contains while the monitor check needs an exact match. So
                // "User does not exist: x" gives 401, but "Monitor does not exist: x" changes
                // nothing. A null message or any other text leaves the status as it was.
                if (thrownMessage.contains("User does not exist") || thrownMessage.equals("Monitor does not exist")) {
                    response.setStatus(401);
                } else if (thrownMessage.equals("Request Parameters Missing")) {
                    // Only this exact text gives 422.
                    response.setStatus(422);
                }
            }
        }
    }
}
