package com.talrazo.plus.client.util;

import com.talrazo.plus.server.util.LogsUtil;

/**
 * Keeps the factory that the deployment named, for every servlet to ask.
 */
public class RequestServiceFactory {

	// The agent keys that a freshly installed agent registers with
	private static final String DEFAULT_PROD_CODE = "NEW_AGENT";
	private static final String DEFAULT_PROD_NEW_CODE = "NEW_AGENT_V2";

	private static volatile AgentRequestFactory serviceFactory;

	public static void setService(String className) {
		try {
			serviceFactory = (AgentRequestFactory) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			LogsUtil.initialisationError("Service factory " + className + " could not be created: " + e);
		}
	}

	public static AgentRequestFactory getServiceFactory() {
		return serviceFactory;
	}

	public static ServerOpsConfig getServerOpsConfig() {
		return getServiceFactory().getServerOpsConfigImpl();
	}

	public static String getDefaultProdCode() {
		return DEFAULT_PROD_CODE;
	}

	public static String getDefaultProdNewCode() {
		return DEFAULT_PROD_NEW_CODE;
	}
}
