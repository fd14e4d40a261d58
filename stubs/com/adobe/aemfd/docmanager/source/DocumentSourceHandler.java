package com.adobe.aemfd.docmanager.source;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for AEM's document manager at run time: where a Document's content is read from.
 */
public interface DocumentSourceHandler {

	InputStream getInputStream() throws IOException;

	long length() throws IOException;

	void dispose();
}
