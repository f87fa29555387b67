/*
 * Records the registrations and action acknowledgements that a monitoring agent sends for one of
 * its sub-agents, folding them into a SubAgentDBConfig that subclasses look up and persist.
 * loadRequestObject fills agentReqObject from custID, monagentKey and bno. processRequest then
 * reads the action parameter and the JSON body into the action and subAgentInput fields and
 * dispatches to the register or acknowledgement path. Both paths first call isSubAgentMapped. The
 * check methods copy only differing non-null values into the config and raise the shared
 * isValueUpdated flag, and updateSubAgentConfigInDB is called only when that flag is set.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.client.util.dto.SubAgentInput;
import com.talrazo.plus.client.util.enums.PlusOperationsConfig;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.enums.FSOAgentAction;
import com.talrazo.plus.server.util.enums.FSOManagerActionTypes;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;
import com.talrazo.plus.server.util.enums.ServerAgentWMSActions;
import com.talrazo.plus.server.util.enums.SubAgentState;
import com.talrazo.plus.server.util.enums.SubAgentType;

import java.util.Objects;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class SubAgentModuleServletHandler extends AgentRequestHandler {

    /**
     * Chosen from the action parameter before the body is parsed, because getData branches on it.
     */
    private Action action;

    private SubAgentInput subAgentInput;

    /**
     * Shared change flag: the checkAndUpdate methods set it when they alter the config, and both
     * processing paths clear it before writing to the DB so a later request on the same instance
     * starts from false.
     */
    private boolean isValueUpdated = false;

    /**
     * Used as a regular expression with String.matches, which must match the whole status. So
     * "FAILED", "INSTALLATION_ERROR" or "UNINSTALLED" pass, while "FAILED_RETRY" or "failed" do
     * not.
     */
    private static final String ACK_FAILED_STATUS = "FAILED|" + SubAgentState.INSTALLATION_ERROR.name() + "|" + SubAgentState.UNINSTALLED.name();

    private enum Action {
        REGISTER("register"),
        ACK("action_ack");

        private final String action;

        Action(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        /**
         * Matches the wire name without regard to case, and a null, empty or unrecognised value
         * falls back to REGISTER. For example, "Action_Ack" gives ACK and "remove" gives REGISTER.
         */
        public static Action getAction(String actionName) {
            if (S247ServerUtil.isNotEmpty(actionName)) {
                for (Action subAgentAction : values()) {
                    if (subAgentAction.action.equalsIgnoreCase(actionName)) {
                        return subAgentAction;
                    }
                }
            }
            return Action.REGISTER;
        }
    }

    /**
     * Should be overriden by the implementation to check if the subAgent is mapped or not
     *
     * @param subAgentInput details related to SubAgent registered
     * @param subAgentConfig Mapping details of the registered SubAgent
     * @return boolean value indicating if a subAgent is mapped or not
     */
    public abstract boolean isSubAgentMapped(SubAgentInput subAgentInput, SubAgentDBConfig subAgentConfig);

    /**
     * Should be overriden by the implementation to add subAgent mapping
     *
     * @param subAgentInput details related to SubAgent registered
     * @param subAgentConfig Mapping details of the registered SubAgent
     */
    public abstract void addSubAgentMapping(SubAgentInput subAgentInput, SubAgentDBConfig subAgentConfig);

    /**
     * Should be overriden by the implementation to update subAgent configurations in the DB
     *
     * @param subAgentConfig Mapping details of the registered SubAgent
     */
    public abstract void updateSubAgentConfigInDB(SubAgentDBConfig subAgentConfig);

    @Override
    public final void loadRequestObject(HttpServletRequest req) {
        // The agent key is read from the monagentKey parameter, not agentKey.
        agentReqObject = AgentRequestObject.builder().apiKey(req.getParameter("custID"))
                .agentKey(req.getParameter("monagentKey")).bno(req.getParameter("bno")).build();
        checkAndSetSessionKey(req, agentReqObject);
    }

    public final void loadServletSpecificParams(HttpServletRequest req) throws Exception {
        // Must run before getData, which reads the action field to decide how to parse the body.
        action =  SubAgentModuleServletHandler.Action.getAction(req.getParameter("action"));
        subAgentInput = getData(req);
    }

    @Override
    public void setLogRequestId() {
    }

    @Override
    public void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception {
            loadServletSpecificParams(req);
            // Only the type is set here. build() throws a PARAMETER_MISSING S247Exception when the
            // input has no sub-agent type, ending the request before dispatch. The other config
            // fields stay null unless isSubAgentMapped fills them, and the later comparisons read
            // them.
            SubAgentDBConfig subAgentConfig = SubAgentDBConfig.builder().subAgentType(subAgentInput.getSubAgentType()).build();
            switch (action) {
                case REGISTER:
                    processSubmoduleAgentRequest(subAgentConfig);
                    break;
                case ACK:
                    processSubmoduleAgentAcknowledgement(subAgentConfig);
                    break;
                default:
                    throw new S247Exception(S247ErrorCodes.INVALID_PARAM,action.getAction());
            }
    }

    @Override
    public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response) {
    }

    @Override
    public void setResponse(HttpServletRequest req, HttpServletResponse response) {

    }

    /**
     * Builds the input from the pn and pv parameters plus the JSON body. When the body is empty
     * only type and version are set, which still lets a version change be recorded.
     */
    private SubAgentInput getData(HttpServletRequest req) throws Exception{
        SubAgentInput subAgentInput = new SubAgentInput();
        subAgentInput.setSubAgentType(SubAgentType.getInstanceFromName(req.getParameter("pn")));
        subAgentInput.setSubAgentVersion(req.getParameter("pv"));
        String dataStr = S247Util.getDataFromRequest(req, PlusOperationsConfig.INPUTSTREAM_JSON);
        if(S247ServerUtil.isNotEmpty(dataStr)) {
            if(isDebugEnabled(agentReqObject))
                LogsUtil.log(Level.INFO, String.format("Data received in  RegisterSubAgentModuleServletHandler(action= %s) : %s",action.getAction(),dataStr));
            JSONObject data = new JSONObject(dataStr);
            // Yields null when absent, leaving the state unset so later comparisons ignore it.
            String state = data.optString("state",null);
            switch (action){
                case REGISTER:
                    subAgentInput.setUser(data.optString("user",null));
                    subAgentInput.setPath(data.optString("path",null));
                    // Installation-error parsing runs only when a state is reported, since that
                    // error is recognised from the state.
                    if(state!=null) {
                        subAgentInput.setState(SubAgentState.getStateFromName(state));
                        parseInstallationErrorInRegisteration(subAgentInput, data);
                    }
                    break;
                case ACK:
                    // With REQUEST_TYPE present, the failed action is tied to the acknowledged
                    // request. An FSO agent upgrade maps to the UPGRADE action for this sub-agent
                    // type, and any other request type is looked up by name.
                    if (data.has("REQUEST_TYPE")) {
                        String requestType = data.getString("REQUEST_TYPE");
                        SubAgentInput.FailedAction failedAction = null;
                        if(ServerAgentWMSActions.FSO_AGENT_UPGRADE.getRequestType().equals(requestType)){
                            LogsUtil.log(Level.INFO, "FSO upgrade Ack " +  subAgentInput.getSubAgentType().getModuleName());
                            failedAction = new SubAgentInput.FailedAction(FSOAgentAction.getFSOAgentAction(subAgentInput.getSubAgentType(), FSOManagerActionTypes.UPGRADE));
                        }else{
                            FSOAgentAction fsoAgentAction = FSOAgentAction.getFSOAgentActionWithName(requestType);
                            failedAction = new SubAgentInput.FailedAction(fsoAgentAction);
                        }
                        if (failedAction != null){
                            failedAction.setErrorMessage(data.optString("msg", null));
                            // STATUS is copied as sent and later tested against ACK_FAILED_STATUS.
                            // A missing STATUS leaves it null, and the acknowledgement path then
                            // does not store the failed action.
                            failedAction.setStatus(data.optString("STATUS", null));
                            subAgentInput.setFailedAction(failedAction);
                            if (state != null){
                                subAgentInput.setState(SubAgentState.getStateFromName(state));
                            }
                        }
                    }else {
                        // Without REQUEST_TYPE the acknowledgement is treated as an install
                        // failure. Its status comes from STATUS if present, otherwise from state,
                        // which is also saved as the sub-agent's state. For example, state
                        // INSTALLATION_ERROR gives status "INSTALLATION_ERROR", which passes the
                        // ACK_FAILED_STATUS test.
                        LogsUtil.log(Level.INFO, "Request type not present in action_ack, probable install action error" + agentReqObject.getAgentKey());
                        SubAgentInput.FailedAction failedAction = new SubAgentInput.FailedAction(FSOAgentAction.getFSOAgentAction(subAgentInput.getSubAgentType(), FSOManagerActionTypes.INSTALL));
                        failedAction.setErrorMessage(data.optString("msg", null));
                        if (data.has("STATUS")) {
                            failedAction.setStatus(data.getString("STATUS"));
                        } else if (data.has("state")) {
                            subAgentInput.setState(SubAgentState.getStateFromName(data.getString("state")));
                            failedAction.setStatus(subAgentInput.getState().name());
                        }
                        subAgentInput.setFailedAction(failedAction);
                    }
                    break;
            }

        }
        return subAgentInput;
    }

    /**
     * Attaches an INSTALL failed action only when the reported state is INSTALLATION_ERROR and the
     * body carries msg. Errors are logged, so registration proceeds without it.
     */
    private void parseInstallationErrorInRegisteration(SubAgentInput subAgentInput, JSONObject data) {
        try {
            if (SubAgentState.INSTALLATION_ERROR.equals(subAgentInput.getState()) && data.has("msg")){
                SubAgentInput.FailedAction failedAction = new SubAgentInput.FailedAction(FSOAgentAction.getFSOAgentAction(subAgentInput.getSubAgentType(), FSOManagerActionTypes.INSTALL));
                failedAction.setErrorMessage(data.getString("msg"));
                failedAction.setStatus(SubAgentState.INSTALLATION_ERROR.name());
                subAgentInput.setFailedAction(failedAction);
            }
        }catch (Exception e){
            LogsUtil.log(Level.SEVERE,"Exception in parseInstallationErrorInRegisteration for agentKey: " + agentReqObject.getAgentKey(),e);
        }

    }

    /**
     * An unmapped sub-agent is added with the input as given. A mapped one has its version, user,
     * path and state compared against the config and is written back only if something differed.
     * Failures are logged, not rethrown, so processRequest returns normally.
     */
    private void processSubmoduleAgentRequest(SubAgentDBConfig subAgentConfig) {
        try {
            boolean isAdded = isSubAgentMapped(subAgentInput, subAgentConfig);
            if (!isAdded){
                addSubAgentMapping(subAgentInput,subAgentConfig);
            } else {
                // Version is checked first, and both checks raise the same flag, so a single DB
                // write covers every change.
                checkAndUpdateVersion(subAgentConfig);
                checkAndUpdateSubAgentConfigurations(subAgentConfig);
                if (isValueUpdated) {
                    isValueUpdated = false;
                    updateSubAgentConfigInDB(subAgentConfig);
                }
            }

        } catch (Exception e) {
            LogsUtil.log(Level.SEVERE,"Exception in processSubmoduleAgentRequest for agentKey: " + agentReqObject.getAgentKey(),e);
        }
    }

    /**
     * Each field is replaced only by a non-null input that differs, so a register with no body
     * never clears the stored user, path or state. The failed action is copied only when the state
     * changes to INSTALLATION_ERROR, so a repeated INSTALLATION_ERROR keeps the stored one.
     */
    private void checkAndUpdateSubAgentConfigurations(SubAgentDBConfig subAgentConfig) {
        if (subAgentInput.getUser() != null && !Objects.equals(subAgentInput.getUser(), subAgentConfig.getUser())) {
            isValueUpdated = true;
            subAgentConfig.setUser(subAgentInput.getUser());
        }
        if (subAgentInput.getPath() != null && !Objects.equals(subAgentInput.getPath(), subAgentConfig.getPath())) {
            isValueUpdated = true;
            subAgentConfig.setPath(subAgentInput.getPath());
        }
        if (subAgentInput.getState() != null && !Objects.equals(subAgentInput.getState(), subAgentConfig.getState())) {
            isValueUpdated = true;
            subAgentConfig.setState(subAgentInput.getState());
            if(SubAgentState.INSTALLATION_ERROR.equals(subAgentInput.getState()) && subAgentInput.getFailedAction() != null){
                subAgentConfig.setFailedAction(subAgentInput.getFailedAction());
            }
        }
    }

    /**
     * Acknowledgements only update sub-agents already mapped, and the input's state is not
     * compared on this path. The version is refreshed, and the failed action is stored when its
     * status matches ACK_FAILED_STATUS. For example, STATUS "FAILED" stores it, while "SUCCESS"
     * leaves the failed action as it was.
     */
    private void processSubmoduleAgentAcknowledgement(SubAgentDBConfig subAgentConfig) {
        try {
            boolean isAdded = isSubAgentMapped(subAgentInput, subAgentConfig);
            if (isAdded) {
                checkAndUpdateVersion(subAgentConfig);
                if (subAgentInput.getFailedAction() != null && subAgentInput.getFailedAction().getStatus() != null && (subAgentInput.getFailedAction().getStatus()).matches(ACK_FAILED_STATUS)){
                    checkAndUpdateErrorMessage(subAgentConfig);
                }

                if (isValueUpdated) {
                    isValueUpdated = false;
                    updateSubAgentConfigInDB(subAgentConfig);
                }
            } else {
                LogsUtil.log(Level.SEVERE, "SubAgent not mapped for agentKey: " + agentReqObject.getAgentKey());
            }
        } catch(Exception e) {
            LogsUtil.log(Level.SEVERE,"Exception in processSubmoduleAgentAcknowledgement for agentKey: " + agentReqObject.getAgentKey(), e);
        }
    }

    /**
     * Always marks the config changed, even when the stored failed action is equal, so every
     * matching acknowledgement causes a DB write.
     */
    private void checkAndUpdateErrorMessage(SubAgentDBConfig subAgentConfig) {
        try {
            subAgentConfig.setFailedAction(subAgentInput.getFailedAction());
            isValueUpdated = true;
        } catch (Exception e) {
            LogsUtil.log(Level.SEVERE,"Exception in checkAndUpdateErrorMessage for agentKey: " + agentReqObject.getAgentKey(), e);
        }
    }

    /**
     * A missing pv leaves the stored version untouched. For example, stored "1.0" with pv "1.1"
     * sets version 1.1 and raises the flag.
     */
    private void checkAndUpdateVersion(SubAgentDBConfig subAgentConfig) {
        try {
            if (subAgentInput.getSubAgentVersion() != null && !Objects.equals(subAgentInput.getSubAgentVersion(),subAgentConfig.getVersion())) {
                isValueUpdated = true;
                subAgentConfig.setVersion(subAgentInput.getSubAgentVersion());
            }
        } catch (Exception e) {
            LogsUtil.log(Level.SEVERE,"Exception in checkAndUpdateVersion for agentKey: " + agentReqObject.getAgentKey(),e);
        }
    }

    /**
     * Holds the stored mapping of one sub-agent. The type is fixed at build time, and the other
     * fields are filled or compared through setters.
     */
    public static class SubAgentDBConfig {
        private SubAgentType type;
        private SubAgentState state;
        private String version;
        private String user;
        private String path;
        private Long removedTime;
        private Long lastUpgradedTime;
        private SubAgentInput.FailedAction failedAction;

        private SubAgentDBConfig() {

        }

        public static class Builder {
            /**
             * build() hands out this very instance and then drops the builder's reference to it.
             */
            SubAgentDBConfig configObj = new SubAgentDBConfig();

            private Builder() {
            }

            /**
             * Valid means a type is set. After a successful build configObj is null, so the
             * builder is single-use: calling build() or a setter again throws
             * NullPointerException. A failed build keeps configObj, so the type can still be set
             * and the build retried.
             */
            public SubAgentDBConfig build() throws S247Exception {
                if (configObj.isValid()) {
                    SubAgentDBConfig toRet = configObj;
                    configObj = null;
                    return toRet;
                }
                throw new S247Exception(S247ErrorCodes.PARAMETER_MISSING, "SubAgentType");
            }

            public SubAgentDBConfig.Builder subAgentType(SubAgentType type) {
                configObj.type = type;
                return this;
            }

            public SubAgentDBConfig.Builder state(SubAgentState state) {
                configObj.state = state;
                return this;
            }
        }

        public static SubAgentDBConfig.Builder builder() {
            return new SubAgentDBConfig.Builder();
        }

        public SubAgentType getType() {
            return type;
        }

        public SubAgentState getState() {
            return state;
        }

        public void setState(SubAgentState state) {
            this.state = state;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public Long getRemovedTime() {
            return removedTime;
        }

        public void setRemovedTime(Long removedTime) {
            this.removedTime = removedTime;
        }

        public Long getLastUpgradedTime() {
            return lastUpgradedTime;
        }

        public void setLastUpgradedTime(Long lastUpgradedTime) {
            this.lastUpgradedTime = lastUpgradedTime;
        }

        public SubAgentInput.FailedAction getFailedAction() {
            return failedAction;
        }

        public void setFailedAction(SubAgentInput.FailedAction failedAction) {
            this.failedAction = failedAction;
        }

        private boolean isValid() {
            return !(type == null);
        }

    }
}
