/*
 * Maps each sub agent module to a fixed numeric id and name, and resolves either key back to its
 * constant by scanning values(), throwing an S247Exception with INVALID_KEY and the unmatched key
 * when nothing matches.
 */
package com.talrazo.plus.server.util.enums;

import com.talrazo.plus.server.util.S247Exception;

/**
 * Sub agent modules, each identified by a module id and a module name.
 */
public enum SubAgentType {

	SERVER(0, "server"), APM_INSIGHT_FSAGENT(1, "apm_insight"), EBPF_FSAGENT(2, "ebpf"),
	APPLOGS_FSAGENT(3, "applogs");

	private final Integer moduleId;
	private final String moduleName;

	public Integer getModuleId() {
		return this.moduleId;
	}

	public String getModuleName() {
		return this.moduleName;
	}

	SubAgentType(int moduleId, String moduleName) {
		this.moduleId = moduleId;
		this.moduleName = moduleName;
	}

	/**
	 * Matching is exact and case-sensitive; a null name matches no constant and ends in the
	 * exception.
	 */
	public static SubAgentType getInstanceFromName(String moduleName) throws S247Exception {
		for (SubAgentType subAgentType : values()) {
			if (subAgentType.moduleName.equals(moduleName)) {
				return subAgentType;
			}
		}
		throw new S247Exception(S247ErrorCodes.INVALID_KEY, moduleName);
	}

	public static SubAgentType getInstanceFromModuleId(int moduleType) throws S247Exception {
		for (SubAgentType subAgentType : values()) {
			// The Integer field is unboxed here, so ids compare by value; for example, 2 resolves
			// to EBPF_FSAGENT.
			if (subAgentType.moduleId == moduleType) {
				return subAgentType;
			}
		}
		throw new S247Exception(S247ErrorCodes.INVALID_KEY, String.valueOf(moduleType));
	}
}
