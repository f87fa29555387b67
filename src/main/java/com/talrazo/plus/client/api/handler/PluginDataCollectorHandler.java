/*
 * Takes an agent upload whose body is a zip of collected plugin data and turns it into a list of
 * DcInput records sorted by collection time. Request parameters first fill the shared
 * agentReqObject. processRequest then creates pdcInput, unpacks every zip entry, stores the list
 * on pdcInput and calls the subclass's parse(). Zips whose name contains "/Pluginspp_" are opened
 * with zip4j and the subclass key, and all others with java.util.zip; both paths cap the entry
 * count, check entry-name prefixes and cap each entry's characters. When the response is built,
 * handleDelay may add SUSPEND_UPLOAD_FLAG and SUSPEND_UPLOAD_TIME headers, based on build number,
 * zip name and buffered zip count.
 */
package com.talrazo.plus.client.api.handler;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.DcInput;
import com.talrazo.plus.client.util.dto.FCInput;
import com.talrazo.plus.client.util.enums.PlusOperationsConfig;
import com.talrazo.plus.server.util.LogsUtil;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;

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

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;

public abstract class PluginDataCollectorHandler extends AgentRequestHandler{

    /**
     * Created fresh for each request in loadServletSpecificParams; loadZipData fills its DC data
     * and parse() reads it.
     */
    public FCInput pdcInput;

    /**
     * A zip name with this prefix selects the higher build-number threshold in handleDelay (2050
     * instead of 1900).
     */
    private static final String WINDOWS_ZIP_NAME_PREFIX = "ZipPluginData/Plugins";

    /**
     * Called last in processRequest, once pdcInput already holds the sorted DC data.
     */
    abstract protected void parse();

    /**
     * Password for zips whose name contains "/Pluginspp_"; an empty value makes getDcDataFromPPZip
     * throw INVALID_KEY before any reading.
     */
    abstract protected String getZipKey();

    abstract protected String getDcPushDelayIntervalInSecs();

    /**
     * Parsed as an int in handleFailedData; an empty value means a limit of 0, so any positive
     * buffered count triggers the suspend headers.
     */
    abstract protected String getDcPushZipsCountLimit();

    @Override
    public final void loadRequestObject(HttpServletRequest req) {
        agentReqObject = AgentRequestObject.builder()
        .apiKey(req.getParameter("apikey"))
        .agentKey(req.getParameter("agentkey"))
        .bno(req.getParameter("bno"))
        .build();
        checkAndSetSessionKey(req, agentReqObject);
        // loadParams runs later and overwrites the buffered-zip count whenever ZIPS_IN_BUFFER is
        // non-empty.
        checkAndSetZipsInBuffer(req, agentReqObject);
    }

    @Override
    public void setLogRequestId() {
        String reqId = String.format("PDC_%s_%s",getAgentReqObject().getAgentKey(),getAgentReqObject().getStartTime() );
        // The reset clears any earlier request id before the PDC_agentKey_startTime id is set.
        LogsUtil.resetRequestID();
		LogsUtil.setRequestId(reqId);
    }

    @Override
    public final void loadServletSpecificParams(HttpServletRequest request) throws Exception {
        // Must run before loadZipData, which writes into this object.
        pdcInput = new FCInput();
        loadParams(request, agentReqObject);
    }
    
    private void loadParams(HttpServletRequest request, AgentRequestObject agentRequestObject ) {
        if( S247ServerUtil.isNotEmpty(request.getParameter("ZIPS_IN_BUFFER"))){
                // A non-numeric value makes Integer.parseInt throw NumberFormatException out of
                // request loading.
                agentRequestObject.setZipsInBuffer( Integer.parseInt(S247ServerUtil.trim(request.getParameter("ZIPS_IN_BUFFER"), "0")) );
        }
        // May be null when the parameter is absent; loadZipData and handleDelay both call methods
        // on this value.
        agentRequestObject.setZipFileName(request.getParameter("zipname"));
    }

    public  void loadZipData(HttpServletRequest req) throws Exception {
        // Requires a non-null zipname, because contains is called on it directly.
        if (agentReqObject.getZipFileName().contains("/Pluginspp_")) {
            pdcInput.setDcData(getDcDataFromPPZip(req, agentReqObject, getZipKey()));
        }else{
            pdcInput.setDcData(getDcDataFromZip(req, agentReqObject)); 
        }
    }

    @Override
    public void processRequest(HttpServletRequest req, HttpServletResponse response) throws Exception {
        loadServletSpecificParams(req);
        loadZipData(req);
        parse();
    }

    private static List<DcInput> getDcDataFromPPZip(HttpServletRequest req, AgentRequestObject agentReqObject, String zipKey)
			throws Exception {
		if (S247ServerUtil.isEmpty(zipKey)) {
			throw new S247Exception(S247ErrorCodes.INVALID_KEY, "Invalid zipKey:" + zipKey);
		}
		List<DcInput> dcInputs = new ArrayList<>();
		BufferedInputStream bis = null;
		ZipInputStream zis = null;
		BufferedReader br = null;
		try {
			req.setCharacterEncoding("UTF-16LE");
			ServletInputStream sis = req.getInputStream();
			bis = new BufferedInputStream(sis);
			zis = new ZipInputStream(bis, zipKey.toCharArray());
			StringBuilder sbuilder = null;
			long maxSize = PlusOperationsConfig.DEFAULT.getMaxSize();
			int fileCount = 0;
			LocalFileHeader entry;
			// The body bytes are decoded here explicitly as UTF-16LE, and one reader wraps the zip
			// stream for all entries.
			br = new BufferedReader(new InputStreamReader(zis, Charset.forName("UTF-16LE")));
			while ((entry = zis.getNextEntry()) != null) {
				// fileCount equals the number of entries already read, so the check first fails
				// when a 102nd entry appears.
				if (fileCount > 100) {
					LogsUtil.log(Level.SEVERE,
							"File count in zip exceeds 100 for agent - " + agentReqObject.getAgentKey());
					throw new S247Exception(S247ErrorCodes.FILE_COUNT_EXCEEDS);
				}
				
				// When s_dc is true, the name-prefix check below is skipped and any entry name is
				// accepted.
				boolean isAutomationReq = S247ServerUtil.getBooleanValue(req.getParameter("s_dc"), false);
				
				String fileName = entry.getFileName();
                if (!fileName.startsWith("data/Plugin") && !fileName.startsWith("PluginData/Plugin") && !isAutomationReq) {
					LogsUtil.log(Level.SEVERE,
							"File Name wrong ZIP Slip Securiyt Error- " + agentReqObject.getAgentKey());
					throw new Exception("File Name wrong ZIP Slip Securiyt Error - " + agentReqObject.getAgentKey());
				}
				
				// Names must hold at least two underscores; for example, "data/Plugin_k1_1700"
				// gives plugin key "k1" and DC time 1700. A non-numeric third part fails
				// Long.parseLong.
				String []keys = fileName.split("_");
				String pluginkey = keys[1];
				String dctime = keys[2];
				
				sbuilder = new StringBuilder();
				String line = null;
			    // readLine drops line terminators, so lines are joined without separators and
			    // maxSize counts characters of the joined text. Going over it aborts the whole
			    // upload.
			    while ((line = br.readLine()) != null) {
			    	sbuilder.append(line);
			    	if (sbuilder.length() > maxSize) {
					LogsUtil.log(Level.SEVERE, "FC: DC File size greater than " + maxSize + " fileName: " + fileName
							+ " Agent:" + agentReqObject.getAgentKey());
			    		 throw new S247Exception(S247ErrorCodes.FILE_SIZE_EXCEPTION);
			    	}
			    }
			    DcInput dcInput = new DcInput(sbuilder.toString(), fileName, Long.parseLong(dctime));
				dcInput.setMonitorKey(pluginkey);
				dcInputs.add(dcInput);
				fileCount++;
			}
			// Sorting runs only after every entry has been read, so the result is chronological
			// whatever order the zip stores.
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
		}
		return dcInputs;
	}
	
	/**
	 * Applies the same entry rules as getDcDataFromPPZip to an unencrypted zip read with
	 * java.util.zip, so no key is needed.
	 */
	private static List<DcInput> getDcDataFromZip(HttpServletRequest req, AgentRequestObject agentReqObject)
			throws Exception {
		List<DcInput> dcInputs = new ArrayList<>();
		BufferedInputStream bis = null;
		java.util.zip.ZipInputStream zis = null;
		try {
			req.setCharacterEncoding("UTF-16LE");
			ServletInputStream sis = req.getInputStream();
			bis = new BufferedInputStream(sis);
			zis = new java.util.zip.ZipInputStream(bis);
			StringBuilder sbuilder = null;
			long maxSize = PlusOperationsConfig.DEFAULT.getMaxSize();
			int fileCount = 0;
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (fileCount > 100) {
					LogsUtil.log(Level.SEVERE,
							"File count in zip exceeds 100 for agent - " + agentReqObject.getAgentKey());
					throw new S247Exception(S247ErrorCodes.FILE_COUNT_EXCEEDS);
				} 
				
				boolean isAutomationReq = S247ServerUtil.getBooleanValue(req.getParameter("s_dc"), false);
				
				String fileName = entry.getName();
				if (!fileName.startsWith("data/Plugin") && !fileName.startsWith("PluginData/Plugin") && !isAutomationReq) {
					LogsUtil.log(Level.SEVERE,
							"File Name wrong ZIP Slip Securiyt Error- " + agentReqObject.getAgentKey());
					throw new Exception("File Name wrong ZIP Slip Securiyt Error - " + agentReqObject.getAgentKey());
				}
				
				String []keys = fileName.split("_");
				String pluginkey = keys[1];
				String dctime = keys[2];
				
				sbuilder = new StringBuilder();
				// A new reader is made for each entry, and readLine returns null at the end of the
				// current entry.
				BufferedReader br = new BufferedReader(new InputStreamReader(zis, Charset.forName("UTF-16LE")));
				String line = null;
			    while ((line = br.readLine()) != null) {
			    	sbuilder.append(line);
			    	if (sbuilder.length() > maxSize) {
					LogsUtil.log(Level.SEVERE, "FC: DC File size greater than " + maxSize + " fileName: " + fileName
							+ " Agent:" + agentReqObject.getAgentKey());
			    		 throw new S247Exception(S247ErrorCodes.FILE_SIZE_EXCEPTION);
			    	}
			    }
			    DcInput dcInput = new DcInput(sbuilder.toString(), fileName, Long.parseLong(dctime));
				dcInput.setMonitorKey(pluginkey);
				dcInputs.add(dcInput);
				fileCount++;
			}
			Collections.sort(dcInputs, Comparator.comparing(DcInput::getDcTime));
		} catch (S247Exception se) {
			throw se;
		} catch (Exception e) {
			LogsUtil.log(Level.WARNING, "Exception in reading dc data from zip "+ agentReqObject.getAgentKey(), e);
		} finally {
			if (bis != null) {
				bis.close();
			}
			if (zis != null) {
				zis.close();
			}
		}
		return dcInputs;
	}

    @Override
    public void doPostProcessingActions(HttpServletRequest req, HttpServletResponse response) {
    }

    /**
     * For example, bno 2000 with a zip name under the prefix stays below 2050, so no headers are
     * set, while bno 2000 with any other name reaches 1900 and calls handleFailedData. A
     * non-numeric bno or a null name is only logged.
     */
    private void handleDelay(HttpServletResponse response) {
        try {
            Integer bno = Integer.valueOf(agentReqObject.getBno());
            String zipName = agentReqObject.getZipFileName();

            if ((bno >= 2050 && zipName.startsWith(WINDOWS_ZIP_NAME_PREFIX)) || (bno >= 1900 && !zipName.startsWith(WINDOWS_ZIP_NAME_PREFIX))) {
                handleFailedData(response);
            }  
        } catch (Exception e) {
            LogsUtil.log(Level.SEVERE, "Exception in handleDelay ", e);
        }
    }

    /**
     * With a buffered count, headers are set only above the limit, for example 5 > 3. Without a
     * count, they are set whenever a delay interval is configured.
     */
    private  void handleFailedData(HttpServletResponse response){
        try{   
            if(agentReqObject.getZipsInBuffer() != null){
                int failedZipCount =  agentReqObject.getZipsInBuffer();
                int limit = S247ServerUtil.isNotEmpty( getDcPushZipsCountLimit() ) ? Integer.parseInt(getDcPushZipsCountLimit()) : 0;
                if(  failedZipCount > limit  ){
                    response.setHeader("SUSPEND_UPLOAD_FLAG","true");
                    response.setHeader("SUSPEND_UPLOAD_TIME",""+getDcPushDelayIntervalInSecs());
                }
            }else if (S247ServerUtil.isNotEmpty(getDcPushDelayIntervalInSecs())){
                response.setHeader("SUSPEND_UPLOAD_FLAG","true");
                response.setHeader("SUSPEND_UPLOAD_TIME",""+getDcPushDelayIntervalInSecs());
            }
        }catch(Exception e){
            LogsUtil.log(Level.SEVERE, "Exception in handleFailedData ", e);
        }
    }

    @Override
    public void setResponse(HttpServletRequest req, HttpServletResponse response) {
        // The header decision is made here, after processing, from values loaded by
        // loadRequestObject and loadParams.
        handleDelay(response);
    }

    @Override
    public void handleServletException(S247Exception s247Exception, HttpServletRequest req, HttpServletResponse response) {
    }
}
