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
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class LorbeToHelperMethodsImplTest {

	static AcrobatSignStub sign;

	@BeforeAll
	static void startSign() throws Exception {
		sign = new AcrobatSignStub(0, "test-key");
	}

	@AfterAll
	static void stopSign() {
		sign.server.stop(0);
	}

	static LorbeToHelperMethods helperWithKey(String integrationKey) throws Exception {
		BundleContext aem = AemStart.start(Map.of("getIntegrationKey", integrationKey, "getApiUser",
				"signer@example.com", "getApiUrl", sign.baseUrl()));
		return aem.getService(aem.getServiceReference(LorbeToHelperMethods.class));
	}

	static Document document(String content) {
		return new Document(new ByteArrayInputStream(content.getBytes()));
	}

	@Test
	void uploadCreateWidgetAndLookUpItsUrl() throws Exception {
		LorbeToHelperMethods helper = helperWithKey("test-key");
		String widgetId = helper.getWidgetID(helper.getTransientDocumentID(document("to sign")));
		assertNotNull(widgetId);
		String url = helper.getWidgetURL(widgetId);
		assertEquals(sign.baseUrl() + "/public/widget?id=" + widgetId, url);
		assertEquals(url, helper.getWidgetURL(widgetId.toUpperCase()));
		assertNull(helper.getWidgetURL("no-such-widget"));
	}

	@Test
	void aWrongIntegrationKeyIsRefused() throws Exception {
		String transientId = helperWithKey("test-key").getTransientDocumentID(document("to sign"));
		LorbeToHelperMethods helper = helperWithKey("wrong-key");
		assertNull(helper.getWidgetID(transientId));
		assertThrows(NullPointerException.class, () -> helper.getTransientDocumentID(document("x")));
	}
}
