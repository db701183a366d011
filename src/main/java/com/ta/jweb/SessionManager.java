/*
 * Holds a master Page used as a prototype: getNewPage makes a fresh instance for each session,
 * stamps its activity time and counts every page that isn't an AdminPage, while getName returns
 * the master's name with a leading slash.
 */
package com.ta.jweb;

import com.ta.jweb.admin.AdminPage;
import com.ta.jweb.controls.Page;

public class SessionManager {
	private final Page _masterPage;

	public SessionManager(Page masterPage) {
		_masterPage = masterPage;
	}

	public String getName() {
		String name = _masterPage.getName();
		if (!name.startsWith("/"))
			name = "/" + name;
		return name;
	}

	protected Page getNewPage() {
		Page page = _masterPage.createInstance();
		page._activityTimeStamp = System.currentTimeMillis();
		if (page != null && !(page instanceof AdminPage)) {
			AdminPage.incNbPages();
		}

		return page;
	}

	protected final Page getPage() {
		return _masterPage;
	}
}
