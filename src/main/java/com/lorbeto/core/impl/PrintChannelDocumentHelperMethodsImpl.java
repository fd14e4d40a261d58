/*
 * Renders a print-channel template with supplied data and sends the result through the signing
 * flow, returning the signing URL. The work runs inside callWith with the forms service resolver.
 * It renders with a server-side merge, then uploads the PDF, creates a widget and looks up its
 * URL, in that order.
 */
package com.lorbeto.core.impl;

import com.lorbeto.core.LorbeToHelperMethods;
import com.lorbeto.core.PrintChannelDocumentHelperMethods;
import com.adobe.aemfd.docmanager.Document;
import com.adobe.fd.ccm.channels.print.api.model.PrintChannel;
import com.adobe.fd.ccm.channels.print.api.model.PrintChannelRenderOptions;
import com.adobe.fd.ccm.channels.print.api.model.PrintDocument;
import com.adobe.fd.ccm.channels.print.api.service.PrintChannelService;
import com.adobe.forms.common.service.ContentType;
import com.adobe.forms.common.service.DataOptions;
import com.adobe.granite.resourceresolverhelper.ResourceResolverHelper;
import com.mergeandfuse.getserviceuserresolver.GetResolver;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(service = PrintChannelDocumentHelperMethods.class, immediate = true)
public class PrintChannelDocumentHelperMethodsImpl implements PrintChannelDocumentHelperMethods {

	@Reference
	GetResolver getResolver;

	@Reference
	ResourceResolverHelper resHelper;

	@Reference
	PrintChannelService printChannelService;

	@Reference
	LorbeToHelperMethods lorbeToHelperMethods;
	

	public String getPrintChannelDocument(final String templateName, final InputStream dataStream)
			throws Exception {
		return resHelper.callWith(getResolver.getFormsServiceResolver(), new Callable<String>() {

			public String call() throws Exception {
				PrintChannel printChannel = printChannelService.getPrintChannel(templateName);
				PrintChannelRenderOptions options = new PrintChannelRenderOptions();
				options.setMergeDataOnServer(true);
				options.setRenderInteractive(false);

				DataOptions dataOptions = new DataOptions();
				dataOptions.setContentType(ContentType.JSON);
				dataOptions.setFormResource(getResolver.getFormsServiceResolver().getResource(templateName));
				// This name matches PrintChannelPrefill's service name, which is how the renderer
				// finds the provider that reads the stream placed under data below.
				dataOptions.setServiceName("ccm-print-test");
				dataOptions.setExtras(new HashMap<String, Object>());
				dataOptions.getExtras().put("data", dataStream);
				options.setDataOptions(dataOptions);

				// The rendered output stream is wrapped as a Document so it can be sent as the
				// multipart upload.
				PrintDocument printDocument = printChannel.render(options);
				Document icDocument = new Document(printDocument.getInputStream());
				// If widget creation fails, getWidgetID returns null, and getWidgetURL then finds
				// no matching widget and returns null, so the method returns null rather than
				// throwing.
				String widgetId=lorbeToHelperMethods.getWidgetID(lorbeToHelperMethods.getTransientDocumentID(icDocument));
				return lorbeToHelperMethods.getWidgetURL(widgetId);
				
			
			}
		});

	}

}
