package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;
import com.talrazo.plus.util.dto.AgentUpgradeObject;

import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Handles lifecycle methods to process agent status update requests. Subclasses need to pass status update, upgrade related
 * details thorough implementation methods.
 */
public abstract class StatusUpdateHandler extends AgentRequestHandler {

	private boolean statusAvailable;

	public enum StatusCode {
		AVAILABLE, AGENT_DOWN, DEVICE_DOWN
	}

	public enum HeartbeatErrorCode {
		DC_ERROR_DISK_READ_ONLY("100"),
		DC_ERROR_DISK_AGENT_PARTITION_FULL("101"),
		DC_ERROR_DISK_FULL("102");

		private String errorCode;

		HeartbeatErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public static HeartbeatErrorCode get(String errorCode) throws S247Exception {
			return Arrays.stream(HeartbeatErrorCode.values()).filter(enumValue -> enumValue.getErrorCode().equals(errorCode))
							.findFirst().orElseThrow(() -> new S247Exception(S247ErrorCodes.INVALID_STATUS));
		}
	}

	/**
	 * Updates server down time
	 * @param downTime - server down time
	 * @param req - original http servlet request received
	 */
	protected abstract void updateServerDown(long downTime, HttpServletRequest req);

	/**
	 * Updates agent down time
	 * @param downTime - agent down time
	 * @param req - original http servlet request received
	 */
	protected abstract void updateAgentServiceDown(long downTime, HttpServletRequest req);

	/**
	 * Updates available status time of agent.
	 * @param heartbeatTime - time of status available received
	 */
	protected abstract void updateHeartbeatTime(long heartbeatTime);

	/**
	 * Updates the last reported timestamp of error code received in the agent's last heartbeat
	 * @param errCode - Error Code
	 * @param updateTime - last reported time
	 */
	protected abstract void updateErrorCodeStatus(HeartbeatErrorCode errCode, long updateTime);
	/**
	 * Creates consolidated wms request for the agent to be send along response for any pending agent requests (if present)
	 * @return String containing wms requests
	 */
	protected abstract String getConsolidatedWMSRequests();

	/**
	 * Implementation needs to fetch agent upgrade request of the agent with given agent key
	 * @param agentKey agent key of the monitoring agent
	 * @return Agent upgrade details of the given agentkey
	 */
	protected abstract AgentUpgradeObject getAgentUpgradeReq(String agentKey);

	/**
	 * Updates the last upgrade sent time of the agent
	 * @param upgradeRequestedTime - last upgrade requested time
	 */
	protected abstract void updateAgentUpgradeSentTime(Long upgradeRequestedTime);

	/**
	 * Removes fetched consolidated requests
	 */
	protected abstract void removeConsolidatedRequests();

	public final void loadRequestObject(HttpServletRequest req) {
		agentReqObject = AgentRequestObject.builder().apiKey(req.getParameter("CUSTOMERID"))
						.agentKey(req.getParameter("agentKey")).bno(req.getParameter("bno"))
						.build();
		checkAndSetSessionKey(req, agentReqObject);
	}

	public final void loadServletSpecificParams(HttpServletRequest req) throws Exception {
		agentReqObject.put("status", req.getParameter("agentStatus"));
		agentReqObject.put("timeStamp", req.getParameter("timeStamp"));
		if (S247ServerUtil.isNotEmpty(req.getParameter("err"))) {
			agentReqObject.put("errorCode", new JSONObject(req.getParameter("err")));
		}
	}

	@Override
	public void setLogRequestId() {
	}

	public void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception {
		loadServletSpecificParams(req);
		String status = (String) agentReqObject.get("status");
		if (status.equals(StatusCode.AVAILABLE.name())) {
			this.statusAvailable = true;
			updateHeartbeatTime(agentReqObject.getStartTime());
			if (agentReqObject.get("errorCode") != null) {
				handleErrorCode((JSONObject) agentReqObject.get("errorCode"));
			}
		} else if (status.equals(StatusCode.AGENT_DOWN.name())) {
			updateAgentServiceDown(getDowntime(agentReqObject), req);
		} else if (status.equals(StatusCode.DEVICE_DOWN.name())) {
			updateServerDown(getDowntime(agentReqObject), req);
		}

	}

	private void handleErrorCode(JSONObject errCodes) {
		try {
			for (HeartbeatErrorCode hbErrorCode : HeartbeatErrorCode.values()) {
				if (errCodes.has(hbErrorCode.getErrorCode())) {
					updateErrorCodeStatus(hbErrorCode, agentReqObject.getStartTime());
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the downtime of the device / service. If client timestamp is present, it returns client timestamp
	 * Else it returns the request start time
	 *
	 * @return Time of device/service down
	 */

	private static long getDowntime(AgentRequestObject agentReqObj) {
		Long downTime = agentReqObj.getStartTime();

		if (S247ServerUtil.isNotEmpty((String) agentReqObj.get("timeStamp"))) {
			downTime = Long.parseLong((String) agentReqObj.get("timeStamp"));
			if(downTime > agentReqObj.getStartTime() + 5*60*1000) { //Future timestamp - if time is greater than 5 mins, use start time
				downTime = agentReqObj.getStartTime();
				LogsUtil.log(Level.INFO, agentReqObj.getAgentKey() + " Future DownTime from agent skipped: " + agentReqObj.get("timeStamp") + " updating down for " + downTime);
			}
		}

		return downTime;
	}

	public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response) {
		if (statusAvailable) {
			String consolidatedWMSRequests = getConsolidatedWMSRequests();
			if(S247ServerUtil.isNotEmpty(consolidatedWMSRequests)) {
				LogsUtil.log(Level.INFO, String.format("Setting consolidated wms %s : %s", getAgentReqObject().getAgentKey(), consolidatedWMSRequests));
				if ("true".equals(consolidatedWMSRequests)) {
					response.setHeader("GET_CONSOLIDATED_REQUESTS", "true");
				} else {
					try {
						response.setHeader("CONSOLIDATED_REQUESTS", "true");
						response.setCharacterEncoding("UTF-16LE");
						response.setHeader("encoding", "UTF-16LE");
						response.getWriter().print(consolidatedWMSRequests);
						removeConsolidatedRequests();
					} catch (Exception e) {
						LogsUtil.log(Level.SEVERE, String.format("Exception in setting consolidated wms %s : %s", getAgentReqObject().getAgentKey(), e.getMessage()));
					}
				}
			}
			checkAndSetUpgrade(response);
		}
	}

	public final void setResponse(HttpServletRequest req, HttpServletResponse response){
		handleFailoverHeader(req, response);
	}

	private void checkAndSetUpgrade(HttpServletResponse response) {
		try {
			AgentUpgradeObject obj = getAgentUpgradeReq(agentReqObject.getAgentKey());
			if (obj != null) {
				JSONObject upgradeParams = new JSONObject();
				upgradeParams.put("url", obj.getDownloadURL());

				JSONObject checksums = new JSONObject();
				for(Map.Entry<String, String> entry : obj.getChecksumMap().entrySet()){
						checksums.put(entry.getKey(),entry.getValue());
				}
				upgradeParams.put("checksum", checksums);

				if (obj.isServletDownload()) {
					upgradeParams.put("auth", "true");
				}

				response.setHeader("up_params", upgradeParams.toString());
				response.setHeader("AGENT_UPGRADE","TRUE");
				response.setHeader("INITIATE_AGENT_UPGRADE","TRUE");
				LogsUtil.log(Level.INFO, "Upgrade Agent Request sent to agent " + agentReqObject.getAgentKey() + " with details " + upgradeParams.toString());
				updateAgentUpgradeSentTime(System.currentTimeMillis());
			}
		} catch (Exception e) {
			LogsUtil.log(Level.SEVERE, "Exception in setting agent upgrade request " + agentReqObject.getAgentKey(), e);
		}
	}
}
