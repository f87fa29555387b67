/*
 * Carries the outcome of one script deployment. The script id, init time and deploy type are fixed
 * by the constructor and have no setters. All other fields start empty and are filled in
 * afterwards through their setters.
 */
package com.talrazo.plus.client.util.dto;

import com.talrazo.plus.server.util.dto.ScriptDeployConfig;

public class DeployResultDto {
	/**
	 * These three final fields identify the deployment and cannot change after construction; the
	 * constructor stores whatever it is given, null included.
	 */
	private final Long scriptId;
	private final Long initTime;
	private final ScriptDeployConfig.DeployType deployType;
	private String actionName;
	private String monitorId;
	private Long startTime;
	private Long endTime;
	/**
	 * The boxed fields stay null until set, but status is a primitive int that reads 0 until
	 * setStatus is called, so 0 cannot tell an unset status from an explicit zero.
	 */
	private Integer duration;
	private int status;
	private String deployResult;
	private String errorMsg;

	public DeployResultDto(Long scriptId, Long initTime, ScriptDeployConfig.DeployType deployType) {
		this.scriptId = scriptId;
		this.initTime = initTime;
		this.deployType = deployType;
	}

	public Long getScriptId() {
		return scriptId;
	}
	
	public Long getInitTime() {
		return initTime;
	}
	
	public ScriptDeployConfig.DeployType getDeployType() {
		return deployType;
	}
	
	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDeployResult() {
		return deployResult;
	}

	public void setDeployResult(String deployResult) {
		this.deployResult = deployResult;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	public String getMonitorId() {
		return monitorId;
	}
	
	public void setMonitorId(String monitorId) {
		this.monitorId = monitorId;
	}
	
}
