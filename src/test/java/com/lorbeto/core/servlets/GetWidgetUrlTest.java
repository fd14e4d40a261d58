/*
 * Runs the whole flow through the /bin/getwidgeturl servlet: a POSTed JSON body names a template
 * and carries data, and the servlet's answer holds a widgetURL on the stub. Both tests share one
 * stub and one AEM context.
 */
package com.lorbeto.core.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.lorbeto.stubs.AcrobatSignStub;
import com.lorbeto.stubs.AemStart;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.sling.servlethelpers.MockSlingHttpServletResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class GetWidgetUrlTest {

	static AcrobatSignStub sign;
	static BundleContext aem;

	@BeforeAll
	static void start() throws Exception {
		sign = new AcrobatSignStub(0, "test-key");
		aem = AemStart.start(Map.of("getIntegrationKey", "test-key", "getApiUser", "signer@example.com", "getApiUrl",
				sign.baseUrl()));
	}

	@AfterAll
	static void stop() {
		sign.server.stop(0);
	}

	@Test
	void postedDataGivesAWidgetUrlWhoseDocumentHoldsIt() throws Exception {
		String body = "{\"icTemplate\": \"" + AemStart.TEMPLATE + "\", \"name\": \"Jane Doe\"}";
		String widgetURL = JsonParser.parseString(AemStart.post(aem, body.getBytes(StandardCharsets.UTF_8))
				.getOutputAsString()).getAsJsonObject().get("widgetURL").getAsString();
		assertTrue(widgetURL.startsWith(sign.baseUrl() + "/public/widget?id="));
		String document = new String(new URL(widgetURL).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals("Release and Waiver Agreement\n" + body, document);
	}

	@Test
	void aBodyItCannotUseIsAnErrorWithNothingWritten() throws Exception {
		// One body lacks icTemplate and one names a path with no template; each must give status
		// 500 and an empty body.
		for (String body : new String[] { "{\"name\": \"Jane Doe\"}", "{\"icTemplate\": \"/content/none\"}" }) {
			MockSlingHttpServletResponse response = AemStart.post(aem, body.getBytes());
			assertEquals(500, response.getStatus());
			assertEquals("", response.getOutputAsString());
		}
	}
}
