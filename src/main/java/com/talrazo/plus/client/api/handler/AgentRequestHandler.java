/*
 * Base for agent servlet handlers: holds the per-request AgentRequestObject, built from request
 * parameters and overridden by certain headers. validateRequest then authenticates it either by
 * session key or by user and monitor, through a validator from RequestServiceFactory. It also
 * supplies helpers that set failover and upload-suspension response headers or read a JSON body.
 * Hook methods (failover hosts, debug flag, post-validation actions) default to no-ops, false or
 * null, and subclasses override them. loadRequestObject must run before validateRequest, which
 * throws if agentReqObject is still null.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.RequestServiceFactory;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.client.util.enums.PlusOperationsConfig;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.enums.ServerAgentWMSActions;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class AgentRequestHandler implements ServerAgentRequestInterface {

  /**
   * Reassigned on every loadRequestObject call, so it holds the state of the request most recently
   * loaded by this instance.
   */
  protected AgentRequestObject agentReqObject;

  @Override
  public AgentRequestObject getAgentReqObject() {
    return agentReqObject;
  }

  @Override
  public void loadRequestObject(HttpServletRequest req) {
    // The API key is read from the "custID" parameter here, while the configuration handler reads
    // "CUSTOMERID".
    agentReqObject = AgentRequestObject.builder()
        .apiKey(req.getParameter("custID"))
        .agentKey(req.getParameter("AGENTKEY"))
        .bno(req.getParameter("bno")).build();
    checkAndSetSessionKey(req, agentReqObject);
  }

  /**
   * Headers take priority: an "AGENTCOMKEY" header supplies the session key, and a "customer-id"
   * header replaces any API key taken from the parameters.
   */
  protected final void checkAndSetSessionKey(HttpServletRequest req, AgentRequestObject agentReqObject){
    if(req.getHeader("AGENTCOMKEY") != null) {
      agentReqObject.setSessionKey(req.getHeader("AGENTCOMKEY"));
    }
    // Setting API-Key from the request headers
    if(req.getHeader("customer-id") != null) {
      agentReqObject.setApiKey(req.getHeader("customer-id"));
    }
  }

  protected final void checkAndSetZipsInBuffer(HttpServletRequest request , AgentRequestObject agentReqObject){
    if (S247ServerUtil.isNotEmpty(request.getParameter("ZIPS_IN_BUFFER"))) {
      // A non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
      // caught here and reaches the caller.
      agentReqObject.setZipsInBuffer(Integer.parseInt(S247ServerUtil.trim(request.getParameter("ZIPS_IN_BUFFER"), "0")));
    }
  }

  @Override
  public void doOpsValidation(HttpServletRequest req) throws Exception {
    if (agentReqObject == null){
      throw new Exception("AgentRequestObject is Null");
    }
  }

  @Override
  public final void validateRequest(HttpServletRequest req, HttpServletResponse response)
      throws Exception {
    if (agentReqObject == null){
      throw new Exception("AgentRequestObject is Null");
    }

    AgentRequestValidator validator = getValidatorImpl();

    // Session-key requests skip user and monitor checks; a missing user or monitor ID afterwards
    // only logs a warning and does not reject the request.
    if(S247ServerUtil.isNotEmpty(agentReqObject.getSessionKey())){
      validator.isValidSessionKey(agentReqObject);
      if(agentReqObject.getUserId() == null) {
        LogsUtil.log(Level.WARNING, "Warning: UserId not set in AgentRequestObject : " + req.getRequestURI());
      }
      if(agentReqObject.getMonitorId() == null){
        LogsUtil.log(Level.WARNING, "Warning: monitorId not set in AgentRequestObject : " + req.getRequestURI());
      }
    } else {
      validator.isValidUser(agentReqObject);
      // For registration with one of the two default product agent keys, the monitor check is
      // skipped because no monitor exists yet; any other key must name an existing monitor.
      if(req.getRequestURI().contains("RegisterAgent")){
        if(RequestServiceFactory.getDefaultProdCode().equals(agentReqObject.getAgentKey())
            || RequestServiceFactory.getDefaultProdNewCode().equals(agentReqObject.getAgentKey())){
          LogsUtil.log(Level.INFO, " : " + agentReqObject.getAgentKey() + " : Validate Request Completed for new Monitor");
        } else {
          validator.isValidMonitor(agentReqObject);
        }
      } else {
        validator.isValidMonitor(agentReqObject);
      }
    }
    // Reached only when no validator call threw, so agents that fail validation never receive this
    // header.
    response.setHeader("SUSPEND_MONITORING","FALSE");
    doPostValidationActions();
  }

  protected AgentRequestValidator getValidatorImpl() {
    return RequestServiceFactory.getServiceFactory().getValidatorImpl();
  }

  public void doPostValidationActions() {}


  public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response) {

  }

  @Override
  public void handleServletException(S247Exception s247Exception, HttpServletRequest req, HttpServletResponse response) {}

  public abstract void loadServletSpecificParams(HttpServletRequest req) throws Exception;

  @Override
  public abstract void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception;


  protected final void handleFailoverHeader(HttpServletRequest req, HttpServletResponse response) {

    // Only an exact "1" in the "FAILOVER" header triggers the switch, and only when a subclass
    // allows domain updates and supplies a non-empty primary host.
    if( req.getHeader("FAILOVER") != null && req.getHeader("FAILOVER").equals("1") &&  isFailoverDomainUpdateAllowed()){
      String primaryHost = getPrimaryHost();
      if(S247ServerUtil.isNotEmpty(primaryHost)){
        response.setHeader("SWITCH_PRIMARY_HOST",primaryHost);
      }
    }

  }

  /**
   * Defaults for the failover hooks: with no override, no failover header or config is ever
   * produced.
   */
  public boolean isFailoverDomainUpdateAllowed(){
    return false;
  }

  public String getPrimaryHost(){
    return null;
  }

  public String[] getFailoverHosts(){
    return null;
  }

  public String getNatServerHost(){
    return null;
  }

  protected final void handleZipsInBuffer(HttpServletRequest req, HttpServletResponse response) {
    try{
      if(agentReqObject.getZipsInBuffer() != null){
        int failedZipCount = agentReqObject.getZipsInBuffer();
        // Forced delay drops the limit to 0 so any positive buffered count suspends uploads; e.g.
        // with a limit of 5, 7 buffered zips suspend and 5 do not.
        int limit = RequestServiceFactory.getServerOpsConfig().isForceDcPushDelay() ? 0
            : RequestServiceFactory.getServerOpsConfig().getDcPushZipsCountLimit();

        if(failedZipCount > limit){
          response.setHeader("SUSPEND_UPLOAD_FLAG", "true");
          response.setHeader("SUSPEND_UPLOAD_TIME", "" + RequestServiceFactory.getServerOpsConfig().getDcPushDelayIntervalInSecs());
        }
      } else if (RequestServiceFactory.getServerOpsConfig().isForceDcPushDelay()) {
        response.setHeader("SUSPEND_UPLOAD_FLAG", "true");
        response.setHeader("SUSPEND_UPLOAD_TIME", "" + RequestServiceFactory.getServerOpsConfig().getDcPushDelayIntervalInSecs());
      }
    }catch (Exception e){
      LogsUtil.log(Level.SEVERE, "PlusException: Exception in handleZipsInBuffer ", e);
    }
  }

  protected boolean isDebugEnabled(AgentRequestObject requestObject) {
    return false;
  }

  protected ServerAgentWMSActions getActionForInvalidAgent(S247Exception s247Exception, HttpServletResponse response) {
    return ServerAgentWMSActions.STOP_MONITORING;
  }

  protected void instrumentRequest(){

  }

  /**
   * Fetches the data from the request stream as Json object.
   * @param req - HttpServletRequest
   * @param propagateDataException - if true throws any Exception seen while reading or instantiating data , otherwise simply logs them.
   * @return - JSONObject from the request if available otherwise null object.
   * @throws Exception - Propagates the Exception if propagateDataException is passed as true.
   */
  protected final JSONObject getDataFromRequest(HttpServletRequest req, boolean propagateDataException) throws Exception {
    JSONObject data = null;
    try {
      String dataStr = S247Util.getDataFromRequest(req, PlusOperationsConfig.INPUTSTREAM_JSON);
      // An empty or missing body returns null without parsing; malformed JSON throws inside the
      // try and follows the propagate rule.
      if (S247ServerUtil.isNotEmpty(dataStr)) {
        if (isDebugEnabled(agentReqObject)){
          LogsUtil.log(Level.INFO, "Data received in " + this.getClass() + " : " + dataStr);
        }
        data = new JSONObject(dataStr);
      }
    } catch (Exception e){
      LogsUtil.log(Level.SEVERE, "Exception in reading request data " + agentReqObject.getAgentKey(), e);
      if (propagateDataException) {
        throw e;
      }
    }
    return data;
  }

}
