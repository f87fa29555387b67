package com.talrazo.plus.server.util.dto;

public class PluginDeployConfig extends ScriptDeployConfig
{

	public PluginDeployConfig(Long scriptId, String checksum)
	{
		this(scriptId, checksum, System.currentTimeMillis());
	}
	
	public PluginDeployConfig(Long scriptId, String checksum, Long initTime)
	{
		super(scriptId, false, checksum, initTime);
		this.actionType = DeployType.PluginDeploy;
		
		//Plugins are always copied to the plugins folder under the default path
		this.setDestinationFolder("$$DEFAULT_PATH$$/plugins/");
	}
	
}
