/*
 * Holds the three e-signature settings for other components; activate copies them from the
 * configuration once, and the getters then return those copies.
 */
package com.lorbeto.core.configuration;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.metatype.annotations.Designate;

@Component(service = LorbeToConfigurationService.class, immediate = true)
@Designate(ocd=LorbeToConfiguration.class)
public class LorbeToConfigurationService {
	
	private String integrationKey;
	private String apiUserEmail;
	private String apiUrl;
		
	public String getIntegrationKey() {
		return integrationKey;
	}

	public String getApiUserEmail() {
		return apiUserEmail;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	/**
	 * Runs before the component is handed out through its service, so callers that reach it by
	 * reference see the fields already set.
	 */
	@Activate
	protected final void activate(LorbeToConfiguration config) {
		integrationKey = config.getIntegrationKey();
		apiUserEmail = config.getApiUser();
		apiUrl = config.getApiUrl();
	}

}
