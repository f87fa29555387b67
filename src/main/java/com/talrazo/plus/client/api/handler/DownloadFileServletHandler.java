/*
 * Serves files to agents as attachments, chosen by the "action" parameter. A missing or empty
 * action means deploy_action, "agent_download" picks the agent download, and any other value
 * throws out of loadServletSpecificParams. A download reads a JSON body with a url and an optional
 * type, checks the path and fetches the file through fetchAgentFile. A deployment has the subclass
 * validate the blockID, dfsId and filePath parameters, then fetches the file through
 * fetchDeploymentFile. In both cases the file is streamed unchanged when already compressed, or
 * else wrapped in a single-entry zip.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.client.util.dto.FileConfig;
import com.talrazo.plus.client.util.enums.PlusOperationsConfig;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class DownloadFileServletHandler extends AgentRequestHandler {

	protected enum ActionType {
		AGENT_DOWNLOAD("agent_download"), DEPLOYMENT("deploy_action");
		private final String actionKey;
		
		private ActionType(String actionKey) {
			this.actionKey = actionKey;
		}
		
		public static ActionType getActionType(String actionType) throws S247Exception {
			// An empty or missing action falls back to DEPLOYMENT and is logged.
			if(S247ServerUtil.isEmpty(actionType)) {
				LogsUtil.log(Level.INFO, "default action: "+DEPLOYMENT.actionKey);
				return DEPLOYMENT;
			}
			ActionType action = null;
			for (ActionType type : ActionType.values()) {
				// The match is exact and case-sensitive, so "AGENT_DOWNLOAD" is rejected with
				// INVALID_KEY.
				if (type.actionKey.equals(actionType)) {
					return type;
				}
			}
			throw new S247Exception(S247ErrorCodes.INVALID_KEY, actionType);
		}
	}

	private ActionType actionType;

	protected final ActionType getActionType() {
		return actionType;
	}
	
	@Override
	public final void loadRequestObject(HttpServletRequest req) {
		agentReqObject = AgentRequestObject.builder()
							.apiKey(req.getParameter("CUSTOMERID"))
							.agentKey(req.getParameter("agentkey"))
							.build();
		checkAndSetSessionKey(req,agentReqObject);
	}

	@Override
	public void loadServletSpecificParams(HttpServletRequest req) throws Exception {
		String action = req.getParameter("action");
		// The S247Exception for an unknown action is not caught here and propagates out of
		// processRequest.
		actionType = ActionType.getActionType(action);
	}

	@Override
	public void setLogRequestId() {
	}

	@Override
	public void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception {
		loadServletSpecificParams(req);
		JSONObject data = null;
		
		// Both constants have a case, so there is no default branch.
		switch (actionType) {
		case AGENT_DOWNLOAD:
			data = getDataFromRequest(req);
			handleAgentDownload(data, response);
			break;
		case DEPLOYMENT:
			handleDeployment(req, response);
			break;
		}
	}

	@Override
	public void setResponse(HttpServletRequest req, HttpServletResponse response) {}

	@Override
	public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response) {}

	/**
	 * May return null or a config without a stream; the caller then only logs. The file name it
	 * gives decides both the attachment name and whether zipping is needed.
	 */
	protected abstract FileConfig fetchAgentFile(String url, String type);
	
	private void handleDeployment(HttpServletRequest req, HttpServletResponse response) {
		try {
			String blockID = req.getParameter("blockID");
			String pathParam = req.getParameter("filePath");
			String dfsIdParam = req.getParameter("dfsId");
			try {
				// A rejected request is logged and the method returns, so the response gets no
				// body.
				validateDeploymentRequest(agentReqObject, blockID, dfsIdParam, pathParam);
			} catch (S247Exception se) {
				LogsUtil.log(Level.INFO, String.format("Validation failed for agent: %s with Error: %s",agentReqObject.getAgentKey(), se.getMessage()), se);
				return;
			}
			FileConfig fileConfig = fetchDeploymentFile(agentReqObject,blockID,dfsIdParam,pathParam);
			if (fileConfig != null && fileConfig.getInputStream() != null) {
				// The try-with-resources closes both the file stream and the response output
				// stream once the copy ends.
				try (
						InputStream in = fileConfig.getInputStream();
						OutputStream out = response.getOutputStream();
						) {
					// This suffix test is case-sensitive and accepts only ".zip". Any other name
					// is zipped, with ".zip" added, so "agent.conf" is sent as "agent.conf.zip".
					if(fileConfig.getFileName().endsWith(".zip")) {
						response.setHeader("Content-Disposition", "attachment; filename=\"" + fileConfig.getFileName() + "\"");
						response.setContentType("application/zip");
						writeStream(in, out);
					} else {
						LogsUtil.log(Level.INFO,"Creating zip for "+fileConfig.getFileName());
						response.setHeader("Content-Disposition", "attachment; filename=\"" + fileConfig.getFileName()+".zip" + "\"");
						response.setContentType("application/zip");
						createZip(fileConfig, in, out);
					}
				}
			} else {
				LogsUtil.log(Level.INFO,"FileConfig inputStream returned empty: "+pathParam);
			}
		} catch (Exception e) {
			// Every other failure during fetching or streaming is logged at INFO and not rethrown.
			LogsUtil.log(Level.INFO, "Exception in handleDeployment "+agentReqObject.getAgentKey(), e);
		}
	}

	protected abstract FileConfig fetchDeploymentFile(AgentRequestObject requestObject, String blockId, String dfsId, String filePath);

	/**
	 * Rejects a deployment by throwing S247Exception; returning normally lets the fetch go ahead.
	 */
	protected abstract void validateDeploymentRequest(AgentRequestObject requestObject, String blockId, String dfsId, String filePath) throws S247Exception;

	/**
	 * Returns null when the body is empty or is not valid JSON; parse errors are logged, not
	 * thrown.
	 */
	private JSONObject getDataFromRequest(HttpServletRequest req) {
		JSONObject data = null;
		try {
			String dataStr = S247Util.getDataFromRequest(req, PlusOperationsConfig.INPUTSTREAM_JSON);
			if(S247ServerUtil.isNotEmpty(dataStr)) {
				if(isDebugEnabled(agentReqObject)) {
					LogsUtil.log(Level.INFO, "Data received in ChecksumValidatorHandler : "+dataStr);	
				}
				data = new JSONObject(dataStr);
			}
		}catch (Exception e) {
			LogsUtil.log(Level.SEVERE, "Exception in reading request data "+agentReqObject.getAgentKey(), e);
		}
		return data;
	}
	
	protected void handleAgentDownload(JSONObject data, HttpServletResponse response) {
		try {
			if (data.has("url")) {
				String url = data.getString("url");
				// type is optional and defaults to "server" before it is passed on to
				// fetchAgentFile.
				String type = data.optString("type", "server");
				if (validateFilePath(url)) {
					FileConfig fileConfig = fetchAgentFile(url,type);
					if (fileConfig != null && fileConfig.getInputStream() != null) {
						try (	
								InputStream in = fileConfig.getInputStream();
								OutputStream out = response.getOutputStream();
								) {
							// A compressed file keeps its own content type when the config gives
							// one; otherwise it is sent as application/octet-stream.
							if (isCompressedFile(fileConfig)) {
								response.setHeader("Content-Disposition", "attachment; filename=\"" + fileConfig.getFileName() + "\"");
								response.setContentType(fileConfig.getContentType() != null ? fileConfig.getContentType() : "application/octet-stream");
								writeStream(in, out);
							}else {
								response.setHeader("Content-Disposition", "attachment; filename=\"" + fileConfig.getFileName()+".zip" + "\"");
								response.setContentType("application/zip");
								createZip(fileConfig, in, out);
							}
						}
					}else {
						LogsUtil.log(Level.INFO,"FileConfig inputStream returned empty: "+url);
					}
				} else {
					LogsUtil.log(Level.INFO,"Invalida file url: "+url);
				}

			}		
		}catch (Exception e) {
			LogsUtil.log(Level.SEVERE, "Exception in handleAgentDownload: ", e);
		}
	}

	/**
	 * Writes one entry named after the file. Closing the ZipOutputStream finishes the archive and
	 * also closes the response stream it wraps.
	 */
	private void createZip(FileConfig fileConfig, InputStream in, OutputStream out) throws IOException {
		try(
				ZipOutputStream zipOut = new ZipOutputStream(out);
				) {
			zipOut.putNextEntry(new ZipEntry(fileConfig.getFileName()));
			writeStream(in, zipOut);
			zipOut.closeEntry();
		}
	}

	private void writeStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 8192-byte chunks until read returns -1. The streams are not closed here; their
		// owners close them.
		byte[] buffer = new byte[8192];
    	int len;
    	while ((len = in.read(buffer)) != -1) {
    		out.write(buffer, 0, len);
    	}
	}

	/**
	 * Rejects an empty path or one that holds ".." or "~" anywhere, so "a/../b" and "~/x" both
	 * fail while "dir/file.txt" passes.
	 */
	private static boolean validateFilePath(String filePath) {
		if(S247ServerUtil.isEmpty(filePath)) {
			return Boolean.FALSE;
		}
		if (filePath.contains("..") || filePath.contains("~")) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}
	
	private boolean isCompressedFile(FileConfig fileConfig) {
        // The name is lower-cased first, so "AGENT.TGZ" counts as compressed.
        String type = fileConfig.getFileName().toLowerCase();
        return type.endsWith(".zip") || type.endsWith(".tar") || type.endsWith(".tar.gz") || type.endsWith(".tgz") || type.endsWith(".gz");
    }

}
