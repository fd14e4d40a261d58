/*
 * Contract for rendering a print-channel template with data and returning a string result.
 */
package com.lorbeto.core;

import java.io.InputStream;

public interface PrintChannelDocumentHelperMethods {

	public String getPrintChannelDocument(String formPath, InputStream dataStream) throws Exception;
}
