/*
 * Collects registration input in two separate steps: loadParams reads the monagentKey query
 * parameter, and parseRequestBody copies the body's settings object into a fresh wrapper.
 */
package com.talrazo.plus.client.util.dto;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talrazo.plus.server.util.JSONObjectWrapper;

import javax.servlet.http.HttpServletRequest;

/**
 * What an agent sends to register: its agent key, and the settings in the request body.
 */
public class RaInput {

	private String monAgentKey;
	private JSONObjectWrapper settingsJSON;

	public void loadParams(HttpServletRequest request) {
		monAgentKey = request.getParameter("monagentKey");
	}

	public void parseRequestBody(JSONObjectWrapper body) {
		JsonNode settings = body != null ? body.getObjectNode().get("settings") : null;
		// A null body, a missing settings key or a non-object value such as an array leaves
		// settingsJSON null.
		if (settings instanceof ObjectNode) {
			settingsJSON = new JSONObjectWrapper();
			settingsJSON.getObjectNode().setAll((ObjectNode) settings);
		}
	}

	public String getMonAgentKey() {
		return monAgentKey;
	}

	public JSONObjectWrapper getSettingsJSON() {
		return settingsJSON;
	}
}
