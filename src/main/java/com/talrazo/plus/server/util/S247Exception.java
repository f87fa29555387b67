/*
 * Checked exception carrying an S247ErrorCodes value. The one-argument constructor uses the code's
 * name as the message, so getMessage() gives, for example, FILE_SIZE_EXCEPTION.
 */
package com.talrazo.plus.server.util;

import com.talrazo.plus.server.util.enums.S247ErrorCodes;

public class S247Exception extends Exception {

	private final S247ErrorCodes errorCode;

	public S247Exception(S247ErrorCodes errorCode) {
		this(errorCode, errorCode.name());
	}

	public S247Exception(S247ErrorCodes errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public S247ErrorCodes getErrorCode() {
		return errorCode;
	}
}
