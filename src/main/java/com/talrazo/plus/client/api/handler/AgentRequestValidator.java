/*
 * Contract used by validateRequest: the session-key check when a session key exists, otherwise the
 * user check plus, usually, the monitor check.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.server.util.S247Exception;

public interface AgentRequestValidator {

  public boolean isValidSessionKey(AgentRequestObject agentReqObject) throws S247Exception;

  public boolean isValidUser(AgentRequestObject agentReqObject) throws S247Exception;

  public boolean isValidMonitor(AgentRequestObject agentReqObject) throws S247Exception;

}
