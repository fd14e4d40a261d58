/*
 * getPrintChannel reads the template at once through the bound resolver, throwing
 * PrintChannelException when none exists and using the path as a missing title; render appends the
 * data of the first DataProvider with a matching service name, or nothing when none matches,
 * wrapping any failure.
 */
package com.lorbeto.stubs;

import com.adobe.fd.ccm.channels.print.api.exception.PrintChannelException;
import com.adobe.fd.ccm.channels.print.api.model.PrintChannel;
import com.adobe.fd.ccm.channels.print.api.model.PrintChannelRenderOptions;
import com.adobe.fd.ccm.channels.print.api.model.PrintDocument;
import com.adobe.fd.ccm.channels.print.api.service.PrintChannelService;
import com.adobe.forms.common.service.DataOptions;
import com.adobe.forms.common.service.DataProvider;
import com.adobe.forms.common.service.PrefillData;
import com.adobe.granite.resourceresolverhelper.ResourceResolverHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.sling.api.resource.Resource;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Stand-in for AEM Forms' PrintChannelService, with no PDF engine: a template is found through the
 * resolver that ResourceResolverHelper bound, and rendered as its title, then the prefill data of the
 * DataProvider service whose name the render options give.
 */
public class PrintChannelServiceStub implements PrintChannelService {

	private final BundleContext context;
	private final ResourceResolverHelper resolverHelper;

	public PrintChannelServiceStub(BundleContext context, ResourceResolverHelper resolverHelper) {
		this.context = context;
		this.resolverHelper = resolverHelper;
	}

	public PrintChannel getPrintChannel(String templatePath) throws PrintChannelException {
		Resource template = resolverHelper.getResourceResolver().getResource(templatePath);
		if (template == null) {
			throw new PrintChannelException("No print channel template at " + templatePath);
		}
		String title = template.getValueMap().get("jcr:title", templatePath);
		return new PrintChannel() {

			public String getChannelName() {
				return "print";
			}

			public String getPrefillService() {
				return null;
			}

			public PrintDocument render(PrintChannelRenderOptions options) throws PrintChannelException {
				ByteArrayOutputStream document = new ByteArrayOutputStream();
				try {
					document.write((title + "\n").getBytes(StandardCharsets.UTF_8));
					PrefillData data = prefill(options.getDataOptions());
					if (data != null) {
						data.getInputStream().transferTo(document);
					}
				} catch (Exception e) {
					throw new PrintChannelException(e);
				}
				return () -> new ByteArrayInputStream(document.toByteArray());
			}
		};
	}

	private PrefillData prefill(DataOptions options) throws Exception {
		for (ServiceReference<DataProvider> reference : context.getServiceReferences(DataProvider.class, null)) {
			DataProvider provider = context.getService(reference);
			if (provider.getServiceName().equals(options.getServiceName())) {
				return provider.getPrefillData(options);
			}
		}
		return null;
	}
}
