/*
 * Each test plays an agent against the embedded deployment through ExampleAgent, then checks the
 * response headers and body and the records the in-memory handlers kept on the agent's Monitor.
 * The server is started once, by ExampleAgent's static initializer, and shared by all tests.
 * Nearly every test first registers a fresh agent, so its Monitor's records and pending actions
 * are its own and tests do not depend on each other's order. Only the status check sends no agent
 * at all.
 */
package com.talrazo.plus.example;

import static com.talrazo.plus.example.ExampleAgent.header;
import static com.talrazo.plus.example.ExampleAgent.register;
import static com.talrazo.plus.example.ExampleAgent.send;
import static com.talrazo.plus.example.ExampleAgent.text;
import static com.talrazo.plus.example.ExampleAgent.zip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrazo.plus.client.api.handler.SubAgentModuleServletHandler.SubAgentDBConfig;
import com.talrazo.plus.client.util.DcInput;
import com.talrazo.plus.client.util.dto.DeployResultDto;
import com.talrazo.plus.client.util.dto.InventoryReceiverInput;
import com.talrazo.plus.client.util.dto.PluginInventoryConfig;
import com.talrazo.plus.server.util.dto.ScriptDeployConfig.DeployType;
import com.talrazo.plus.server.util.enums.FSOAgentAction;
import com.talrazo.plus.server.util.enums.SubAgentState;
import com.talrazo.plus.server.util.enums.SubAgentType;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** One test for each job of a servlet, sent as an agent sends it to the example deployment. */
class JobsTest {

	@Test
	void registerAgentAnswersTheKeysAndTheSettings() throws Exception {
		// The agent claims a time five seconds in the past, so the answered timeDiff, the server's
		// clock minus the agent's, must be at least 5000.
		long agentTime = System.currentTimeMillis() - 5000;
		// NEW_AGENT as the agent key makes the handler register a new agent, which goes through
		// addMonitor.
		HttpResponse<byte[]> response = send("/RegisterAgent?custID=demo-customer-key&monagentKey=NEW_AGENT&bno=2300&timeStamp=" + agentTime, "{\"settings\":{\"plugins\":\"1\"}}");
		Monitor monitor = Monitor.byAgentKey(header(response, "agentKey"));
		assertEquals("success", header(response, "status"));
		assertEquals(monitor.sessionKey, header(response, "AGENTCOMKEY"));
		assertEquals(monitor.zKey, header(response, "ZKEY"));
		assertEquals(monitor.sKey, header(response, "SKEY"));
		assertEquals("60", header(response, "poll"));
		assertTrue(Long.parseLong(header(response, "timeDiff")) >= 5000);
		JSONObject settings = new JSONObject(text(response)).getJSONObject("settings");
		assertEquals("1", settings.getString("plugins"));
		// proc_dis comes back as 1 even though the request sent only the plugins setting.
		assertEquals("1", settings.getString("proc_dis"));
		// The POLL_NOW that addMonitor queued is still pending here, because no file collection or
		// status update has run for this agent yet.
		assertEquals("POLL_NOW", monitor.pendingActions.get(0).getString("REQUEST_TYPE"));

		// Registering again with the returned agent key goes through isMonitorAdded and must give
		// back the same agent and session keys.
		HttpResponse<byte[]> again = send("/RegisterAgent?custID=demo-customer-key&monagentKey=" + monitor.agentKey + "&bno=2300", "{}");
		assertEquals(monitor.agentKey, header(again, "agentKey"));
		assertEquals(monitor.sessionKey, header(again, "AGENTCOMKEY"));
	}

	@Test
	void fileCollectorTakesTheDataFilesAndAnswersPendingRequests() throws Exception {
		Monitor monitor = register();
		// Entries are zipped newest first; the assertions expect the record for the older file
		// first, with its time taken from the number in its name.
		byte[] zip = zip("dc/Agent_1700000000002.txt", "{\"b\":2}", "dc/Agent_1700000000001.txt", "{\"a\":1}");
		// The session key goes in the AGENTCOMKEY header, which the session key check reads.
		HttpResponse<byte[]> response = send("/FileCollector?CUSTOMERID=demo-customer-key&AGENTKEY=" + monitor.agentKey + "&bno=2300&FILENAME=ZipData/Agent_1700000000001.zip",
				zip, "application/zip", "AGENTCOMKEY", monitor.sessionKey);
		assertEquals("SUCCESS", header(response, "status"));
		assertEquals("true", header(response, "CONSOLIDATED_REQUESTS"));
		assertEquals("POLL_NOW", new JSONArray(text(response)).getJSONObject(0).getString("REQUEST_TYPE"));
		// Answering the pending POLL_NOW also emptied the queue, so a later request would not send
		// it again.
		assertTrue(monitor.pendingActions.isEmpty());
		List<Object> files = monitor.received("dcData");
		DcInput first = (DcInput) files.get(0);
		assertEquals(2, files.size());
		assertEquals("dc/Agent_1700000000001.txt", first.getFileName());
		assertEquals(1700000000001L, first.getDcTime());
		assertEquals("{\"a\":1}", first.getData());
	}

	@Test
	void statusUpdateRecordsTheHeartbeatAndAnswersPendingRequests() throws Exception {
		Monitor monitor = register();
		// A null body makes ExampleAgent send a GET with the parameters only.
		HttpResponse<byte[]> response = send("/StatusUpdateServlet?CUSTOMERID=demo-customer-key&agentKey=" + monitor.agentKey + "&bno=2300&agentStatus=AVAILABLE", (String) null);
		assertEquals("true", header(response, "CONSOLIDATED_REQUESTS"));
		assertEquals("POLL_NOW", new JSONArray(text(response)).getJSONObject(0).getString("REQUEST_TYPE"));
		// Build 2300 equals LATEST_BUILD, so no upgrade is offered.
		assertNull(header(response, "AGENT_UPGRADE"));
		assertEquals(1, monitor.received("heartbeat").size());
	}

	@Test
	void statusActionCheckTellsTheAgentToStartMonitoring() throws Exception {
		Monitor monitor = register();
		HttpResponse<byte[]> response = send("/StatusActionCheckServlet?custID=demo-customer-key&agentKey=" + monitor.agentKey + "&bno=2300", (String) null);
		assertEquals("true", header(response, "START_MONITORING"));
		JSONObject request = new JSONArray(text(response)).getJSONObject(0);
		assertEquals("START_MONITORING", request.getString("REQUEST_TYPE"));
		assertEquals(monitor.agentKey, request.getString("AGENT_KEY"));
	}

	@Test
	void agentConfigurationAnswersTheMetricProfile() throws Exception {
		Monitor monitor = register();
		HttpResponse<byte[]> response = send("/AgentConfigurationServlet?CUSTOMERID=demo-customer-key&AGENTKEY=" + monitor.agentKey + "&bno=2300&type=METRIC_PROFILE", (String) null);
		assertEquals("true", header(response, "METRIC_PROFILE"));
		JSONObject expected = new JSONObject("{\"METRIC_PROFILE\":{\"metrics\":[\"cper\",\"mper\"],\"systemstats\":[\"1min\"],\"disk\":[\"duper\"]}}");
		// similar compares content regardless of key order, and the body is the failure message so
		// a mismatch shows what came back.
		assertTrue(expected.similar(new JSONObject(text(response))), text(response));
	}

	@Test
	void configurationServletAnswersTheMonitorsConfiguration() throws Exception {
		Monitor monitor = register();
		// A plugin is registered first so the configuration has one to answer; its poll interval
		// of 5 minutes comes back as 300 seconds.
		send("/PluginServlet?apikey=demo-customer-key&agentkey=" + monitor.agentKey + "&bno=2300&plugin_name=mysql&version=1&poll_interval=5&script_timeout=30", "{}");
		HttpResponse<byte[]> response = send("/ConfigurationServlet?CUSTOMERID=demo-customer-key&AGENTKEY=" + monitor.agentKey + "&bno=2300", (String) null);
		assertEquals("60", header(response, "poll"));
		assertEquals("300", header(response, "PUSH_INTERVAL"));
		JSONObject data = new JSONObject(text(response));
		assertEquals(0, data.getJSONArray("disks").length());
		JSONObject plugin = data.getJSONArray("plugins").getJSONObject(0);
		assertEquals("mysql", plugin.getString("plugin_name"));
		assertEquals(300, plugin.getInt("poll_interval"));
		assertEquals(30, plugin.getInt("timeout"));
	}

	@Test
	void childDiscoveryHandsTheDataToTheServer() throws Exception {
		Monitor monitor = register();
		HttpResponse<byte[]> response = send("/ChildDiscoveryServlet?custID=demo-customer-key&agentKey=" + monitor.agentKey + "&bno=2300", "{\"process\":[{\"name\":\"java\"}]}");
		assertEquals("SUCCESS", header(response, "status"));
		// The discovery body is kept verbatim, as one string.
		assertEquals(List.of("{\"process\":[{\"name\":\"java\"}]}"), monitor.received("discovery"));
	}

	@Test
	void inventoryReceiverReadsFlatAndNestedInventory() throws Exception {
		Monitor monitor = register();
		String query = "/InventoryReceiver?CUSTOMERID=demo-customer-key&agentKey=" + monitor.agentKey + "&bno=2300";
		// Flat inventory carries the fields at the top level; an absent OS name is read as "-".
		send(query, "{\"HOSTNAME\":\"web1\",\"CPU_CORES\":4}");
		// Nested inventory sits under server_inventory. Being this monitor's latest record, it
		// would make the checksum validator treat the agent as Windows.
		send(query, "{\"server_inventory\":{\"HOSTNAME\":\"web2\",\"OS_NAME\":\"Windows Server\"}}");
		InventoryReceiverInput flat = (InventoryReceiverInput) monitor.received("inventory").get(0);
		InventoryReceiverInput nested = (InventoryReceiverInput) monitor.received("inventory").get(1);
		assertEquals("web1", flat.getHostName());
		assertEquals(4, flat.getCpuCores());
		assertEquals("-", flat.getOsName());
		assertEquals("web2", nested.getHostName());
		assertEquals("Windows Server", nested.getOsName());
	}

	@Test
	void dataAgentReadsThePluginInventory() throws Exception {
		Monitor monitor = register();
		send("/DataAgentHandlerServlet?custID=demo-customer-key&agentKey=" + monitor.agentKey + "&bno=2300&action=plugin_inventory",
				"{\"a\":{\"status\":0,\"instance_name\":\"a-replica\"},\"b\":{\"status\":3},\"c\":{\"status\":5},\"d\":{\"status\":2,\"error_msg\":\"[Errno 111] Connection refused\"}}");
		assertEquals(4, monitor.received("pluginInventory").size());
		// Records are checked by plugin name, so the test does not depend on the order they were
		// kept in.
		for (Object received : monitor.received("pluginInventory")) {
			PluginInventoryConfig config = (PluginInventoryConfig) received;
			switch (config.getPluginName()) {
			case "a":
				assertEquals("server.plugin.installed", config.getErrormsg());
				assertEquals("a-replica", config.getInstanceName());
				break;
			case "b":
				assertEquals("server.plugin.deleted", config.getErrormsg());
				break;
			case "c":
				assertEquals("server.plugin.suspended.plan", config.getAdditionalInfo().getString("helpmsg"));
				break;
			// Only plugin d reaches this branch: its error message is passed on unchanged, with a
			// connection help message added.
			default:
				assertEquals("[Errno 111] Connection refused", config.getErrormsg());
				assertEquals("plugin.connection.error.fix", config.getAdditionalInfo().getString("helpmsg"));
			}
		}
	}

	@Test
	void pluginServletRegistersAndUpdatesAPlugin() throws Exception {
		Monitor monitor = register();
		// The query ends with poll_interval= so each send can append its own interval.
		String query = "/PluginServlet?apikey=demo-customer-key&agentkey=" + monitor.agentKey + "&bno=2300&plugin_name=mysql&version=1&script_timeout=30&poll_interval=";
		HttpResponse<byte[]> response = send(query + "5", "{\"a\":1}");
		JSONObject plugin = new JSONObject(header(response, "pluginkey")).getJSONObject("mysql");
		assertEquals("success", header(response, "status"));
		assertEquals(monitor.plugins.get("mysql").getPluginKey(), plugin.getString("pluginkey"));
		// The poll interval is answered in seconds: 5 gives 300, and 10 further down gives 600.
		assertEquals("300", plugin.getString("poll_interval"));
		assertEquals("30", plugin.getString("script_timeout"));

		JSONObject updated = new JSONObject(header(send(query + "10", "{\"a\":1}"), "pluginkey")).getJSONObject("mysql");
		// The second registration keeps the plugin key and changes only the interval.
		assertEquals(plugin.getString("pluginkey"), updated.getString("pluginkey"));
		assertEquals("600", updated.getString("poll_interval"));
	}

	@Test
	void pluginDataCollectorTakesThePluginDataFiles() throws Exception {
		Monitor monitor = register();
		HttpResponse<byte[]> response = send("/PluginDataCollector?apikey=demo-customer-key&agentkey=" + monitor.agentKey + "&bno=2300&zipname=PluginData/Plugins_1.zip&ZIPS_IN_BUFFER=1",
				zip("PluginData/Plugin_pk1_1700000000000", "{\"v\":1}"), "application/zip");
		assertEquals("SUCCESS", header(response, "status"));
		DcInput data = (DcInput) monitor.received("pluginData").get(0);
		assertEquals("pk1", data.getMonitorKey());
		assertEquals(1700000000000L, data.getDcTime());
		assertEquals("{\"v\":1}", data.getData());
	}

	@Test
	void scriptResultTakesTheResultAndTheAcknowledgement() throws Exception {
		Monitor monitor = register();
		String query = "/ScriptResultServlet?custID=demo-customer-key&agentKey=" + monitor.agentKey + "&bno=2300&action=";
		// The result's origin is a JSON string inside the body; its action_type 102 makes it a
		// PluginDeploy, and status "true" is kept as 1.
		send(query + "SCRIPT_DEPLOY_RESULT", "{\"script_id\":\"1001\",\"init_time\":\"1700000000000\",\"origin\":\"{\\\"action_type\\\":\\\"102\\\"}\",\"status\":\"true\",\"duration\":3}");
		// ack_sd holds the script id, init time and type joined by underscores; 101 is read as
		// ScriptDeploy.
		send(query + "ACK_SD&ack_sd=1001_1700000000000_101", (String) null);
		DeployResultDto result = (DeployResultDto) monitor.received("deployResult").get(0);
		assertEquals(1001L, result.getScriptId());
		assertEquals(DeployType.PluginDeploy, result.getDeployType());
		assertEquals(1, result.getStatus());
		assertEquals(3, result.getDuration());
		assertEquals(List.of(DeployType.ScriptDeploy, 1001L, 1700000000000L), monitor.received("deployAck").get(0));
	}

	@Test
	void subAgentModuleRegistersAndTakesAcknowledgements() throws Exception {
		Monitor monitor = register();
		// pn=apm_insight selects the APM_INSIGHT_FSAGENT type and pv gives its version, 1.0.
		String query = "/RegisterSubAgentModuleServlet?custID=demo-customer-key&monagentKey=" + monitor.agentKey + "&pn=apm_insight&pv=1.0&action=";
		send(query + "register", "{\"user\":\"root\",\"path\":\"/opt/apm\",\"state\":\"INSTALLED\"}");
		SubAgentDBConfig config = monitor.subAgents.get(SubAgentType.APM_INSIGHT_FSAGENT);
		assertEquals("root", config.getUser());
		assertEquals("/opt/apm", config.getPath());
		assertEquals(SubAgentState.INSTALLED, config.getState());
		assertEquals("1.0", config.getVersion());

		// A failed FSO_AGENT_UPGRADE acknowledgement is stored on the same sub-agent config as an
		// APMINSIGHT_UPGRADE failure, with the agent's message.
		send(query + "action_ack", "{\"REQUEST_TYPE\":\"FSO_AGENT_UPGRADE\",\"STATUS\":\"FAILED\",\"msg\":\"disk full\"}");
		config = monitor.subAgents.get(SubAgentType.APM_INSIGHT_FSAGENT);
		assertEquals(FSOAgentAction.APMINSIGHT_UPGRADE, config.getFailedAction().getAction());
		assertEquals("disk full", config.getFailedAction().getErrorMessage());
	}

	@Test
	void wmsResponseTakesTheAcknowledgement() throws Exception {
		Monitor monitor = register();
		send("/WMSResponseServlet?CUSTOMERID=demo-customer-key&AGENTKEY=" + monitor.agentKey + "&action=WMS_ACK&REQID=17", "{\"STATUS\":\"SUCCESS\"}");
		List<?> ack = (List<?>) monitor.received("wmsAck").get(0);
		// The expected value is an int literal, so it is boxed to an Integer and must equal the
		// recorded Integer request id.
		assertEquals(17, ack.get(0));
		assertEquals("SUCCESS", ((JSONObject) ack.get(1)).getString("STATUS"));
	}

	@Test
	void checkSumValidatorAnswersThePackageChecksums() throws Exception {
		Monitor monitor = register();
		HttpResponse<byte[]> response = send("/CheckSumValidator?CUSTOMERID=demo-customer-key&agentKey=" + monitor.agentKey + "&action=get_pc",
				"{\"checksums\":[{\"type\":\"apm_insight\"}]}");
		assertEquals("true", header(response, "get_pc"));
		JSONObject checksum = new JSONObject(text(response)).getJSONObject("checksums").getJSONObject("apm_insight");
		assertEquals("apm_insight/package.txt", checksum.getString("url"));
		// The expected checksum comes from the same helper the handler uses, so the test holds for
		// whatever the package file contains.
		assertEquals(InMemoryServiceFactory.sha256("apm_insight/package.txt"), checksum.getString("checksum"));
	}

	@Test
	void downloadFileWrapsAnUncompressedAgentFileInAZip() throws Exception {
		Monitor monitor = register();
		// The URL names a plain text package, which the servlet sends back wrapped in a zip named
		// after the file.
		HttpResponse<byte[]> response = send("/DownloadFileServlet?CUSTOMERID=demo-customer-key&agentkey=" + monitor.agentKey + "&action=agent_download", "{\"url\":\"server/package.txt\"}");
		assertEquals("attachment; filename=\"package.txt.zip\"", header(response, "Content-Disposition"));
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.body()))) {
			assertEquals("package.txt", zip.getNextEntry().getName());
			// The entry is read as UTF-8 because the package file is sent unchanged, unlike the
			// UTF-16LE bodies that text decodes.
			assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).startsWith("Example server agent package"));
		}
	}

	@Test
	void verifyStatusAnswersWhetherTheCustomerKeyIsValid() throws Exception {
		// Only the demo customer key is known, so any other key, such as nobody, is answered with
		// false.
		assertEquals("true", header(send("/VerifyStatusServlet?dk=demo-customer-key", (String) null), "VALID_KEY"));
		assertEquals("false", header(send("/VerifyStatusServlet?dk=nobody", (String) null), "VALID_KEY"));
	}
}
