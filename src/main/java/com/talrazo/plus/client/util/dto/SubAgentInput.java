/*
 * Plain mutable record of one sub agent report, filled field by field through setters with no
 * validation, so each field stays null until it is set. A failure is described by a nested
 * FailedAction, whose action is fixed when it is created while its error message and status are
 * added afterwards. The report holds at most one FailedAction.
 */
package com.talrazo.plus.client.util.dto;

import com.talrazo.plus.server.util.enums.FSOAgentAction;
import com.talrazo.plus.server.util.enums.SubAgentState;
import com.talrazo.plus.server.util.enums.SubAgentType;

/**
 * What a sub agent module reports: the module, its version, user, path and state, and the action
 * that failed, if any.
 */
public class SubAgentInput {

	private SubAgentType subAgentType;
	private String subAgentVersion;
	private String user;
	private String path;
	private SubAgentState state;
	/**
	 * Stays null unless setFailedAction is called, so readers must check for null before using it.
	 */
	private FailedAction failedAction;

	public static class FailedAction {
		/**
		 * This field is final, so a FailedAction cannot be pointed at another action; create a new
		 * one instead.
		 */
		private final FSOAgentAction action;
		private String errorMessage;
		private String status;

		public FailedAction(FSOAgentAction action) {
			this.action = action;
		}

		public FSOAgentAction getAction() {
			return action;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	public SubAgentType getSubAgentType() {
		return subAgentType;
	}

	public void setSubAgentType(SubAgentType subAgentType) {
		this.subAgentType = subAgentType;
	}

	public String getSubAgentVersion() {
		return subAgentVersion;
	}

	public void setSubAgentVersion(String subAgentVersion) {
		this.subAgentVersion = subAgentVersion;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public SubAgentState getState() {
		return state;
	}

	public void setState(SubAgentState state) {
		this.state = state;
	}

	public FailedAction getFailedAction() {
		return failedAction;
	}

	public void setFailedAction(FailedAction failedAction) {
		this.failedAction = failedAction;
	}
}
