/*
 * Request helpers shared by the handlers. They read a bounded, optionally URL-decoded body, group
 * metric names into JSON, keep a per-request log buffer inside the AgentRequestObject, pull a
 * timestamp out of an uploaded file name, and choose the client address. They keep no state except
 * one shared ObjectMapper, which also backs the JSON built here.
 */
package com.talrazo.plus.client.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrazo.plus.client.util.enums.PlusOperationsConfig;
import com.talrazo.plus.server.util.JSONObjectWrapper;
import com.talrazo.plus.server.util.S247Exception;
import com.talrazo.plus.server.util.S247ServerUtil;
import com.talrazo.plus.server.util.constants.S247Constants;
import com.talrazo.plus.server.util.enums.S247ErrorCodes;
import com.talrazo.plus.server.util.enums.ServerMetrics;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class S247Util {

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	public static String getDataFromRequest(HttpServletRequest req, PlusOperationsConfig config) throws IOException, S247Exception {
		return getDataFromRequest(req, config, false);
	}

	/**
	 * Reads the request body as text, URL-decoded unless skipDecoding is set.
	 * @return the body, or null when it is empty
	 * @throws S247Exception FILE_SIZE_EXCEPTION when the body is longer than the config allows
	 */
	public static String getDataFromRequest(HttpServletRequest req, PlusOperationsConfig config, boolean skipDecoding) throws IOException, S247Exception {
		// The request's charset, or UTF-8 when it declares none, is used only for reading the
		// bytes; the URL decoding below always uses UTF-8.
		String encoding = req.getCharacterEncoding() != null ? req.getCharacterEncoding() : "UTF-8";
		StringBuilder data = new StringBuilder();
		try (Reader reader = new InputStreamReader(req.getInputStream(), encoding)) {
			char[] buffer = new char[8192];
			int len;
			while ((len = reader.read(buffer)) != -1) {
				data.append(buffer, 0, len);
				// The limit counts characters and is checked after each read of up to 8192, so
				// reading stops as soon as it is passed. With DEFAULT at 5,242,880, a body of
				// 5,242,881 characters throws, and one of exactly 5,242,880 is kept.
				if (data.length() > config.getMaxSize()) {
					throw new S247Exception(S247ErrorCodes.FILE_SIZE_EXCEPTION);
				}
			}
		}
		if (data.length() == 0) {
			return null;
		}
		// URLDecoder also turns '+' into a space and throws IllegalArgumentException on a
		// malformed % escape, so set skipDecoding for bodies that are not form-encoded.
		return skipDecoding ? data.toString() : URLDecoder.decode(data.toString(), "UTF-8");
	}

	public static ObjectMapper getObjectMapper(AgentRequestObject agentReqObject) {
		return OBJECT_MAPPER;
	}

	/**
	 * Groups the metric names by the name of their node; metrics without a node go under "metrics".
	 */
	public static JSONObjectWrapper constructMetricsJson(List<ServerMetrics> selectedMetrics) {
		// The insertion-ordered map and sets keep nodes and names in first-seen order and drop
		// repeated names. Metrics a and c on node n1 and b with no node give
		// {"n1":["a","c"],"metrics":["b"]}; an empty list gives {}.
		Map<String, Set<String>> metricsByNode = new LinkedHashMap<>();
		for (ServerMetrics metric : selectedMetrics) {
			String nodeName = metric.getNode() != null ? metric.getNode().getNodeName() : "metrics";
			metricsByNode.computeIfAbsent(nodeName, key -> new LinkedHashSet<>()).add(metric.getName());
		}
		JSONObjectWrapper metricsJson = new JSONObjectWrapper(OBJECT_MAPPER);
		for (Map.Entry<String, Set<String>> entry : metricsByNode.entrySet()) {
			metricsJson.put(entry.getKey(), entry.getValue());
		}
		return metricsJson;
	}

	public static StringBuilder getStringBuilderForRequest(AgentRequestObject agentReqObject) {
		StringBuilder sb = (StringBuilder) agentReqObject.get("requestLog");
		if (sb == null) {
			sb = new StringBuilder();
			agentReqObject.put("requestLog", sb);
		}
		return sb;
	}

	/**
	 * The collection time is the number after the file name's last '_', up to the next '.'.
	 */
	public static long getDcTimeFromFCFileName(String fileName) {
		int start = fileName.lastIndexOf('_');
		if (start < 0) {
			return 0;
		}
		// The '.' is searched for only after the underscore, so Agent_1700000000000.txt gives
		// 1700000000000. A name with no '_', or with a non-numeric tail such as Agent_x.txt, gives
		// 0.
		int end = fileName.indexOf('.', start);
		String dcTime = end < 0 ? fileName.substring(start + 1) : fileName.substring(start + 1, end);
		return S247ServerUtil.parseLongValue(dcTime, 0L);
	}

	public static String getRemoteAddrInfo(HttpServletRequest req) {
		String remoteIp = req.getHeader(S247Constants.REMOTEIP_HEADER_NAME);
		return remoteIp != null ? remoteIp : req.getRemoteAddr();
	}
}
