package com.adobe.aemfd.docmanager.internal.source;

import com.adobe.aemfd.docmanager.source.DocumentSourceHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Stand-in for AEM's document manager at run time: a Document's content held in memory.
 */
public class ByteArraySourceHandler implements DocumentSourceHandler {

	private final byte[] data;

	public ByteArraySourceHandler(byte[] data, String type) {
		this.data = data;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(data);
	}

	public long length() {
		return data.length;
	}

	public void dispose() {
	}
}
