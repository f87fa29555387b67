/*
 * Accepts the results and acknowledgements that agents send after running deployed scripts, and
 * hands the parsed data to subclass methods. loadServletSpecificParams maps the action parameter
 * to an ActionType, and processRequest dispatches on it. A deploy result is read from the JSON
 * body into a DeployResultDto, while an acknowledgement is split out of a single parameter.
 * Failures inside either path are logged rather than rethrown, and this class sets no response
 * headers or body.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.dto.DeployResultDto;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.dto.ScriptDeployConfig;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class ScriptResultHandler extends AgentRequestHandler {
    /**
     * Set by loadServletSpecificParams, which processRequest calls before switching on this value.
     */
    private ActionType actionType;

    protected enum ActionType {
        DEPLOY_ACTION_RESULT("SCRIPT_DEPLOY_RESULT"),
        DEPLOY_ACTION_ACK("ACK_SD"),
        IT_AUTOMATION_RESULT("ACTION_SCRIPT_RESULT");

        private final String key;

        ActionType(String key) {
            this.key = key;
        }

        /**
         * Matches case-insensitively, so "ack_sd" gives DEPLOY_ACTION_ACK; a null or unknown value
         * matches nothing and throws S247Exception with INVALID_KEY.
         */
        public static ActionType getAction(String key) throws S247Exception {
            ActionType action = null;
            for(ActionType type : ActionType.values()) {
                if(type.key.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            throw new S247Exception(S247ErrorCodes.INVALID_KEY, key);
        }
    }

    protected abstract void updateDeployActionResult(DeployResultDto resultDto);

    protected abstract void updateDeploymentActionAck(ScriptDeployConfig.DeployType deployType, Long scriptId, Long initTime);

    @Override
    public void loadRequestObject(HttpServletRequest req) {
        // Here the agent key comes from the agentKey parameter, and the session key is checked
        // after the object is built.
        this.agentReqObject = AgentRequestObject.builder()
                .apiKey(req.getParameter("custID"))
                .agentKey(req.getParameter("agentKey"))
                .bno(req.getParameter("bno"))
                .build();
        checkAndSetSessionKey(req, agentReqObject);
    }

    @Override
    public void loadServletSpecificParams(HttpServletRequest req) throws Exception{
        String action = req.getParameter("action");
        this.actionType = ActionType.getAction(action);
        // A dc parameter is copied into the request object under the name ct.
        if(req.getParameter("dc") != null) {
            this.agentReqObject.put("ct", req.getParameter("dc"));
        }
    }

    @Override
    public void setLogRequestId() {

    }

    @Override
    public void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception{
        loadServletSpecificParams(req);
        switch (actionType) {
            case DEPLOY_ACTION_RESULT:
                handleDeployActionResult(req);
                break;
            case DEPLOY_ACTION_ACK:
                handleDeployAck(req);
                break;
            case IT_AUTOMATION_RESULT:
                // IT automation results are accepted but only logged.
                LogsUtil.log(Level.INFO, "Action not supported " + actionType.key);
                break;

            default:
        }
    }

    private void handleDeployAck(HttpServletRequest request)
    {
        try
        {
            // The lowercase ack_sd parameter is preferred over ACK_SD.
            String ack_param = request.getParameter("ack_sd") != null ? request.getParameter("ack_sd") : request.getParameter("ACK_SD");
            if(S247ServerUtil.isNotEmpty(ack_param)) {
                // expected format: <scriptId>_<initTime>_<deployType>
                String[] params = ack_param.split("_");
                // Values that do not split into exactly three parts are ignored; "42_1000_T" gives
                // script 42, init time 1000 and type "T". A non-numeric id or time throws and is
                // logged below.
                if(params.length == 3) {
                    String script_id = params[0];
                    Long initTime = Long.valueOf(params[1]);
                    String type = params[2];
                    ScriptDeployConfig.DeployType deployType = ScriptDeployConfig.DeployType.getDeployType(type);
                    updateDeploymentActionAck(deployType, Long.valueOf(script_id), initTime);
                }
            }
        }
        catch(Exception e)
        {
            LogsUtil.log(Level.SEVERE, "Exception in handleDeployAck ", e);
        }
    }

    private void handleDeployActionResult(HttpServletRequest req) {
        JSONObject data = null;
        try
        {
            // Any exception, including a missing required key, is logged and the update is
            // skipped; the raw data is logged only when debug is on.
            data = getDataFromRequest(req, true);
            DeployResultDto resultDto = loadDeployConfig(data);
            updateDeployActionResult(resultDto);
        }
        catch (Exception e)
        {
            LogsUtil.log(Level.WARNING, "Exception in handleDeployActionResult ", e);
            if (isDebugEnabled(agentReqObject))
            {
                LogsUtil.log(Level.INFO, "Deploy result: " + data);
            }
        }
    }

    private DeployResultDto loadDeployConfig(JSONObject data) {
        // script_id, init_time, origin and status are required, because get throws when a key is
        // absent; origin is read through toString, so it may be a JSON string or a nested object,
        // and it must contain action_type.
        Long scriptId =  Long.valueOf(data.get("script_id").toString());
        Long initTime =  Long.valueOf(data.get("init_time").toString());
        String originString = data.get("origin").toString();
        JSONObject originJson = new JSONObject(originString);
        String actionType = originJson.getString("action_type");
        DeployResultDto resultDto = new DeployResultDto(scriptId, initTime, ScriptDeployConfig.DeployType.getDeployType(actionType));
        // Optional text fields default to "NA" or "-" when absent.
        resultDto.setActionName(originJson.optString("action_name","NA"));
        resultDto.setMonitorId(originJson.optString("monitorId","NA"));
        resultDto.setDeployResult(data.optString("response", "-"));
        resultDto.setErrorMsg(data.optString("Error", "-"));
        String statusStr = data.get("status").toString();
        // A status of true or false in any case maps to 1 or 0, and "0" or "1" is parsed; anything
        // else, such as "yes", is logged and left at 0.
        int status = 0;
        if(statusStr.equalsIgnoreCase("true")) {
            status = 1;
        } else if(statusStr.equalsIgnoreCase("false")) {
            status = 0;
        } else if(statusStr.equals("0") || statusStr.equals("1")) {
            status = Integer.parseInt(statusStr);
        } else {
            LogsUtil.log(Level.WARNING, scriptId + " :status not present in script response:  "+statusStr);
        }
        resultDto.setStatus(status);
        // Duration and start and end times stay null when they are absent.
        resultDto.setDuration(data.optIntegerObject("duration", null));
        resultDto.setStartTime(data.optLongObject("start_time", null));
        resultDto.setEndTime(data.optLongObject("end_time", null));
        return resultDto;
    }

    @Override
    public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response) {

    }

    @Override
    public void setResponse(HttpServletRequest req, HttpServletResponse response) {

    }
}
