/*
 * Eight manager actions, each holding its lowercase word, such as "install", that getAction
 * returns unchanged.
 */
package com.talrazo.plus.server.util.enums;

public enum FSOManagerActionTypes {

	INSTALL("install"),
	UPGRADE("upgrade"),
	UNINSTALL("uninstall"),
	ENABLE("enable"),
	DISABLE("disable"),
	START("start"),
	STOP("stop"),
	RESTART("restart");

	private final String action;

	FSOManagerActionTypes(String action) {
		this.action = action;
	}


	public String getAction() {
		return action;
	}
}
