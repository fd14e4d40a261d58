/**
 * Declares export version 1.0 for the filters package.
 */
@Version("1.0")
package com.lorbeto.core.filters;

import org.osgi.annotation.versioning.Version;
