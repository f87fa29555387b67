/*
 * Builds the configuration reply sent to an agent: the request object comes from the CUSTOMERID,
 * AGENTKEY and bno parameters, and the log request id is made from its agent key and start time. A
 * subclass supplies a ConfigurationData through getConfigurationInfo. setResponse turns it into
 * one JSON object holding disk, network, port, service, process and plugin sections. The poll and
 * push intervals go out as response headers, and the body is written in UTF-16LE.
 */
package com.talrazo.plus.client.api.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.client.util.dto.ConfigurationData;
import com.talrazo.plus.client.util.dto.PluginConfig;
import com.talrazo.plus.server.util.JSONArrayWrapper;
import com.talrazo.plus.server.util.JSONObjectWrapper;
import com.talrazo.plus.server.util.LogsUtil;

import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ConfigurationServletHandler extends AgentRequestHandler{
		
	@Override
	public void loadServletSpecificParams(HttpServletRequest req) throws Exception{}
	
	@Override
	public final void loadRequestObject(HttpServletRequest req) {
		agentReqObject = AgentRequestObject.builder()
							.apiKey(req.getParameter("CUSTOMERID"))
							.agentKey(req.getParameter("AGENTKEY"))
							.bno(req.getParameter("bno"))
							.build();
		// Runs after agentReqObject is assigned, because it is handed the newly built object.
		checkAndSetSessionKey(req,agentReqObject);
	}

	@Override
	public void setLogRequestId() {
		// Reads the agent request object, so it relies on loadRequestObject having run first; the
		// id has the form CS_<agentKey>_<startTime>.
		String reqId = String.format("CS_%s_%s",getAgentReqObject().getAgentKey(),getAgentReqObject().getStartTime());
		LogsUtil.resetRequestID();
		LogsUtil.setRequestId(reqId);
	}

	@Override
	public void processRequest(HttpServletRequest req,HttpServletResponse response) throws Exception{
		loadServletSpecificParams(req);
	}

	@Override
	public void doPostProcessingActions(HttpServletRequest req,HttpServletResponse response) {}

	@Override
	public final void setResponse(HttpServletRequest req,HttpServletResponse response) {
		try {
			// The mapper depends on the agent request object, and the same choice is reused for
			// the plugin array so both serialize alike.
			JSONObjectWrapper data = new JSONObjectWrapper(S247Util.getObjectMapper(agentReqObject));
			ConfigurationData confData = getConfigurationInfo();
			data.put("disks", confData.getDiskInfo());
			data.put("nw", confData.getNetworkInfo());
			data.put("port", confData.getPortInfo());
			data.put("service", confData.getServiceInfo());
			data.put("process", confData.getProcessInfo());
			// Always true in this reply, whatever the configuration holds.
			data.put("reloadNotRequired", true);
			populatePluginsData(data,confData);
			// The poll interval is multiplied by 60 before it is sent as text, so 5 becomes "300".
			response.setHeader("poll", confData.getPollInterval()*60+"");
			response.setHeader("CONFIGURATION_DATA","true");
			response.setHeader("PUSH_INTERVAL", confData.getAgentPushInterval());
	        // The encoding must be set before getWriter is called, or the writer will not use it.
	        response.setCharacterEncoding("UTF-16LE");
	        response.setContentType("text/json");
	        response.getWriter().print(data);
		}catch(Exception e) {}
	}

	/**
	 * Each plugin becomes an object with plugin_name, timeout and poll_interval. The "plugins" key
	 * is added only after the loop ends, so any exception on the way leaves it out of the reply
	 * and is only logged.
	 */
	private void populatePluginsData(JSONObjectWrapper data,ConfigurationData confData) {
		try {
			List<PluginConfig> plugins = confData.getPlugins();
			ObjectMapper objectMapper = S247Util.getObjectMapper(agentReqObject);
			JSONArrayWrapper pluginsArr = new JSONArrayWrapper(objectMapper);
			for(PluginConfig plugin : plugins) {
				JSONObjectWrapper obj = new JSONObjectWrapper(objectMapper);
				obj.put("plugin_name", plugin.getPluginName());
				obj.put("timeout", plugin.getScriptTimeout());
				obj.put("poll_interval", plugin.getPollInSeconds());
				pluginsArr.add(obj);
			}
			data.put("plugins", pluginsArr);
		}catch (Exception e) {
			LogsUtil.log(Level.SEVERE, "Exception in populatePluginsData ", e);
		}
	}
	
	/**
	 * Called once per setResponse; its result must give the disk, network, port, service, process,
	 * plugin and interval values read below.
	 */
	public abstract ConfigurationData getConfigurationInfo();
}
