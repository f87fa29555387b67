/*
 * Registers a monitoring agent that calls in with its keys and an optional JSON body, and leaves
 * finding and creating the monitor record to subclasses through isMonitorAdded and addMonitor.
 * processRequest parses the request into raInput and lets the subclass fill a fresh MonitorConfig.
 * It then takes either the new-registration path or the existing-monitor path, and both merge
 * agent settings into the request object. setResponse turns the MonitorConfig into response
 * headers and a JSON body, while handleServletException adds error entries and action headers for
 * rejected agents. The JSON body is gathered lazily in responseObj and is written only when it has
 * entries.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.RequestServiceFactory;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.client.util.dto.RaInput;
import com.talrazo.plus.client.util.enums.PlusOperationsConfig;
import com.talrazo.plus.server.util.JSONObjectWrapper;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;
import com.talrazo.plus.server.util.enums.ServerAgentWMSActions;
import com.talrazo.plus.server.util.enums.ServerSettings;

import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RegisterAgentHandler extends AgentRequestHandler {

    /**
     * raInput and monitorConfig hold the state of the current request; setResponse reads
     * monitorConfig, so it sends only the failure reply until processRequest has filled it.
     */
    public RaInput raInput;
    public MonitorConfig monitorConfig;
    /**
     * Shared by loadErrorCodeDetails and setResponse and created on first use by
     * updateResponseObj; while it stays null or empty, no body is written.
     */
    private JSONObjectWrapper responseObj = null;
    /**
     * Subclass lookup that returns the id of an already registered monitor, or null, and may fill
     * monitorConfig, including forceAddition, which processRequest uses to decide whether to add a
     * monitor.
     */
    public abstract Long isMonitorAdded(RaInput data, MonitorConfig monitorConfig) throws Exception;
    /**
     * Subclass creation of the monitor; processRequest then takes the agent key from monitorConfig
     * and runs post-addition steps only when monitorConfig carries a monitor id.
     */
    public abstract Long addMonitor(RaInput data, MonitorConfig monitorConfig) throws Exception;

    @Override
    public void setLogRequestId() {
        // Builds the id as RA_<agentKey>_<startTime> from the request object, so loadRequestObject
        // has to run before this.
        String reqId = String.format("RA_%s_%s", getAgentReqObject().getAgentKey(), getAgentReqObject().getStartTime());
        LogsUtil.resetRequestID();
        LogsUtil.setRequestId(reqId);
    }

    @Override
    public final void loadRequestObject(HttpServletRequest req) {
        this.agentReqObject = AgentRequestObject.builder()
                .apiKey(req.getParameter("custID"))
                .agentKey(req.getParameter("monagentKey"))
                .bno(req.getParameter("bno"))
                .build();
        checkAndSetSessionKey(req, agentReqObject);
        // Runs after the builder because it writes the hostname, IP address and OS type into
        // agentReqObject.
        loadErrorLoggingMetaData(req);
    }

    private void loadErrorLoggingMetaData(HttpServletRequest req) {
        // A failure while reading these parameters is logged at INFO and swallowed, so loading
        // continues without the metadata.
        try {
            this.agentReqObject.setRAHostname(S247ServerUtil.trim(req.getParameter("monagentDNS"), null));
            this.agentReqObject.setRAIPAddress(req.getParameter("IpAddress"));
            this.agentReqObject.setRAOSType(req.getParameter("osName"));
        } catch (Exception e) {
            LogsUtil.log(Level.INFO, "Exception in loadLoggingMetaData ", e);
        }
    }

    @Override
    public final void loadServletSpecificParams(HttpServletRequest request) {
        // A new RaInput is built on every call, and processRequest calls this itself, so the
        // parameters and the parsed body are in place before isMonitorAdded runs; the body is null
        // when it is empty or not a JSON object.
        raInput = new RaInput();
        raInput.loadParams(request);
        raInput.parseRequestBody(getDataFromRequest(request));
    }

    @Override
    public final void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception {
        loadServletSpecificParams(req);
        this.monitorConfig = new MonitorConfig();
        Long monid = isMonitorAdded(raInput, monitorConfig);
        // Takes the new-registration path when no monitor was found and either the agent key in
        // the input equals one of the two default product codes or the subclass set forceAddition;
        // every other case, including a null id with a non-default key, goes to the
        // existing-monitor path.
        if (monid == null && (RequestServiceFactory.getDefaultProdCode().equals(raInput.getMonAgentKey())
                || RequestServiceFactory.getDefaultProdNewCode().equals(raInput.getMonAgentKey()) || monitorConfig.isForceAddition())) {
            if (isDebugEnabled(this.agentReqObject)) {
                LogsUtil.log(Level.INFO, "processRequest :: Fresh/Clone RegisterAgent req :: agentKey - " + monitorConfig.getAgentKey());
            }
            monid = addMonitor(raInput, monitorConfig);
            // The agent key assigned during addition replaces the one from the request, so later
            // logging and the reply use it.
            this.agentReqObject.setAgentKey(monitorConfig.getAgentKey());
            if(monitorConfig != null && monitorConfig.getMonitorId() != null) {
                handlePostAdditionActions();
                // A suspended new monitor gets the LICENSE_EXCEEDS error entry, which reaches the
                // agent through responseObj.
                if(monitorConfig.isSuspended()) {
                    loadErrorCodeDetails(S247ErrorCodes.LICENSE_EXCEEDS);
                }
            }
        } else {
            if (isDebugEnabled(this.agentReqObject)) {
                LogsUtil.log(Level.INFO, "processRequest :: Existing RegisterAgent req :: agentkey - " + monitorConfig.getAgentKey());
            }
            this.agentReqObject.setAgentKey(monitorConfig.getAgentKey());
            handleExistingMonitorActions();
        }
    }

    private void handlePostAdditionActions() {
        checkAndUpdateAgentSettings(raInput.getSettingsJSON());
        postAdditionActions();
    }

    /**
     * Hook for subclasses that runs after settings are merged for a newly added monitor; empty by
     * default.
     */
    protected void postAdditionActions() {

    }

    private void checkAndUpdateAgentSettings(JSONObjectWrapper settingsJSON) {
        // Starts from the defaults and overwrites or adds each field from the agent's settings
        // after updateAgentSettings has adjusted them; for example, the input {"dc":"0"} yields
        // the defaults with dc set to "0". The merged object is stored as settingsResponse for
        // setResponse, and if anything throws, nothing is stored and setResponse falls back to
        // fresh defaults.
        try {
            JSONObjectWrapper defaultSettings = getDefaultSettingsJSON(agentReqObject);
            if(settingsJSON != null && !settingsJSON.isEmpty()) {
                settingsJSON = updateAgentSettings(settingsJSON);
                Iterator<String> keys = settingsJSON.getObjectNode().fieldNames();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values are read with getString, so every setting is copied as a string.
                    defaultSettings.put(key, settingsJSON.getString(key));
                }
            }
            agentReqObject.put("settingsResponse", defaultSettings);
        } catch (Exception e) {
            LogsUtil.log(Level.WARNING, "Exception in checkAndUpdateAgentSettings ", e);
        }
    }

    /**
     * Builds a new object on each call, with a "1" or "0" string per setting key; it is the base
     * for merging and the reply when no merged settings exist.
     */
    private static JSONObjectWrapper getDefaultSettingsJSON(AgentRequestObject agentReqObject) {
        JSONObjectWrapper settings = new JSONObjectWrapper(S247Util.getObjectMapper(agentReqObject));
        settings.put(ServerSettings.PROCESS_DISCOVERY.getKeyName(), "1");
        settings.put(ServerSettings.SERVICE_DISCOVERY.getKeyName(), "1");
        settings.put("dc", "1");
        settings.put(ServerSettings.DATA_COLLECTION.getKeyName(), "1");
        settings.put(ServerSettings.APP_DISCOVERY.getKeyName(), "0");
        settings.put(ServerSettings.METRICS_MODULE.getKeyName(), "0");
        settings.put(ServerSettings.APPLOGS.getKeyName(), "0");
        settings.put(ServerSettings.IT_AUTOMATION_MODULE.getKeyName(), "0");
        settings.put("metric_profile", "1");
        settings.put(ServerSettings.PLUGIN_MODULE.getKeyName(), "0");
        return settings;
    }

    /**
     * Hook that lets subclasses rewrite the agent's settings before they are merged; returns the
     * input unchanged by default.
     */
    protected JSONObjectWrapper updateAgentSettings(JSONObjectWrapper settingsJSON) {
        return settingsJSON;
    }

    @Override
    public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response) {

    }

    private void updateResponseObj(String key, JSONObjectWrapper val) {
        if (responseObj == null) {
            responseObj = new JSONObjectWrapper(S247Util.getObjectMapper(agentReqObject));
        }
        responseObj.put(key, val);
    }


    @Override
    public final void handleServletException(S247Exception s247Exception, HttpServletRequest req, HttpServletResponse response) {
        // The error entry is added only when the exception carries a code, since switching on a
        // null enum would throw.
        if(s247Exception.getErrorCode() != null) {
            loadErrorCodeDetails(s247Exception.getErrorCode());
        }
        // For an invalid user, monitor or session key, or a deleted monitor,
        // getActionForInvalidAgent picks the action header; DELETE_MONITORING also sets
        // DISABLE_AGENT_SERVICE.
        if(S247ErrorCodes.INVALID_USER.equals(s247Exception.getErrorCode())
                || S247ErrorCodes.INVALID_MONITOR.equals(s247Exception.getErrorCode())
                || S247ErrorCodes.INVALID_SESSIONKEY.equals(s247Exception.getErrorCode())
                || S247ErrorCodes.DELETED_MONITOR.equals(s247Exception.getErrorCode())) {
            switch (getActionForInvalidAgent(s247Exception, response)) {
                case DELETE_MONITORING:
                    response.setHeader(ServerAgentWMSActions.DELETE_MONITORING.getRequestType(), "TRUE");
                    response.setHeader("DISABLE_AGENT_SERVICE", "TRUE");
                    LogsUtil.log(Level.INFO, "Setting DELETE_MONITORING  for invalid agent response");
                    break;
                case STOP_MONITORING:
                    response.setHeader(ServerAgentWMSActions.STOP_MONITORING.getRequestType(), "TRUE");
                    LogsUtil.log(Level.INFO, "Setting STOP_MONITORING  for invalid agent response");
                    break;
                default:
                    LogsUtil.log(Level.INFO, "No action set for invalid agent response");
                    break;
            }
        }
    }

    @Override
    public final void setResponse(HttpServletRequest req, HttpServletResponse response) {
        LogsUtil.log(Level.INFO, "Setting response to agent");
        // These three headers are sent on every reply, whether it succeeds or fails.
        response.setHeader("NSPORT", "8330");
        response.setHeader("errorCode", "0");
        response.setHeader("SNMPTimeout", "5");
        // A success reply needs a positive monitor id; otherwise only the fixed headers and any
        // error entries already in responseObj are sent.
        if (monitorConfig != null && monitorConfig.getMonitorId() != null && monitorConfig.getMonitorId() > 0) {
            try {
                // timeDiff is server time minus the agent's timeStamp in milliseconds, so a server
                // time of 1000500 and an agent time of 1000000 give "500"; a non-numeric value
                // throws, the catch below logs it, and the remaining headers and the body are
                // skipped.
                String timestamp = req.getParameter("timeStamp");
                if (timestamp != null) {
                    Long agentTime = Long.parseLong(timestamp);
                    Long serverTime = System.currentTimeMillis();
                    response.setHeader("timeDiff", String.valueOf(serverTime - agentTime));
                } else {
                    response.setHeader("timeDiff", "0");
                }
                response.setHeader("status", "success");
                response.setHeader("agentKey", monitorConfig.getAgentKey());

                // Each missing key is only logged; its header is left out and the reply still
                // reports success.
                if(S247ServerUtil.isEmpty(monitorConfig.getZKey())) {
                    LogsUtil.log(Level.WARNING, "zKey is not set in MonitorConfig for " + monitorConfig.getMonitorId());
                } else {
                    response.setHeader("ZKEY", monitorConfig.getZKey());
                }

                if(S247ServerUtil.isEmpty(monitorConfig.getSessionKey())) {
                    LogsUtil.log(Level.WARNING, "sessionKey is not set in MonitorConfig for " + monitorConfig.getMonitorId());
                } else {
                    response.setHeader("AGENTCOMKEY", monitorConfig.getSessionKey());
                }

                if(S247ServerUtil.isEmpty(monitorConfig.getSKey())) {
                    LogsUtil.log(Level.WARNING, "sKey is not set in MonitorConfig for " + monitorConfig.getMonitorId());
                } else {
                    response.setHeader("SKEY", monitorConfig.getSKey());
                }

                if(monitorConfig.isUptimeMonitor()) {
                    response.setHeader("UPTIME_MONITORING", "true");
                }

                if(monitorConfig.isForceAddition()) {
                    response.setHeader("CLRAPPDETAILS", "true");
                }

                // pollInterval is multiplied by 60, so the default of 1 is sent as "60".
                response.setHeader("poll", monitorConfig.getPollInterval()*60+"");
                if(monitorConfig.getErrorCode() != null) {
                    loadErrorCodeDetails(monitorConfig.getErrorCode());
                }
                response.setHeader("agent_settings", "true");
                // Sends the merged settings from checkAndUpdateAgentSettings when they are present
                // and fresh defaults otherwise, so a success reply always carries a settings
                // entry.
                if(agentReqObject.get("settingsResponse") != null) {
                    updateResponseObj("settings", (JSONObjectWrapper)agentReqObject.get("settingsResponse"));
                } else {
                    updateResponseObj("settings", getDefaultSettingsJSON(agentReqObject));
                }

                writeResponse(response);
            } catch (Exception e) {
                LogsUtil.log(Level.SEVERE, "PlusException:setResponse: ", e);
            }
        } else {
            LogsUtil.log(Level.INFO, "Registration Failed: don't sent agentKey param");
            // writeResponse still runs on failure so that error entries loaded earlier reach the
            // agent.
            writeResponse(response);
        }
    }

    private void writeResponse(HttpServletResponse response) {
        try {
            // The body is written as UTF-16LE with content type text/json only when it has
            // entries; an IOException is logged, not rethrown.
            if(responseObj != null && !responseObj.isEmpty()) {
                response.setCharacterEncoding("UTF-16LE");
                response.setContentType("text/json");
                response.getWriter().print(responseObj);
                LogsUtil.log(Level.INFO, String.format("Writing response %s", responseObj));
            }
        } catch (IOException e) {
            LogsUtil.log(Level.SEVERE, "PlusException:writeResponse: ", e);
        }
    }


    /**
     * Maps an error code to a code string and message under ERROR_CODE; INVALID_MONITOR and
     * INVALID_SESSIONKEY share "3002", and any code not listed leaves the error object empty but
     * still stored.
     */
    private void loadErrorCodeDetails(S247ErrorCodes errorCode) {
        JSONObjectWrapper error = new JSONObjectWrapper(S247Util.getObjectMapper(agentReqObject));
        switch(errorCode) {
            case INVALID_USER: error.put("3000", "Invalid device key");
                break;
            case INVALID_MONITOR:
            case INVALID_SESSIONKEY: error.put("3002", "Invalid Agent");
                break;
            case SERVER_ADDITION_PAUSED: error.put("3003", "Server Monitor Addition paused");
                break;
            case LICENSE_EXCEEDS: error.put("3001", "Insufficient License");
                break;
            case INVALID_AGENT_VERSION: error.put("4000", "INVALID AGENT VERSION");
        }
        updateResponseObj("ERROR_CODE", error);
    }

    private JSONObjectWrapper getDataFromRequest(HttpServletRequest req)
    {
        // Returns the body parsed as a JSON object, or null when the body is empty, does not start
        // with { and end with }, or reading or parsing throws; a body of "[1,2]", for example,
        // gives null.
        JSONObjectWrapper data = null;
        try
        {
            String dataStr = S247Util.getDataFromRequest(req, PlusOperationsConfig.INPUTSTREAM_JSON);
            if (S247ServerUtil.isNotEmpty(dataStr))
            {
                if (isDebugEnabled(this.agentReqObject))
                {
                    LogsUtil.log(Level.INFO, "Data received in RegisterAgent : " + dataStr);
                }
                if (dataStr.startsWith("{") && dataStr.endsWith("}"))
                {
                    data = new JSONObjectWrapper(dataStr, S247Util.getObjectMapper(agentReqObject));
                }
                else
                {
                    LogsUtil.log(Level.INFO, "Request Body not in json format " + data);
                }
            }
        }
        catch (Exception e)
        {
            LogsUtil.log(Level.SEVERE, "Exception in reading request data " + this.agentReqObject.getAgentKey(), e);
        }
        return data;
    }

    private void handleExistingMonitorActions() {
        // Existing monitors get the same settings merge as new ones before the
        // doExistingMonitorActions hook runs.
        checkAndUpdateAgentSettings(raInput.getSettingsJSON());
        doExistingMonitorActions();
    }

    public void doExistingMonitorActions() {

    }

    /**
     * Holds what the subclass lookup or addition learned about the monitor, and setResponse turns
     * its keys, flags, poll interval and error code into the reply; being a non-static inner
     * class, it is created through a handler instance.
     */
    protected class MonitorConfig {
        private Long monitorId;
        private String agentKey;
        private boolean forceAddition;
        private int pollInterval = 1;
        private boolean suspendedAfterAddition;
        private S247ErrorCodes errorCode;
        private String sKey;
        private String zKey;
        private String sessionKey;
        private boolean isUptimeMonitor;
        private boolean isReInstall;
        private String agentVersion;

        public String getAgentVersion() {
            return agentVersion;
        }

        public void setAgentVersion(String agentVersion) {
            this.agentVersion = agentVersion;
        }

        public boolean isUptimeMonitor() {
            return isUptimeMonitor;
        }

        public void setUptimeMonitor(boolean uptimeMonitor) {
            isUptimeMonitor = uptimeMonitor;
        }

        public String getSKey() {
            return sKey;
        }

        public void setSKey(String sKey) {
            this.sKey = sKey;
        }

        public String getZKey() {
            return zKey;
        }

        public void setZKey(String zKey) {
            this.zKey = zKey;
        }

        public String getSessionKey() {
            return sessionKey;
        }

        public void setSessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
        }

        public Long getMonitorId() {
            return monitorId;
        }

        public void setMonitorId(Long monitorId) {
            this.monitorId = monitorId;
        }

        public String getAgentKey() {
            return agentKey;
        }

        public void setAgentKey(String agentKey) {
            this.agentKey = agentKey;
        }

        public boolean isForceAddition() {
            return forceAddition;
        }

        public void setForceAddition(boolean forceAddition) {
            this.forceAddition = forceAddition;
        }

        public int getPollInterval() {
            return pollInterval;
        }

        public void setPollInterval(int pollInterval) {
            this.pollInterval = pollInterval;
        }

        public boolean isSuspended() {
            return suspendedAfterAddition;
        }

        public void setSuspended(boolean suspended) {
            this.suspendedAfterAddition = suspended;
        }

        public S247ErrorCodes getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(S247ErrorCodes errorCode) {
            this.errorCode = errorCode;
        }

        public boolean isReInstall() {
            return isReInstall;
        }

        public void setReInstall(boolean reInstall) {
            isReInstall = reInstall;
        }
    }
}
