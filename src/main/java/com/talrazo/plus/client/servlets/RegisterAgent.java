/*
 * Handles agent registration, and in init installs the service factory class named by the
 * s247ServiceFactory context parameter. Each request gets the registration handler from that
 * factory. The handler is loaded and tagged with a log id, then run through ops validation,
 * validation, processing and post-processing. S247Exception error codes choose the response
 * headers. Known codes go to handleServletException, some with extra action headers. Any other
 * code still yields a SUCCESS response with fixed values and a clock offset. The handler writes
 * the response in finally on every path past the first two calls.
 */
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

public class RegisterAgent extends HttpServlet {

    /**
     * This method initializes the servlet and sets up the service factory for the request handling.
     *
     * @throws ServletException If a servlet-specific error occurs.
     */
    public void init()
            throws ServletException {
        // The parameter comes from the servlet context, so every servlet reading it sees the same
        // class name; StatusActionCheckServlet and StatusUpdateServlet repeat this same lookup and
        // setService call.
        String serviceClass = this.getServletContext().getInitParameter("s247ServiceFactory");
        if (serviceClass != null) {
            RequestServiceFactory.setService(serviceClass);
            LogsUtil.log(Level.INFO, "s247ServiceFactory " + serviceClass);
        } else {
            // Init still returns normally when the parameter is absent; only an initialisation
            // error is logged.
            LogsUtil.initialisationError("Service factory not initialised");
        }
        return;
    }

    /**
     * This method handles POST requests for agent registration. It resolves the request to the doGet method.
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
     * This method handles GET requests for agent registration. It processes and validates the registration requests
     * and responds with the appropriate status headers.
     *
     * @param request  The HttpServletRequest object containing the request data.
     * @param response The HttpServletResponse object used for sending the response.
     * @throws IOException      If an I/O error occurs during request processing.
     * @throws ServletException If a servlet-specific error occurs.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        ServerAgentRequestInterface raHandler = RequestServiceFactory.getServiceFactory().getRegisterAgentImpl();
        raHandler.loadRequestObject(request);
        raHandler.setLogRequestId();
        try {
            raHandler.doOpsValidation(request);
            raHandler.validateRequest(request, response);
            raHandler.processRequest(request, response);
            // Post-processing runs only after processRequest returns, and the SUCCESS header only
            // after post-processing also returns.
            raHandler.doPostProcessingActions(request, response);
            response.setHeader("status", "SUCCESS");

        } catch (S247Exception s24se) {
            LogsUtil.log(Level.INFO, "S247Exception: ", s24se);
            // These four codes are treated alike: the handler builds the error response and the
            // agent key is logged.
            if (S247ErrorCodes.INVALID_USER.equals(s24se.getErrorCode()) ||
                    S247ErrorCodes.INVALID_MONITOR.equals(s24se.getErrorCode()) ||
                    S247ErrorCodes.INVALID_SESSIONKEY.equals(s24se.getErrorCode()) ||
                    S247ErrorCodes.DELETED_MONITOR.equals(s24se.getErrorCode())) {
                raHandler.handleServletException(s24se, request, response);
                // The key is read from the request object that loadRequestObject built before the
                // try block.
                LogsUtil.log(Level.INFO, "Invalid request " + raHandler.getAgentReqObject().getAgentKey());
                return;
            } else if (S247ErrorCodes.SERVER_ADDITION_PAUSED.equals(s24se.getErrorCode())) {
                raHandler.handleServletException(s24se, request, response);
                // Besides the handler's error response, a header named by the STOP_MONITORING
                // request type is set to TRUE.
                response.setHeader(ServerAgentWMSActions.STOP_MONITORING.getRequestType(), "TRUE");
                return;
            } else if (S247ErrorCodes.INVALID_AGENT_VERSION.equals(s24se.getErrorCode())) {
                raHandler.handleServletException(s24se, request, response);
                // An invalid agent version sets two headers to TRUE: the one named by the
                // DELETE_MONITORING request type, and DISABLE_AGENT_SERVICE.
                response.setHeader(ServerAgentWMSActions.DELETE_MONITORING.getRequestType(), "TRUE");
                response.setHeader("DISABLE_AGENT_SERVICE", "TRUE");
                return;
            } else {
                // Any other S247Exception code is answered as SUCCESS, with fixed TEST values for
                // NSPORT and errorCode plus the agent key.
                response.setHeader("NSPORT", "TEST");
                response.setHeader("agentKey", raHandler.getAgentReqObject().getAgentKey());
                response.setHeader("status", "SUCCESS");
                response.setHeader("errorCode", "TEST");
                String timeStamp = request.getParameter("timeStamp");
                if (timeStamp != null) {
                    // timeDiff is server time minus the agent's timeStamp in milliseconds; for
                    // example, an agent time of 1000 read when the server clock is 1500 gives 500.
                    // A non-numeric value makes parseLong throw inside this catch block. Sibling
                    // catch clauses do not catch that, so it leaves doGet once finally has run.
                    Long agentTime = Long.parseLong(timeStamp);
                    Long SAOTime = System.currentTimeMillis();
                    response.setHeader("timeDiff", String.valueOf(SAOTime - agentTime));
                } else {
                    // Without a timeStamp parameter the offset is reported as 0.
                    response.setHeader("timeDiff", "0");
                }
            }
        } catch (Exception e) {
            LogsUtil.log(Level.INFO, "Exception: ", e);
            // Other exceptions are only logged; the return still runs finally, so setResponse is
            // called.
            return;
        } finally {
            // Runs on every path past the first two calls, including the early returns above,
            // after that path's headers are set, so the headers are in place before the handler
            // writes the response.
            raHandler.setResponse(request, response);
        }

    }


}
