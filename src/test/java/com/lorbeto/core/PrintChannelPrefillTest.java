/*
 * Checks that PrintChannelPrefill answers its service name and gives null until the options'
 * extras hold a "data" entry. After that it hands the same stream back, labelled JSON by default
 * or with whatever content type the options set.
 */
package com.lorbeto.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.adobe.forms.common.service.ContentType;
import com.adobe.forms.common.service.DataOptions;
import com.adobe.forms.common.service.PrefillData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class PrintChannelPrefillTest {

	@Test
	void handsOnTheDataStreamWithItsContentType() throws Exception {
		PrintChannelPrefill prefill = new PrintChannelPrefill();
		DataOptions options = new DataOptions();
		assertEquals("ccm-print-test", prefill.getServiceName());
		// Null while the options carry no extras map at all; the next check shows that an empty
		// map also gives null.
		assertNull(prefill.getPrefillData(options));
		options.setExtras(new HashMap<String, Object>());
		assertNull(prefill.getPrefillData(options));

		InputStream data = new ByteArrayInputStream("<data/>".getBytes());
		options.getExtras().put("data", data);
		PrefillData json = prefill.getPrefillData(options);
		// assertSame proves that the stream is passed on as it is, not read or copied.
		assertSame(data, json.getInputStream());
		assertEquals(ContentType.JSON, json.getContentType());
		options.setContentType(ContentType.XML);
		assertEquals(ContentType.XML, prefill.getPrefillData(options).getContentType());
	}
}
