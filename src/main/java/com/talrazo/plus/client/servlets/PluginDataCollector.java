/*
 * Runs plugin data collection requests through a handler taken from RequestServiceFactory, with
 * GET taking the same path as POST. The handler is first loaded with the request and given a log
 * request id. It then goes through ops validation, request validation and processing in that
 * order, and any step that throws stops the ones after it. On every path past those first two
 * calls, the handler writes the response in the finally block.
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

public class PluginDataCollector extends HttpServlet {

    /**
     * This method handles GET requests for plugin data collection by delegating to doPost.
     *
     * @param request  The HttpServletRequest object.
     * @param response The HttpServletResponse object.
     * @throws IOException      If an I/O error occurs.
     * @throws ServletException If a servlet exception occurs.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doPost(request, response);
    }

    /**
     * This method handles POST requests for plugin data collection. It validates and processes the request
     * through the plugin data collector handler.
     *
     * @param request  The HttpServletRequest object.
     * @param response The HttpServletResponse object.
     * @throws IOException      If an I/O error occurs.
     * @throws ServletException If a servlet exception occurs.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // This servlet has no init of its own, so the factory service is set by the init of
        // another servlet that reads s247ServiceFactory.
        ServerAgentRequestInterface pdcHandler = RequestServiceFactory.getServiceFactory().getPluginDataCollectorImpl();
        pdcHandler.loadRequestObject(request);
        pdcHandler.setLogRequestId();
        try {
            pdcHandler.doOpsValidation(request);
            pdcHandler.validateRequest(request, response);
            pdcHandler.processRequest(request, response);
            // The SUCCESS header is set only when all three handler steps return normally.
            response.setHeader("status","SUCCESS");
        } catch (S247Exception se) {
            LogsUtil.log(Level.INFO, "Exception in PluginDataCollector: ", se);
            // Both catch arms only log at INFO; returning here still runs the finally block, so
            // setResponse is called for failed requests too.
            return;
        } catch (Exception e) {
            LogsUtil.log(Level.INFO, "Exception in PluginDataCollector: ", e);
            return;
        } finally {
            pdcHandler.setResponse(request, response);
        }
    }

}
