/*
 * Describes one plugin's settings, with defaults ready on construction: status 0, version "1",
 * heartbeat required, and poll interval and script timeout taken from PluginConstants. loadParams
 * fills the identity fields, and the other setters adjust the defaults.
 */
package com.talrazo.plus.client.util.dto;

import com.talrazo.plus.server.util.constants.PluginConstants;

public class PluginConfig {
	
	private String pluginKey;
	private String pluginName;
	private int status = 0;
	private String pluginVersion = "1";
	/**
	 * Boxed Boolean, so setHeartBeatRequired(null) is accepted and getHeartBeatRequired then
	 * returns null.
	 */
	private Boolean heartBeatRequired = true;
	private int pollIntervalInMins = PluginConstants.FIVE_MIN_POLL_INTERVAL.intValue();
	private int scriptTimeout = PluginConstants.DEFAULT_SCRIPT_TIMEOUT;
	private Long parentServerMonitorId;
	private String name;
	
	public void setPluginVersion(String pluginVersion) {
		this.pluginVersion = pluginVersion;
	}
	
	public void setHeartBeatRequired(Boolean heartBeatRequired) {
		this.heartBeatRequired = heartBeatRequired;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPollIntervalInMins(int pollIntervalInMins) {
		this.pollIntervalInMins = pollIntervalInMins;
	}
	
	public void setScriptTimeout(int scriptTimeout) {
		this.scriptTimeout = scriptTimeout;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Also sets name to pluginName, replacing any value set earlier through setName; call setName
	 * after loadParams to keep a different name.
	 */
	public void loadParams(String pluginKey, String pluginName, Long parentServerMonitorId) {
		this.pluginKey = pluginKey;
		this.pluginName = pluginName;
		this.parentServerMonitorId = parentServerMonitorId;
		this.name = pluginName;
	}
	
	public String getPluginKey() {
		return pluginKey;
	}
	
	public String getPluginName() {
		return pluginName;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getPluginVersion() {
		return pluginVersion;
	}
	
	public Boolean getHeartBeatRequired() {
		return heartBeatRequired;
	}
	
	public int getPollIntervalInMins() { 
		return pollIntervalInMins;
	}
	
	/**
	 * Converts the stored minutes to seconds by multiplying by 60, e.g. 5 gives 300 and 15 gives
	 * 900.
	 */
	public int getPollInSeconds() {
		return pollIntervalInMins * 60;
	}
	
	public int getScriptTimeout() {
		return scriptTimeout;
	}
	
	public Long getParentServerMonitorId() {
		return parentServerMonitorId;
	}
	
	public String getName() {
		return name;
	}
	
}
