/*
 * Serves agent configuration requests, where the "type" request parameter chooses between the
 * metric profile and the failover host settings. processRequest parses that parameter and runs the
 * matching builder. The builder leaves a "true"/"false" flag under the action name in the shared
 * agentReqObject, plus the data under the action name followed by "_rsd" when that data is
 * non-empty. setResponse later reads both back to set a header and write the JSON body. The calls
 * must run in order: loadRequestObject, then processRequest, then setResponse.
 * handleServletException leaves an "errormsg" entry that setResponse adds to the body.
 */
package com.talrazo.plus.client.api.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.server.util.JSONObjectWrapper;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;
import com.talrazo.plus.server.util.enums.ServerMetrics;

import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AgentConfigurationServletHandler extends AgentRequestHandler {

  /**
   * Set by loadServletSpecificParams and read by processRequest and setResponse; it stays null if
   * parsing never ran or threw.
   */
  private ActionType action;

  private enum ActionType {
    METRIC_PROFILE, FAILOVER_CONFIG;

    /**
     * Exact, case-sensitive match on the constant name, so "metric_profile" or a null value both
     * fall through to an S247Exception with INVALID_KEY.
     */
    static ActionType getActionType(String actionType) throws S247Exception {
      ActionType action = null;
      for (ActionType type : ActionType.values()) {
        if (type.name().equals(actionType)) {
          return type;
        }
      }
      throw new S247Exception(S247ErrorCodes.INVALID_KEY, actionType);
    }
  }

  public abstract List<ServerMetrics> getSelectedMetrics();

  @Override
  public final void loadRequestObject(HttpServletRequest req) {
    agentReqObject = AgentRequestObject.builder()
        .apiKey(req.getParameter("CUSTOMERID"))
        .agentKey(req.getParameter("AGENTKEY"))
        .bno(req.getParameter("bno")).build();
    checkAndSetSessionKey(req, agentReqObject);
  }

  @Override
  public final void loadServletSpecificParams(HttpServletRequest req) throws Exception {
    String action = req.getParameter("type");
    this.action = ActionType.getActionType(action);
  }

  public final ActionType getActionType() {
    return this.action;
  }

  @Override
  public void setLogRequestId() {}

  @Override
  public void processRequest(HttpServletRequest req, HttpServletResponse response)
      throws Exception {
    // Parsing happens here rather than earlier, so an unknown type aborts processing with an
    // S247Exception before any builder runs.
    loadServletSpecificParams(req);
    switch (action) {
    case METRIC_PROFILE:
      metricProfileHandler();
      break;
    case FAILOVER_CONFIG:
      loadFailoverConfig();
      break;
    default:
      break;
    }
  }

  @Override
  public final void setResponse(HttpServletRequest req, HttpServletResponse response) {
    // The header carries the stored flag, e.g. "METRIC_PROFILE: true", and the body is only filled
    // when JSON data was stored under the action name plus "_rsd".
    ActionType type = action;
    JSONObjectWrapper responseData = new JSONObjectWrapper();
    try {
      if (type != null && agentReqObject.get(type.name()) != null) {
        response.setHeader(type.name(), agentReqObject.get(type.name()).toString());
        if (agentReqObject.get(type.name() + "_rsd") != null
            && agentReqObject.get(type.name() + "_rsd") instanceof JSONObjectWrapper) {
          JSONObjectWrapper actionResponseData = (JSONObjectWrapper) agentReqObject
              .get(type.name() + "_rsd");
          response.setCharacterEncoding("UTF-16LE");
          response.setContentType("text/json");
          // Agents with a numeric build number below 2200 get failover config as the bare object;
          // all others get it nested, e.g. {"FAILOVER_CONFIG": {...}}.
          if (!isV1Action(type)) {
            responseData.put(type.name(), actionResponseData);
          } else {
            responseData = actionResponseData;
          }
        }
      }
      // Added whether or not action data exists, so a failed request still writes a body
      // containing only the error text.
      if (agentReqObject.get("errormsg") != null) {
        responseData.put("errormsg", agentReqObject.get("errormsg").toString());
      }
      response.getWriter().print(responseData);
      LogsUtil.log(Level.INFO, "UPDATE_CONFIG :: Syncing data!!!. Data : " + responseData.toString());
    } catch (Exception e) {
      LogsUtil.log(Level.SEVERE, "Exception in setting response " + agentReqObject.getAgentKey(), e);
    }
  }

  private boolean isV1Action(ActionType type) {
    try {
      // A missing or non-numeric bno makes parseLong throw, which is logged and treated as a newer
      // agent, so the data is nested.
      if (ActionType.FAILOVER_CONFIG.equals(type) && Long.parseLong(agentReqObject.getBno()) < 2200) {
        return true;
      }
    } catch (Exception e) {
      LogsUtil.log(Level.INFO, "Exception in isV1Action ", e);
    }
    return false;
  }

  @Override
  public void handleServletException(S247Exception s247Exception, HttpServletRequest req,
      HttpServletResponse response) {
    // Errors without a code leave no message, and setResponse then writes no "errormsg" entry.
    if (s247Exception.getErrorCode() != null) {
      String message;
      if (s247Exception.getErrorCode().equals(S247ErrorCodes.INVALID_USER)) {
        message = "User does not exist";
      } else if (s247Exception.getErrorCode().equals(S247ErrorCodes.INVALID_MONITOR)) {
        message = "Monitor does not exist";
      } else {
        message = s247Exception.getMessage();
      }
      agentReqObject.put("errormsg", message);
    }
  }

  private void metricProfileHandler() {
    List<ServerMetrics> selectedMetrics = getSelectedMetrics();
    // A null list stores no flag at all, so setResponse sends no METRIC_PROFILE header; an empty
    // result stores "false".
    if (selectedMetrics != null) {
      JSONObjectWrapper metricsJson = getMetricsJSON(selectedMetrics);
      updateResponseData(ActionType.METRIC_PROFILE, metricsJson);
    }
  }

  private void updateResponseData(ActionType type, JSONObjectWrapper data) {
    boolean isUpdate = false;
    // The flag is always written, even for null or empty data, which makes setResponse emit a
    // "false" header.
    if (data != null && !data.isEmpty()) {
      isUpdate = true;
      agentReqObject.put(type.name() + "_rsd", data);
    }
    agentReqObject.put(type.name(), Boolean.toString(isUpdate));
  }

  private JSONObjectWrapper getMetricsJSON(List<ServerMetrics> selectedMetrics) {
    return S247Util.constructMetricsJson(selectedMetrics);
  }

  private void loadFailoverConfig() {
    ObjectMapper objectMapper = S247Util.getObjectMapper(agentReqObject);
    JSONObjectWrapper config = new JSONObjectWrapper(objectMapper);
    // With the base class defaults (false and nulls), config stays empty and the flag becomes
    // "false".
    if (isFailoverDomainUpdateAllowed()) {
      String primary = getPrimaryHost();
      if (S247ServerUtil.isNotEmpty(primary)) {
        config.put("SWITCH_PRIMARY_HOST", primary);
        String[] failoverHosts = getFailoverHosts();
        if (failoverHosts != null) {
          JSONObjectWrapper failoverObj = new JSONObjectWrapper(objectMapper);
          // Hosts are keyed from 1 in array order, e.g. {"a","b"} becomes {"1":"a","2":"b"}.
          for (int i = 0; i < failoverHosts.length; i++) {
            failoverObj.put((i + 1) + "", failoverHosts[i]);
          }
          config.put("FAILOVER", failoverObj);
        }
        // The NAT server is only sent together with a non-empty primary host.
        String natServer = getNatServerHost();
        if (S247ServerUtil.isNotEmpty(natServer)) {
          config.put("NAT_SERVER", natServer);
        }
      } else {
        LogsUtil.log(Level.INFO, "Primary host details not available " + agentReqObject.getAgentKey());
      }
    }
    updateResponseData(ActionType.FAILOVER_CONFIG, config);
  }
}
