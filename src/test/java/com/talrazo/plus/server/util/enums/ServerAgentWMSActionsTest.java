/*
 * Checks the JSON messages that ServerAgentWMSActions' static builders produce for an agent, field
 * by field. It also checks that START_SERVICE keeps SERVICE_NAME but drops OTHER, and supplies a
 * request id when given none. The remaining tests expect S247Exception with a specific error code,
 * compared through the assertRefused helper.
 */
package com.talrazo.plus.server.util.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.dto.AgentChecksumObject;
import com.talrazo.plus.server.util.dto.ScriptDeployConfig;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ServerAgentWMSActionsTest {

	@Test
	void buildsTheActionMessagesQueuedForAnAgent() throws Exception {
		// Agent key "ak" and request id 42 should come back unchanged, alongside fixed type,
		// response and monitor-type fields.
		JSONObject pollNow = ServerAgentWMSActions.getServerPollNowAction("ak", 42L);
		assertEquals("POLL_NOW", pollNow.getString("REQUEST_TYPE"));
		assertEquals("ak", pollNow.getString("AGENT_KEY"));
		assertEquals(42L, pollNow.getLong("AGENT_REQUEST_ID"));
		assertEquals("NO", pollNow.getString("RESPONSE_NEEDED"));
		assertEquals("SERVER", pollNow.getString("MONITOR_TYPE"));

		// The checksum's module, "apm_insight", matches the APM Insight sub-agent type. Its file
		// path is expected back as STATIC_URL.
		AgentChecksumObject checksum = new AgentChecksumObject("apm_insight");
		checksum.setChecksum("abc");
		checksum.setFilePath("apm_insight/package.txt");
		JSONObject install = ServerAgentWMSActions.getFSOAgentInstallAction(SubAgentType.APM_INSIGHT_FSAGENT, "ak", checksum, 7L);
		assertEquals("APMONEAGENT_INSTALL", install.getString("REQUEST_TYPE"));
		assertTrue(install.getBoolean("APMONEAGENT_INSTALL"));
		assertEquals("apm_insight/package.txt", install.getString("STATIC_URL"));
		assertEquals("abc", install.getString("CHECKSUM"));

		ScriptDeployConfig script = new ScriptDeployConfig(1001L, true, "sum", 5L);
		script.setExecutionParams("/opt/scripts/1001.sh", ScriptDeployConfig.ScriptType.Bash, "-v");
		// Reparsing the message from its string form tests what is serialized. Script type Bash
		// must appear as lowercase "bash".
		JSONObject deploy = new JSONObject(ServerAgentWMSActions.getScriptDeploymentAction("ak", 3L, script).toString());
		assertEquals("6100", deploy.getString("REQUEST_TYPE"));
		assertEquals("bash", deploy.getString("COMMAND"));
		assertEquals("101", deploy.getJSONObject("ORIGIN").getString("action_type"));

		JSONObject upgrade = ServerAgentWMSActions.getConsolidatedFSOUpgradeAction("ak", 4L, 0, 30, true);
		// similar ignores key order but needs the same keys, so up_params must hold exactly these
		// two entries.
		assertTrue(new JSONObject("{\"wait-time\":30,\"on-failure\":\"continue\"}").similar(upgrade.getJSONObject("up_params")));
	}

	@Test
	void onlyWhitelistedParametersReachTheMessage() {
		// The cast to Long selects the overload taking a request id, here null.
		JSONObject start = ServerAgentWMSActions.START_SERVICE.getActionJSON("ak", (Long) null, Map.of("SERVICE_NAME", "nginx", "OTHER", "x"));
		assertEquals("nginx", start.getString("SERVICE_NAME"));
		assertFalse(start.has("OTHER"));
		long requestId = start.getLong("AGENT_REQUEST_ID");
		// With a null id, the builder's generated id must fall between 0 and 9998.
		assertTrue(requestId >= 0 && requestId < 9999);
	}

	@Test
	void refusesActionsWithMissingOrInvalidParameters() {
		// An "ebpf" module checksum, paired later with the APM Insight type, gives a mismatched
		// upgrade.
		AgentChecksumObject otherModule = new AgentChecksumObject("ebpf");
		otherModule.setChecksum("abc");
		otherModule.setFilePath("ebpf/package.txt");
		// Each call must throw INVALID_PARAM. Inputs include an empty agent-key string, an empty
		// app name, an empty file array and INSTALL through the service manager.
		assertRefused(S247ErrorCodes.INVALID_PARAM, () -> ServerAgentWMSActions.getPluginUpdateAction("ak", 1L, "mysql", 0, 30));
		assertRefused(S247ErrorCodes.INVALID_PARAM, () -> ServerAgentWMSActions.getAgentKeyUpdateAction("ak", 1L, ""));
		assertRefused(S247ErrorCodes.INVALID_PARAM, () -> ServerAgentWMSActions.getFSOAgentServiceManagerActions(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.INSTALL, "ak", 1L));
		assertRefused(S247ErrorCodes.INVALID_PARAM, () -> ServerAgentWMSActions.getSuspendAppMonitoringAction("ak", ServerAppMonitorType.DOCKER, "", 1L, null));
		assertRefused(S247ErrorCodes.INVALID_PARAM, () -> ServerAgentWMSActions.getPluginFileDeleteAction("ak", 1L, new String[0]));
		assertRefused(S247ErrorCodes.INVALID_PARAM, () -> ServerAgentWMSActions.getFSOAgentUpgradeAction(SubAgentType.APM_INSIGHT_FSAGENT, "ak", otherModule, 1L));
	}

	@Test
	void refusesAnInstallWithoutAChecksum() {
		// A null checksum is reported as PARAMETER_MISSING, not INVALID_PARAM.
		assertRefused(S247ErrorCodes.PARAMETER_MISSING, () -> ServerAgentWMSActions.getFSOAgentInstallAction(SubAgentType.APM_INSIGHT_FSAGENT, "ak", null, 1L));
	}

	private static void assertRefused(S247ErrorCodes errorCode, org.junit.jupiter.api.function.Executable action) {
		// assertThrows returns the thrown exception, so its error code can be compared. No
		// exception, or another type, fails the test.
		assertEquals(errorCode, assertThrows(S247Exception.class, action).getErrorCode());
	}
}
