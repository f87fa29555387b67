/*
 * Forwards data-agent requests, GET or POST, to the factory's data agent handler, but only when
 * the request URI contains "DataAgentHandlerServlet". Matching requests run the common load,
 * set-log-id, validate and process steps. Any exception is logged as SEVERE and swallowed, and
 * post-processing and setResponse always follow. Non-matching URIs are logged and left with no
 * handler call and nothing written.
 */
package com.talrazo.plus.client.servlets;

import com.talrazo.plus.client.api.handler.ServerAgentRequestInterface;
import com.talrazo.plus.client.util.RequestServiceFactory;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247ServerUtil;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataAgentHandlerServlet extends HttpServlet {

	public void doGet(HttpServletRequest servReq, HttpServletResponse servResp) throws ServletException,IOException {
		doPost(servReq, servResp);
	}


	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse res) throws IOException, ServletException {
		String reqUrl = request.getRequestURI();
		LogsUtil.log(Level.INFO, "Req URL "+reqUrl);
		// getRequestURI excludes the query string. For example, ".../DataAgentHandlerServlet" is
		// handled, while a URI whose path lacks that text returns untouched.
		if (S247ServerUtil.isNotEmpty(reqUrl) && reqUrl.contains("DataAgentHandlerServlet")) {
			ServerAgentRequestInterface dahsHandler = RequestServiceFactory.getServiceFactory()
					.getDataAgentHandlerServletImpl();
			dahsHandler.loadRequestObject(request);
			dahsHandler.setLogRequestId();
			try {
				dahsHandler.doOpsValidation(request);
				dahsHandler.validateRequest(request, res);
				dahsHandler.processRequest(request, res);
			} catch (Exception e) {
				LogsUtil.log(Level.SEVERE, "Exception in DataAgentHandlerServlet ", e);
			} finally {
				dahsHandler.doPostProcessingActions(request, res);
				dahsHandler.setResponse(request, res);
			}
		}
	}
}
