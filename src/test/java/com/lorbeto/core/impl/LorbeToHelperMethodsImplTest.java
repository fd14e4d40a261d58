/*
 * Tests the Acrobat Sign helper against AcrobatSignStub and, for connection handling, against a
 * one-shot socket. Each helper comes from a fresh osgi-mock context that AemStart builds with the
 * given integration key and API URL. So tests never share a helper, though they share one stub
 * server and the documents and widgets it stores.
 */
package com.lorbeto.core.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adobe.aemfd.docmanager.Document;
import com.lorbeto.core.LorbeToHelperMethods;
import com.lorbeto.stubs.AcrobatSignStub;
import com.lorbeto.stubs.AemStart;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class LorbeToHelperMethodsImplTest {

	static AcrobatSignStub sign;

	@BeforeAll
	static void startSign() throws Exception {
		// Port 0 lets the system pick a free port, which baseUrl then reads back from the server.
		sign = new AcrobatSignStub(0, "test-key");
	}

	@AfterAll
	static void stopSign() {
		sign.server.stop(0);
	}

	static LorbeToHelperMethods helperWithKeyAt(String integrationKey, String apiUrl) throws Exception {
		BundleContext aem = AemStart.start(Map.of("getIntegrationKey", integrationKey, "getApiUser",
				"signer@example.com", "getApiUrl", apiUrl));
		return aem.getService(aem.getServiceReference(LorbeToHelperMethods.class));
	}

	static Document document(String content) {
		return new Document(new ByteArrayInputStream(content.getBytes()));
	}

	@Test
	void uploadCreateWidgetAndLookUpItsUrl() throws Exception {
		LorbeToHelperMethods helper = helperWithKeyAt("test-key", sign.baseUrl());
		String widgetId = helper.getWidgetID(helper.getTransientDocumentID(document("to sign")));
		assertNotNull(widgetId);
		String url = helper.getWidgetURL(widgetId);
		assertEquals(sign.baseUrl() + "/public/widget?id=" + widgetId, url);
		// The test expects an upper-cased id to find the same URL, so the lookup must not depend
		// on the id's case.
		assertEquals(url, helper.getWidgetURL(widgetId.toUpperCase()));
		// An id the stub never issued must give null rather than an exception.
		assertNull(helper.getWidgetURL("no-such-widget"));
	}

	@Test
	void aWrongIntegrationKeyIsRefused() throws Exception {
		String transientId = helperWithKeyAt("test-key", sign.baseUrl()).getTransientDocumentID(document("to sign"));
		LorbeToHelperMethods helper = helperWithKeyAt("wrong-key", sign.baseUrl());
		// The stub answers 401 to the wrong key; the helper is expected to give null for the
		// widget but to throw NullPointerException on upload.
		assertNull(helper.getWidgetID(transientId));
		assertThrows(NullPointerException.class, () -> helper.getTransientDocumentID(document("x")));
	}

	@Test
	void eachCallClosesItsConnection() throws Exception {
		assertClosesItsConnection("{\"transientDocumentId\": \"t\"}", helper -> helper.getTransientDocumentID(document("x")));
		assertClosesItsConnection("{\"id\": \"w\"}", helper -> helper.getWidgetID("t"));
		assertClosesItsConnection("{\"userWidgetList\": []}", helper -> helper.getWidgetURL("w"));
	}

	interface Call {
		void on(LorbeToHelperMethods helper) throws Exception;
	}

	/**
	 * Answers the call with the given JSON on a bare socket, then reads the request to its end, which
	 * comes only when the client closes the connection.
	 */
	static void assertClosesItsConnection(String json, Call call) throws Exception {
		// Backlog of 1 on the loopback address; the helper built next is pointed at this socket
		// instead of the stub.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			LorbeToHelperMethods helper = helperWithKeyAt("test-key", "http://127.0.0.1:" + server.getLocalPort());
			FutureTask<byte[]> request = new FutureTask<>(() -> {
				try (Socket socket = server.accept()) {
					// The three-second read timeout makes a connection the helper leaves open end
					// in a SocketTimeoutException, which request.get rethrows wrapped, so the test
					// fails instead of hanging.
					socket.setSoTimeout(3000);
					// Content-Length uses the character count, which equals the byte count only
					// because these JSON bodies are plain ASCII.
					socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
							+ json.length() + "\r\n\r\n" + json).getBytes());
					return socket.getInputStream().readAllBytes();
				}
			});
			new Thread(request).start();
			call.on(helper);
			request.get();
		}
	}
}
