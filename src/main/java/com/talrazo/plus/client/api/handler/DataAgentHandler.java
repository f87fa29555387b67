/*
 * Handles data pushed by agents, chosen by the "action" request parameter. The value is
 * upper-cased and matched to an ActionType, and processRequest dispatches on it. The only action,
 * PLUGIN_INVENTORY, parses a JSON body keyed by plugin name and turns each entry into a
 * PluginInventoryConfig with a message and help details taken from its status. The full list goes
 * to the subclass through updatePluginInventory. No response body is written, and post-processing
 * does nothing.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.client.util.dto.PluginInventoryConfig;
import com.talrazo.plus.client.util.enums.PlusOperationsConfig;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.constants.PluginConstants;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class DataAgentHandler extends AgentRequestHandler {

	protected enum ActionType {
		PLUGIN_INVENTORY("PLUGIN_INVENTORY");
		private final String actionKey;
		
		private ActionType(String actionKey) {
			this.actionKey = actionKey;
		}
		
		/**
		 * Compares the given text with each constant's key exactly, returning the first match; any
		 * other value, including a lower-case one, throws S247Exception with INVALID_KEY.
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

	private ActionType actionType;

	protected final ActionType getActionType() {
		return actionType;
	}
	
	@Override
	public final void loadRequestObject(HttpServletRequest req) {
		agentReqObject = AgentRequestObject.builder()
							.apiKey(req.getParameter("custID"))
							.agentKey(req.getParameter("agentKey"))
							.bno(req.getParameter("bno"))
							.build();
		checkAndSetSessionKey(req,agentReqObject);
	}

	@Override
	public void loadServletSpecificParams(HttpServletRequest req) throws Exception {
		String action = req.getParameter("action");
		try {
			// Upper-casing lets "plugin_inventory" match PLUGIN_INVENTORY.
			actionType = ActionType.getActionType(action.toUpperCase());
		} catch (S247Exception se) {
			// An unknown action is only logged, so actionType keeps whatever value it held before.
			LogsUtil.log(Level.INFO, String.format("Action not implemented action: %s Error: %s",action, se.getMessage()));
		}
	}

	@Override
	public void setLogRequestId() {
		// The id has the form DAHS_<agentKey>_<startTime>.
		String reqId = String.format("DAHS_%s_%s",agentReqObject.getAgentKey(),agentReqObject.getStartTime());
		LogsUtil.resetRequestID();
		LogsUtil.setRequestId(reqId);	
	}

	@Override
	public void processRequest(HttpServletRequest req,HttpServletResponse response) throws Exception{
		loadServletSpecificParams(req);
		switch (actionType) {
		case PLUGIN_INVENTORY:
			processPluginInventory(req, response);
			break;
		default:
			LogsUtil.log(Level.INFO, "Implementation not available " + actionType);
		}
	}

	@Override
	public void doPostProcessingActions(HttpServletRequest req,HttpServletResponse response) {}

	@Override
	public void setResponse(HttpServletRequest req,HttpServletResponse response) {}

	protected abstract void updatePluginInventory(List<PluginInventoryConfig> pluginInventoryConfigs) throws Exception;

	private void processPluginInventory(HttpServletRequest req, HttpServletResponse response) throws Exception {
		String dataStr = S247Util.getDataFromRequest(req, PlusOperationsConfig.INPUTSTREAM_JSON);

		List<PluginInventoryConfig> pluginInventoryConfigs = new ArrayList<>();

		// An empty body skips parsing, and an empty list is still passed to updatePluginInventory.
		if (S247ServerUtil.isNotEmpty(dataStr)) {
			JSONObject pluginInventory = new JSONObject(dataStr);
			Iterator<String> keys = pluginInventory.keys();
			while (keys.hasNext()) {
				String pluginName = keys.next();
				JSONObject plugin = pluginInventory.getJSONObject(pluginName);				
				// instance_name is optional; without it the plugin's key is used, so
				// {"mysql":{"status":0}} gives instance and plugin name "mysql".
				String instanceName = plugin.has("instance_name") ? plugin.getString("instance_name") : pluginName;
				// toString lets status arrive as a JSON number or a string; either way 2 becomes
				// "2".
				String status = plugin.get("status").toString();
				JSONObject json = new JSONObject();
				JSONObject additionalInfo = new JSONObject();
				String msg = "";

				// Status "2" is the error case. Its error_msg is matched against the known plugin
				// errors, and the help link and message come from that match, with "" when absent.
				if (status.equals(String.valueOf(2))) {
					msg = plugin.has("error_msg") ? plugin.getString("error_msg") : ""; 
					getPluginErrors(msg,json);
					additionalInfo.put("helplink", json.has("helplink") ? json.get("helplink") : "");
					additionalInfo.put("helpmsg", json.has("helpmsg") ? json.get("helpmsg") : "");
				}else {
					Properties help = new Properties();
					// For other statuses the message keys come from the fixed table; a status
					// outside 0, 3 and 5 yields an empty Properties, so the link is "" and the
					// plan and message are "-".
					help = getPluginStatusMsg(status);
					additionalInfo.put("helplink", help.getProperty("link",""));
					additionalInfo.put("helpmsg", help.getProperty("plan", "-"));
					msg = help.getProperty("msg","-");
				}

				PluginInventoryConfig pluginInventoryConfig = new PluginInventoryConfig(instanceName, pluginName, msg, status, additionalInfo);
	            pluginInventoryConfigs.add(pluginInventoryConfig);
			}
		}
		updatePluginInventory(pluginInventoryConfigs);
	}

	/**
	 * Maps status "0", "3" and "5" to message, plan and link keys for installed, deleted and
	 * suspended. Any other status returns an empty Properties.
	 */
	public static Properties getPluginStatusMsg(String status) {
		Properties prop = new Properties();
		switch (status) {
		case "0": {
			prop.put("msg","server.plugin.installed");
			prop.put("plan","server.plugin.installed.plan");
			prop.put("link", "server.plugin.installed.link");
			break;
		}
		case "3": {
			prop.put("msg","server.plugin.deleted");
			prop.put("plan","server.plugin.deleted.plan");
			prop.put("link", "server.plugin.deleted.link");
			break;
		}
		case "5" : {
			prop.put("msg","server.plugin.suspended");
			prop.put("plan","server.plugin.suspended.plan");
			prop.put("link", "server.plugin.suspended.link");
			break;
		}
		default:
			break;
		}
		return prop;
	}

	/**
	 * Fills the given json in place, and the caller reads the result from it rather than from the
	 * return value. An empty message skips normalising and is looked up as it stands.
	 */
	private JSONObject getPluginErrors(String msg, JSONObject json) {
		String errorMsg = msg;
	    if (S247ServerUtil.isNotEmpty(errorMsg)) {
	        // Lower-cases the message and strips every non-word character, so "Execution Error!"
	        // becomes "executionerror".
	        errorMsg = msg.toLowerCase().replaceAll("[^\\w]", "").replaceAll("[\\s+]", "");
	        for (Map.Entry<String, String> entry : PluginConstants.pluginerrorkeys.entrySet()) {
	            // Each pluginerrorkeys key found inside the current text replaces the text with
	            // its mapped value. Later entries are then tested against that replaced value, so
	            // matches can chain.
	            errorMsg = errorMsg.contains(entry.getKey()) ? PluginConstants.pluginerrorkeys.get(entry.getKey()) : errorMsg;
	        }
	        // A final exact lookup lets a text that is itself a key map once more.
	        errorMsg = PluginConstants.pluginerrorkeys.containsKey(errorMsg) ? PluginConstants.pluginerrorkeys.get(errorMsg) : errorMsg;
	    }
	    // With no entry in pluginerrors, every field below falls back to the raw message or to
	    // defaults.
	    Properties prop = PluginConstants.pluginerrors.containsKey(errorMsg) ? PluginConstants.pluginerrors.get(errorMsg) : null;
	    // This fallback help text is chosen by testing the original, un-normalised message, so the
	    // case of "Execution Error" matters here.
	    String helpmsg = (msg.contains("Execution Error")) ? "Plugin was not executed properly. It may be due to syntax errors. Execute the plugin and check if json output data is printed." : "plugin.default.help";
	    json.put("status",2);
	    // Without a match the error code is "" and the help link is null.
	    json.put("errorcode", prop != null ? (String) prop.get("errorcode") : "");
	    json.put("errormsg", prop != null ? (prop.containsKey("errormsg") ? (String) prop.get("errormsg"): msg) : msg);
	    json.put("helplink", prop != null ? (prop.containsKey("helplink") ? (String) prop.get("helplink") : null) : null);
	    json.put("helpmsg", prop != null ? (String) prop.get("helpmsg") : helpmsg);
	    return json;
	}

}
