/*
 * Drives the servlets end to end through the ExampleAgent helpers. Most tests register a monitor,
 * send HTTP requests with query parameters and bodies, and assert on response headers, bodies or
 * status codes, or on what the monitor recorded under a name through received. Nested classes
 * group the checks by servlet: key validation, zip uploads, heartbeats, agent configuration,
 * plugins, checksum actions, downloads and acknowledgements.
 */
package com.talrazo.plus.example;

import static com.talrazo.plus.example.ExampleAgent.header;
import static com.talrazo.plus.example.ExampleAgent.register;
import static com.talrazo.plus.example.ExampleAgent.send;
import static com.talrazo.plus.example.ExampleAgent.text;
import static com.talrazo.plus.example.ExampleAgent.zip;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrazo.plus.client.api.handler.StatusUpdateHandler.HeartbeatErrorCode;
import com.talrazo.plus.client.util.DcInput;
import com.talrazo.plus.client.util.dto.DeployResultDto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONObject;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** The rules and error paths that the jobs rest on, part by part. */
class AgentRulesTest {

	/**
	 * Decodes the raw body bytes as UTF-8 for tests that compare the exact body text, such as {}.
	 */
	private static String utf8(HttpResponse<byte[]> response) {
		return new String(response.body(), StandardCharsets.UTF_8);
	}

	@Nested
	class Validation {

		/**
		 * The query's CUSTOMERID and AGENTKEY are both wrong, yet the request carrying the
		 * registered session key in AGENTCOMKEY is expected to succeed, so a session key decides
		 * on its own. An unknown session key is answered with STOP_MONITORING.
		 */
		@Test
		void aSessionKeyValidatesBySession() throws Exception {
			Monitor monitor = register();
			String query = "/FileCollector?CUSTOMERID=nobody&AGENTKEY=unknown&bno=2300&FILENAME=ZipData/Agent_1.zip";
			byte[] zip = zip("dc/Agent_1700000000000.txt", "{}");
			assertEquals("SUCCESS", header(send(query, zip, "application/zip", "AGENTCOMKEY", monitor.sessionKey), "status"));
			assertEquals("TRUE", header(send(query, zip, "application/zip", "AGENTCOMKEY", "unknown"), "STOP_MONITORING"));
		}

		/**
		 * Without a session key, an unknown customer with a real agent key and a known customer
		 * with an unknown agent key both expect STOP_MONITORING, the second with no status header.
		 */
		@Test
		void withoutASessionKeyTheUserThenTheMonitorIsChecked() throws Exception {
			Monitor monitor = register();
			String query = "/FileCollector?bno=2300&FILENAME=ZipData/Agent_1.zip";
			byte[] zip = zip("dc/Agent_1700000000000.txt", "{}");
			assertEquals("TRUE", header(send(query + "&CUSTOMERID=nobody&AGENTKEY=" + monitor.agentKey, zip, "application/zip"), "STOP_MONITORING"));
			HttpResponse<byte[]> unknownAgent = send(query + "&CUSTOMERID=demo-customer-key&AGENTKEY=unknown", zip, "application/zip");
			assertEquals("TRUE", header(unknownAgent, "STOP_MONITORING"));
			assertNull(header(unknownAgent, "status"));
		}

		/**
		 * NEW_AGENT_V2 and NEW_AGENT are the two default codes in RequestServiceFactory.
		 * Registering with the first is expected to create a monitor whose key comes back in the
		 * agentKey header. The status action check with the second gets no START_MONITORING
		 * header.
		 */
		@Test
		void theDefaultAgentKeysSkipTheMonitorCheckOnRegisterAgentOnly() throws Exception {
			HttpResponse<byte[]> registered = send("/RegisterAgent?custID=demo-customer-key&monagentKey=NEW_AGENT_V2&bno=2300", "{}");
			assertNotNull(Monitor.byAgentKey(header(registered, "agentKey")));
			HttpResponse<byte[]> check = send("/StatusActionCheckServlet?custID=demo-customer-key&agentKey=NEW_AGENT&bno=2300", (String) null);
			assertNull(header(check, "START_MONITORING"));
		}

		/**
		 * A failed registration is expected to answer STOP_MONITORING and an ERROR_CODE object
		 * that maps a numeric code to a message: 3000 for an unknown customer, 3002 for an unknown
		 * agent key. No agentKey header is sent.
		 */
		@Test
		void registerAgentAnswersAnErrorCodeAndStopMonitoringToAnUnknownCustomerOrAgent() throws Exception {
			HttpResponse<byte[]> unknownCustomer = send("/RegisterAgent?custID=nobody&monagentKey=NEW_AGENT&bno=2300", "{}");
			assertEquals("TRUE", header(unknownCustomer, "STOP_MONITORING"));
			assertEquals("Invalid device key", new JSONObject(text(unknownCustomer)).getJSONObject("ERROR_CODE").getString("3000"));
			HttpResponse<byte[]> unknownAgent = send("/RegisterAgent?custID=demo-customer-key&monagentKey=unknown&bno=2300", "{}");
			assertEquals("TRUE", header(unknownAgent, "STOP_MONITORING"));
			assertEquals("Invalid Agent", new JSONObject(text(unknownAgent)).getJSONObject("ERROR_CODE").getString("3002"));
			assertNull(header(unknownAgent, "agentKey"));
		}
	}

	@Nested
	class Uploads {

		/**
		 * Builds a one-entry zip with zip4j's standard ZIP encryption under the given password,
		 * writing the content as UTF-16LE bytes. The test below expects the plain text back.
		 */
		private byte[] protectedZip(String password, String name, String content) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipParameters parameters = new ZipParameters();
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
			parameters.setFileNameInZip(name);
			try (ZipOutputStream zip = new ZipOutputStream(bytes, password.toCharArray())) {
				zip.putNextEntry(parameters);
				zip.write(content.getBytes(StandardCharsets.UTF_16LE));
				zip.closeEntry();
			}
			return bytes.toByteArray();
		}

		/**
		 * The limit is exclusive: 11 zips in buffer is expected to set SUSPEND_UPLOAD_FLAG with a
		 * SUSPEND_UPLOAD_TIME of 300 seconds, while 10 passes without the flag.
		 */
		@Test
		void zipsInBufferOverTheLimitSuspendTheUpload() throws Exception {
			Monitor monitor = register();
			String query = "/FileCollector?CUSTOMERID=demo-customer-key&AGENTKEY=" + monitor.agentKey + "&bno=2300&FILENAME=ZipData/Agent_1.zip&ZIPS_IN_BUFFER=";
			byte[] zip = zip("dc/Agent_1700000000000.txt", "{}");
			HttpResponse<byte[]> over = send(query + "11", zip, "application/zip");
			assertEquals("true", header(over, "SUSPEND_UPLOAD_FLAG"));
			assertEquals("300", header(over, "SUSPEND_UPLOAD_TIME"));
			assertNull(header(send(query + "10", zip, "application/zip"), "SUSPEND_UPLOAD_FLAG"));
		}

		/**
		 * Both upload paths are encrypted with the monitor's zKey. The plugin entry
		 * Plugin_pk2_1700000000004 is expected to yield the monitor key pk2, the text between its
		 * first and last underscore.
		 */
		@Test
		void passwordProtectedZipsAreReadWithTheZipKey() throws Exception {
			Monitor monitor = register();
			String fileName = "ZipData" + "/" + 'A' + "gent" + 'p' + "p_" + "1.zip";
			send("/FileCollector?CUSTOMERID=demo-customer-key&AGENTKEY=" + monitor.agentKey + "&bno=2300&FILENAME=" + fileName,
					protectedZip(monitor.zKey, "dc/Agent_1700000000003.txt", "{\"c\":3}"), "application/zip");
			send("/PluginDataCollector?apikey=demo-customer-key&agentkey=" + monitor.agentKey + "&bno=2300&zipname=PluginData/Pluginspp_1.zip",
					protectedZip(monitor.zKey, "PluginData/Plugin_pk2_1700000000004", "{\"d\":4}"), "application/zip");
			assertEquals("{\"c\":3}", ((DcInput) monitor.received("dcData").get(0)).getData());
			assertEquals("pk2", ((DcInput) monitor.received("pluginData").get(0)).getMonitorKey());
		}

		/**
		 * An entry under other/ rather than PluginData/ is expected to be dropped, and to be
		 * accepted with monitor key pk3 once s_dc=true is added.
		 */
		@Test
		void pluginDataOutsideThePluginFoldersIsRefusedUnlessSDcIsSet() throws Exception {
			Monitor monitor = register();
			String query = "/PluginDataCollector?apikey=demo-customer-key&agentkey=" + monitor.agentKey + "&bno=2300&zipname=PluginData/Plugins_1.zip";
			byte[] zip = zip("other/Plugin_pk3_1700000000005", "{}");
			send(query, zip, "application/zip");
			assertTrue(monitor.received("pluginData").isEmpty());
			send(query + "&s_dc=true", zip, "application/zip");
			assertEquals("pk3", ((DcInput) monitor.received("pluginData").get(0)).getMonitorKey());
		}

		/**
		 * Traces two build thresholds. A ZipPluginData zip is suspended from build 2050 but not at
		 * 2049, and a PluginData zip from 1900 but not at 1899. At 1900, a ZIPS_IN_BUFFER of 10,
		 * which is not over the limit, lifts the suspension.
		 */
		@Test
		void pluginDataUploadIsSuspendedByBuildNumberAndZipName() throws Exception {
			Monitor monitor = register();
			String query = "/PluginDataCollector?apikey=demo-customer-key&agentkey=" + monitor.agentKey;
			byte[] zip = zip("PluginData/Plugin_pk4_1700000000006", "{}");
			assertNull(header(send(query + "&bno=2049&zipname=ZipPluginData/Plugins_1.zip", zip, "application/zip"), "SUSPEND_UPLOAD_FLAG"));
			assertEquals("true", header(send(query + "&bno=2050&zipname=ZipPluginData/Plugins_1.zip", zip, "application/zip"), "SUSPEND_UPLOAD_FLAG"));
			assertNull(header(send(query + "&bno=1899&zipname=PluginData/Plugins_1.zip", zip, "application/zip"), "SUSPEND_UPLOAD_FLAG"));
			assertEquals("300", header(send(query + "&bno=1900&zipname=PluginData/Plugins_1.zip", zip, "application/zip"), "SUSPEND_UPLOAD_TIME"));
			assertNull(header(send(query + "&bno=1900&zipname=PluginData/Plugins_1.zip&ZIPS_IN_BUFFER=10", zip, "application/zip"), "SUSPEND_UPLOAD_FLAG"));
		}
	}

	@Nested
	class StatusUpdate {

		private String query(Monitor monitor, String bno) {
			return "/StatusUpdateServlet?CUSTOMERID=demo-customer-key&agentKey=" + monitor.agentKey + "&bno=" + bno;
		}

		/**
		 * Ten minutes is 600,000 ms, beyond a five-minute margin of 300,000 ms, so the DEVICE_DOWN
		 * time is expected to fall back to the request time. The past AGENT_DOWN time is recorded
		 * unchanged.
		 */
		@Test
		void aDownTimeMoreThanFiveMinutesAheadFallsBackToTheRequestTime() throws Exception {
			Monitor monitor = register();
			long future = System.currentTimeMillis() + 10 * 60 * 1000;
			send(query(monitor, "2300") + "&agentStatus=DEVICE_DOWN&timeStamp=" + future, (String) null);
			send(query(monitor, "2300") + "&agentStatus=AGENT_DOWN&timeStamp=1700000000000", (String) null);
			assertTrue((Long) monitor.received("deviceDown").get(0) <= System.currentTimeMillis());
			assertEquals(1700000000000L, monitor.received("agentDown").get(0));
		}

		@Test
		void heartbeatErrorCodesAreRecorded() throws Exception {
			Monitor monitor = register();
			// The err parameter is URL-encoded JSON with keys 100, 101 and 102. The recorded codes
			// must equal every HeartbeatErrorCode in declaration order, since List equality
			// compares order.
			send(query(monitor, "2300") + "&agentStatus=AVAILABLE&err=" + URLEncoder.encode("{\"100\":1,\"101\":1,\"102\":1}", "UTF-8"), (String) null);
			assertEquals(List.of(HeartbeatErrorCode.values()), monitor.received("errorCodes"));
		}

		/**
		 * Build 2299, one below the 2300 used elsewhere, is expected to get AGENT_UPGRADE with
		 * up_params holding the package url and its SHA-256 checksum. The upgrade is recorded as
		 * sent once.
		 */
		@Test
		void anOldBuildIsToldToUpgrade() throws Exception {
			Monitor monitor = register();
			HttpResponse<byte[]> response = send(query(monitor, "2299") + "&agentStatus=AVAILABLE", (String) null);
			JSONObject upgrade = new JSONObject(header(response, "up_params"));
			assertEquals("TRUE", header(response, "AGENT_UPGRADE"));
			assertEquals("server/package.txt", upgrade.getString("url"));
			assertEquals(InMemoryServiceFactory.sha256("server/package.txt"), upgrade.getJSONObject("checksum").getString("sha256"));
			assertEquals(1, monitor.received("upgradeSent").size());
		}

		/**
		 * Only the first heartbeat carries CONSOLIDATED_REQUESTS; the second, sent right after,
		 * has no such header.
		 */
		@Test
		void pendingRequestsAreSentOnlyOnce() throws Exception {
			Monitor monitor = register();
			assertEquals("true", header(send(query(monitor, "2300") + "&agentStatus=AVAILABLE", (String) null), "CONSOLIDATED_REQUESTS"));
			assertNull(header(send(query(monitor, "2300") + "&agentStatus=AVAILABLE", (String) null), "CONSOLIDATED_REQUESTS"));
		}
	}

	@Nested
	class AgentConfiguration {

		private String query(Monitor monitor, String bno, String type) {
			return "/AgentConfigurationServlet?CUSTOMERID=demo-customer-key&AGENTKEY=" + monitor.agentKey + "&bno=" + bno + "&type=" + type;
		}

		/**
		 * Build 2199 is expected to get the failover settings at the top level, and 2200 the same
		 * object nested under FAILOVER_CONFIG. similar() compares content regardless of key order.
		 */
		@Test
		void failoverConfigIsFlatBelowBuild2200AndNestedFromIt() throws Exception {
			Monitor monitor = register();
			JSONObject flat = new JSONObject(text(send(query(monitor, "2199", "FAILOVER_CONFIG"), (String) null)));
			JSONObject nested = new JSONObject(text(send(query(monitor, "2200", "FAILOVER_CONFIG"), (String) null)));
			assertEquals("primary.example.com", flat.getString("SWITCH_PRIMARY_HOST"));
			assertEquals("failover2.example.com", flat.getJSONObject("FAILOVER").getString("2"));
			assertTrue(flat.similar(nested.getJSONObject("FAILOVER_CONFIG")));
		}

		/**
		 * An unrecognised type is expected to answer exactly the empty JSON object, compared as
		 * text.
		 */
		@Test
		void anUnknownTypeAnswersNothing() throws Exception {
			HttpResponse<byte[]> response = send(query(register(), "2300", "OTHER"), (String) null);
			assertEquals("{}", utf8(response));
		}

		/**
		 * Each query differs from a valid one in a single value: the customer key becomes nobody,
		 * or the agent key becomes unknown.
		 */
		@Test
		void anUnknownUserOrMonitorGetsAnErrorMessage() throws Exception {
			Monitor monitor = register();
			String unknownUser = query(monitor, "2300", "METRIC_PROFILE").replace("demo-customer-key", "nobody");
			String unknownMonitor = query(monitor, "2300", "METRIC_PROFILE").replace(monitor.agentKey, "unknown");
			assertEquals("User does not exist", new JSONObject(utf8(send(unknownUser, (String) null))).getString("errormsg"));
			assertEquals("Monitor does not exist", new JSONObject(utf8(send(unknownMonitor, (String) null))).getString("errormsg"));
		}
	}

	@Nested
	class PluginServlet {

		/**
		 * Without plugin_name, the servlet is expected to answer HTTP 422 rather than an error
		 * header.
		 */
		@Test
		void aMissingPluginNameAnswers422() throws Exception {
			Monitor monitor = register();
			HttpResponse<byte[]> response = send("/PluginServlet?apikey=demo-customer-key&agentkey=" + monitor.agentKey + "&bno=2300&version=1", "{}");
			assertEquals(422, response.statusCode());
		}

		/**
		 * Errors travel as JSON in the error header. A non-numeric version gives INVALID_PARAM
		 * with the plugin name echoed, and an unknown customer gives INVALID_USER. Neither request
		 * may add a plugin to the monitor.
		 */
		@Test
		void aBadVersionOrAnUnknownUserAnswersTheErrorHeader() throws Exception {
			Monitor monitor = register();
			String query = "/PluginServlet?apikey=demo-customer-key&agentkey=" + monitor.agentKey + "&bno=2300&plugin_name=mysql&version=";
			JSONObject badVersion = new JSONObject(header(send(query + "abc", "{}"), "error"));
			assertEquals("INVALID_PARAM", badVersion.getString("errorcode"));
			assertEquals("mysql", badVersion.getString("plugin_name"));
			JSONObject unknownUser = new JSONObject(header(send(query.replace("demo-customer-key", "nobody") + "1", "{}"), "error"));
			assertEquals("INVALID_USER", unknownUser.getString("errorcode"));
			assertTrue(monitor.plugins.isEmpty());
		}
	}

	@Nested
	class CheckSumValidator {

		private String query(Monitor monitor, String action) {
			return "/CheckSumValidator?CUSTOMERID=demo-customer-key&agentKey=" + monitor.agentKey + "&action=" + action;
		}

		/**
		 * Without osArch, the request expects an empty body. With it, only the server entry is
		 * offered: its package counts as newer than the reported 1.0, and nothing newer than
		 * apm_insight 2.0.0 is offered.
		 */
		@Test
		void fsoUpgradeNeedsTheOsArchAndOffersOnlyNewerPackages() throws Exception {
			Monitor monitor = register();
			String data = "{\"upgrade\":[{\"type\":\"server\",\"version\":\"1.0\"},{\"type\":\"apm_insight\",\"version\":\"2.0.0\"}]}";
			assertEquals(0, send(query(monitor, "get_fso_upgrade"), data).body().length);
			HttpResponse<byte[]> response = send(query(monitor, "get_fso_upgrade") + "&osArch=64", data);
			JSONObject upgrade = new JSONObject(text(response)).getJSONObject("upgrade");
			assertEquals("server/package.txt", upgrade.getJSONObject("server").getString("url"));
			assertTrue(!upgrade.has("apm_insight"));
		}

		/**
		 * SCRIPT_ID 1001 is expected to validate and echo AGENT_REQUEST_ID 5. Replacing it with
		 * 999 fails validation for it_aut. A body with no script gets a validation_result whose
		 * status is false.
		 */
		@Test
		void deployActionsAreValidatedByTheirScript() throws Exception {
			Monitor monitor = register();
			String known = "{\"AGENT_REQUEST_ID\":\"5\",\"SCRIPT_ID\":\"1001\",\"INIT_TIME\":\"1700000000000\",\"ORIGIN\":{\"action_type\":\"101\"}}";
			HttpResponse<byte[]> valid = send(query(monitor, "deploy_action"), known);
			assertEquals("true", header(valid, "valid"));
			assertEquals("5", new JSONObject(text(valid)).getJSONObject("validation_result").getString("AGENT_REQUEST_ID"));
			assertEquals("false", header(send(query(monitor, "it_aut"), known.replace("1001", "999")), "valid"));
			HttpResponse<byte[]> noScript = send(query(monitor, "deploy_action"), "{\"AGENT_REQUEST_ID\":\"6\"}");
			assertEquals("false", new JSONObject(text(noScript)).getJSONObject("validation_result").getString("status"));
		}

		/**
		 * The step code in the message is expected to be recorded as the readable sentence shown,
		 * and an unrecognised action answers an empty body.
		 */
		@Test
		void anUpgradeErrorIsRecordedAndAnUnknownActionAnswersNothing() throws Exception {
			Monitor monitor = register();
			send(query(monitor, "fso_upgrade_error"), "{\"message\":\"step dowld-0\"}");
			assertEquals(List.of("Agent upgrade unsuccessful: Agent upgrader file download failed."), monitor.received("upgradeError"));
			assertEquals(0, send(query(monitor, "other"), "{}").body().length);
		}
	}

	@Nested
	class DownloadFile {

		/**
		 * Both urls are refused with an empty body, the first even though it resolves to
		 * server/package.txt, the package url served elsewhere.
		 */
		@Test
		void pathsWithParentOrHomeReferencesAreRefused() throws Exception {
			Monitor monitor = register();
			String query = "/DownloadFileServlet?CUSTOMERID=demo-customer-key&agentkey=" + monitor.agentKey + "&action=agent_download";
			assertEquals(0, send(query, "{\"url\":\"server/../server/package.txt\"}").body().length);
			assertEquals(0, send(query, "{\"url\":\"~/package.txt\"}").body().length);
		}

		/**
		 * The zip is expected to arrive byte for byte equal to the file under
		 * src/test/resources/files, and a missing file gets an empty body.
		 */
		@Test
		void aZipDeploymentFileIsSentAsItIs() throws Exception {
			Monitor monitor = register();
			String query = "/DownloadFileServlet?CUSTOMERID=demo-customer-key&agentkey=" + monitor.agentKey + "&filePath=";
			HttpResponse<byte[]> response = send(query + "applogs/package.zip", (String) null);
			assertArrayEquals(Files.readAllBytes(Path.of("src/test/resources/files/applogs/package.zip")), response.body());
			assertEquals(0, send(query + "applogs/missing.zip", (String) null).body().length);
		}
	}

	@Nested
	class Acknowledgements {

		/**
		 * REQID abc is not numeric, so no acknowledgement is expected to be recorded.
		 */
		@Test
		void aNonNumericRequestIdReachesNoAcknowledgement() throws Exception {
			Monitor monitor = register();
			send("/WMSResponseServlet?CUSTOMERID=demo-customer-key&AGENTKEY=" + monitor.agentKey + "&REQID=abc", "{\"STATUS\":\"SUCCESS\"}");
			assertTrue(monitor.received("wmsAck").isEmpty());
		}

		/**
		 * The origin field is JSON embedded as an escaped string. A status of false is expected to
		 * be kept as 0 and a missing duration as null, with the result still recorded.
		 */
		@Test
		void aDeployResultWithoutADurationIsKept() throws Exception {
			Monitor monitor = register();
			send("/ScriptResultServlet?custID=demo-customer-key&agentKey=" + monitor.agentKey + "&bno=2300&action=SCRIPT_DEPLOY_RESULT",
					"{\"script_id\":\"1001\",\"init_time\":\"1700000000000\",\"origin\":\"{\\\"action_type\\\":\\\"101\\\"}\",\"status\":\"false\"}");
			DeployResultDto result = (DeployResultDto) monitor.received("deployResult").get(0);
			assertEquals(0, result.getStatus());
			assertNull(result.getDuration());
		}
	}
}
