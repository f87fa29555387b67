/*
 * Reads plugin registration parameters from a servlet request into read-only properties.
 * loadParams is the only writer: it copies some parameters raw, trims or parses others against
 * literal or PluginConstants defaults, and finally fills name from plugin_name when name is empty.
 * It must run before any getter returns meaningful values.
 */
package com.talrazo.plus.client.util.dto;

import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.constants.PluginConstants;

import javax.servlet.http.HttpServletRequest;

public class PluginServletInput {

	private String apiKey;
	private String pluginName;
	private String name;
	private String pluginVersion;
	private String displayName;
	private Long ctTime;
	private Long pollInterval;
	private Boolean heartbeatRequired;
	private String pollType;
	private String pollTime;
	private String agentKey;
	private int waitTime;
	private int scriptTimeout;
	private String hostName;
	
	public void loadParams(HttpServletRequest request) {
		this.apiKey = request.getParameter("apikey");
		this.pluginName = request.getParameter("plugin_name");
		this.name = request.getParameter("name");
		this.pluginVersion = request.getParameter("version");
		this.displayName = request.getParameter("display_name");
		// ct is trimmed before its length is checked, so surrounding spaces do not hide a
		// ten-digit value: " 1234567890 " trims to ten digits and becomes 1234567890000, while a
		// 13-digit value passes unchanged.
		String cttime = request.getParameter("ct");
		if (cttime != null) {
			cttime = cttime.trim();
		}
		// a 10-digit value is in seconds; convert it to milliseconds
		this.ctTime = S247ServerUtil.parseLongValue(((cttime != null && cttime.length() == 10) ? (cttime + "000") : cttime), System.currentTimeMillis());
		this.pollInterval = S247ServerUtil.parseLongValue(request.getParameter("poll_interval"), PluginConstants.FIVE_MIN_POLL_INTERVAL);
		this.heartbeatRequired = Boolean.valueOf(S247ServerUtil.trim(request.getParameter("heartbeat_required"), "false"));
		this.pollType = S247ServerUtil.trim(request.getParameter("poll_type"), "0");
		this.pollTime = S247ServerUtil.trim(request.getParameter("poll_time"), "1:01:01:00:00");
		this.agentKey = request.getParameter("agentkey");
		// wait_time and script_timeout go through Integer.parseInt, so a non-numeric value makes
		// loadParams throw NumberFormatException and leaves the later fields, including the name
		// fallback, unassigned.
		this.waitTime = Integer.parseInt(S247ServerUtil.trim(request.getParameter("wait_time"), "15"));
		this.scriptTimeout = Integer.parseInt(S247ServerUtil.trim(request.getParameter("script_timeout"), String.valueOf(PluginConstants.DEFAULT_SCRIPT_TIMEOUT)));
		this.hostName = request.getParameter("host_name");
		// This runs last so that both name and plugin_name have already been read: an empty name
		// takes the plugin name, and a non-empty name is kept as sent.
		if(S247ServerUtil.isEmpty(this.name) && S247ServerUtil.isNotEmpty(this.pluginName)) {
			this.name = this.pluginName;
		}
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getPluginName() {
		return pluginName;
	}

	public String getName() {
		return name;
	}

	public String getPluginVersion() {
		return pluginVersion;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Long getCtTime() {
		return ctTime;
	}

	public Long getPollInterval() {
		return pollInterval;
	}

	public Boolean getHeartbeatRequired() {
		return heartbeatRequired;
	}

	public String getPollType() {
		return pollType;
	}

	public String getPollTime() {
		return pollTime;
	}

	public String getAgentKey() {
		return agentKey;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public int getScriptTimeout() {
		return scriptTimeout;
	}

	public String getHostName() {
		return hostName;
	}
	
}
