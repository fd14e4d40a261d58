/*
 * Contract for the three e-signature steps: upload a document to get a transient ID, create a
 * widget from that ID, then resolve the widget's URL.
 */
package com.lorbeto.core;

import com.adobe.aemfd.docmanager.Document;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public interface LorbeToHelperMethods {
	public String getTransientDocumentID(Document inputFile) throws IOException;

	public String getWidgetID(String transientDocumentId);

	public String getWidgetURL(String widgetID) throws ClientProtocolException, IOException;
}
