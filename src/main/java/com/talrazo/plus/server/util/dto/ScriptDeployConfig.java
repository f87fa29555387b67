package com.talrazo.plus.server.util.dto;

import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;

import java.util.logging.Level;

import org.json.JSONObject;

public class ScriptDeployConfig
{
	public enum DeployType
	{
		ScriptDeploy("101"), PluginDeploy("102");

		private String type;

		private DeployType( String type)
		{
			this.type = type;
		}

		public String getType()
		{
			return type;
		}

		public static DeployType getDeployType(String type)
		{

			for (DeployType deployType : DeployType.values())
			{
				if(deployType.type.equalsIgnoreCase(type))
				{
					return deployType;
				}
			}
			LogsUtil.log(Level.INFO,"DeployType not present for type: "+ type + " returning default: " + ScriptDeploy.name());
			return ScriptDeploy;
		}
	}

	public enum ScriptType
	{
		Bash(205, "bash"), Shell(200, "sh"),Python(201, "python"), Python3(203, "python3"), Perl(204, "perl"), Ruby(202, "ruby"), Batch(100), PowerShell(101),
		VBScript(102);

		private final int type;

		private String cmd;

		private ScriptType(int type)
		{
			this.type = type;
		}

		private ScriptType(int type, String cmd)
		{
			this.type = type;
			this.cmd = cmd;
		}


		public int getType() {
			return type;
		}

		public String getCmd() {
			return cmd;
		}
	}

	//Type of deployment
	protected DeployType actionType = DeployType.ScriptDeploy;
	
	//Id of the script
	private final Long scriptId;
	
	//Whether the script is executed after download or only downloaded
	private final boolean isExecute;
	//Checksum of the script
	private final String checksum;
	//Block id in DFS
	private String dfsBlockId;
	//The file path in DFS
	private String dfsFilePath;
	//DFS id; the script id is used when not set
	private Long dfsId;
	//Destination folder where the script/plugin to be copied
	private String destinationFolder;
	//Name of deploy action
	private String actionName;
	//Enum of supported script types
	private ScriptType scriptType;
	//Command arguments if any
	private String cmdArgs;
	
	//The executable path of the script
	private String execAbsFilePath;
	
	//Whether delete script after execution
	private boolean deleteScriptPostExecution = false;
	
	//Execution timeout in seconds
	private int timeoutInSecs = 30;
	
	private final Long initTime; 
	
	private String monitorId = "DEPLOY";


	public ScriptDeployConfig(Long scriptId, boolean isExecute, String checksum)
	{
		this(scriptId, isExecute, checksum, System.currentTimeMillis());
	}

	public ScriptDeployConfig(Long scriptId, boolean isExecute, String checksum, Long initTime)
	{
		this.scriptId = scriptId;
		this.isExecute = isExecute;
		this.checksum = checksum;
		this.initTime = initTime;
	}
	
	public Long getDfsId() {
		return dfsId;
	}

	public void setDfsId(Long dfsId) {
		this.dfsId = dfsId;
	}

	public String getDfsBlockId() {
		return dfsBlockId;
	}


	public void setDfsBlockId(String dfsBlockId) {
		this.dfsBlockId = dfsBlockId;
	}


	public String getDfsFilePath() {
		return dfsFilePath;
	}


	public void setDfsFilePath(String dfsFilePath) {
		this.dfsFilePath = dfsFilePath;
	}


	public String getDestinationFolder() {
		return destinationFolder;
	}


	public void setDestinationFolder(String destinationFolder) {
		this.destinationFolder = destinationFolder;
	}


	public String getActionName() {
		return actionName;
	}


	public void setActionName(String actionName) {
		this.actionName = actionName;
	}


	public ScriptType getScriptType() {
		return scriptType;
	}


	public void setScriptType(ScriptType scriptType) {
		this.scriptType = scriptType;
	}


	public String getCmdArgs() {
		return cmdArgs;
	}


	public void setCmdArgs(String cmdArgs) {
		this.cmdArgs = cmdArgs;
	}


	public String getExecAbsFilePath() {
		return execAbsFilePath;
	}


	public void setExecAbsFilePath(String execAbsFilePath) {
		this.execAbsFilePath = execAbsFilePath;
	}

	public int getTimeoutInSecs() {
		return timeoutInSecs;
	}

	public void setTimeoutInSecs(int timeoutInSecs) {
		this.timeoutInSecs = timeoutInSecs;
	}


	public Long getInitTime() {
		return initTime;
	}

	public boolean isDeleteScriptPostExecution() {
		return deleteScriptPostExecution;
	}

	public void setDeleteScriptPostExecution(boolean deleteScriptPostExecution) {
		this.deleteScriptPostExecution = deleteScriptPostExecution;
	}

	public String getMonitorId() {
		return monitorId;
	}


	public void setMonitorId(String monitorId) {
		this.monitorId = monitorId;
	}


	/**
	 * Builds the deploy action JSON. Execution details (ARGS, COMMAND, PATH,
	 * TIMEOUT, TYPE, DELETE_SCRIPT) are added only when the script is to be executed,
	 * and the origin details are nested under ORIGIN.
	 * 
	 * @return the deploy action JSON
	 */
	@SuppressWarnings("unchecked")
	public JSONObject buildActionJSON()
	{
		JSONObject json = new JSONObject();
		
		json.put("SCRIPT_ID", scriptId);
		json.put("DFS_ID", (dfsId != null) ? dfsId : scriptId);
		json.put("checksum", checksum);
		json.put("DESTINATION_FOLDER", destinationFolder);
		json.put("DFS_BLOCK_ID", S247ServerUtil.trim(dfsBlockId, "NA"));
		json.put("DFS_FILE_PATH", S247ServerUtil.trim(dfsFilePath, "NA"));
		json.put("EXECUTE", Boolean.toString(isExecute));
		json.put("SCRIPT_OUTPUT_NEEDED", true);
		json.put("INIT_TIME", initTime);
		
		if(isExecute)
		{
			if(S247ServerUtil.isNotEmpty(cmdArgs))
			{
				json.put("ARGS", cmdArgs);
			}
			if(S247ServerUtil.isNotEmpty(scriptType.getCmd()))
			{
				json.put("COMMAND", scriptType.getCmd());
			}
			json.put("PATH", execAbsFilePath);
			json.put("TIMEOUT", timeoutInSecs);
			//Type of the script
			json.put("TYPE", scriptType.type);
			if(deleteScriptPostExecution)
				json.put("DELETE_SCRIPT", "true");
		}

		JSONObject origin = new JSONObject();
		origin.put("monitorId", this.monitorId);
		origin.put("action_type", actionType.type);
		origin.put("action_name", S247ServerUtil.trim(actionName, "Default"));
		
		json.put("ORIGIN", origin);
		
		return json;
	}

	/**
	 * Sets the execution parameters; the file path and script type are required.
	 * @throws S247Exception if the file path or the script type is missing
	 */
	public void setExecutionParams(String execAbsFilePath, ScriptType scriptType, String cmdArgs) throws S247Exception
	{
		if(S247ServerUtil.isEmpty(execAbsFilePath))
		{
			throw new S247Exception(S247ErrorCodes.PARAMETER_MISSING, "execAbsFilePath");
		}
		this.execAbsFilePath = execAbsFilePath;
		
		if(scriptType == null)
		{
			throw new S247Exception(S247ErrorCodes.PARAMETER_MISSING, "ScriptType");
		}
		this.scriptType = scriptType;
		
		this.cmdArgs = cmdArgs;
	}
	
}
