package com.lorbeto.stubs;

import com.adobe.fd.ccm.channels.print.api.service.PrintChannelService;
import com.adobe.granite.resourceresolverhelper.ResourceResolverHelper;
import com.lorbeto.core.PrintChannelPrefill;
import com.lorbeto.core.configuration.LorbeToConfigurationService;
import com.lorbeto.core.impl.LorbeToHelperMethodsImpl;
import com.lorbeto.core.impl.PrintChannelDocumentHelperMethodsImpl;
import com.lorbeto.core.servlets.GetWidgetUrl;
import com.mergeandfuse.getserviceuserresolver.GetResolver;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.Servlet;

import org.apache.sling.api.resource.ResourceResolverFactory;
import org.apache.sling.api.resource.ResourceUtil;
import org.apache.sling.servlethelpers.MockSlingHttpServletRequest;
import org.apache.sling.servlethelpers.MockSlingHttpServletResponse;
import org.apache.sling.testing.mock.osgi.MockOsgi;
import org.apache.sling.testing.resourceresolver.MockResourceResolverFactory;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for AEM 6.5 Forms as the bundle's host: an osgi-mock bundle context with the Forms
 * stand-ins and a repository holding one print channel template, the bundle's six components
 * activated from their DS descriptors, and a POST sent to the servlet at /bin/getwidgeturl.
 * Start: AemStart configuration.properties request.json
 */
public class AemStart {

	public static final String TEMPLATE = "/content/dam/formsanddocuments/lorbeto/release-waiver";

	public static BundleContext start(Map<String, Object> signConfiguration) throws Exception {
		BundleContext context = MockOsgi.newBundleContext();
		MockResourceResolverFactory repository = new MockResourceResolverFactory();
		ResourceUtil.getOrCreateResource(repository.getServiceResourceResolver(null), TEMPLATE,
				Map.of("jcr:title", "Release and Waiver Agreement"), null, true);
		context.registerService(ResourceResolverFactory.class, repository, null);
		ResourceResolverHelperStub resolverHelper = new ResourceResolverHelperStub();
		context.registerService(ResourceResolverHelper.class, resolverHelper, null);
		context.registerService(PrintChannelService.class, new PrintChannelServiceStub(context, resolverHelper), null);
		MockOsgi.registerInjectActivateService(LorbeToConfigurationService.class, context, signConfiguration);
		for (Class<?> component : List.of(LorbeToHelperMethodsImpl.class, GetResolver.class, PrintChannelPrefill.class,
				PrintChannelDocumentHelperMethodsImpl.class, GetWidgetUrl.class)) {
			MockOsgi.registerInjectActivateService(component, context);
		}
		return context;
	}

	/**
	 * The servlet is taken straight from the service registry by its sling.servlet.paths property
	 * and called directly. In AEM, Sling resolves the request path and runs authentication and
	 * filters first.
	 */
	public static MockSlingHttpServletResponse post(BundleContext context, byte[] body) throws Exception {
		Servlet servlet = context.getService(context
				.getServiceReferences(Servlet.class, "(sling.servlet.paths=/bin/getwidgeturl)").iterator().next());
		MockSlingHttpServletRequest request = new MockSlingHttpServletRequest(null);
		request.setMethod("POST");
		request.setContent(body);
		MockSlingHttpServletResponse response = new MockSlingHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void main(String[] args) throws Exception {
		Properties signConfiguration = new Properties();
		try (Reader in = Files.newBufferedReader(Path.of(args[0]))) {
			signConfiguration.load(in);
		}
		MockSlingHttpServletResponse response = post(start(new HashMap(signConfiguration)),
				Files.readAllBytes(Path.of(args[1])));
		System.out.println(response.getStatus() + " " + response.getOutputAsString());
	}
}
