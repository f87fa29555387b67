/*
 * Holds the state that one handler builds up while it serves an agent call. Instances come only
 * from builder(), which fills the three keys the agent sends and stamps the start time at build().
 * Everything learned later, such as the session key, user and monitor ids or zip details, is set
 * through setters. Free-form values go into the attributes map through put and get.
 */
package com.talrazo.plus.client.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one agent request, kept by the handler that serves it: the keys the agent sent,
 * what the validator found, and request attributes such as the response data.
 */
public class AgentRequestObject {

	private String apiKey;
	private String agentKey;
	private String bno;
	private String sessionKey;
	private Long userId;
	private Long monitorId;
	private Integer zipsInBuffer;
	private String zipFileName;
	private String remoteAddr;
	private String RAHostname;
	private String RAIPAddress;
	private String RAOSType;
	private boolean skipDecoding;
	/**
	 * Milliseconds since the epoch, taken when build() runs rather than when the builder was
	 * created; it has no setter.
	 */
	private long startTime;
	/**
	 * Keys are free-form strings: put with an existing key replaces its value, and get returns
	 * null for an absent key. S247Util.getStringBuilderForRequest keeps its request log here under
	 * requestLog.
	 */
	private final Map<String, Object> attributes = new HashMap<>();

	private AgentRequestObject() {
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		/**
		 * Each builder wraps exactly one instance, so calling build() twice returns the same
		 * object and moves its start time forward.
		 */
		private final AgentRequestObject requestObject = new AgentRequestObject();

		private Builder() {
		}

		public Builder apiKey(String apiKey) {
			requestObject.apiKey = apiKey;
			return this;
		}

		public Builder agentKey(String agentKey) {
			requestObject.agentKey = agentKey;
			return this;
		}

		/**
		 * The request object has no setter for bno, so this is the only way to set it.
		 */
		public Builder bno(String bno) {
			requestObject.bno = bno;
			return this;
		}

		public AgentRequestObject build() {
			requestObject.startTime = System.currentTimeMillis();
			return requestObject;
		}
	}

	public void put(String key, Object value) {
		attributes.put(key, value);
	}

	public Object get(String key) {
		return attributes.get(key);
	}

	public long getStartTime() {
		return startTime;
	}

	public String getBno() {
		return bno;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getAgentKey() {
		return agentKey;
	}

	public void setAgentKey(String agentKey) {
		this.agentKey = agentKey;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getMonitorId() {
		return monitorId;
	}

	public void setMonitorId(Long monitorId) {
		this.monitorId = monitorId;
	}

	public Integer getZipsInBuffer() {
		return zipsInBuffer;
	}

	public void setZipsInBuffer(Integer zipsInBuffer) {
		this.zipsInBuffer = zipsInBuffer;
	}

	public String getZipFileName() {
		return zipFileName;
	}

	public void setZipFileName(String zipFileName) {
		this.zipFileName = zipFileName;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public String getRAHostname() {
		return RAHostname;
	}

	public void setRAHostname(String RAHostname) {
		this.RAHostname = RAHostname;
	}

	public String getRAIPAddress() {
		return RAIPAddress;
	}

	public void setRAIPAddress(String RAIPAddress) {
		this.RAIPAddress = RAIPAddress;
	}

	public String getRAOSType() {
		return RAOSType;
	}

	public void setRAOSType(String RAOSType) {
		this.RAOSType = RAOSType;
	}

	public boolean isSkipDecoding() {
		return skipDecoding;
	}

	public void setSkipDecoding(boolean skipDecoding) {
		this.skipDecoding = skipDecoding;
	}
}
