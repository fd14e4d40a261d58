/*
 * Passivation copies the given head bytes, then the rest of the connection's stream, into one
 * in-memory array; inlined, dispose and release do nothing.
 */
package com.adobe.aemfd.docmanager.internal.passivation;

import com.adobe.aemfd.docmanager.internal.source.ByteArraySourceHandler;
import com.adobe.aemfd.docmanager.passivation.DocumentPassivationHandler;
import com.adobe.aemfd.docmanager.passivation.PassivationConnection;
import com.adobe.aemfd.docmanager.passivation.PassivationType;
import com.adobe.aemfd.docmanager.source.DocumentSourceHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for AEM's document manager at run time: the content of a Document made from a stream,
 * kept in memory however long it is.
 */
public class InputStreamPassivationHandler implements DocumentPassivationHandler {

	private final InputStream in;

	public InputStreamPassivationHandler(InputStream in) {
		this.in = in;
	}

	public PassivationConnection openConnectionForPassivation() {
		return new PassivationConnection(in, -1, null);
	}

	public void inlined() {
	}

	public DocumentSourceHandler handlePassivation(byte[] head, PassivationConnection connection) throws IOException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		content.write(head);
		connection.getContentStream().transferTo(content);
		return new ByteArraySourceHandler(content.toByteArray(), connection.getContentType());
	}

	public void dispose(PassivationConnection connection, boolean passivated, PassivationType type) {
	}

	public void release(boolean passivated, PassivationType type) {
	}
}
