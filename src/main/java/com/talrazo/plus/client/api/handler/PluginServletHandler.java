/*
 * Processes an agent plugin request whose body carries JSON data. loadServletSpecificParams fills
 * psInput, subclass checks validate the body, the subclass updates availability, and it adds or
 * updates the monitor into a fresh pluginConfig. setResponse then serializes that config into the
 * pluginkey header. On an S247Exception, handleServletException instead writes an error JSON built
 * from psInput into the error header.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.client.util.dto.PluginConfig;
import com.talrazo.plus.client.util.dto.PluginServletInput;
import com.talrazo.plus.client.util.enums.PlusOperationsConfig;
import com.talrazo.plus.server.util.JSONObjectWrapper;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class PluginServletHandler extends AgentRequestHandler {

    
    /**
     * Filled from request parameters at the start of processRequest; the error response reads the
     * plugin and instance names from it.
     */
    public PluginServletInput psInput;
    /**
     * Created only when the request body yields non-null data; setResponse reads it.
     */
    public PluginConfig pluginConfig;

    @Override
    public void loadServletSpecificParams(HttpServletRequest request) throws Exception {
        psInput = new PluginServletInput();
        psInput.loadParams(request);
       
    }

    @Override
    public void setLogRequestId() {
        String reqId = String.format("PS_%s_%s", getAgentReqObject().getAgentKey(), getAgentReqObject().getStartTime());
        LogsUtil.resetRequestID();
        LogsUtil.setRequestId(reqId);
    }

    @Override
    public final void loadRequestObject(HttpServletRequest req) {
        agentReqObject = AgentRequestObject.builder().apiKey(req.getParameter("apikey"))
                .agentKey(req.getParameter("agentkey")).bno(req.getParameter("bno")).build();
        checkAndSetSessionKey(req, agentReqObject);
    }

    public abstract Boolean checkMandatoryParams(PluginServletInput input) throws Exception;

    public abstract Boolean isValidPluginVersion(PluginServletInput input) throws Exception;

    /**
     * Runs the three checks in order; the Boolean results of the first two are not used here, so
     * only an exception from them stops processing.
     */
    public void validateData(String pluginData) throws Exception{
        checkMandatoryParams(psInput);
        isValidPluginVersion(psInput);
        validateInputData(pluginData);
    }

    public abstract void validateInputData(String pluginData) throws Exception;

    public abstract void checkAndUpdateAvailabilityInData(String pluginData) throws Exception;
    
    public abstract void checkAddorUpdateMonitor(String pluginData, PluginConfig pluginConfig) throws Exception;

    @Override
    public void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception {
        loadServletSpecificParams(req);
        String pluginData = S247Util.getDataFromRequest(req, PlusOperationsConfig.INPUTSTREAM_JSON,
                S247ServerUtil.getBooleanValue(req.getParameter("skipdecoding"), false));
        // A null body skips validation and monitor handling, so this call leaves pluginConfig
        // unassigned.
        if(pluginData != null){
            validateData(pluginData);
            checkAndUpdateAvailabilityInData(pluginData);
            pluginConfig = new PluginConfig();
            // The subclass fills the new pluginConfig, which setResponse later turns into the
            // response header.
            checkAddorUpdateMonitor(pluginData,pluginConfig);
        }

    }

    @Override
    public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response) {

    }

    /**
     * The instance name wins when non-empty; for example, plugin "mysql" with name "mysql-prod"
     * gives {"mysql-prod": {...}}.
     */
    private String getResponseString(final PluginConfig pluginConfig) {
		String pluginName = pluginConfig.getPluginName();
		String name = pluginConfig.getName();
		if ((name != null) && (!name.isEmpty())) {
			pluginName = name;
		}
		JSONObjectWrapper jsonob = new JSONObjectWrapper();
		JSONObjectWrapper jrespmon = new JSONObjectWrapper();
		jrespmon.put("pluginkey", pluginConfig.getPluginKey());
    	jrespmon.put("status", pluginConfig.getStatus());
    	jrespmon.put("version", pluginConfig.getPluginVersion());
		// These three values are sent as strings, and getHeartBeatRequired must be non-null here.
		jrespmon.put("heartbeat_required", pluginConfig.getHeartBeatRequired().toString());
		jrespmon.put("poll_interval", "" + pluginConfig.getPollInSeconds());
		jrespmon.put("script_timeout", ""+pluginConfig.getScriptTimeout());
		jsonob.put(pluginName, jrespmon);
		return jsonob.toString();
	}

    private String getResponseStringForError(final S247Exception s247Exception) {
		JSONObjectWrapper errordata = new JSONObjectWrapper();
		errordata.put("errorcode", String.valueOf(s247Exception.getErrorCode()));
		try {
			String pluginName = psInput.getPluginName();
            String instanceName = psInput.getName();
            // For example, plugin "mysql" with name "mysql-prod" gives instance "prod", and a name
            // equal to the plugin name is kept as is.
            instanceName = (pluginName.equals(instanceName) ) ? pluginName : instanceName.replace(pluginName+"-", "") ;
			String errormsg = String.valueOf(s247Exception.getMessage());
			errordata.put("plugin_name",pluginName);
	    	errordata.put("instance_name", instanceName);
	    	errordata.put("error_msg",errormsg);
	    	errordata.put("msg", errormsg);
        	errordata.put("status", 2);
		} catch (Exception e) {
			LogsUtil.log(Level.INFO,"Exception in generating error response",e);
		}
		return errordata.toString();

	}

    @Override
    public final void handleServletException(S247Exception s247Exception, HttpServletRequest req, HttpServletResponse response) {
        String errorRespString = getResponseStringForError(s247Exception);
        response.setHeader("error", errorRespString);
    }

    @Override
    public void setResponse(HttpServletRequest req, HttpServletResponse response) {
        String respString = getResponseString(pluginConfig);
        LogsUtil.log(Level.INFO,"PluginServlet Response: "+respString);
        response.setHeader("pluginkey", respString);
    }
}
