/**
 * Declares OSGi semantic version 1.0 for the exported servlets package.
 */
@Version("1.0")
package com.lorbeto.core.servlets;

import org.osgi.annotation.versioning.Version;
