/*
 * Prefill data provider registered under the service name ccm-print-test, which hands the renderer
 * whatever input stream a caller placed in the options' extras under the key data.
 */
package com.lorbeto.core;

import com.adobe.forms.common.service.ContentType;
import com.adobe.forms.common.service.DataOptions;
import com.adobe.forms.common.service.DataProvider;
import com.adobe.forms.common.service.FormsException;
import com.adobe.forms.common.service.PrefillData;

import java.io.InputStream;

import org.osgi.service.component.annotations.Component;

@Component(immediate = true, service = DataProvider.class)
public class PrintChannelPrefill implements DataProvider {

	@Override
	public String getServiceDescription() {
		return "Prefill Service for IC Print Channel";
	}

	@Override
	public String getServiceName() {
		return "ccm-print-test";
	}

	@Override
	public PrefillData getPrefillData(DataOptions dataOptions) throws FormsException {
		PrefillData prefillData = null;
		// A missing options object, extras map or data entry yields null, meaning no prefill data.
		// The extras value must be an InputStream or the cast fails, and the content type falls
		// back to JSON when the options give none.
		if (dataOptions != null && dataOptions.getExtras() != null && dataOptions.getExtras().get("data") != null) {
			InputStream is = (InputStream) dataOptions.getExtras().get("data");
			prefillData = new PrefillData(is,
					(dataOptions.getContentType() != null) ? dataOptions.getContentType() : ContentType.JSON);
		}
		return prefillData;
	}
}
