/*
 * Abstract source of named resource streams and their base path.
 */
package com.ta.jweb;

import java.io.InputStream;

public abstract class ResourceProvider {
	public abstract InputStream getResource(String sName);
	public abstract String getResourceBase();
}
