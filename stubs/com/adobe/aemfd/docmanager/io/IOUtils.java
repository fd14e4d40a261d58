package com.adobe.aemfd.docmanager.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for AEM's document manager at run time: reads up to max bytes, or all when max is null.
 */
public class IOUtils {

	public static byte[] getBytes(InputStream in, Integer max) throws IOException {
		return max == null ? in.readAllBytes() : in.readNBytes(max);
	}
}
