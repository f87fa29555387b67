/*
 * Ties each pairing of a sub-agent type and a manager action to the request type string used for
 * it, and to whether that action needs a checksum. Lookups go two ways: by the sub-agent and
 * action pair, or by request type name ignoring case. Both lookups throw S247Exception with
 * INVALID_PARAM when nothing matches. A static set gathers every request type together with the
 * three URL parameter keys so callers can test names for membership.
 */
package com.talrazo.plus.server.util.enums;

import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum FSOAgentAction {

	/**
	 * Request types do not always match the constant name: these APM Insight entries use an
	 * APMONEAGENT_ prefix, so a name lookup for "APMINSIGHT_INSTALL" fails while
	 * "apmoneagent_install" finds this constant.
	 */
	APMINSIGHT_INSTALL(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.INSTALL, "APMONEAGENT_INSTALL", true),
	APMINSIGHT_UPGRADE(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.UPGRADE, "APMONEAGENT_UPGRADE", true),
	APMINSIGHT_UNINSTALL(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.UNINSTALL, "APMONEAGENT_UNINSTALL", false),
	APMINSIGHT_ENABLE(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.ENABLE, "APMONEAGENT_ENABLE", false),
	APMINSIGHT_DISABLE(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.DISABLE, "APMONEAGENT_DISABLE", false),
	APMINSIGHT_START(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.START, "APMINSIGHT_START", false),
	APMINSIGHT_STOP(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.STOP, "APMINSIGHT_STOP", false),
	APMINSIGHT_RESTART(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.RESTART, "APMINSIGHT_RESTART", false),
	/**
	 * The eBPF entries put the verb first and have no start, stop or restart entries, so those
	 * pairs with EBPF_FSAGENT make getFSOAgentAction throw.
	 */
	EBPF_ENABLE(SubAgentType.EBPF_FSAGENT, FSOManagerActionTypes.ENABLE, "START_EBPF_AGENT", false),
	EBPF_DISABLE(SubAgentType.EBPF_FSAGENT, FSOManagerActionTypes.DISABLE, "STOP_EBPF_AGENT", false),
	EBPF_INSTALL(SubAgentType.EBPF_FSAGENT, FSOManagerActionTypes.INSTALL, "INSTALL_EBPF_AGENT", true),
	EBPF_UPGRADE(SubAgentType.EBPF_FSAGENT, FSOManagerActionTypes.UPGRADE, "UPGRADE_EBPF_AGENT", true),
	EBPF_UNINSTALL(SubAgentType.EBPF_FSAGENT, FSOManagerActionTypes.UNINSTALL, "UNINSTALL_EBPF_AGENT", false),
	APPLOG_UNINSTALL(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.UNINSTALL, "APPLOGS_UNINSTALL", false),
	APPLOG_INSTALL(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.INSTALL, "APPLOGS_INSTALL", true),
	APPLOG_UPGRADE(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.UPGRADE, "APPLOGS_UPGRADE", true),
	APPLOG_ENABLE(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.ENABLE, "APPLOGS_ENABLE", false),
	APPLOG_DISABLE(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.DISABLE, "APPLOGS_DISABLE", false),
	APPLOG_START(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.START, "APPLOGS_START", false),
	APPLOG_STOP(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.STOP, "APPLOGS_STOP", false),
	APPLOG_RESTART(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.RESTART, "APPLOGS_RESTART", false);

	private SubAgentType subAgentType;
	private FSOManagerActionTypes fsoManagerAction;
	private final String requestType;
	/**
	 * True for every install and upgrade entry and false for all the others.
	 */
	private boolean isChecksumRequired;

	// The FSO URL params
	public static final String FSO_ACTION_URL_KEY = "STATIC_URL";
	public static final String FSO_ACTION_CHECKSUM_KEY = "CHECKSUM";
	public static final String FSO_ACTION_FILENAME_KEY = "FILENAME";

	FSOAgentAction(SubAgentType subAgentType, FSOManagerActionTypes fsoManagerAction, String requestType, boolean isChecksumRequired) {
		this.subAgentType = subAgentType;
		this.fsoManagerAction = fsoManagerAction;
		this.requestType = requestType;
		this.isChecksumRequired = isChecksumRequired;
	}

	public SubAgentType getSubAgentType() {
		return subAgentType;
	}

	public FSOManagerActionTypes getFsoManagerAction() {
		return fsoManagerAction;
	}

	public String getRequestType() {
		return requestType;
	}

	public boolean isChecksumRequired() {
		return isChecksumRequired;
	}

	//Request types of all actions and the URL params
	public static final Set<String> FSO_SUPPORTED_PARAMS = loadFSOSupportedParams();

	/**
	 * Runs during static initialisation after the constants exist, so values() is filled; the 21
	 * distinct request types plus the 3 keys give 24 entries.
	 */
	private static Set<String> loadFSOSupportedParams() {
		return Stream.concat(
				Arrays.stream(FSOAgentAction.values()).map(FSOAgentAction::getRequestType),
				Stream.of(FSO_ACTION_URL_KEY,FSO_ACTION_CHECKSUM_KEY, FSO_ACTION_FILENAME_KEY)
		).collect(Collectors.toSet());
	}

	/**
	 * Scans the constants in declaration order; no pair appears twice, so at most one can match. A
	 * null subAgentType or actionType matches nothing and ends in the exception.
	 */
	public static FSOAgentAction getFSOAgentAction(SubAgentType subAgentType, FSOManagerActionTypes actionType) throws S247Exception {
		return Arrays.stream(FSOAgentAction.values())
				.filter(action -> action.getSubAgentType().equals(subAgentType) && action.fsoManagerAction.equals(actionType))
				.findFirst()
				.orElseThrow(() -> new S247Exception(S247ErrorCodes.INVALID_PARAM, "Invalid FSO Agent Action for subAgentType: " + subAgentType + " and actionType: " + actionType));
	}

	public static FSOAgentAction getFSOAgentActionWithName(String actionName) throws S247Exception {
		// Names that isNotEmpty rejects skip the loop and fall through to the throw.
		if(S247ServerUtil.isNotEmpty(actionName)) {
			for (FSOAgentAction action : FSOAgentAction.values()) {
				// Compares against the request type, not the enum constant name.
				if (action.getRequestType().equalsIgnoreCase(actionName)) {
					return action;
				}
			}
		}
		throw new S247Exception(S247ErrorCodes.INVALID_PARAM, "Invalid FSO Agent Action name: " + actionName);
	}
}
