package com.ta.jweb.controls;

import javax.servlet.http.HttpServletResponse;

/**
 * similar to IEventListener, but events from Pages. For certain Page events
 * additional actions might be required
 */
public interface IPageEventListener {

	/**
	 * called when Page is resized
	 */
	void resize(int width, int height);

	/**
	 * called when a file download is requested
	 */
	void requestDownload(HttpServletResponse response, String fileName);

	/**
	 * called when querystring has changed
	 * 
	 * @param queryString
	 *            the new querystring
	 */
	void queryStringChanged(String queryString);
}
