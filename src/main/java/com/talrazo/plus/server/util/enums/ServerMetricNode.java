/*
 * Names the server metric nodes, each pairing the node name string, an integer format type and a
 * mandatory flag. The flag is true only for ASSET, SYSTEM, MEMORY and SERVICE. The node name
 * string often differs from the constant name, for example SYSTEM maps to "systemstats".
 */
package com.talrazo.plus.server.util.enums;

public enum ServerMetricNode {
	ASSET("asset",1,true),
	SYSTEM("systemstats",1,true),
	MEMORY("memory", 1,true),
	AGENT("agent", 1),
	PROCESS("process", 2),
	SERVICE("services", 2, true),
	CPU("cpu", 2),
	DISK("disk", 2),
	NETWORK("network", 2),
	USER("users", 2),
	TOP_PROCESS_BY_CPU("TOPCPUPROCESS", 2),
	TOP_PROCESS_BY_MEMORY("TOPMEMORYPROCESS", 2),
	//SunOS, AIX nodes
	AIX_FIBRE_CARDS("fibre_cards", 2),
	SOLARIS_ZPOOL("zpool", 2),
	SOLARIS_DISK_ERRORS("disk_errors", 2),
	SOLARIS_MULTI_PATH("disk_paths", 2);
	
	private String nodeName;
	private int formatType;
	private boolean mandatory;
	
	/**
	 * The two-argument form always sets mandatory to false.
	 */
	ServerMetricNode(String name, int formatType){nodeName=name; this.formatType = formatType; mandatory=false;}
	ServerMetricNode(String name, int formatType, boolean mandatory){nodeName=name; this.formatType = formatType; this.mandatory=mandatory;}

	public String getNodeName(){return nodeName;}
	public int getFormatType(){return formatType;}
	public boolean isMandatory(){return mandatory;}
}
