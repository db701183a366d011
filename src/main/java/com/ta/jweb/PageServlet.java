/*
 * Serves a browser front end backed by one Page object per HTTP session, plus a directory listing
 * for a file-tree widget. doGet reads the page id from the session attribute "page", looks it up
 * in PagePool and creates and registers a new Page when none is found, then dispatches on the
 * request path: first page, long-polled updates, form contents, downloads, resources or the
 * initial page. The session attributes "page", "lock" and "lastUpdated" carry state between
 * requests: a request to "/" drops the lock and timestamp so the next update starts over. doPost
 * writes one directory's entries as an HTML list.
 */
package com.ta.jweb;

import com.ta.jweb.controls.Page;
import com.ta.jweb.controls.TextBox;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageServlet extends HttpServlet {

	private static final long serialVersionUID = -853822168551593523L;
	/**
	 * Supplies a fresh Page whenever a session has none in PagePool.
	 */
	final SessionManager _master;
	final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

	/**
	 * Read once at class load; any value of the "verbose" system property turns tracing on.
	 */
	private static boolean DEBUG = System.getProperty("verbose") != null;

	protected PageServlet(SessionManager master) {
		_master = master;
	}

	/**
	 * A leading "!" adds a ".." entry for the parent and a leading "~" lists directories only; "~"
	 * is copied into every directory rel so nested expansions stay directory-only. "!" is stripped
	 * first, so "!~/home/user" sets both flags and the parent entry gets rel "!~/home/".
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			PrintWriter out = response.getWriter();

			String dir = request.getParameter("dir");
			if (dir == null)
				return;
			trace(request.getSession().hashCode(), "doPost : " + dir);
			// An empty "dir" makes charAt throw here, which ends in the catch below with nothing
			// written.
			if (dir.charAt(dir.length() - 1) == '\\')
				dir = dir.substring(0, dir.length() - 1) + "/";
			dir = URLDecoder.decode(dir, "UTF-8");
			boolean bAddParent = false;
			if (dir.startsWith("!")) {
				dir = dir.substring(1);
				bAddParent = true;
			}
			boolean bDirectoryOnly = false;
			String prefix = "";
			if (dir.startsWith("~")) {
				dir = dir.substring(1);
				bDirectoryOnly = true;
				prefix = "~";
			}

			// The trailing slash lets dir + file form a child path directly.
			if (dir.charAt(dir.length() - 1) != '/')
				dir = dir + "/";
			if (new File(dir).exists()) {
				String[] files = new File(dir).list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// Names starting with '.' are left out of the listing.
						return name.charAt(0) != '.';
					}
				});
				// Both passes below walk this sorted array, so folders and files each come out in
				// case-insensitive order.
				Arrays.sort(files, String.CASE_INSENSITIVE_ORDER);
				out.print("<ul class=\"jqueryFileTree\" style=\"display: none;\">");

				if (bAddParent) {
					File fParent = new File(dir).getParentFile();
					if (fParent != null) {
						out.print("<li class=\"directory upper\"><a href=\"#\" rel=\"!" + prefix + TextBox.escapeHtml(fParent.getAbsolutePath()) + "/\">..</a></li>");
					}

				}

				// Directories are written in a first pass and files in a second, so folders always
				// precede files.
				for (String file : files) {
					if (new File(dir, file).isDirectory())
						out.print("<li class=\"directory collapsed\"><a href=\"#\" rel=\"" + prefix + TextBox.escapeHtml(dir + file) + "/\">" + TextBox.escapeHtml(file) + "</a></li>");
				}
				if (!bDirectoryOnly) {

					for (String file : files) {
						if (!new File(dir, file).isDirectory()) {
							int dotIndex = file.lastIndexOf('.');
							// The extension is taken after the last dot: "a.tar.gz" gives "gz" and
							// "README" gives "".
							String ext = dotIndex > 0 ? file.substring(dotIndex + 1) : "";
							out.print("<li class=\"file ext_" + TextBox.escapeHtml(ext) + "\"><a href=\"#\" rel=\"" + TextBox.escapeHtml(dir + file) + "\">" + TextBox.escapeHtml(file) + "</a></li>");
						}
					}
				}
				out.print("</ul>");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on sdf because SimpleDateFormat keeps internal state and requests run
	 * concurrently.
	 */
	private void trace(int nId, String sMessage) {
		if (DEBUG)
			synchronized (sdf) {
				System.out.println(sdf.format(new Date()) + " [" + nId + "] " + sMessage);
			}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		response.setStatus(HttpServletResponse.SC_OK);
		String sMethod = request.getPathInfo();

		trace(request.getSession().hashCode(), sMethod);

		Page page = null;
		// A missing id or an id PagePool no longer holds leaves page null, so a new Page is made
		// below.
		Integer pageId = (Integer) request.getSession().getAttribute("page");
		if (pageId != null)
			page = PagePool.get(pageId);

		// A fresh load invalidates and removes the session's Lock and lastUpdated, so the next
		// update registers a new Lock with the page and reads from time 0.
		if (sMethod.equals("/")) {
			Lock lock = (Lock) request.getSession().getAttribute("lock");
			if (lock != null)
				lock.invalidate();
			request.getSession().removeAttribute("lock");
			request.getSession().removeAttribute("lastUpdated");

		}

		if (page == null) {
			trace(request.getSession().hashCode(), "new Page");
			page = _master.getNewPage();
			Integer pageHashCode = page.hashCode();
			PagePool.put(pageHashCode, page);
			request.getSession().setAttribute("page", pageHashCode);
			// setMaxInactiveInterval takes seconds, so Page.TIMEOUT is divided by 1000 and
			// doubled: 30000 gives 60.
			request.getSession().setMaxInactiveInterval(Page.TIMEOUT / 1000 * 2);
		}
		
		if (sMethod.equals("/")) {
			// "/" is renamed to the page name so it reaches the initial-page branch further down.
			sMethod = page.getName();
			page.setQueryString(request.getQueryString());
		} 

		if (sMethod.equals("/none"))
			return;
		else if (sMethod.equals("/loaded")) {
			String[] sSizeInfo = request.getParameterMap().get("size");
			String toAnswer = null;

			if (sSizeInfo != null && sSizeInfo.length > 0) {
				// "size" has the form "width,height": "1024,768" gives 1024 and 768; a value with
				// no comma makes substring throw.
				int pos = sSizeInfo[0].indexOf(",");

				int width = Integer.parseInt(sSizeInfo[0].substring(0, pos));
				int height = Integer.parseInt(sSizeInfo[0].substring(pos + 1));
				toAnswer = page.getFirstpage(width, height);
			} else {
				toAnswer = page.getFirstpage();

			}

			if (toAnswer != null) {
				response.getWriter().print(toAnswer);
				long lTime = System.currentTimeMillis();
				// Later updates only ask for data newer than this time.
				request.getSession().setAttribute("lastUpdated", lTime);

			}
			return;
		} else if (sMethod.equals("/stopMeNow")) {
			response.getWriter().println("Server Stopping ....");
			response.getWriter().flush();
			response.getWriter().println("Server Stopped.");
			response.getWriter().flush();
			try {
				// The pause gives the written text time to reach the client before the JVM exits.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			System.exit(0);
			return;

		} else if (sMethod.equals("/contents")) {
			page.setDataFromFE(request.getParameterMap());
			return;
		} else if (sMethod.startsWith("/download/")) {

			// "/download/dir/report.pdf" asks the page for "dir/report.pdf" and names the
			// attachment "report.pdf".
			String sFileName = sMethod.substring("/download/".length());
			String sFileNoPath = sFileName;
			int nPos = sFileName.lastIndexOf("/");
			if (nPos >= 0)
				sFileNoPath = sFileNoPath.substring(nPos + 1);
			response.reset();
			response.setContentType("application/force-download");
			// This second call replaces the content type set just above.
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + sFileNoPath + "\"");
			page.requestDownload(response, sFileName);
			return;

		} else {
			long lastUpdated = 0;
			Object o = request.getSession().getAttribute("lastUpdated");
			if (o != null) {
				try {
					// The initial-page branches store an Integer 0, so this cast throws and
					// lastUpdated stays 0.
					lastUpdated = (Long) o;

				} catch (Exception e) {
				}
			}
			Lock lock = (Lock) request.getSession().getAttribute("lock");
			// One Lock per session, registered with the page when it is first created.
			if (lock == null) {
				lock = new Lock();
				request.getSession().setAttribute("lock", lock);
				page.addLock(lock);
			}

			DataProviderResponse[] dpAnswerArray = null;

			if (sMethod.equals("/update")) {
				// While another update for this session is already waiting on the lock, this one
				// answers "_nada_" at once.
				if (lock.locked) {
					response.getWriter().print("_nada_");
					return;
				}
				long lTime = System.currentTimeMillis();
				dpAnswerArray = page.getDataForFE(lastUpdated);
				// With no new data the request waits on the lock for up to Page.TIMEOUT and then
				// asks again; lTime is taken again after the wait. Any exception from the wait
				// other than an interrupt answers "_invalidated_".
				if (dpAnswerArray == null || dpAnswerArray.length == 0) {
					try {
						synchronized (lock) {
							lock.lock(Page.TIMEOUT);
							lTime = System.currentTimeMillis();
							dpAnswerArray = page.getDataForFE(lastUpdated);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (Exception e) {
						response.getWriter().print("_invalidated_");
						return;
					}

				}

				// An empty result writes nothing and leaves lastUpdated unchanged.
				if (dpAnswerArray != null && dpAnswerArray.length > 0) {
					request.getSession().setAttribute("lastUpdated", lTime);
					String sAnswer = "";
					for (DataProviderResponse oneResponse : dpAnswerArray) {
						if (sAnswer.length() > 0)
							sAnswer = sAnswer + "\\\\";
						sAnswer = sAnswer + oneResponse.toString();

					}
					// The byte count assumes two bytes per char.
					trace(request.getSession().hashCode(), "Sending " + (sAnswer.length() * 2) + " Bytes");
					response.getWriter().print(sAnswer);
				}

			} else if (sMethod.equals(page.getName())) {

				String sAnswer = page.getInitialPage();
				trace(request.getSession().hashCode(), "Sending " + (sAnswer.length() * 2) + " Bytes");
				response.getWriter().print(sAnswer);
				request.getSession().setAttribute("lastUpdated", 0);

			} else if (sMethod.length() > 1) {
				// asked for a resource page
				String sAnswer = page.getPage(sMethod);
				trace(request.getSession().hashCode(), "Sending " + (sAnswer.length() * 2) + " Bytes");
				response.getWriter().print(sAnswer);

			} else {
				String sAnswer = page.getInitialPage();
				trace(request.getSession().hashCode(), "Sending " + (sAnswer.length() * 2) + " Bytes");
				response.getWriter().print(sAnswer);
				request.getSession().setAttribute("lastUpdated", 0);
			}

		}
	}

}
