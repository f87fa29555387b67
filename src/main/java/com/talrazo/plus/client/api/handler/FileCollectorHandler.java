/*
 * Receives a zipped upload of data-collection files from an agent, turns each zip entry into a
 * DcInput and hands the set to a subclass to parse. processRequest loads form parameters into
 * fcInput. It then reads the request body as either a plain or a password-protected zip, chosen by
 * the zip file name held in agentReqObject, and finally calls parse. doPostProcessingActions then
 * asks the subclass for consolidated requests, which setResponse writes back to the agent. Every
 * step after loadRequestObject reads agentReqObject, so that object must be built first.
 * Subclasses supply the zip password, the parsing and the consolidated requests.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.DcInput;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.client.util.dto.FCInput;
import com.talrazo.plus.client.util.enums.PlusOperationsConfig;
import com.talrazo.plus.server.util.JSONArrayWrapper;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;
import com.talrazo.plus.server.util.enums.ServerAgentWMSActions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.lingala.zip4j.model.LocalFileHeader;

public abstract class FileCollectorHandler extends AgentRequestHandler {

	/**
	 * Created and filled by loadServletSpecificParams, then given the decoded files by
	 * loadZipData; it is null until processRequest runs.
	 */
	public FCInput fcInput;
	/**
	 * Stays null unless doPostProcessingActions runs; setResponse writes it out only when it is
	 * non-null and has at least one element.
	 */
	public JSONArrayWrapper consolidatedWMSRequests = null;
	
	@Override
	public final void loadRequestObject(HttpServletRequest req) {
		// The agent key is read from the upper-case "AGENTKEY" parameter here, whereas
		// InventoryReceiverHandler reads "agentKey".
		this.agentReqObject = AgentRequestObject.builder()
				.apiKey(req.getParameter("CUSTOMERID"))
				.agentKey(req.getParameter("AGENTKEY"))
				.bno(req.getParameter("bno")).build();
		checkAndSetSessionKey(req, this.agentReqObject);
		checkAndSetZipsInBuffer(req, this.agentReqObject);
	}

	@Override
	public final void loadServletSpecificParams(HttpServletRequest req) throws Exception {
		fcInput = new FCInput();
		fcInput.loadParams(req, this.agentReqObject);
	}
	
	/**
	 * To handle zip data.
	 * @param req
	 * @throws Exception
	 */
	public void loadZipData(HttpServletRequest req) throws Exception {
		// A zip file name containing the path marker built on this line is read with the zip4j
		// reader and the subclass password; any other name is read as an unencrypted zip.
		if (agentReqObject.getZipFileName().contains("/"+'A'+"gent"+'p'+"p_")) {
			fcInput.setDcData(getDcDataFromPPZip(req, agentReqObject, getZipKey()));			
		} else {
			fcInput.setDcData(getDcDataFromZip(req, agentReqObject));			
		}
	}
	
	/**
	 * Password used to read password-protected zip data.
	 * @return
	 */
	protected abstract String getZipKey();
	
	/**
	 * Left empty, so this handler sets no log request id of its own.
	 */
	@Override
	public void setLogRequestId() {
		
	}

	@Override
	public final void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception {
		// The order matters: fcInput must exist before loadZipData stores the files in it, and
		// parse runs only on fully loaded input.
		loadServletSpecificParams(req);
		loadZipData(req);
		parse();
	}
	
	@Override
	public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response) {
		consolidatedWMSRequests = getConsolidatedWMSRequests();
	}
	
	@Override
	public final void setResponse(HttpServletRequest req, HttpServletResponse response) {
		try {
			// With no consolidated requests nothing is written to the body, and only the failover
			// and buffered-zip handling below runs.
			if (consolidatedWMSRequests != null && consolidatedWMSRequests.size() > 0) {
				response.setHeader("CONSOLIDATED_REQUESTS", "true");
				LogsUtil.log(Level.INFO, "Consolidated Requests - " + consolidatedWMSRequests.toString() );
				// The JSON text is sent as a UTF-16LE attachment, the same encoding used to decode
				// uploaded entries.
				response.setCharacterEncoding("UTF-16LE");
				response.setHeader("encoding", "UTF-16LE");
				response.setContentType("application/jsonp");
				response.setHeader("Content-Disposition", "attachment; filename=test.txt;");
				response.setHeader("X-Download-Options", "noopen");
				response.getWriter().print(consolidatedWMSRequests.toString());
			}
			handleFailoverHeader(req, response);
			handleZipsInBuffer(req, response);
		} catch (Exception e) {
			// Any failure while building the response is logged and swallowed, so setResponse
			// itself never throws.
			LogsUtil.log(Level.SEVERE, "Exception in setResponse", e);
		}
	}
	
	protected abstract void parse();

	protected abstract JSONArrayWrapper getConsolidatedWMSRequests();
	
	/**
	 * Reads the request body as an unencrypted zip, decodes each entry as UTF-16LE text and
	 * returns one DcInput per entry, sorted by the time derived from its file name. readLine drops
	 * line breaks, so the lines of an entry are joined with no separator.
	 */
	private static List<DcInput> getDcDataFromZip(HttpServletRequest req, AgentRequestObject agentReqObject) throws Exception {
		List<DcInput> dcInputs = new ArrayList<DcInput>();
		BufferedInputStream bis = null; ZipInputStream zis = null;
		StringBuilder sb = S247Util.getStringBuilderForRequest(agentReqObject);
		try {
			req.setCharacterEncoding("UTF-16LE");
			ServletInputStream sis = req.getInputStream();
			bis = new BufferedInputStream(sis);
			zis = new ZipInputStream(bis);
			long maxSize = PlusOperationsConfig.DATA_COLLECTION_FILE.getMaxSize();
			StringBuilder sbuilder = null; ZipEntry entry; int fileCount = 0;
			while ((entry = zis.getNextEntry()) != null) {
				// The check runs before an entry is read, and fileCount counts finished entries.
				// Entries 1 to 101 are accepted, and the 102nd (when fileCount is 101) throws
				// FILE_COUNT_EXCEEDS.
				if(fileCount > 100) {//Throwing exception if the file count exceeds 100
					LogsUtil.log(Level.SEVERE,"File count in zip exceeds 100 for agent - "+agentReqObject.getAgentKey());
					throw new S247Exception(S247ErrorCodes.FILE_COUNT_EXCEEDS);
				}
				String fileName = entry.getName();
				sbuilder = new StringBuilder();
				// A new reader wraps the shared ZipInputStream for each entry; that stream reports
				// end of data at the end of the current entry, so readLine returns null once this
				// entry is consumed.
				BufferedReader br = new BufferedReader(new InputStreamReader(zis, Charset.forName("UTF-16LE")));
				String line = null;
				while ((line = br.readLine()) != null) {
					sbuilder.append(line);
					//checking for FileSize of every file.
					if(sbuilder.length() > maxSize) {
						// The limit applies to the characters gathered for one entry, checked
						// after each line, so a single entry longer than maxSize aborts the whole
						// request rather than being skipped.
						LogsUtil.log(Level.SEVERE,"FC: DC File size greater than "+maxSize+" fileName: " + fileName+" Agent:" + agentReqObject.getAgentKey());
						throw new S247Exception(S247ErrorCodes.FILE_SIZE_EXCEPTION);
					}
				}
				sb.append("fileName:").append(fileName).append("\n"); 
				DcInput dcInput = new DcInput(sbuilder.toString(), fileName, S247Util.getDcTimeFromFCFileName(fileName));
				dcInputs.add(dcInput);
				fileCount++;
			}
			// Sorting ascending by dc time means the subclass sees files in time order whatever
			// their order in the zip.
			Collections.sort(dcInputs, Comparator.comparing(DcInput::getDcTime));
		} catch (S247Exception se){
			// Count and size violations reach the caller unchanged, while other errors are caught
			// below.
			throw se;
		}
		catch (Exception e) {
			// Any other read error is only logged, and the entries read so far are still returned.
			LogsUtil.log(Level.WARNING,"Exception in reading dc data from zip " + agentReqObject.getAgentKey() ,e);
		} finally {
			if(bis != null) {
				bis.close();
			} if(zis != null) {
				zis.close();
			}
		}
		return dcInputs;
	}

	
	/**
	 * Follows the same steps and limits as getDcDataFromZip but decrypts with zipKey through
	 * zip4j. A single BufferedReader is created before the loop and reused across entries.
	 */
	private static List<DcInput> getDcDataFromPPZip(HttpServletRequest req, AgentRequestObject agentReqObject,
			String zipKey) throws Exception {

		// A missing or empty key is rejected with INVALID_KEY before any of the body is read.
		if (S247ServerUtil.isEmpty(zipKey)) {
			throw new S247Exception(S247ErrorCodes.INVALID_KEY, "Invalid zipKey:" + zipKey);
		}
		
		List<DcInput> dcInputs = new ArrayList<DcInput>();
		BufferedInputStream bis = null;
		net.lingala.zip4j.io.inputstream.ZipInputStream zis = null;
		BufferedReader br = null;
		StringBuilder sb = S247Util.getStringBuilderForRequest(agentReqObject);

		try {
			req.setCharacterEncoding("UTF-16LE");
			ServletInputStream sis = req.getInputStream();
			bis = new BufferedInputStream(sis);
			long maxSize = PlusOperationsConfig.DATA_COLLECTION_FILE.getMaxSize();
			StringBuilder sbuilder = null;
			LocalFileHeader entry;
			int fileCount = 0;
			zis = new net.lingala.zip4j.io.inputstream.ZipInputStream(bis, zipKey.toCharArray());
			br = new BufferedReader(new InputStreamReader(zis, Charset.forName("UTF-16LE")));
			while ((entry = zis.getNextEntry()) != null) {
				if (fileCount > 100) {//Throwing exception if the file count exceeds 100
					LogsUtil.log(Level.SEVERE,"File count in zip exceeds 100 for agent - "+agentReqObject.getAgentKey());
					throw new S247Exception(S247ErrorCodes.FILE_COUNT_EXCEEDS);
				}
				String fileName = entry.getFileName();
				sbuilder = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sbuilder.append(line);
					// checking for FileSize of every file.
					if (sbuilder.length() > maxSize) {
						LogsUtil.log(Level.SEVERE, "FC: DC File size greater than " + maxSize + " fileName: "
								+ fileName + " Agent:" + agentReqObject.getAgentKey());
						throw new S247Exception(S247ErrorCodes.FILE_SIZE_EXCEPTION);
					}
				}
				sb.append("fileName:").append(fileName).append("\n");
				DcInput dcInput = new DcInput(sbuilder.toString(), fileName, S247Util.getDcTimeFromFCFileName(fileName));
				dcInputs.add(dcInput);
				fileCount++;
			}
			Collections.sort(dcInputs, Comparator.comparing(DcInput::getDcTime));
		} catch (S247Exception se) {
			throw se;
		} catch (Exception e) {
			LogsUtil.log(Level.WARNING, "Exception in reading dc data from zip " + agentReqObject.getAgentKey(), e);
		} finally {
			if (bis != null) {
				bis.close();
			}
			if (zis != null) {
				zis.close();
			}
			if (br != null) {
				br.close();
			}
		}
		return dcInputs;
	}
	
	/**
	 * Only the four invalid-agent error codes lead to action headers; any other code leaves the
	 * response untouched here.
	 */
	@Override
	public void handleServletException(S247Exception exception, HttpServletRequest req, HttpServletResponse response) {
		if (S247ErrorCodes.INVALID_USER.equals(exception.getErrorCode())
				|| S247ErrorCodes.INVALID_MONITOR.equals(exception.getErrorCode())
				|| S247ErrorCodes.INVALID_SESSIONKEY.equals(exception.getErrorCode())
				|| S247ErrorCodes.DELETED_MONITOR.equals(exception.getErrorCode())) {
			ServerAgentWMSActions action = getActionForInvalidAgent(exception, response);
			// The action comes from getActionForInvalidAgent; any value other than the two handled
			// cases only logs.
			switch (action) {
				case DELETE_MONITORING:
					// Deleting also sets DISABLE_AGENT_SERVICE, while stopping sets only its own
					// header.
					response.setHeader(ServerAgentWMSActions.DELETE_MONITORING.getRequestType(), "TRUE");
					response.setHeader("DISABLE_AGENT_SERVICE", "TRUE");
					LogsUtil.log(Level.INFO, "Setting DELETE_MONITORING " + " for invalid agent response");
					break;
				case STOP_MONITORING:
					response.setHeader(ServerAgentWMSActions.STOP_MONITORING.getRequestType(), "TRUE");
					LogsUtil.log(Level.INFO, "Setting STOP_MONITORING " + " for invalid agent response");
					break;
				default:
					LogsUtil.log(Level.INFO, "No action set for invalid agent response");
					break;
			}
		}
	}
}
