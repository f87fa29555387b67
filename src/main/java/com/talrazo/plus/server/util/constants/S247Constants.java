/*
 * Shared constants: millisecond durations plus fixed strings naming request and response headers,
 * request fields, response settings, upgrade parameters, monitor types and operating systems. Only
 * the remote-IP header name is configurable, read from a system property when the class
 * initializes.
 */
package com.talrazo.plus.server.util.constants;

public class S247Constants
{

	/**
	 * Computed in int arithmetic and then widened to long. These products fit in an int, but a
	 * larger multiple would need a long operand to avoid overflow.
	 */
	public static final long MINUTE = 60 * 1000;
	public static final long SECOND = 1 * 1000;
	public static final long HOUR = 60 * 60 * 1000;
	/**
	 * Read once when the class initializes, falling back to LB_SSL_REMOTE_IP when the property is
	 * unset. Setting the property later has no effect.
	 */
	public static final String REMOTEIP_HEADER_NAME = System.getProperty("com.zoho.lb.ssl.remote.ip.header", "LB_SSL_REMOTE_IP");
	public static final String CONSOLIDATED_REQUESTS = "CONSOLIDATED_REQUESTS";
	public static final String GET_CONSOLIDATED_REQUESTS = "GET_CONSOLIDATED_REQUESTS";
	public static final String HEADER_SESSION_KEY = "AGENTCOMKEY";
	public static final String HEADER_ZIP_KEY = "ZKEY";
	public static final String HEADER_SEC_KEY = "SKEY";
	public static final String HEADER_TIMEDIFF = "timeDiff";
	public static final String HEADER_UPTIME_MONITOR = "UPTIME_MONITORING";
	public static final String HEADER_FAILOVER = "FAILOVER";
	public static final String HEADER_NATSERVER = "NAT_SERVER";
	public static final String HEADER_SWITCH_PRIMARY = "SWITCH_PRIMARY_HOST";
	public static final String HEADER_VALID_KEY = "VALID_KEY";
	public static final String HEADER_DISABLE_AGENT_SERVICE = "DISABLE_AGENT_SERVICE";
	public static final String PRIMARY_HOST = "primary_host";
	public static final String REQUEST_TYPE = "REQUEST_TYPE";
	public static final String AGENT_KEY = "AGENT_KEY";
	public static final String RESPONSE_NEEDED = "RESPONSE_NEEDED";
	public static final String ACTION_TO_CALL = "ACTION_TO_CALL";
	public static final String AGENT_REQUEST_ID = "AGENT_REQUEST_ID";
	/**
	 * UTF-16LE is a standard charset name, so Charset.forName accepts it, and it writes two bytes
	 * per basic character with no byte-order mark.
	 */
	public static final String RESPONSE_CHARSET = "UTF-16LE";
	public static final String RESPONSE_CONTENT_JSON = "text/json";
	public static final String RESPONSE_ENCODING = "encoding";
	public static final String AGENT_PUSH_INTERVAL = "PUSH_INTERVAL";
	public static final String AGENT_UPGRADE = "AGENT_UPGRADE";
	public static final String INITIATE_AGENT_UPGRADE = "INITIATE_AGENT_UPGRADE";
	public static final String UPGRADE_URL_PARAM = "url";
	public static final String UPGRADE_CHECKSUM = "checksum";
	public static final String UPGRADE_PARAM_HEADER = "up_params";
	/**
	 * The two type codes must stay distinct, since they tell a JSON object apart from a JSON
	 * array.
	 */
	public static final int TYPE_JSONOBJECT = 1;
	public static final int TYPE_JSONARRAY = 2;
	public static final String MONITOR_TYPE = "MONITOR_TYPE";
	public static final String SERVER_MONITOR = "SERVER";
	public static final String UPG_WAIT_TIME = "wait-time";
	public static final String UPG_START_AFTER = "start-after";
	public static final String UPG_ON_FAILURE = "on-failure";
	/**
	 * Upper-case values, so a plain equals comparison against lower-case text fails, and
	 * equalsIgnoreCase is needed for that.
	 */
	public static final String LINUX = "LINUX";
	public static final String WINDOWS = "WINDOWS";

}
