/*
 * Holds a configuration bundle made of five JSON-array sections, a list of plugin settings and two
 * interval values. Each field starts from a non-null default, so a freshly built object can be
 * read without null checks. The getters and setters do no validation or copying, and toString
 * joins every field into one line for logging.
 */
package com.talrazo.plus.client.util.dto;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrazo.plus.server.util.JSONArrayWrapper;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationData {
	
	/**
	 * One mapper is built per object and handed to all five default wrappers below, so they share
	 * it; a wrapper passed to a setter keeps whatever mapper it was built with.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper();
	private JSONArrayWrapper diskInfo = new JSONArrayWrapper(objectMapper);
	private JSONArrayWrapper networkInfo = new JSONArrayWrapper(objectMapper);
	private JSONArrayWrapper processInfo = new JSONArrayWrapper(objectMapper);
	private JSONArrayWrapper serviceInfo = new JSONArrayWrapper(objectMapper);
	private JSONArrayWrapper portInfo = new JSONArrayWrapper(objectMapper);
	/**
	 * Starts as an empty mutable list, and getPlugins returns this same list, so callers can add
	 * to it in place.
	 */
	private List<PluginConfig> plugins = new ArrayList<>();
	/**
	 * Kept as text rather than a number: the default is the string "300", while pollInterval
	 * beside it is an int defaulting to 1.
	 */
	private String agentPushInterval = "300";
	private int pollInterval = 1;
	
	public JSONArrayWrapper getDiskInfo() {
		return diskInfo;
	}
	public void setDiskInfo(JSONArrayWrapper diskInfo) {
		this.diskInfo = diskInfo;
	}
	public JSONArrayWrapper getNetworkInfo() {
		return networkInfo;
	}
	public void setNetworkInfo(JSONArrayWrapper networkInfo) {
		this.networkInfo = networkInfo;
	}
	public JSONArrayWrapper getProcessInfo() {
		return processInfo;
	}
	public void setProcessInfo(JSONArrayWrapper processInfo) {
		this.processInfo = processInfo;
	}
	public JSONArrayWrapper getServiceInfo() {
		return serviceInfo;
	}
	public void setServiceInfo(JSONArrayWrapper serviceInfo) {
		this.serviceInfo = serviceInfo;
	}
	public JSONArrayWrapper getPortInfo() {
		return portInfo;
	}
	public void setPortInfo(JSONArrayWrapper portInfo) {
		this.portInfo = portInfo;
	}
	
	public String getAgentPushInterval() {
		return agentPushInterval;
	}
	public void setAgentPushInterval(String agentPushInterval) {
		this.agentPushInterval = agentPushInterval;
	}
	
	public int getPollInterval() {
		return pollInterval;
	}
	public void setPollInterval(int pollInterval) {
		this.pollInterval = pollInterval;
	}
	
	public List<PluginConfig> getPlugins() {
		return plugins;
	}
	
	public void setPlugins(List<PluginConfig> plugins) {
		this.plugins = plugins;
	}
	
	@Override
	public String toString() {
		return "ConfigurationData [diskInfo=" + diskInfo + ", networkInfo=" + networkInfo + ", processInfo="
				+ processInfo + ", serviceInfo=" + serviceInfo + ", portInfo=" + portInfo + ", agentPushInterval="
				+ agentPushInterval + ", pollInterval=" + pollInterval + ", plugins=" + plugins + "]";
	}
	
}
