/*
 * Two constants naming agent operating system kinds, carrying no data.
 */
package com.talrazo.plus.server.util.enums;

public enum AgentOSType {

	LINUX_AGENT,
	WINDOWS_AGENT;
}
