/*
 * Holds a download URL and checksum map for an agent upgrade bundle, plus a servlet-download flag
 * that starts false and changes only through its setter.
 */
package com.talrazo.plus.util.dto;

import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;

import java.util.Map;

/**
 * Entity class for holding bundle url and checksum details
 * 
 *
 */

public class AgentUpgradeObject {

	private String downloadURL;
	private Map<String, String> checksumMap;
	private boolean servletDownload = false;

	public AgentUpgradeObject(String url, Map<String, String> checksumMap) throws S247Exception {

		// Construction fails fast on a URL that S247ServerUtil.isEmpty rejects or on a null or
		// empty checksum map, so every instance carries both.
		if (S247ServerUtil.isEmpty(url)) {
			throw new S247Exception(S247ErrorCodes.UPGRADE_URL_INVALID);
		}
		if (checksumMap == null || checksumMap.isEmpty()) {
			throw new S247Exception(S247ErrorCodes.UPGRADE_CHECKSUM_INVALID);
		}
		this.downloadURL = url;
		// The given map reference is kept as is, so later changes to it show through
		// getChecksumMap.
		this.checksumMap = checksumMap;
	}
	
	public String getDownloadURL() {
		return downloadURL;
	}
	public Map<String, String> getChecksumMap() {
		return checksumMap;
	}

	public boolean isServletDownload() {
		return servletDownload;
	}

	public void setServletDownload(boolean servlet) {
		this.servletDownload = servlet;
	}
}
