package com.talrazo.plus.server.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging for the library through one java.util.logging Logger. A request id set on the current
 * thread is put in front of every message that thread logs.
 */
public class LogsUtil {

	private static final Logger LOGGER = Logger.getLogger("com.talrazo.plus");

	private static final ThreadLocal<String> REQUEST_ID = new ThreadLocal<>();

	public static void log(Level level, String message) {
		LOGGER.log(level, withRequestId(message));
	}

	public static void log(Level level, String message, Throwable thrown) {
		LOGGER.log(level, withRequestId(message), thrown);
	}

	public static void setRequestId(String requestId) {
		REQUEST_ID.set(requestId);
	}

	public static void resetRequestID() {
		REQUEST_ID.remove();
	}

	public static void initialisationError(String message) {
		log(Level.SEVERE, message);
	}

	private static String withRequestId(String message) {
		String requestId = REQUEST_ID.get();
		return requestId == null ? message : requestId + " " + message;
	}
}
