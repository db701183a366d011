package com.ta.jweb;

import java.io.InputStream;

/**
 * Default {@linkplain ResourceProvider} class that handles default resources in application jar
 * under /resources sub folder
 * 
 *
 */
public class DefaultResourceProvider extends ResourceProvider {

	/**
	 * Return the resource base path of the HTML part of the page
	 * 
	 */
	@Override
	public String getResourceBase() {
		return "/resources";
	}

	/**
	 * Return the resource file
	 * 
	 * @param sResource The file name to return for example : /index.html
	 * @return The file stream
	 */
	@Override
	public InputStream getResource(String sResource) {
		// A name with a leading slash resolves from the classpath root, otherwise relative to
		// com/ta/jweb; null is returned when nothing matches.
		return getClass().getResourceAsStream(sResource);
	}

}
