/*
 * Mutable description of one sub agent package. Only type is fixed at construction; path,
 * checksum, OS architecture, version and OS type are set afterwards and stay null until then. The
 * type string is kept exactly as given and is turned into a SubAgentType only when getSubAgentType
 * is called.
 */
package com.talrazo.plus.server.util.dto;

import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.enums.AgentOSType;
import com.talrazo.plus.server.util.enums.SubAgentType;

/**
 * The package file of one sub agent module: its path and checksum, and the agent it is meant for.
 */
public class AgentChecksumObject {

	private final String type;
	private String filePath;
	private String checksum;
	private String osArch;
	private String version;
	private AgentOSType agentOSType;

	public AgentChecksumObject(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * Parses on every call rather than caching, and passes on the S247Exception that
	 * SubAgentType.getInstanceFromName declares.
	 */
	public SubAgentType getSubAgentType() throws S247Exception {
		return SubAgentType.getInstanceFromName(type);
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getOsArch() {
		return osArch;
	}

	public void setOsArch(String osArch) {
		this.osArch = osArch;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public AgentOSType getAgentOSType() {
		return agentOSType;
	}

	public void setAgentOSType(AgentOSType agentOSType) {
		this.agentOSType = agentOSType;
	}
}
