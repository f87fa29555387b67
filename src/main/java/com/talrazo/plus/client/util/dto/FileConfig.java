package com.talrazo.plus.client.util.dto;

import java.io.InputStream;

/**
 * A file sent to an agent: its name, its content and, where known, its content type.
 */
public class FileConfig {

	private final String fileName;
	private final InputStream inputStream;
	private String contentType;

	public FileConfig(String fileName, InputStream inputStream) {
		this.fileName = fileName;
		this.inputStream = inputStream;
	}

	public String getFileName() {
		return fileName;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
