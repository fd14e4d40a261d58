/*
 * Client for the e-signature REST API that turns a document into a public signing URL in three
 * calls. getTransientDocumentID uploads the file and returns its transient ID, getWidgetID creates
 * a widget from that ID, and getWidgetURL lists widgets and picks the one whose ID matches. Each
 * call reads the key, user and base URL from the configuration service, then builds and closes its
 * own HTTP client. The calls must run in that order, each fed the previous result.
 */
package com.lorbeto.core.impl;

import com.lorbeto.core.LorbeToHelperMethods;
import com.lorbeto.core.configuration.LorbeToConfigurationService;
import com.adobe.aemfd.docmanager.Document;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service=LorbeToHelperMethods.class, immediate=true)
public class LorbeToHelperMethodsImpl implements LorbeToHelperMethods {

	/**
	 * Injected configuration; every method reads its values at the start of each call rather than
	 * caching them.
	 */
	@Reference
	LorbeToConfigurationService lorbeToConfig;
	
	private final Logger log = LoggerFactory.getLogger(getClass());
	

	@Override
	public String getTransientDocumentID(Document documentForSigning) throws IOException {
		String integrationKey=lorbeToConfig.getIntegrationKey();
		String apiUser=lorbeToConfig.getApiUserEmail();
		// All endpoints here are built from the configured API URL.
		String url=lorbeToConfig.getApiUrl()+"/api/rest/v6/transientDocuments";
		MultipartEntityBuilder builder=MultipartEntityBuilder.create();
		CloseableHttpClient httpClient = HttpClientBuilder.create().build();
		HttpPost httpPost=new HttpPost(url);
		httpPost.addHeader("x-api-user","email:"+apiUser );
		httpPost.addHeader("Authorization", "Bearer "+integrationKey);
		// The upload is a multipart body: the binary part named File carries the document stream
		// under a fixed file name, and a File-Name text part repeats that name.
		builder.addBinaryBody(
			    "File",
			    documentForSigning.getInputStream(),
			    ContentType.DEFAULT_BINARY,
			    "NDA.PDF"
			);
		builder.addTextBody("File-Name", "NDA.pdf");
		HttpEntity entity=builder.build();
		log.debug("Build the entity");
		httpPost.setEntity(entity);
		// Listing the client as a resource closes both it and the response when the block exits,
		// including on exceptions. The status code is only logged, and the body is parsed as a
		// JSON object whose transientDocumentId field becomes the result.
		try (httpClient; CloseableHttpResponse response=httpClient.execute(httpPost)) {
			log.debug("Sent the request!!!!");
			log.debug("REsponse code "+response.getStatusLine().getStatusCode());
			String transientDocumentId=JsonParser.parseString(EntityUtils.toString(response.getEntity())).getAsJsonObject().get("transientDocumentId").getAsString();
			log.debug("Transient ID  "+transientDocumentId);
			return transientDocumentId;
		}
	}

	@Override
	public String getWidgetID(String transientDocumentID) {
		String integrationKey=lorbeToConfig.getIntegrationKey();
		String apiUser=lorbeToConfig.getApiUserEmail();
		String url=lorbeToConfig.getApiUrl()+"/api/rest/v6/widgets";
		CloseableHttpClient httpClient = HttpClientBuilder.create().build();
		HttpPost httpPost=new HttpPost(url);
		httpPost.addHeader("x-api-user","email:"+apiUser );
		httpPost.addHeader("Authorization", "Bearer "+integrationKey);
		// Fixed request body for the widget; only the transientDocumentId placeholder in the first
		// fileInfos entry is replaced before sending.
		String requestTemplate="{\r\n"
				+ "  \"fileInfos\": [\r\n"
				+ "    {\r\n"
				+ "      \"transientDocumentId\": \"a\"\r\n"
				+ "    }\r\n"
				+ "  ],\r\n"
				+ "  \"name\": \"Release and Waiver Agreement\",\r\n"
				+ "  \"state\": \"ACTIVE\",\r\n"
				+ "  \"widgetParticipantSetInfo\": {\r\n"
				+ "    \"memberInfos\": [\r\n"
				+ "      {\r\n"
				+ "        \"email\": \"\"\r\n"
				+ "      }\r\n"
				+ "    ],\r\n"
				+ "    \"role\": \"SIGNER\"\r\n"
				+ "  }\r\n"
				+ "}";
		JsonObject jsonReq=JsonParser.parseString(requestTemplate).getAsJsonObject();
		// addProperty overwrites the placeholder, so passing abc123 yields fileInfos [
		// {transientDocumentId: abc123} ] with the rest of the template unchanged.
		jsonReq.getAsJsonArray("fileInfos").get(0).getAsJsonObject().addProperty("transientDocumentId", transientDocumentID);
		log.debug("The updated json object is "+jsonReq);		
	    // Any exception from building the entity, making the call or reading the id field is
	    // logged at debug level, and the method then returns null instead of throwing.
	    try {
	    	StringEntity stringEntity = new StringEntity(jsonReq.toString());
			httpPost.setEntity(stringEntity);
			httpPost.addHeader("Content-Type", "application/json");
			try (httpClient; CloseableHttpResponse response = httpClient.execute(httpPost)) {
				log.debug("The response is  " + response.getStatusLine().getStatusCode());
				String widgetID = JsonParser.parseString(EntityUtils.toString(response.getEntity())).getAsJsonObject().get("id").getAsString();
				log.debug("The widget id is " + widgetID);
				return widgetID;
			}
		} catch (Exception e) {
			log.debug("Error in getting Widget ID:" + e.getMessage());
		}
	    return null;
		
		
	}

	@Override
	public String getWidgetURL(String widgetId) throws ClientProtocolException, IOException {
		/*
		 * {"userWidgetList":[{"id": "a","url":
		 * "https://secure.na1.adobesign.com/public/widget?id=123"}]}
		 */
		
		log.debug("$$$$ in get Widget URL for "+widgetId+ "widget id");
		// This is the same widgets endpoint used for creation, now read with GET to list the
		// user's widgets.
		String url=lorbeToConfig.getApiUrl()+"/api/rest/v6/widgets";
		CloseableHttpClient httpClient = HttpClientBuilder.create().build();
		HttpGet httpGet=new HttpGet(url);
		httpGet.addHeader("x-api-user","email:"+lorbeToConfig.getApiUserEmail() );
		httpGet.addHeader("Authorization", "Bearer "+lorbeToConfig.getIntegrationKey());
		JsonObject jsonResponse;
		// The response and client are closed here; only the parsed JSON object is used afterwards.
		try (httpClient; CloseableHttpResponse response=httpClient.execute(httpGet)) {
			jsonResponse=JsonParser.parseString(EntityUtils.toString(response.getEntity())).getAsJsonObject();
		}
		log.debug("The json response from get widgets is "+jsonResponse.toString());
		JsonArray userWidgetList=jsonResponse.get("userWidgetList").getAsJsonArray();
		log.debug("The array size is "+userWidgetList.size());
		// Linear scan over userWidgetList comparing IDs case-insensitively. For the shape in the
		// comment above, asking for A returns that widget's url; no match, including a null
		// widgetId, returns null.
		for(int i=0;i<userWidgetList.size();i++) {
			log.debug("Getting widget object "+i);
			JsonObject widget=userWidgetList.get(i).getAsJsonObject();
			log.debug("The widget object "+i+"is "+widget.toString());
			if(widget.get("id").getAsString().equalsIgnoreCase(widgetId)) {
				log.debug("Bingo found the matching widget id  "+i);
				return widget.get("url").getAsString();
			}
		}
		return null;
	}

	

}
