/*
 * Receives an agent's inventory upload as JSON, maps its fields into an InventoryReceiverInput and
 * passes it to a subclass through processInventoryData. processRequest first runs
 * loadServletSpecificParams, which parses the body via getData, and then calls the subclass step.
 * The post-processing and response steps are empty, so nothing is written back to the agent.
 * setLogRequestId tags log output with the agent key and request start time.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.client.util.dto.InventoryReceiverInput;
import com.talrazo.plus.client.util.enums.PlusOperationsConfig;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.ServerMonitorParser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class InventoryReceiverHandler extends AgentRequestHandler{
	
	/**
	 * Set by loadServletSpecificParams before processInventoryData runs, so subclasses can read it
	 * there.
	 */
	public InventoryReceiverInput inventoryInput;
	
	@Override
	public final void loadRequestObject(HttpServletRequest req) {
		this.agentReqObject = AgentRequestObject.builder()
				.apiKey(req.getParameter("CUSTOMERID"))
				.agentKey(req.getParameter("agentKey"))
				.bno(req.getParameter("bno")).build();
		checkAndSetSessionKey(req, this.agentReqObject);
	}
	
	@Override
	public void setLogRequestId() {
		// For example, agent key "k1" and start time 1700 give "RA_k1_1700"; the reset clears any
		// earlier request id before the new one is set.
		String reqId = String.format("RA_%s_%s", getAgentReqObject().getAgentKey(),
				getAgentReqObject().getStartTime());
		LogsUtil.resetRequestID();
		LogsUtil.setRequestId(reqId);
	}

	@Override
	public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response) {
		
	}

	@Override
	public void setResponse(HttpServletRequest req, HttpServletResponse response) {
		
	}
	
	@Override
	public final void loadServletSpecificParams(HttpServletRequest req) throws Exception {
		inventoryInput = getData(req);
	}
	
	@Override
	public void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception {
		loadServletSpecificParams(req);
		processInventoryData();
	}
	
	public abstract void processInventoryData();
	
	/**
	 * Fields are taken from a nested "server_inventory" object when present, otherwise from the
	 * top level of the payload. Each lookup passes a default of "-" for text or 0 for numbers to
	 * the parser.
	 */
	private InventoryReceiverInput getData(HttpServletRequest req) throws Exception {

		InventoryReceiverInput inv = new InventoryReceiverInput();
		try {
			String data = S247Util.getDataFromRequest(req, PlusOperationsConfig.INPUTSTREAM_JSON);
			JSONObject inventoryReceiver = new JSONObject(data);
			// The hook receives the whole parsed payload, including any "server_inventory"
			// wrapper, before field mapping.
			logJSONDataForDebugging(inventoryReceiver);
			ServerMonitorParser parser = null;
			if (inventoryReceiver != null) {
				// Both a present key and a non-null value are required before the nested object is
				// used.
				if(inventoryReceiver.has("server_inventory") && inventoryReceiver.get("server_inventory") != null) {
					parser = new ServerMonitorParser(inventoryReceiver.getJSONObject("server_inventory").toString());
				}else {
					parser = new ServerMonitorParser(inventoryReceiver.toString());
				}
				inv.setHostName(parser.getFieldValueAsString("HOSTNAME", "-"));
				inv.setFqdn(parser.getFieldValueAsString("FQDN", "-"));
				inv.setKernalVersion(parser.getFieldValueAsString("KERNEL_VERSION", "-"));
				inv.setTimeZone(parser.getFieldValueAsString("TIME_ZONE", "-"));
				inv.setIpaddress(parser.getFieldValueAsString("IP_ADDRESS", "-"));
				inv.setCpuCores(parser.getFieldValueAsInt("CPU_CORES", 0));
				inv.setRamSize(parser.getFieldValueAsDouble("RAM_SIZE", 0));
				inv.setRamsizeMb(parser.getFieldValueAsDouble("RAM_SIZE_MB", 0));
				inv.setCpuProcessor(parser.getFieldValueAsString("CPU_PROCESSOR","-"));
				inv.setDomainName(parser.getFieldValueAsString("DOMAIN_NAME", "-"));
				inv.setOsArch(parser.getFieldValueAsString("OS_ARCH", "-"));
				inv.setOsName(parser.getFieldValueAsString("OS_NAME", "-"));
				inv.setOsVersion(parser.getFieldValueAsString("OS_VERSION", "-"));
				inv.setSerialNo(parser.getFieldValueAsString("SERIAL_NO", "-"));
				inv.setBiosVendor(parser.getFieldValueAsString("BIOS_VENDOR","-"));
				inv.setModel(parser.getFieldValueAsString("MODEL", "-"));
				inv.setBiosVersion(parser.getFieldValueAsString("BIOS_VERSION","-"));
				inv.setManufacturer(parser.getFieldValueAsString("MANUFACTURER", "-"));
				inv.setBootTime(parser.getFieldValueAsString("boot_time", "-"));
				inv.setNicc(parser.getFieldValueAsString("nicc", "-"));
				inv.setDpc(parser.getFieldValueAsString("dpc", "-"));
				inv.setDns_ip(parser.getFieldValueAsString("dns_ip", "-"));
				inv.setPath(parser.getFieldValueAsString("path", "-"));
				inv.setUser(parser.getFieldValueAsString("user", "-"));
				inv.setServerRoles(parser.getFieldValueAsString("SERVER_ROLES", "-"));
				inv.setCollectionTime(parser.getFieldValueAsLong("collection_time", 0));
				inv.setPrimaryIp(parser.getFieldValueAsString("PRIMARY_IP", "-"));
				inv.setDiskTotalSizeMB(parser.getFieldValueAsLong("DISK_TOTAL_SIZE", 0));
			}
		} catch (Exception e) {
			// Errors from reading the body or parsing the JSON reach processRequest unchanged.
			throw e;
		}
		return inv;
	}
	
	/**
	 * Does nothing by default; a subclass can override it to log the raw payload.
	 */
	public void logJSONDataForDebugging(JSONObject data) {
		// Hook for subclasses; does nothing by default
	}
}
