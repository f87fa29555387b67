/*
 * Collects request parameters for one incoming upload: loadParams reads the servlet request, keeps
 * some values on this object and writes the rest onto the given AgentRequestObject, while dcData
 * is supplied later through its setter.
 */
package com.talrazo.plus.client.util.dto;

import com.talrazo.plus.client.util.AgentRequestObject;
import com.talrazo.plus.client.util.DcInput;
import com.talrazo.plus.client.util.S247Util;
import com.talrazo.plus.server.util.S247ServerUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class FCInput {
	
	private Long sct;
	private List<DcInput> dcData;
	private String installer;
	private String timestamp;
	private JSONObject allCache;
	
	public void loadParams(HttpServletRequest request, AgentRequestObject agentRequestObject) {
		// sct and timestamp are assigned only when their parameter is non-empty, so otherwise they
		// keep their earlier value, which is null on a fresh object; a non-numeric sct makes
		// Long.parseLong throw NumberFormatException.
		if(S247ServerUtil.isNotEmpty(request.getParameter("sct"))) {
			sct = Long.parseLong(request.getParameter("sct"));
		}
		
		if (S247ServerUtil.isNotEmpty(request.getParameter("ZIPS_IN_BUFFER"))) {
			 agentRequestObject.setZipsInBuffer(Integer.parseInt(S247ServerUtil.trim(request.getParameter("ZIPS_IN_BUFFER"), "0")));
		}
		// Unlike the guarded values, FILENAME and installer are copied unconditionally, so an
		// absent parameter stores null.
		agentRequestObject.setZipFileName(request.getParameter("FILENAME"));
		agentRequestObject.setRemoteAddr(S247Util.getRemoteAddrInfo(request));
		installer = request.getParameter("installer");
		if (S247ServerUtil.isNotEmpty(request.getParameter("timeStamp"))) {
			timestamp = request.getParameter("timeStamp");
		}
	}

	public Long getSct() {
		return sct;
	}
	
	public List<DcInput> getDcData() {
		return dcData;
	}
	
	public String getInstaller() {
		return installer;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	public JSONObject getAllCache() {
		return allCache;
	}

	public void setDcData(List<DcInput> dcData) {
		this.dcData = dcData;
	}
	
}
