/*
 * Serves agent requests selected by an action parameter: it reports checksums and download paths
 * for sub-agent modules, lists the upgrades an agent can take, records upgrade failures and checks
 * whether an automation or deployment script may run. loadRequestObject and
 * loadServletSpecificParams build the request object and resolve the action, and then
 * processRequest dispatches to one worker method. Workers never write to the servlet response;
 * they store a JSON node under "<ACTION>_rsd" and a header value under "<ACTION>_header" in the
 * shared request object. setResponse later gathers the stored nodes into one JSON body, so
 * processRequest must run before it. Subclasses supply checksum lookup, upgrade checks, OS
 * detection and error recording.
 */
package com.talrazo.plus.client.api.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.client.util.enums.PlusOperationsConfig;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.dto.AgentChecksumObject;
import com.talrazo.plus.server.util.dto.ScriptDeployConfig;
import com.talrazo.plus.server.util.enums.AgentOSType;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;
import com.talrazo.plus.server.util.enums.SubAgentType;
import com.talrazo.plus.util.dto.AgentUpgradeObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ChecksumValidatorHandler extends AgentRequestHandler {

	/**
	 * Set by loadServletSpecificParams, and read by processRequest and the response helpers, so it
	 * stays null until that call has run.
	 */
	private ActionType actionType;

	/**
	 * Each constant carries the value of the action request parameter, the key its data gets in
	 * the JSON body, and the response header name. The one-argument constructor reuses the action
	 * key for all three, so ACKNOWLEDGEMENT uses "ack" for each.
	 */
	protected enum ActionType {
		GET_CHECKSUM_V1("get_checksum", "checksums", "get_checksum"), GET_CHECKSUM_V2("get_pc", "checksums", "get_pc"),
		DEPLOYMENT("deploy_action", "validation_result", "valid"),
		IT_AUTOMATION("it_aut", "validation_result", "valid"), VALIDATE_CHECKSUM("validate_checksum"),
		ACKNOWLEDGEMENT("ack"), GET_FSO_UPGRADE("get_fso_upgrade", "upgrade", "get_fso_upgrade"),
		FSO_UPGRADE_ERROR("fso_upgrade_error");

		private final String actionKey;
		private final String responseKey;
		private final String headerKey;

		ActionType(String actionKey) {
			this(actionKey, actionKey, actionKey);
		}

		ActionType(String actionKey, String responseKey, String headerKey) {
			this.actionKey = actionKey;
			this.responseKey = responseKey;
			this.headerKey = headerKey;
		}

		/**
		 * Matches the exact, case-sensitive actionKey in declaration order. An unknown or null
		 * value raises INVALID_KEY with the given text, so a request without an action parameter
		 * fails here.
		 */
		public static ActionType getActionType(String actionType) throws S247Exception {
			ActionType action = null;
			for (ActionType type : ActionType.values()) {
				if (type.actionKey.equals(actionType)) {
					return type;
				}
			}
			throw new S247Exception(S247ErrorCodes.INVALID_KEY, actionType);
		}
	}

	protected final ActionType getActionType() {
		return this.actionType;
	}

	protected abstract void loadSubAgentCheckSumDetails(AgentChecksumObject checksumObject);

	protected abstract AgentUpgradeObject getServerAgentUpgradeObject(AgentOSType agentType);

	protected abstract String getOSType(AgentRequestObject reqObject);

	protected abstract boolean isUpgradeAvailable(SubAgentType moduleConfig, String version, AgentOSType agentOSType);

	protected abstract void updateFSOServerAgentUpgradeError(String message, AgentRequestObject reqObject);

	@Override
	public final void loadRequestObject(HttpServletRequest req) {
		// Agent identity comes from the CUSTOMERID, agentKey and bno parameters. The method is
		// final so subclasses cannot change how the request object is built.
		this.agentReqObject = AgentRequestObject.builder()
				.apiKey(req.getParameter("CUSTOMERID"))
				.agentKey(req.getParameter("agentKey"))
				.bno(req.getParameter("bno")).build();
		checkAndSetSessionKey(req, this.agentReqObject);
	}

	@Override
	public void loadServletSpecificParams(HttpServletRequest httpservletrequest) throws Exception {
		// Throws for an unrecognised action before any work is done; processRequest calls this
		// itself at its start.
		String action = httpservletrequest.getParameter("action");
		this.actionType = ActionType.getActionType(action);
		// osArch is kept only when it is sent, and getFSOUpgradeConfig later rejects a request
		// that lacks it.
		if (httpservletrequest.getParameter("osArch") != null) {
			this.agentReqObject.put("osArch",
					httpservletrequest.getParameter("osArch"));
		}
	}

	@Override
	public void setLogRequestId() {
		// Left empty, so this handler sets no request id in the log context.
		return;
	}

	@Override
	public void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception {
		loadServletSpecificParams(req);
		JSONObject data = null;
		// VALIDATE_CHECKSUM and ACKNOWLEDGEMENT reach the default branch and store nothing, so
		// setResponse writes no body for them.
		switch (this.actionType) {
		case GET_CHECKSUM_V2:
			// The body is read inside each branch. It is null when empty or unparsable, and the
			// worker's own catch then logs the failure from data.has.
			data = getDataFromRequest(req);
			getChecksumV2(data);
			break;
		case GET_CHECKSUM_V1:
			data = getDataFromRequest(req);
			getChecksumV1(data);
			break;
		case GET_FSO_UPGRADE:
			data = getDataFromRequest(req);
			getFSOUpgradeConfig(data);
			break;
		case FSO_UPGRADE_ERROR:
			data = getDataFromRequest(req);
			updateFSOUpgradeError(data);
			break;
		case DEPLOYMENT:
		case IT_AUTOMATION:
			data = getDataFromRequest(req);
			validateAutomationScript(data);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the request body as JSON. Returns null for an empty body or on any read or parse
	 * error, which is logged with the agent key rather than thrown.
	 */
	private JSONObject getDataFromRequest(HttpServletRequest req) {
		String dataStr;
		JSONObject data = null;
		try {
			dataStr = S247Util.getDataFromRequest(req, PlusOperationsConfig.INPUTSTREAM_JSON);
			if (S247ServerUtil.isNotEmpty(dataStr)) {
				if (isDebugEnabled(this.agentReqObject)) {
					LogsUtil.log(Level.INFO, "Data received in ChecksumValidatorHandler : " + dataStr);
				}
				data = new JSONObject(dataStr);
			}
		} catch (Exception e) {
			LogsUtil.log(Level.SEVERE, "Exception in reading request data " + this.agentReqObject.getAgentKey(), e);
		}
		return data;
	}

	/**
	 * Expects {"checksums":[{"type":..,"url":..}, ...]}. Each entry's type is resolved to a
	 * module, its optional url becomes the file path, and the subclass fills in the checksum;
	 * entries without a checksum are logged and dropped. An exception on any entry aborts the
	 * whole list, so nothing is stored.
	 */
	protected void getChecksumV2(JSONObject data) {
		try {
			if (data.has("checksums")) {
				List<AgentChecksumObject> toReturn = new ArrayList<>();
				JSONArray checksumData = data.getJSONArray("checksums");

				for (int i = 0; i < checksumData.length(); i++) {
					JSONObject subAgentObj = checksumData.getJSONObject(i);
					String subAgentType = subAgentObj.getString("type");
					SubAgentType moduleConfig = SubAgentType.getInstanceFromName(subAgentType);

					AgentChecksumObject agentChecksumObject = new AgentChecksumObject(moduleConfig.getModuleName());
					if (subAgentObj.has("url")) {
						agentChecksumObject.setFilePath(subAgentObj.getString("url"));
					}
					loadSubAgentCheckSumDetails(agentChecksumObject);
					if (agentChecksumObject.getChecksum() != null) {
						toReturn.add(agentChecksumObject);
					} else {
						LogsUtil.log(Level.WARNING, "Checksum is null for the sub agent type: " + subAgentType
								+ " path " + agentChecksumObject.getFilePath());
					}
				}
				// If no entry yields a checksum, neither data nor a header is stored and the
				// response has no body.
				if (!toReturn.isEmpty()) {
					ObjectMapper mapper = S247Util.getObjectMapper(this.agentReqObject);
					ObjectNode response = mapper.createObjectNode();

					for (AgentChecksumObject obj : toReturn) {
						ObjectNode node = mapper.createObjectNode();
						node.put("checksum", obj.getChecksum());
						node.put("url", obj.getFilePath());
						// The response maps module name to {checksum,url}. A later entry for the
						// same module overwrites an earlier one.
						response.set(obj.getType(), node);
					}
					updateResponseHeaderData(this.actionType, "true");
					updateResponseData(this.actionType, response);
				}
			}
		} catch (Exception e) {
			LogsUtil.log(Level.SEVERE, "Exception in getChecksumV2: ", e);
		}
	}

	/**
	 * Expects {"upgrade":[{"type":..,"version":..}, ...]} plus the osArch parameter. For each
	 * module the subclass decides whether the given version has an upgrade for this OS. The server
	 * module yields one upgrade object with a download URL and a checksum map; other modules get a
	 * checksum object loaded with arch, version and OS type. Unlike getChecksumV2, a failing entry
	 * is logged and skipped inside the loop, so the rest still count.
	 */
	protected void getFSOUpgradeConfig(JSONObject data) {
		try {
			if (data.has("upgrade")) {
				List<AgentChecksumObject> toReturn = new ArrayList<>();
				AgentUpgradeObject serverAgentUpgradeObj = null;
				JSONArray agentModules = data.getJSONArray("upgrade");
				String osArch = (String) this.agentReqObject.get("osArch");
				// A missing osArch aborts the whole request before any module is checked, and the
				// outer catch logs it.
				if (S247ServerUtil.isEmpty(osArch)) {
					throw new S247Exception(S247ErrorCodes.PARAMETER_MISSING,
							"osArch");
				}
				String osType = getOSType(this.agentReqObject);
				// Any OS string other than exactly WINDOWS maps to the Linux agent type.
				AgentOSType agentOSType = getAgentOSType(osType);

				for (int i = 0; i < agentModules.length(); i++) {
					JSONObject agentObj = agentModules.getJSONObject(i);
					// Read outside the inner try, so a missing type aborts the whole loop, while a
					// missing version or an unknown type skips just that entry.
					String agentType = agentObj.getString("type");
					try {
						String version = agentObj.getString("version");
						SubAgentType moduleConfig = SubAgentType.getInstanceFromName(agentType);
						boolean isUpgradeAvailable = isUpgradeAvailable(moduleConfig, version, agentOSType);
						if (isUpgradeAvailable) {
							if (SubAgentType.SERVER.equals(moduleConfig)) {
								serverAgentUpgradeObj = getServerAgentUpgradeObject(agentOSType);
								// This is only logged: a non-null object with an empty checksum
								// map is still sent, giving a server entry whose checksum node is
								// empty.
								if (serverAgentUpgradeObj == null || serverAgentUpgradeObj.getChecksumMap().isEmpty()) {
									LogsUtil.log(Level.SEVERE, "Checksum not loaded for Server Agent Type");
								}
							} else {
								AgentChecksumObject agentChecksumObject = new AgentChecksumObject(
										moduleConfig.getModuleName());
								agentChecksumObject.setOsArch(osArch);
								agentChecksumObject.setVersion(version);
								agentChecksumObject.setAgentOSType(agentOSType);
								loadSubAgentCheckSumDetails(agentChecksumObject);
								if (agentChecksumObject.getChecksum() != null) {
									toReturn.add(agentChecksumObject);
								} else {
									LogsUtil.log(Level.WARNING, "Checksum is null for the sub agent type: " + agentType
											+ " path " + agentChecksumObject.getFilePath());
								}
							}
						} else {
							LogsUtil.log(Level.INFO,
									String.format("Upgrade not available type: %s version: %s", agentType, version));
						}
					} catch (Exception e) {
						LogsUtil.log(Level.WARNING, "Exception in parsing agentType: " + agentType, e);
					}
				}

				// A response is built when any non-server module has a checksum or a server
				// upgrade object was found.
				if (!toReturn.isEmpty() || serverAgentUpgradeObj != null) {
					ObjectMapper mapper = S247Util.getObjectMapper(this.agentReqObject);
					ObjectNode response = mapper.createObjectNode();

					for (AgentChecksumObject obj : toReturn) {
						ObjectNode node = mapper.createObjectNode();
						node.put("checksum", obj.getChecksum());
						node.put("url", obj.getFilePath());
						response.set(obj.getType(), node);
					}
					if (serverAgentUpgradeObj != null) {
						ObjectNode node = mapper.createObjectNode();
						node.put("url", serverAgentUpgradeObj.getDownloadURL());

						ObjectNode checksums = mapper.createObjectNode();
						for (Map.Entry<String, String> entry : serverAgentUpgradeObj.getChecksumMap().entrySet()) {
							checksums.put(entry.getKey(), entry.getValue());
						}

						// The server checksum is a nested object built from the map entries,
						// whereas other modules carry a single checksum string.
						node.set("checksum", checksums);
						response.set(SubAgentType.SERVER.getModuleName(), node);
					}
					updateResponseHeaderData(this.actionType, "true");
					updateResponseData(this.actionType, response);
				}
			} else {
				LogsUtil.log(Level.WARNING, "upgrade key not present in agent data");
			}
		} catch (Exception e) {
			LogsUtil.log(Level.SEVERE, "Exception in getFSOUpgradeConfig: ", e);
		}
	}

	/**
	 * Passes the text from {"message":..} to the subclass. For non-Windows agents the raw text is
	 * first replaced by a fixed summary. No response data is stored, so setResponse writes no
	 * body.
	 */
	private void updateFSOUpgradeError(JSONObject data) {
		try {
			if (data.has("message")) {
				String msg = data.getString("message");
				String osType = getOSType(this.agentReqObject);
				if (!"WINDOWS".equals(osType)) {
					msg = parseErrorMessage(msg);
				}
				updateFSOServerAgentUpgradeError(msg, this.agentReqObject);
			} else {
				LogsUtil.log(Level.WARNING,
						"Error message not found in agent data " + this.agentReqObject.getAgentKey());
			}
		} catch (Exception e) {
			LogsUtil.log(Level.WARNING,
					"Exception while updating FSO upgrade error message " + this.agentReqObject.getAgentKey(), e);
		}
	}

	/**
	 * Expects AGENT_REQUEST_ID, SCRIPT_ID and INIT_TIME as strings, plus ORIGIN.action_type; any
	 * missing or malformed field makes the result false. The finally block stores the status and
	 * header whatever happened, so an empty body still gets a reply such as {"status":"false"}.
	 */
	private void validateAutomationScript(JSONObject data) throws S247Exception {
		Boolean isValid = true;
		String reqId = null;
		ObjectNode response = S247Util.getObjectMapper(this.agentReqObject).createObjectNode();
		try {
			if (data == null || data.isEmpty()) {
				throw new S247Exception(S247ErrorCodes.INVALID_PARAM);
			}
			// Read before the SCRIPT_ID check so the id can be echoed even when later fields fail.
			// If it is missing, reqId stays null and is left out of the reply.
			reqId = data.getString("AGENT_REQUEST_ID");
			if (!data.has("SCRIPT_ID")) {
				throw new S247Exception(S247ErrorCodes.PARAMETER_MISSING, "SCRIPT_ID");
			}
			// The casts need string values. A JSON number here throws ClassCastException, which
			// the outer catch turns into a false status.
			Long actionUID = Long.parseLong((String) data.get("SCRIPT_ID"));
			Long initTime = Long.parseLong((String) data.get("INIT_TIME"));

			JSONObject originJson = data.getJSONObject("ORIGIN");
			String type = (String) originJson.get("action_type");
			ScriptDeployConfig.DeployType deployType = ScriptDeployConfig.DeployType.getDeployType(type);

			try {
				isValid = isValidAutomation(deployType, actionUID, reqId, initTime);
			} catch (S247Exception se) {
				isValid = false;
				// Only these two error codes are reported to the agent in an error field; other
				// failures just give a false status.
				if (se.getErrorCode() == S247ErrorCodes.RESOURCE_NOT_FOUND) {
					response.put("error",
							S247ErrorCodes.RESOURCE_NOT_FOUND.name());
				} else if (se.getErrorCode() == S247ErrorCodes.PARAMETER_MISSING) {
					response.put("error",
							S247ErrorCodes.PARAMETER_MISSING.name() + " " + se.getMessage());
				}
				LogsUtil.log(Level.INFO, "Exception thrown in isValidAutomation: " + se.getErrorCode().name(), se);
			} catch (Exception e) {
				isValid = false;
				LogsUtil.log(Level.INFO, "Exception thrown in isValidAutomation: ", e);
			}

		} catch (Exception e) {
			isValid = false;
			LogsUtil.log(Level.INFO, "Exception thrown in isValidAutomation: ", e);
		} finally {
			response.put("status", isValid.toString());
			if (reqId != null) {
				response.put("AGENT_REQUEST_ID", reqId);
			}
			updateResponseData(this.actionType, response);
			updateResponseHeaderData(this.actionType, isValid.toString());
		}
	}

	/**
	 * The default refuses every script; subclasses override it to check the deploy type, script
	 * id, request id and init time.
	 */
	protected boolean isValidAutomation(ScriptDeployConfig.DeployType actionType, Long scriptId, String reqId,
			Long initTime) throws S247Exception {
		LogsUtil.log(Level.WARNING,
				"Default method, No implementation available for " + this.actionType.actionKey);
		return false;
	}

	/**
	 * Takes the same input and builds the same output as getChecksumV2, except that entries
	 * without a url are skipped without a lookup. The header is stored as soon as one checksum is
	 * found.
	 */
	protected void getChecksumV1(JSONObject data) {
		try {
			if (data.has("checksums")) {
				List<AgentChecksumObject> toReturn = new ArrayList<>();
				JSONArray checksumData = data.getJSONArray("checksums");

				for (int i = 0; i < checksumData.length(); i++) {
					JSONObject subAgentObj = checksumData.getJSONObject(i);
					String subAgentType = subAgentObj.getString("type");
					SubAgentType moduleConfig = SubAgentType.getInstanceFromName(subAgentType);

					AgentChecksumObject agentChecksumObject = new AgentChecksumObject(moduleConfig.getModuleName());
					if (subAgentObj.has("url")) {
						agentChecksumObject.setFilePath(subAgentObj.getString("url"));
						loadSubAgentCheckSumDetails(agentChecksumObject);
						if (agentChecksumObject.getChecksum() != null) {
							toReturn.add(agentChecksumObject);
							
							updateResponseHeaderData(actionType, "true"); 
						} else {
							LogsUtil.log(Level.WARNING, "Checksum is null for the sub agent type: " + subAgentType
									+ " path " + agentChecksumObject.getFilePath());
						}
					}
				}
				if (!toReturn.isEmpty()) {
					ObjectMapper mapper = S247Util.getObjectMapper(this.agentReqObject);
					ObjectNode response = mapper.createObjectNode();
					for (AgentChecksumObject obj : toReturn) {
						ObjectNode node = mapper.createObjectNode();
						node.put("checksum", obj.getChecksum());
						node.put("url", obj.getFilePath());
						response.set(obj.getType(), node);
					}
					updateResponseData(this.actionType, response);
				}
			}
		} catch (Exception e) {
			LogsUtil.log(Level.SEVERE, "Exception in getChecksumV1: ", e);
		}
	}

	// Response data and header values are kept in the request object, keyed by action name
	private void updateResponseData(ActionType actionType, ObjectNode data) {
		// Null or empty nodes are not stored, so an action with nothing to report adds nothing to
		// the body.
		if (data != null && !data.isEmpty()) {
			this.agentReqObject.put(actionType.name() + "_rsd", data);
		}
	}

	/**
	 * Returns the node stored by updateResponseData, or null when none was stored or the value is
	 * not an ObjectNode.
	 */
	private ObjectNode getResponseDataForAction(ActionType actionType) {
		if (this.agentReqObject.get(actionType.name() + "_rsd") != null
				&& this.agentReqObject
						.get(actionType.name() + "_rsd") instanceof ObjectNode) {
			return (ObjectNode) this.agentReqObject
					.get(actionType.name() + "_rsd");
		}
		return null;
	}

	private void updateResponseHeaderData(ActionType actionType, String data) {
		// Skipped for a null or empty value; every constant has a non-empty header key.
		if (S247ServerUtil.isNotEmpty(actionType.headerKey) && data != null && !data.isEmpty()) {
			this.agentReqObject.put(actionType.name() + "_header", data);
		}
	}

	/**
	 * Looks up the value that updateResponseHeaderData stored under the action's name.
	 */
	private String getHeaderValueforAction(ActionType actionType) {
		if (S247ServerUtil.isNotEmpty(actionType.headerKey)) {
			return this.agentReqObject.get(actionType.name() + "_header")
					.toString();
		}
		return null;
	}

	@Override
	public void setResponse(HttpServletRequest req, HttpServletResponse response) {
		try {
			ObjectNode responseNode = S247Util.getObjectMapper(this.agentReqObject).createObjectNode();
			// Walks all actions, so every action with stored data becomes a field keyed by its
			// responseKey; DEPLOYMENT and IT_AUTOMATION share validation_result. The header name
			// comes from the looped action, while its value is read for the handler's current
			// action.
			for (ActionType action : ActionType.values()) {
				ObjectNode actionResponseNode = getResponseDataForAction(action);
				if (actionResponseNode != null) {
					try {

						if (getHeaderValueforAction(this.actionType) != null) {
							response.setHeader(action.headerKey, getHeaderValueforAction(this.actionType));
						}
						responseNode.set(action.responseKey, actionResponseNode);
					} catch (Exception e) {
						LogsUtil.log(Level.SEVERE,
								"Exception in setting response " + this.agentReqObject.getAgentKey(), e);
					}
				}
			}
			// Nothing is written when no action stored data, which leaves the response empty.
			if (!responseNode.isEmpty()) {
				try {
					// The body is encoded as UTF-16LE with content type text/json, so clients must
					// decode it that way.
					response.setCharacterEncoding("UTF-16LE");
					response.setContentType("text/json");
					response.getWriter().print(responseNode);
					if (isDebugEnabled(this.agentReqObject)) {
						LogsUtil.log(Level.INFO,
								"Response sent from ChecksumValidatorHandler  : " + responseNode.toString());
					}
				} catch (Exception e) {
					LogsUtil.log(Level.SEVERE, "Exception in setting response " + this.agentReqObject.getAgentKey(),
							e);
				}
			}
		} catch (Exception e) {
			LogsUtil.log(Level.WARNING, "Exception in setting response " + this.agentReqObject.getAgentKey(), e);

		} finally {
			// Runs even when building or writing the response fails.
			instrumentRequest();
		}
	}

	@Override
	public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response) {
		return;
	}

	private static AgentOSType getAgentOSType(String osType) {
		return "WINDOWS".equals(osType) ? AgentOSType.WINDOWS_AGENT : AgentOSType.LINUX_AGENT;
	}
	
	/**
	 * Starts from a fixed failure text and appends one explanation for the first marker found, in
	 * the order checked; the original message itself is discarded. A message with no marker
	 * returns the bare text, and a null message throws inside the try and also yields the bare
	 * text.
	 */
	private static String parseErrorMessage(String msg) {
		String defMsg = "Agent upgrade unsuccessful";
		try {
			if (msg.contains("init-0")) {
				defMsg += ": Agent upgrade is already in progress.";
			} else if (msg.contains("dowld-0")) {
				defMsg += ": Agent upgrader file download failed.";
			} else if (msg.contains("wdstp-0")) {
				defMsg += ": Failed to stop the agent watchdog service.";
			} else if (msg.contains("mgstp-0")) {
				defMsg += ": Unable to stop the monitoring agent service.";
			} else if (msg.contains("mgstr-0")) {
				defMsg += ": Unable to start the upgraded agent";
			}
		} catch (Exception e) {
			LogsUtil.log(Level.WARNING, "Exception in upgradeErrorMessage ", e);
		}
		return defMsg;
	}

}
