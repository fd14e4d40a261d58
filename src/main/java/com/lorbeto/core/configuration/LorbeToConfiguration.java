/*
 * Configuration schema for the e-signature client: the integration key, sent as a bearer token;
 * the API user, sent in the x-api-user header; and the base API URL.
 */
package com.lorbeto.core.configuration;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(name="Acrobat Sign Configuration",
description = "Acrobat SignConfiguration")
public @interface LorbeToConfiguration {
	
	@AttributeDefinition(
			name = "Acrobat Sign Integration Key",
			description = "Integration key you created in Acrobat Sign "
	)
	String getIntegrationKey();
		
	/**
	 * Only the address itself is configured, because the helper adds the email: prefix when it
	 * builds the header.
	 */
	@AttributeDefinition(
			name = "X-API-USER",
			description = "X-API-USER email id"
					)
	String getApiUser();

	/**
	 * Base of the three REST endpoints that are called.
	 */
	@AttributeDefinition(
			name = "Acrobat Sign API URL",
			description = "Acrobat Sign API base URL"
					)
	String getApiUrl() default "https://api.na1.adobesign.com";

}
