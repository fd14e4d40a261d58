package com.mergeandfuse.getserviceuserresolver;

import java.util.Collections;

import org.apache.sling.api.resource.LoginException;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.api.resource.ResourceResolverFactory;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Hands out resolvers of the service user that the subservice below is mapped to.
 */
@Component(service = GetResolver.class, immediate = true)
public class GetResolver {

	public static final String FORMS_SUBSERVICE = "formsservice";

	@Reference
	ResourceResolverFactory resolverFactory;

	/**
	 * A new resolver on each call; the caller owns it.
	 */
	public ResourceResolver getFormsServiceResolver() throws LoginException {
		return resolverFactory.getServiceResourceResolver(
				Collections.<String, Object>singletonMap(ResourceResolverFactory.SUBSERVICE, FORMS_SUBSERVICE));
	}

}
