/*
 * Holds the inventory result for one plugin instance: every field is set once by the constructor,
 * and there are no setters.
 */
package com.talrazo.plus.client.util.dto;

import org.json.JSONObject;

public class PluginInventoryConfig {

	private String errormsg;
	private String status;
	private JSONObject additionalInfo;
	private String pluginName;
	private String instanceName;

	/**
	 * The arguments come in the order instanceName, pluginName, errormsg, status, additionalInfo,
	 * which differs from the order the fields are declared, so positional calls must follow this
	 * signature.
	 */
	public PluginInventoryConfig(String instanceName, String pluginName, String errormsg, String status,  JSONObject additionalInfo) {
		this.instanceName = instanceName;
		this.pluginName = pluginName;
		this.errormsg = errormsg;
		this.status = status;
		this.additionalInfo = additionalInfo;
	}
	
	public String getErrormsg() {
		return errormsg;
	}

	public String getStatus() {
		return status;
	}

	public JSONObject getAdditionalInfo() {
		return additionalInfo;
	}

	public String getPluginName() {
		return pluginName;
	}
	
	public String getInstanceName() {
		return instanceName;
	}

}
