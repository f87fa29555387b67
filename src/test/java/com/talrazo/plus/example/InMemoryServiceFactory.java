/*
 * In-memory back end for the example deployment: every handler it returns reads and writes agent
 * records through Monitor, so one request's effects are visible to the next one from the same
 * agent. Requests are authenticated by the validator against the single customer key and against
 * the agent or session key kept on a Monitor. Registration creates a Monitor and queues a POLL_NOW
 * action, which the file collector or status update later hands back to the agent and removes.
 * Package files, checksums and script checks all come from the /files folder on the class path, so
 * the example works without any database.
 */
package com.talrazo.plus.example;

import com.talrazo.plus.client.api.handler.AgentConfigurationServletHandler;
import com.talrazo.plus.client.api.handler.AgentRequestValidator;
import com.talrazo.plus.client.api.handler.ChecksumValidatorHandler;
import com.talrazo.plus.client.api.handler.ChildDiscoveryServletHandler;
import com.talrazo.plus.client.api.handler.ConfigurationServletHandler;
import com.talrazo.plus.client.api.handler.DataAgentHandler;
import com.talrazo.plus.client.api.handler.DownloadFileServletHandler;
import com.talrazo.plus.client.api.handler.FileCollectorHandler;
import com.talrazo.plus.client.api.handler.InventoryReceiverHandler;
import com.talrazo.plus.client.api.handler.PluginDataCollectorHandler;
import com.talrazo.plus.client.api.handler.PluginServletHandler;
import com.talrazo.plus.client.api.handler.RegisterAgentHandler;
import com.talrazo.plus.client.api.handler.ScriptResultHandler;
import com.talrazo.plus.client.api.handler.ServerAgentRequestInterface;
import com.talrazo.plus.client.api.handler.StatusActionCheckHandler;
import com.talrazo.plus.client.api.handler.StatusUpdateHandler;
import com.talrazo.plus.client.api.handler.SubAgentModuleServletHandler;
import com.talrazo.plus.client.api.handler.WMSResponseServletHandler;
import com.talrazo.plus.client.api.impl.AgentRequestFactoryCommonImpl;
import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.RequestServiceFactory;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.client.util.dto.ConfigurationData;
import com.talrazo.plus.client.util.dto.DeployResultDto;
import com.talrazo.plus.client.util.dto.FileConfig;
import com.talrazo.plus.client.util.dto.InventoryReceiverInput;
import com.talrazo.plus.client.util.dto.PluginConfig;
import com.talrazo.plus.client.util.dto.PluginInventoryConfig;
import com.talrazo.plus.client.util.dto.PluginServletInput;
import com.talrazo.plus.client.util.dto.RaInput;
import com.talrazo.plus.client.util.dto.SubAgentInput;
import com.talrazo.plus.server.util.JSONArrayWrapper;
import com.talrazo.plus.server.util.JSONObjectWrapper;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.dto.AgentChecksumObject;
import com.talrazo.plus.server.util.dto.ScriptDeployConfig;
import com.talrazo.plus.server.util.enums.AgentOSType;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;
import com.talrazo.plus.server.util.enums.ServerAgentWMSActions;
import com.talrazo.plus.server.util.enums.ServerMetrics;
import com.talrazo.plus.server.util.enums.SubAgentType;
import com.talrazo.plus.util.dto.AgentUpgradeObject;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The example deployment's factory: named in web.xml, it hands every servlet a new handler that
 * keeps its records in memory (see Monitor). One customer key is known.
 */
public class InMemoryServiceFactory extends AgentRequestFactoryCommonImpl {

	/**
	 * The only API key that isValidUser accepts; any other key, including a missing one, fails.
	 */
	static final String CUSTOMER_KEY = "demo-customer-key";
	/**
	 * Every validated request is given this one user id, whichever agent sent it.
	 */
	static final Long USER_ID = 1L;
	/**
	 * Build number that status updates compare against: an agent reporting build 2299 is sent an
	 * upgrade, while 2300 (as the tests send) gets none.
	 */
	static final long LATEST_BUILD = 2300;
	/**
	 * Sub-agent version that counts as current; any other version reported to the checksum
	 * validator is treated as upgradable.
	 */
	static final String CURRENT_VERSION = "2.0.0";
	/**
	 * Class-path path, under /files, of the server agent package whose SHA-256 goes into every
	 * server upgrade object.
	 */
	static final String SERVER_PACKAGE = "server/package.txt";

	@Override
	public AgentRequestValidator getValidatorImpl() {
		return new AgentRequestValidator() {
			@Override
			public boolean isValidSessionKey(AgentRequestObject reqObject) throws S247Exception {
				// The session key is the AGENTCOMKEY value that registration handed out; an
				// unknown key fails with INVALID_SESSIONKEY before any handler work runs.
				Monitor monitor = Monitor.bySessionKey(reqObject.getSessionKey());
				if (monitor == null) {
					throw new S247Exception(S247ErrorCodes.INVALID_SESSIONKEY);
				}
				reqObject.setUserId(USER_ID);
				reqObject.setMonitorId(monitor.id);
				return true;
			}

			@Override
			public boolean isValidUser(AgentRequestObject reqObject) throws S247Exception {
				// The constant is the receiver of equals, so a null API key simply fails the check
				// instead of throwing NullPointerException.
				if (!CUSTOMER_KEY.equals(reqObject.getApiKey())) {
					throw new S247Exception(S247ErrorCodes.INVALID_USER);
				}
				reqObject.setUserId(USER_ID);
				return true;
			}

			@Override
			public boolean isValidMonitor(AgentRequestObject reqObject) throws S247Exception {
				// The monitor id set here is what later lets the handlers'
				// Monitor.of(agentReqObject) find this agent's record.
				Monitor monitor = Monitor.byAgentKey(reqObject.getAgentKey());
				if (monitor == null) {
					throw new S247Exception(S247ErrorCodes.INVALID_MONITOR);
				}
				reqObject.setMonitorId(monitor.id);
				return true;
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getRegisterAgentImpl() {
		return new RegisterAgentHandler() {
			@Override
			public Long isMonitorAdded(RaInput data, MonitorConfig monitorConfig) {
				// Returning null for an unknown agent key is what makes the handler go on to
				// addMonitor; a known key reuses the same Monitor and keys, so registering again
				// does not create a second agent.
				Monitor monitor = Monitor.byAgentKey(data.getMonAgentKey());
				return monitor == null ? null : fill(monitor, monitorConfig);
			}

			@Override
			public Long addMonitor(RaInput data, MonitorConfig monitorConfig) {
				Monitor monitor = Monitor.add();
				// A POLL_NOW request is queued for each new agent, so its first file collection or
				// status update has a pending request to answer.
				monitor.pendingActions.add(ServerAgentWMSActions.getServerPollNowAction(monitor.agentKey, null));
				return fill(monitor, monitorConfig);
			}

			// Copies the Monitor's id and keys into the config the handler answers with; the tests
			// read the session, zip and S keys back from the AGENTCOMKEY, ZKEY and SKEY headers.
			private Long fill(Monitor monitor, MonitorConfig monitorConfig) {
				monitorConfig.setMonitorId(monitor.id);
				monitorConfig.setAgentKey(monitor.agentKey);
				monitorConfig.setSessionKey(monitor.sessionKey);
				monitorConfig.setZKey(monitor.zKey);
				monitorConfig.setSKey(monitor.sKey);
				return monitor.id;
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getFileCollectorImpl() {
		return new FileCollectorHandler() {
			@Override
			protected String getZipKey() {
				// The per-agent zip key from registration is what the handler is given for opening
				// the agent's uploaded zip.
				return Monitor.of(agentReqObject).zKey;
			}

			@Override
			protected void parse() {
				// Each data file from the upload becomes one "dcData" record on the agent's
				// Monitor.
				fcInput.getDcData().forEach(dcInput -> Monitor.of(agentReqObject).record("dcData", dcInput));
			}

			@Override
			protected JSONArrayWrapper getConsolidatedWMSRequests() {
				Monitor monitor = Monitor.of(agentReqObject);
				if (monitor == null) {
					return null;
				}
				JSONArrayWrapper requests = new JSONArrayWrapper(S247Util.getObjectMapper(agentReqObject));
				// Copying and clearing happen under the list's lock, so an action added by another
				// request lands either in this answer or in a later one.
				synchronized (monitor.pendingActions) {
					// Each queued JSONObject is turned into a map and rewrapped with the request's
					// object mapper, the form the file collector answers with.
					monitor.pendingActions.forEach(action -> requests.add(JSONObjectWrapper.fromObject(action.toMap(), S247Util.getObjectMapper(agentReqObject))));
					monitor.pendingActions.clear();
				}
				return requests;
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getStatusUpdateImpl() {
		return new StatusUpdateHandler() {
			@Override
			protected void updateServerDown(long downTime, HttpServletRequest req) {
				Monitor.of(agentReqObject).record("deviceDown", downTime);
			}

			@Override
			protected void updateAgentServiceDown(long downTime, HttpServletRequest req) {
				Monitor.of(agentReqObject).record("agentDown", downTime);
			}

			@Override
			protected void updateHeartbeatTime(long heartbeatTime) {
				Monitor.of(agentReqObject).record("heartbeat", heartbeatTime);
			}

			@Override
			protected void updateErrorCodeStatus(HeartbeatErrorCode errCode, long updateTime) {
				Monitor.of(agentReqObject).record("errorCodes", errCode);
			}

			@Override
			protected String getConsolidatedWMSRequests() {
				List<JSONObject> pending = Monitor.of(agentReqObject).pendingActions;
				// Null when nothing is queued; otherwise the queued actions are rendered as JSON
				// array text. The list is emptied only by removeConsolidatedRequests, so until
				// then the actions stay queued.
				return pending.isEmpty() ? null : new JSONArray(pending).toString();
			}

			@Override
			protected void removeConsolidatedRequests() {
				Monitor.of(agentReqObject).pendingActions.clear();
			}

			@Override
			protected AgentUpgradeObject getAgentUpgradeReq(String agentKey) {
				// The upgrade object is built only when the reported build is below LATEST_BUILD;
				// otherwise null means no upgrade is offered.
				return S247ServerUtil.parseLongValue(agentReqObject.getBno(), LATEST_BUILD) < LATEST_BUILD ? serverAgentUpgrade() : null;
			}

			@Override
			protected void updateAgentUpgradeSentTime(Long upgradeRequestedTime) {
				Monitor.of(agentReqObject).record("upgradeSent", upgradeRequestedTime);
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getStatusActionCheckImpl() {
		return new StatusActionCheckHandler() {
			@Override
			public String getActionType() {
				// The action type the status action check sends back; the test sees it both as a
				// header and as the REQUEST_TYPE of the answered request.
				return "START_MONITORING";
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getAgentConfigurationServletImpl() {
		return new AgentConfigurationServletHandler() {
			@Override
			public List<ServerMetrics> getSelectedMetrics() {
				// These four metrics make up the answered metric profile; the test expects them as
				// cper and mper under metrics, 1min under systemstats and duper under disk.
				return List.of(ServerMetrics.CPU_USED, ServerMetrics.MEMORY_USED, ServerMetrics.SYSTEM_LOAD_1, ServerMetrics.DISK_USED_PERCENT);
			}

			@Override
			public boolean isFailoverDomainUpdateAllowed() {
				return true;
			}

			@Override
			public String getPrimaryHost() {
				return "primary.example.com";
			}

			@Override
			public String[] getFailoverHosts() {
				return new String[] {"failover1.example.com", "failover2.example.com"};
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getConfigurationServletImpl() {
		return new ConfigurationServletHandler() {
			@Override
			public ConfigurationData getConfigurationInfo() {
				ConfigurationData data = new ConfigurationData();
				// The plugin configs are copied into a new list, so the answer is a snapshot taken
				// when the request is served.
				data.setPlugins(new ArrayList<>(Monitor.of(agentReqObject).plugins.values()));
				return data;
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getChildDiscoveryServletImpl() {
		return new ChildDiscoveryServletHandler() {
			@Override
			public void addProcessAndServices(String discoveryData) {
				// The discovery body is recorded exactly as it arrived, as one string.
				Monitor.of(agentReqObject).record("discovery", discoveryData);
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getInventoryReceiverImpl() {
		return new InventoryReceiverHandler() {
			@Override
			public void processInventoryData() {
				Monitor.of(agentReqObject).record("inventory", inventoryInput);
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getDataAgentHandlerServletImpl() {
		return new DataAgentHandler() {
			@Override
			protected void updatePluginInventory(List<PluginInventoryConfig> pluginInventoryConfigs) {
				// Every plugin inventory entry becomes its own "pluginInventory" record.
				pluginInventoryConfigs.forEach(config -> Monitor.of(agentReqObject).record("pluginInventory", config));
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getPluginServletImpl() {
		return new PluginServletHandler() {
			@Override
			public Boolean checkMandatoryParams(PluginServletInput input) throws Exception {
				// A request without a plugin name is rejected here, before version or data checks.
				if (S247ServerUtil.isEmpty(input.getPluginName())) {
					throw new Exception("Request Parameters Missing");
				}
				return true;
			}

			@Override
			public Boolean isValidPluginVersion(PluginServletInput input) throws S247Exception {
				// Versions below 1, such as 0, are rejected with INVALID_PARAM, and the message
				// quotes the value as sent.
				if (S247ServerUtil.parseLongValue(input.getPluginVersion(), 0L) < 1) {
					throw new S247Exception(S247ErrorCodes.INVALID_PARAM, "Invalid plugin version " + input.getPluginVersion());
				}
				return true;
			}

			@Override
			public void validateInputData(String pluginData) {
				// Parsing only validates: org.json throws JSONException when the plugin data is
				// not a JSON object, and the parsed object is discarded.
				new JSONObject(pluginData);
			}

			@Override
			public void checkAndUpdateAvailabilityInData(String pluginData) {
			}

			@Override
			public void checkAddorUpdateMonitor(String pluginData, PluginConfig pluginConfig) {
				Monitor monitor = Monitor.of(agentReqObject);
				// Plugins are looked up and stored by psInput.getName(); reusing a known entry's
				// key keeps the plugin key stable, so a second registration with a new poll
				// interval updates the plugin instead of creating another.
				PluginConfig known = monitor.plugins.get(psInput.getName());
				// A plugin seen for the first time gets a random UUID as its plugin key.
				pluginConfig.loadParams(known != null ? known.getPluginKey() : UUID.randomUUID().toString(), psInput.getPluginName(), monitor.id);
				pluginConfig.setName(psInput.getName());
				pluginConfig.setPollIntervalInMins(psInput.getPollInterval().intValue());
				pluginConfig.setScriptTimeout(psInput.getScriptTimeout());
				monitor.plugins.put(psInput.getName(), pluginConfig);
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getPluginDataCollectorImpl() {
		return new PluginDataCollectorHandler() {
			@Override
			protected void parse() {
				// Each plugin data file in the upload becomes one "pluginData" record.
				pdcInput.getDcData().forEach(dcInput -> Monitor.of(agentReqObject).record("pluginData", dcInput));
			}

			@Override
			protected String getZipKey() {
				return Monitor.of(agentReqObject).zKey;
			}

			@Override
			protected String getDcPushDelayIntervalInSecs() {
				// Both push limits are read from the shared server ops config on each request and
				// returned as strings.
				return String.valueOf(RequestServiceFactory.getServerOpsConfig().getDcPushDelayIntervalInSecs());
			}

			@Override
			protected String getDcPushZipsCountLimit() {
				return String.valueOf(RequestServiceFactory.getServerOpsConfig().getDcPushZipsCountLimit());
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getScriptResultHandlerImpl() {
		return new ScriptResultHandler() {
			@Override
			protected void updateDeployActionResult(DeployResultDto resultDto) {
				Monitor.of(agentReqObject).record("deployResult", resultDto);
			}

			@Override
			protected void updateDeploymentActionAck(ScriptDeployConfig.DeployType deployType, Long scriptId, Long initTime) {
				Monitor.of(agentReqObject).record("deployAck", List.of(deployType, scriptId, initTime));
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getSubAgentModuleServletImpl() {
		return new SubAgentModuleServletHandler() {
			@Override
			public boolean isSubAgentMapped(SubAgentInput subAgentInput, SubAgentDBConfig subAgentConfig) {
				// The lookup key is the input's sub-agent type, while updateSubAgentConfigInDB
				// stores under the config's own type, so the two must name the same type for a
				// registered module to be found again.
				SubAgentDBConfig kept = Monitor.of(agentReqObject).subAgents.get(subAgentInput.getSubAgentType());
				if (kept == null) {
					return false;
				}
				// A known module's stored fields are copied onto the config the handler passes in,
				// which then works on that copy.
				subAgentConfig.setState(kept.getState());
				subAgentConfig.setVersion(kept.getVersion());
				subAgentConfig.setUser(kept.getUser());
				subAgentConfig.setPath(kept.getPath());
				subAgentConfig.setFailedAction(kept.getFailedAction());
				return true;
			}

			@Override
			public void addSubAgentMapping(SubAgentInput subAgentInput, SubAgentDBConfig subAgentConfig) {
				// The new mapping takes every field from the request and is then stored through
				// updateSubAgentConfigInDB, the same path that later updates use.
				subAgentConfig.setState(subAgentInput.getState());
				subAgentConfig.setVersion(subAgentInput.getSubAgentVersion());
				subAgentConfig.setUser(subAgentInput.getUser());
				subAgentConfig.setPath(subAgentInput.getPath());
				subAgentConfig.setFailedAction(subAgentInput.getFailedAction());
				updateSubAgentConfigInDB(subAgentConfig);
			}

			@Override
			public void updateSubAgentConfigInDB(SubAgentDBConfig subAgentConfig) {
				// Storing under a type that is already present replaces the earlier config, so
				// each agent keeps one config per sub-agent type.
				Monitor.of(agentReqObject).subAgents.put(subAgentConfig.getType(), subAgentConfig);
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getWMSResponseServletImpl() {
		return new WMSResponseServletHandler() {
			@Override
			protected void processWMSAcknowledgement(Integer reqId, JSONObject wmsObj) {
				// The request id and acknowledgement body are recorded as a two-element list, in
				// that order.
				Monitor.of(agentReqObject).record("wmsAck", List.of(reqId, wmsObj));
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getChecksumValidatorImpl() {
		return new ChecksumValidatorHandler() {
			@Override
			protected void loadSubAgentCheckSumDetails(AgentChecksumObject checksumObject) {
				// The file path is the module type followed by /package.txt, e.g. apm_insight
				// gives apm_insight/package.txt; the checksum is that resource's SHA-256, or null
				// when it is missing.
				checksumObject.setFilePath(checksumObject.getType() + "/package.txt");
				checksumObject.setChecksum(sha256(checksumObject.getFilePath()));
			}

			@Override
			protected AgentUpgradeObject getServerAgentUpgradeObject(AgentOSType agentType) {
				return serverAgentUpgrade();
			}

			@Override
			protected String getOSType(AgentRequestObject reqObject) {
				// The newest inventory record decides: an OS name containing windows in any case,
				// such as Windows Server, gives WINDOWS, and an agent with no inventory yet is
				// taken as LINUX.
				List<Object> inventory = Monitor.of(reqObject).received("inventory");
				boolean windows = !inventory.isEmpty() && ((InventoryReceiverInput) inventory.get(inventory.size() - 1)).getOsName().toLowerCase().contains("windows");
				return windows ? "WINDOWS" : "LINUX";
			}

			@Override
			protected boolean isUpgradeAvailable(SubAgentType moduleConfig, String version, AgentOSType agentOSType) {
				// Any version other than 2.0.0, a null version included, counts as upgradable.
				return !CURRENT_VERSION.equals(version);
			}

			@Override
			protected void updateFSOServerAgentUpgradeError(String message, AgentRequestObject reqObject) {
				Monitor.of(reqObject).record("upgradeError", message);
			}

			@Override
			protected boolean isValidAutomation(ScriptDeployConfig.DeployType actionType, Long scriptId, String reqId, Long initTime) {
				// A script id is valid only when /files/scripts/<id>.sh is on the class path, e.g.
				// 1001 needs /files/scripts/1001.sh.
				return InMemoryServiceFactory.class.getResource("/files/scripts/" + scriptId + ".sh") != null;
			}
		};
	}

	@Override
	public ServerAgentRequestInterface getDownloadFileServletImpl() {
		return new DownloadFileServletHandler() {
			@Override
			protected FileConfig fetchAgentFile(String url, String type) {
				return file(url);
			}

			@Override
			protected FileConfig fetchDeploymentFile(AgentRequestObject requestObject, String blockId, String dfsId, String filePath) {
				return file(filePath);
			}

			@Override
			protected void validateDeploymentRequest(AgentRequestObject requestObject, String blockId, String dfsId, String filePath) throws S247Exception {
				// An empty path or one with no resource under /files is refused with
				// INVALID_FILE_REQUEST before fetchDeploymentFile is reached.
				if (S247ServerUtil.isEmpty(filePath) || InMemoryServiceFactory.class.getResource("/files/" + filePath) == null) {
					throw new S247Exception(S247ErrorCodes.INVALID_FILE_REQUEST, filePath);
				}
			}
		};
	}

	/**
	 * A package file of the example, from the files folder on the class path.
	 */
	static FileConfig file(String path) {
		// Returns null when the resource is missing. The FileConfig takes over the open stream, so
		// whoever reads the file must close it.
		InputStream in = InMemoryServiceFactory.class.getResourceAsStream("/files/" + path);
		// The file name is whatever follows the last slash: server/package.txt gives package.txt,
		// and a path without a slash is kept whole because lastIndexOf gives -1.
		return in == null ? null : new FileConfig(path.substring(path.lastIndexOf('/') + 1), in);
	}

	/**
	 * Returns the lowercase hex SHA-256 of a file under /files, or null when the file is missing.
	 * The stream is closed after reading.
	 */
	static String sha256(String path) {
		FileConfig file = file(path);
		if (file == null) {
			return null;
		}
		try (InputStream in = file.getInputStream()) {
			// Signum 1 keeps the digest non-negative, and %064x pads with zeros to all 64 hex
			// digits, so a digest starting with a zero byte keeps its leading zeros.
			return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(in.readAllBytes())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds the server agent upgrade from SERVER_PACKAGE and its SHA-256, which is read again on
	 * every call. The package must be on the class path, because Map.of throws
	 * NullPointerException on the null checksum of a missing file.
	 */
	static AgentUpgradeObject serverAgentUpgrade() {
		try {
			return new AgentUpgradeObject(SERVER_PACKAGE, Map.of("sha256", sha256(SERVER_PACKAGE)));
		} catch (S247Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
