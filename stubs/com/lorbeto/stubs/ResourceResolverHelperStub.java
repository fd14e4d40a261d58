package com.lorbeto.stubs;

import com.adobe.granite.resourceresolverhelper.ResourceResolverHelper;

import java.util.concurrent.Callable;

import org.apache.sling.api.resource.ResourceResolver;

/**
 * Stand-in for AEM's ResourceResolverHelper: binds a resolver to the thread for the length of a call.
 */
public class ResourceResolverHelperStub implements ResourceResolverHelper {

	private final ThreadLocal<ResourceResolver> bound = new ThreadLocal<>();

	public ResourceResolver getResourceResolver() {
		return bound.get();
	}

	public <Type> Type getResourceResolverAs(Class<Type> type) {
		return bound.get().adaptTo(type);
	}

	public <Type> Type callWith(ResourceResolver resolver, Callable<Type> callable) throws Exception {
		ResourceResolver previous = bound.get();
		bound.set(resolver);
		try {
			return callable.call();
		} finally {
			bound.set(previous);
		}
	}
}
