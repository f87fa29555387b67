/*
 * Builds the JSON action messages the server sends to an agent, one enum constant per action kind.
 * Each constant fixes the REQUEST_TYPE string, two optional flags and a whitelist of extra
 * parameter names. The static helpers check their inputs, fill a parameter map and call
 * getActionJSON on the matching constant, which writes the core fields and then copies only
 * whitelisted parameters. A missing or non-positive request id is replaced by a random number from
 * a shared, lazily created SecureRandom.
 */
package com.talrazo.plus.server.util.enums;

import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.dto.AgentChecksumObject;
import com.talrazo.plus.server.util.dto.PluginDeployConfig;
import com.talrazo.plus.server.util.dto.ScriptDeployConfig;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * The constant name and its REQUEST_TYPE string can differ, and two constants may share one
 * string, as DEPLOY_PLUGIN and DEPLOY_FILE do with "6100".
 */
public enum ServerAgentWMSActions {
	STOP_MONITORING("STOP_MONITORING", Boolean.FALSE, Boolean.TRUE), START_MONITORING("START_MONITORING", Boolean.FALSE, Boolean.TRUE), POLL_INTERVAL("UPDATE_SERVER_DC_INTERVAL", Boolean.FALSE, Boolean.TRUE), 
	CHANGE_AGENT_KEY("UPDATE_AGENT_KEY", Boolean.FALSE, Boolean.TRUE, new String[] {"AGENTKEY", "AGENT_KEY"}), CHANGE_DEVICE_KEY("UPDATE_DEVICE_KEY", Boolean.FALSE, Boolean.TRUE), DELETE_MONITORING("DELETE_MONITORING", Boolean.FALSE, Boolean.TRUE), UPDATE_CONFIG("UPDATE_CONFIG", Boolean.FALSE, Boolean.TRUE, new String[] {"UPDATE_CONFIG"}), 
	/**
	 * AGENT_UPGRADE uses the one-argument constructor, so both flags stay null and its JSON
	 * carries neither ACTION_TO_CALL nor RESPONSE_NEEDED.
	 */
	CL_DPS("CL_DPS", Boolean.FALSE, Boolean.TRUE), START_SERVICE("START_SERVICE", Boolean.FALSE, Boolean.TRUE, new String[] {"MONITOR_NAME", "SERVICE_NAME"}), STOP_SERVICE("STOP_SERVICE", Boolean.FALSE, Boolean.TRUE, new String[] {"MONITOR_NAME", "SERVICE_NAME"}), AGENT_RESTART("RESTART_SERVICE", false, false), AGENT_UPGRADE("AGENT_UPGRADE"),
	UPDATE_METRIC_PROFILE("UPDATE_METRIC_PROFILE", Boolean.FALSE, Boolean.TRUE), FETCH_SERVER_INVENTORY("SEND_INVENTORY", Boolean.FALSE, Boolean.TRUE), UNINSTALL_AGENT("UNINSTALL_AGENT", Boolean.FALSE, Boolean.TRUE), FETCH_FAILOVER_CONFIG("SWITCH_PRIMARY_HOST", Boolean.FALSE, Boolean.TRUE, new String[] {"primary_host"}),
	POLL_NOW("POLL_NOW", Boolean.FALSE, Boolean.FALSE, new String[] {"MONITOR_TYPE"}),
	// Below are FSO actions
	FSO_AGENT_UPGRADE("FSO_AGENT_UPGRADE", Boolean.FALSE, Boolean.FALSE, new String[] {"up_params", "on-failure", "start-after", "wait-time"}), 
	/**
	 * The whitelist is copied from FSOAgentAction.FSO_SUPPORTED_PARAMS when the enum is
	 * initialised, so a name added there later is not picked up.
	 */
	FSO_AGENT_ACTIONS("FSO_AGENT_ACTIONS", Boolean.FALSE, Boolean.FALSE, FSOAgentAction.FSO_SUPPORTED_PARAMS.toArray(new String[] {})),
	/**
	 * DEPLOY_FILE differs from DEPLOY_PLUGIN only by its longer whitelist, which also lets
	 * DELETE_SCRIPT, TYPE, TIMEOUT, PATH, COMMAND and ARGS through.
	 */
	DEPLOY_PLUGIN("6100", Boolean.FALSE, Boolean.FALSE, new String[] {"INIT_TIME", "SCRIPT_ID", "DFS_BLOCK_ID", "DFS_FILE_PATH", "DFS_ID", "checksum", "DESTINATION_FOLDER", "EXECUTE", "ORIGIN", "SCRIPT_OUTPUT_NEEDED"}),DEPLOY_FILE("6100", Boolean.FALSE, Boolean.FALSE, new String[] {"INIT_TIME", "SCRIPT_ID", "DFS_BLOCK_ID", "DFS_FILE_PATH", "DFS_ID", "checksum", "DESTINATION_FOLDER", "EXECUTE", "ORIGIN", "SCRIPT_OUTPUT_NEEDED","DELETE_SCRIPT","TYPE","TIMEOUT","PATH","COMMAND","ARGS"}), PLUGIN_UPDATE("7000", Boolean.FALSE, Boolean.TRUE, new String[] {"plugin_name", "timeout", "poll_interval"}),
	DELETE_PLUGIN_FILES("2501", Boolean.FALSE, Boolean.TRUE, new String[] {"PLUGIN_NAME", "PLUGIN_NAMES"}),
	SUSPEND_APP_MONITORING("SUSPEND_APP_MONITORING", Boolean.FALSE, Boolean.TRUE, new String[] {"mid", "mtype", "configuration"}),
	ACTIVATE_APP_MONITORING("ACTIVATE_APP_MONITORING", Boolean.FALSE, Boolean.TRUE, new String[] {"mid", "mtype", "configuration"}),
	DELETE_APP_MONITORING("DELETE_APP_MONITORING", Boolean.FALSE, Boolean.TRUE, new String[] {"mid", "mtype", "configuration"}),
	PLUGINS_REREGISTER("2504", Boolean.FALSE, Boolean.TRUE);
	
	private String requestType;
	private Boolean isResponseNeeded;
	/**
	 * Holds the constructor's isActionToCallNeeded argument; null means the ACTION_TO_CALL key is
	 * left out.
	 */
	private Boolean isActionToCallNeededNeeded;
	/**
	 * Names of the additionalParams keys copied into the JSON; null means every extra parameter is
	 * dropped.
	 */
	private String[] supportedAdditionalParams = null;
	ServerAgentWMSActions(String requestType) {this.requestType = requestType;}
	ServerAgentWMSActions(String requestType, Boolean isActionToCallNeeded, Boolean isResponseNeeded) {this.requestType = requestType;this.isActionToCallNeededNeeded = isActionToCallNeeded;this.isResponseNeeded = isResponseNeeded;}
	ServerAgentWMSActions(String requestType, Boolean isActionToCallNeeded,Boolean isResponseNeeded,String[] supportedAdditionalParams) {this.requestType =requestType;this.isActionToCallNeededNeeded = isActionToCallNeeded;this.isResponseNeeded = isResponseNeeded;this.supportedAdditionalParams = supportedAdditionalParams;}
	
	public String getRequestType() {return requestType;}
	
	/**
	 * Widens an Integer id to Long and keeps null as null, so both overloads share the same
	 * missing-id handling.
	 */
	public JSONObject getActionJSON(String agentKey, Integer requestId, Map additionalParams) {
		return getActionJSON(agentKey, requestId != null? Long.valueOf(requestId.intValue()) : null, additionalParams);
	}

	public JSONObject getActionJSON(String agentKey, Long requestId, Map additionalParams) {
		// Passing a null request type makes the constant's own requestType be used.
		return getActionJSON(null, agentKey, requestId, additionalParams);
	}
	
	/**
	 * An explicit requestType is accepted only if it equals this constant's type or appears in
	 * FSOAgentAction.FSO_SUPPORTED_PARAMS; any other value throws IllegalArgumentException.
	 */
	private JSONObject getActionJSON(String requestType, String agentKey, Long requestId, Map additionalParams) {
		JSONObject actionDetails = new JSONObject();
		if(S247ServerUtil.isEmpty(requestType)) {
			requestType = this.requestType;
		}
		else if(!this.requestType.equals(requestType) && !FSOAgentAction.FSO_SUPPORTED_PARAMS.contains(requestType)) {
			throw new IllegalArgumentException("Invalid Request type: " + requestType);
		}
		actionDetails.put("REQUEST_TYPE", requestType);
		actionDetails.put("AGENT_KEY", agentKey);
		// Both null and values below 1 are replaced; the generated id lies from 0 to 9998.
		if (requestId == null || requestId < 1) {
			requestId = Long.valueOf(getSecureRandomPositiveNumberFromLimit(9999));
		}
		actionDetails.put("AGENT_REQUEST_ID", requestId);
		
		if(isActionToCallNeededNeeded != null) {
			actionDetails.put("ACTION_TO_CALL", isActionToCallNeededNeeded);
		}
		
		if(isResponseNeeded != null) {
			// The Boolean flag goes out as the string "YES" or "NO", not as a JSON boolean.
			actionDetails.put("RESPONSE_NEEDED", isResponseNeeded? "YES":"NO");
		}
		// Extra keys not on the whitelist are silently ignored; for example STOP_MONITORING has no
		// whitelist and so drops every parameter.
		if(supportedAdditionalParams != null && additionalParams != null && !additionalParams.isEmpty()) {
			for(String param: supportedAdditionalParams) {
				if(additionalParams.containsKey(param)) {
					// These are written after the core fields, so a whitelisted key such as
					// CHANGE_AGENT_KEY's "AGENT_KEY" replaces the value set above.
					actionDetails.put(param, additionalParams.get(param));
				}
			}
		}
		return actionDetails;
	}
	
	/**
	 * Created on first call and shared by every constant and caller afterwards.
	 */
	private static SecureRandom sr = null;
	/**
	 * Returns a value from 0 inclusive up to bound exclusive; SecureRandom.nextInt throws
	 * IllegalArgumentException when bound is not positive.
	 */
	public static int getSecureRandomPositiveNumberFromLimit(int bound) {
		if(sr == null) {
			try {
				sr = SecureRandom.getInstance("SHA1PRNG");
			}
			catch (NoSuchAlgorithmException nsae) {
				LogsUtil.log(Level.SEVERE, "Exception while getSecureRandomPositiveNumberFromLimit", nsae);
			}
		}
		return sr.nextInt(bound);
	}
	/**
	 * POLL_NOW lists MONITOR_TYPE, so the "SERVER" value always reaches the JSON.
	 */
	public static JSONObject getServerPollNowAction(String agentKey, Long requestId) {
		Map additionalParams = new HashMap();
		additionalParams.put("MONITOR_TYPE", "SERVER");
		return POLL_NOW.getActionJSON(agentKey, requestId, additionalParams);
	}
	// Below are for FSO agent related actions
	public static JSONObject getFSOAgentInstallAction(SubAgentType subAgentType, String agentKey, AgentChecksumObject agentChecksumObject, Long requestId) throws S247Exception {
		FSOAgentAction fsoAgentAction = FSOAgentAction.getFSOAgentAction(subAgentType, FSOManagerActionTypes.INSTALL);
		return getFSOAgentManagementAction(fsoAgentAction, agentKey, agentChecksumObject, requestId);
	}
	
	public static JSONObject getFSOAgentUpgradeAction(SubAgentType subAgentType, String agentKey, AgentChecksumObject agentChecksumObject, Long requestId) throws S247Exception {
		FSOAgentAction fsoAgentAction = FSOAgentAction.getFSOAgentAction(subAgentType, FSOManagerActionTypes.UPGRADE);
		return getFSOAgentManagementAction(fsoAgentAction, agentKey, agentChecksumObject, requestId);
	}
	
	/**
	 * Serves actions that take no file, so any action that needs a checksum is refused with
	 * INVALID_PARAM before a message is built.
	 */
	public static JSONObject getFSOAgentServiceManagerActions(SubAgentType subAgentType, FSOManagerActionTypes actionType, String agentKey, Long requestId) throws S247Exception {
		FSOAgentAction fsoAgentAction = FSOAgentAction.getFSOAgentAction(subAgentType, actionType);
		if(fsoAgentAction.isChecksumRequired()) {
			LogsUtil.log(Level.WARNING, "This method does not support actions that require checksum validation. Action: " + fsoAgentAction.getRequestType());
			throw new S247Exception(S247ErrorCodes.INVALID_PARAM, "This method does not support actions that require checksum validation. Action: " + fsoAgentAction.getRequestType());
		}
		return getFSOAgentManagementAction(fsoAgentAction, agentKey, null, requestId);
	}

	/**
	 * Sends through the FSO_AGENT_ACTIONS constant but overrides its REQUEST_TYPE with the
	 * specific FSO action's type. That type must therefore be in FSO_SUPPORTED_PARAMS, or
	 * getActionJSON throws. The map entries reach the JSON only if their names are in that list
	 * too.
	 */
	private static JSONObject getFSOAgentManagementAction(FSOAgentAction fsoAgentAction, String agentKey, AgentChecksumObject agentChecksumObject, Long requestId) throws S247Exception {
		Map additionalParams = new HashMap();
		if(fsoAgentAction == null) {
			throw new S247Exception(S247ErrorCodes.INVALID_PARAM);
		}
		// An action that requires a checksum is refused without a checksum object; otherwise the
		// checksum fields are added.
		if(fsoAgentAction.isChecksumRequired()) {
			if(agentChecksumObject == null) {
				LogsUtil.log(Level.SEVERE, "AgentChecksumObject is null for FSO Agent Action: " + fsoAgentAction.getRequestType());
				throw new S247Exception(S247ErrorCodes.PARAMETER_MISSING);
			}
			// The checksum must belong to the same sub-agent type as the action, so one type's
			// package cannot be sent with another type's action.
			if(!agentChecksumObject.getSubAgentType().equals(fsoAgentAction.getSubAgentType())) {
				LogsUtil.log(Level.SEVERE, "Mismatch in subAgentType. Expected: " + fsoAgentAction.getSubAgentType().name() +" Actual: " + agentChecksumObject.getSubAgentType().name());
				throw new S247Exception(S247ErrorCodes.INVALID_PARAM);
			}
			if(S247ServerUtil.isEmpty(agentChecksumObject.getChecksum()) || S247ServerUtil.isEmpty(agentChecksumObject.getFilePath())) {
				throw new S247Exception(S247ErrorCodes.PARAMETER_MISSING);
			}
			additionalParams.put("STATIC_URL", agentChecksumObject.getFilePath());
			additionalParams.put("CHECKSUM", agentChecksumObject.getChecksum());
		}
		// Marks the chosen action by its own request type used as a key with value true.
		additionalParams.put(fsoAgentAction.getRequestType(), true);
		return FSO_AGENT_ACTIONS.getActionJSON(fsoAgentAction.getRequestType(), agentKey, requestId, additionalParams);
	}
	
	/**
	 * Defaults send only on-failure "stop", with no start-after or wait-time.
	 */
	public static JSONObject getConsolidatedFSOUpgradeAction(String agentKey, Long requestId) {
		return getConsolidatedFSOUpgradeAction(agentKey, requestId, null, null, false);
	}
	/**
	 * Non-positive or null timings are left out. For example, startAfter 0, wait time 30 and
	 * continueOnFailure true give up_params {"wait-time":30,"on-failure":"continue"}, which is
	 * nested under the whitelisted up_params key.
	 */
	public static JSONObject getConsolidatedFSOUpgradeAction(String agentKey, Long requestId, Integer startAfter, Integer subAgentUpgradeWaitTime, boolean continueOnFailure) {
		Map additionalParams = new HashMap();
		JSONObject upParams = new JSONObject();
		if(startAfter != null && startAfter > 0) {
			upParams.put("start-after", startAfter);
		}
		
		if (subAgentUpgradeWaitTime != null && subAgentUpgradeWaitTime > 0) {
			upParams.put("wait-time", subAgentUpgradeWaitTime);
		}

		upParams.put("on-failure", continueOnFailure?"continue":"stop");
		additionalParams.put("up_params", upParams);
		return FSO_AGENT_UPGRADE.getActionJSON(agentKey, requestId, additionalParams);
	}
	
	/**
	 * The config's JSON is flattened into the map with toMap, and only keys on DEPLOY_FILE's
	 * whitelist survive into the action.
	 */
	public static JSONObject getScriptDeploymentAction(String agentKey, Long requestId, ScriptDeployConfig config) {
		Map additionalParams = new HashMap();
		additionalParams.putAll(config.buildActionJSON().toMap());
		return ServerAgentWMSActions.DEPLOY_FILE.getActionJSON(agentKey, requestId, additionalParams);
	}
	
	/**
	 * Same flow as script deployment, but DEPLOY_PLUGIN's shorter whitelist drops the script-only
	 * keys such as COMMAND and ARGS.
	 */
	public static JSONObject getPluginDeploymentAction(String agentKey, Long requestId, PluginDeployConfig config) {
		Map additionalParams = new HashMap();
		additionalParams.putAll(config.buildActionJSON().toMap());
		return ServerAgentWMSActions.DEPLOY_PLUGIN.getActionJSON(agentKey, requestId, additionalParams);
	}
	
	/**
	 * agentKey identifies the agent receiving the message, and the replacement key travels under
	 * AGENTKEY; an empty replacement is rejected before anything is built.
	 */
	public static JSONObject getAgentKeyUpdateAction(String agentKey, Long requestId, String newAgentKey) throws S247Exception {
		if(S247ServerUtil.isEmpty(newAgentKey)) {
			throw new S247Exception(S247ErrorCodes.INVALID_PARAM, "newAgentKey");
		}
		Map additionalParams = new HashMap();
		additionalParams.put("AGENTKEY", newAgentKey);
		return ServerAgentWMSActions.CHANGE_AGENT_KEY.getActionJSON(agentKey, requestId, additionalParams);
		
	}
	
	/**
	 * pollIntervalMins is given in minutes and sent in seconds: 5 becomes 300. Values below 1 are
	 * refused, and timeout is passed through unchanged.
	 */
	public static JSONObject getPluginUpdateAction(String agentKey, Long requestId, String pluginName, Integer pollIntervalMins, Integer timeout) throws S247Exception {
		if(S247ServerUtil.isEmpty(pluginName)) {
			throw new S247Exception(S247ErrorCodes.PARAMETER_MISSING, "plugin_name");
		}
		Map additionalParams = new HashMap();
		additionalParams.put("plugin_name", pluginName);
		if(pollIntervalMins != null) {
			if(pollIntervalMins < 1) {
				throw new S247Exception(S247ErrorCodes.INVALID_PARAM, "min poll_interval is 1");
			}
			additionalParams.put("poll_interval", pollIntervalMins*60);
		}
		if(timeout != null) {
			additionalParams.put("timeout", timeout);
		}
		return ServerAgentWMSActions.PLUGIN_UPDATE.getActionJSON(agentKey, requestId, additionalParams);
	}

	/**
	 * A null or empty array is refused; the names go out as one array under PLUGIN_NAMES.
	 */
	public static JSONObject getPluginFileDeleteAction(String agentKey, Long requestId, String[] pluginDirectoryNames) throws S247Exception {
		if(pluginDirectoryNames == null || pluginDirectoryNames.length == 0) {
			throw new S247Exception(S247ErrorCodes.INVALID_PARAM, "pluginDirectoryNames");
		}
		Map additionalParams = new HashMap();
		additionalParams.put("PLUGIN_NAMES", pluginDirectoryNames);
		return ServerAgentWMSActions.DELETE_PLUGIN_FILES.getActionJSON(agentKey, requestId, additionalParams);
	}
	
	public static JSONObject getSuspendAppMonitoringAction(String agentKey, ServerAppMonitorType monitorType, String monitorKey, Long requestId, JSONObject configuration) throws S247Exception {
		return getAppMonitoringManageAction(SUSPEND_APP_MONITORING, agentKey, monitorType, monitorKey, requestId, configuration);
	}
	
	public static JSONObject getActivateAppMonitoringAction(String agentKey, ServerAppMonitorType monitorType, String monitorKey, Long requestId, JSONObject configuration) throws S247Exception {
		return getAppMonitoringManageAction(ACTIVATE_APP_MONITORING, agentKey, monitorType, monitorKey, requestId, configuration);
	}
	
	public static JSONObject getDeleteAppMonitoringAction(String agentKey, ServerAppMonitorType monitorType, String monitorKey, Long requestId, JSONObject configuration) throws S247Exception {
		return getAppMonitoringManageAction(DELETE_APP_MONITORING, agentKey, monitorType, monitorKey, requestId, configuration);
	}
	
	/**
	 * Shared by the three public app-monitoring helpers. The wmsAction check stops any other
	 * constant being used with the mid, mtype and configuration parameters.
	 */
	private static JSONObject getAppMonitoringManageAction(ServerAgentWMSActions wmsAction, String agentKey, ServerAppMonitorType monitorType, String monitorKey, Long requestId, JSONObject configuration) throws S247Exception {
		if(S247ServerUtil.isEmpty(monitorKey)) {
			throw new S247Exception(S247ErrorCodes.INVALID_PARAM, "monitorKey");
		}
		if(wmsAction != SUSPEND_APP_MONITORING && wmsAction != ACTIVATE_APP_MONITORING && wmsAction != DELETE_APP_MONITORING) {
			throw new S247Exception(S247ErrorCodes.INVALID_PARAM, "wmsAction should be one of SUSPEND_APP_MONITORING, ACTIVATE_APP_MONITORING or DELETE_APP_MONITORING");
		}
		Map<String, Object> additionalParams = new HashMap<String, Object>();
		additionalParams.put("mid", monitorKey);
		additionalParams.put("mtype", monitorType.name());
		// An empty configuration is treated like null and left out of the message.
		if(configuration != null && !configuration.isEmpty()) {
			additionalParams.put("configuration", configuration);
		}
		return wmsAction.getActionJSON(agentKey, requestId, additionalParams);
	}
}
