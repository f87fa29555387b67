/*
 * Declares what a deployment must supply: one ServerOpsConfig, one AgentRequestValidator and one
 * ServerAgentRequestInterface handler per servlet. RequestServiceFactory.setService creates the
 * implementation by reflection through its no-argument constructor and keeps it in a static field.
 * The class must therefore have such a constructor and implement this interface, or setService
 * only logs an initialisation error.
 */
package com.talrazo.plus.client.util;

import com.talrazo.plus.client.api.handler.AgentRequestValidator;
import com.talrazo.plus.client.api.handler.ServerAgentRequestInterface;

/**
 * What a deployment hands the servlets: a handler for each servlet, the validator and the
 * operations settings. The deployment names its implementation in the s247ServiceFactory context
 * parameter.
 */
public interface AgentRequestFactory {

	/**
	 * RequestServiceFactory.getServerOpsConfig delegates here on each call, without caching the
	 * result.
	 */
	public ServerOpsConfig getServerOpsConfigImpl();

	public AgentRequestValidator getValidatorImpl();

	public ServerAgentRequestInterface getAgentConfigurationServletImpl();

	public ServerAgentRequestInterface getChecksumValidatorImpl();

	public ServerAgentRequestInterface getChildDiscoveryServletImpl();

	public ServerAgentRequestInterface getConfigurationServletImpl();

	public ServerAgentRequestInterface getDataAgentHandlerServletImpl();

	public ServerAgentRequestInterface getDownloadFileServletImpl();

	public ServerAgentRequestInterface getFileCollectorImpl();

	public ServerAgentRequestInterface getInventoryReceiverImpl();

	public ServerAgentRequestInterface getPluginDataCollectorImpl();

	public ServerAgentRequestInterface getPluginServletImpl();

	public ServerAgentRequestInterface getRegisterAgentImpl();

	public ServerAgentRequestInterface getScriptResultHandlerImpl();

	public ServerAgentRequestInterface getStatusActionCheckImpl();

	public ServerAgentRequestInterface getStatusUpdateImpl();

	public ServerAgentRequestInterface getSubAgentModuleServletImpl();

	public ServerAgentRequestInterface getWMSResponseServletImpl();
}
