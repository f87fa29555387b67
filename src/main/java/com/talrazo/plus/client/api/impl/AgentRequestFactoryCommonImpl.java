/*
 * Base factory with default implementations. Each call to getServerOpsConfigImpl builds a new
 * ServerOpsConfig. The six handler getters only log that no implementation exists and return null.
 * The servlets call methods on the returned handler without a null check, so a concrete factory
 * must override the getter for every servlet it serves.
 */
package com.talrazo.plus.client.api.impl;

import com.talrazo.plus.client.api.handler.ServerAgentRequestInterface;
import com.talrazo.plus.client.util.AgentRequestFactory;
import com.talrazo.plus.client.util.ServerOpsConfig;
import com.talrazo.plus.server.util.LogsUtil;

import java.util.logging.Level;

public abstract class AgentRequestFactoryCommonImpl implements AgentRequestFactory{

    @Override
    public ServerOpsConfig getServerOpsConfigImpl(){
        // Nothing is cached, so each caller gets its own instance.
        return new ServerOpsConfig();
    }

	@Override
	public ServerAgentRequestInterface getDataAgentHandlerServletImpl(){
		LogsUtil.log(Level.INFO, "Implementation not available for getDataAgentHandlerServletImpl");
		// Null signals that this factory offers no handler for this request type.
		return null;
	}
	
	@Override
	public ServerAgentRequestInterface getDownloadFileServletImpl(){
		LogsUtil.log(Level.INFO, "DEFAULT_IMPL : Implementation not available for getDownloadFileServletImpl");
		return null;
	}
	
	@Override
	public ServerAgentRequestInterface getPluginDataCollectorImpl(){
		LogsUtil.log(Level.INFO, "DEFAULT_IMPL : Implementation not available for getPluginDataCollectorImpl");
		return null;
	}
	
	@Override
	public ServerAgentRequestInterface getPluginServletImpl(){
		LogsUtil.log(Level.INFO, "DEFAULT_IMPL : Implementation not available for getPluginServletImpl");
		return null;
	}
	
	@Override
	public ServerAgentRequestInterface getSubAgentModuleServletImpl(){
		LogsUtil.log(Level.INFO, "DEFAULT_IMPL : Implementation not available for getSubAgentModuleServletImpl");
		return null;
	}
	
	@Override
	public ServerAgentRequestInterface getChecksumValidatorImpl(){
		LogsUtil.log(Level.INFO, "DEFAULT_IMPL : Implementation not available for getChecksumValidatorImpl");
		return null;
	}
}
