/*
 * Answers status verification on GET only, creating a VerifyStatusHandlerImpl directly instead of
 * asking the factory. The handler runs ops validation and processing with no separate
 * validateRequest step. Errors are logged at SEVERE, and the response is written in finally.
 */
package com.talrazo.plus.client.servlets;

import com.talrazo.plus.client.api.handler.ServerAgentRequestInterface;
import com.talrazo.plus.client.api.impl.VerifyStatusHandlerImpl;
import com.talrazo.plus.server.util.LogsUtil;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VerifyStatusServlet extends HttpServlet
{
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
	  ServerAgentRequestInterface raHandler = new VerifyStatusHandlerImpl();
	  raHandler.loadRequestObject(request);
	  raHandler.setLogRequestId();
	  try {
		  raHandler.doOpsValidation(request);
		  raHandler.processRequest(request, response);
	  } catch (Exception e) {
		  LogsUtil.log(Level.SEVERE,"Exception in VerifyStatus ",e);
	  } finally {
		  raHandler.setResponse(request, response);
	  }
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
	  // POST only logs at INFO and writes nothing to the response.
	  LogsUtil.log(Level.INFO,"Post Action not supported");
  }
}
