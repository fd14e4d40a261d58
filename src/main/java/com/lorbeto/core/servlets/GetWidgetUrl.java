/*
 * Handles JSON POSTs by reading the whole body as UTF-8 and taking its icTemplate string. That
 * name and the full body are passed to the injected helper. The helper's result is returned as a
 * JSON object with a single widgetURL field. Any exception from reading, parsing or the helper
 * falls to one catch that sets status 500.
 */
package com.lorbeto.core.servlets;

import com.lorbeto.core.PrintChannelDocumentHelperMethods;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.Servlet;

import org.apache.commons.io.IOUtils;
import org.apache.sling.api.SlingHttpServletRequest;
import org.apache.sling.api.SlingHttpServletResponse;
import org.apache.sling.api.servlets.SlingAllMethodsServlet;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound to a fixed path, so only POST requests to exactly this path reach doPost.
 */
@Component(service=Servlet.class,
        property={
                "sling.servlet.methods=post",
                "sling.servlet.paths="+ "/bin/getwidgeturl"
        })
public class GetWidgetUrl extends SlingAllMethodsServlet 
{
	private static final long serialVersionUID=1L;
	private static final Logger log = LoggerFactory.getLogger(GetWidgetUrl.class);
	@Reference
	PrintChannelDocumentHelperMethods printChannelDocument;

	@Override
	protected void doPost(SlingHttpServletRequest request, SlingHttpServletResponse response) {
		
		try {
			
				// This reads the request stream to its end, so later steps must reuse this string
				// rather than the stream.
				String jsonString = IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8.name());
				log.debug("####Form Data is  " + jsonString);
				
				JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
				log.debug("The json object is "+jsonObject.toString());
				// A missing key makes get return null, and a non-primitive value makes getAsString
				// throw; either way control jumps to the catch.
				String icTemplate = jsonObject.get("icTemplate").getAsString();
				log.debug("The icTemplate is "+icTemplate);
				// The stream is rebuilt from the string because the request stream is already used
				// up, and the helper receives the entire JSON rather than just the template.
				InputStream targetStream = new ByteArrayInputStream(jsonString.getBytes(StandardCharsets.UTF_8));
				
				String widgetURL = printChannelDocument.getPrintChannelDocument(icTemplate, targetStream);
				log.debug("The widget url is "+widgetURL);
				JsonObject jsonResponse = new JsonObject();
				jsonResponse.addProperty("widgetURL", widgetURL);
                response.setContentType("application/json");
                response.setCharacterEncoding("utf-8");
				PrintWriter out = response.getWriter();
                out.println(jsonResponse.toString());
                out.flush();

				
		}catch(Exception e) {
			// Every failure ends here, logged only at debug; the client gets an error status and no
			// JSON body.
			log.debug("The error is :" +e.getMessage());
			response.setStatus(SlingHttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

}
