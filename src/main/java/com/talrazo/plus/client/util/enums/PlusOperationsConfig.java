package com.talrazo.plus.client.util.enums;

/**
 * The largest input, in characters, that is read for each kind of agent data.
 */
public enum PlusOperationsConfig {

	INPUTSTREAM_JSON(5L * 1024 * 1024),
	DATA_COLLECTION_FILE(10L * 1024 * 1024),
	DEFAULT(5L * 1024 * 1024);

	private final long maxSize;

	PlusOperationsConfig(long maxSize) {
		this.maxSize = maxSize;
	}

	public long getMaxSize() {
		return maxSize;
	}
}
