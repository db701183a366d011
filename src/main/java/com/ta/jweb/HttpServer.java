package com.ta.jweb;

import com.ta.jweb.admin.AdminPage;
import com.ta.jweb.controls.Page;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Per-port singleton class that hosts an embedded Jetty http server 
 * 
 *
 */
public class HttpServer {
	private final int _port;

	private Server server=null;
	private static HashMap<Integer, HttpServer> servers=new HashMap<Integer, HttpServer>();
	
	/**
	 * Shared by the session listener's trace and by start for log timestamps.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	
	/**
	 * Private constructor, use getServer instead
	 * 
	 * @param port the port to serve the page on
	 */
	private HttpServer(int port) {
		this._port=port;
		try {
			// Every server registers AdminPage first, so AdminPage is the page that creates the
			// Jetty server and later pages take the else branch of addPage. Failures are only
			// printed, so getServer still returns an instance.
			this.addPage(new AdminPage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <pre> 
	 *  Return the server instance bound to the given port, creating it
	 *  on first use. Several pages may share one server, for example
	 *  http://localhost:8080/jMyTest1 and http://localhost:8080/jMyTest2,
	 *  or pages may be spread over servers on different ports.
	 * </pre> 
	 * @param port The server port
	 * @return A instance of HTTPServer
	 */
	public static HttpServer getServer(int port) {
		// The same port always yields the same instance; the first call creates and stores it.
		HttpServer server = servers.get(port);
		if (server == null) {
			server = new HttpServer(port);
			servers.put(port, server);
		}
		return server;
	}

	/**
	 * <pre> 
	 *  Add a jweb page to this server.
	 *
	 * </pre> 
	 * @param page The page to add
	 * @throws Exception An exception thrown in case of error
	 */
	public void addPage(Page page) throws Exception {
		addPage(new SessionManager(page));
	}
	
	public class SessionListener implements HttpSessionListener {

		@Override
		public void sessionCreated(HttpSessionEvent e) {
		}

		@Override
		public void sessionDestroyed(HttpSessionEvent e) {
			trace(e.getSession().hashCode(),"Session distroyed.");
			// The "page" attribute holds the PagePool key, and remove also closes that page. A
			// missing attribute passes null, which HashMap accepts as a key.
			Integer pageId = (Integer)e.getSession().getAttribute("page");
			PagePool.remove(pageId);
			Lock lock = (Lock)e.getSession().getAttribute("lock");
			if (lock != null) {
				// This only sets a flag; a thread waiting in lock notices it at its next
				// two-second wake-up and throws.
				lock.invalidate();
			}
			e.getSession().removeAttribute("lock");
			e.getSession().removeAttribute("lastUpdated");
			e.getSession().removeAttribute("page");
		}

		private void trace(int nId,String sMessage) {
			synchronized (sdf) {
				System.out.println(sdf.format(new Date())+ " ["+ nId + "] " +sMessage);
			}
		}
		
	}
	/**
	 * <pre> 
	 *  Add a SessionManager class that containes a jweb page.
	 *  We add this information to the singleton
	 *
	 * </pre> 
	 * @param provider The provider to add
	 * @throws Exception An exception thrown in case of error
	 */
	private void addPage(SessionManager provider) throws Exception {
		// The first call builds the whole handler tree and a server for _port; nothing listens
		// until start.
		if (server == null) {
			ContextHandler custom_handler=null;
			Vector<ResourceProvider> resources=provider.getPage().getResourceProviders();
			if (resources!=null) {
				for(ResourceProvider resource : resources) {
					CustomResourceHandler tmpHandler = new  CustomResourceHandler(resource);
					custom_handler = new ContextHandler(resource.getResourceBase());			
					custom_handler.setHandler(tmpHandler);
				}
			}

			// Built-in provider serving library files under /jWebResources from the classpath.
			ResourceProvider jWebResourceProvider=new ResourceProvider() {
				public String getResourceBase() {
					return "/jWebResources";
				}
				public InputStream getResource(String sResource) {
					return getClass().getResourceAsStream(sResource);
				}
			};
			CustomResourceHandler tmpHandler = new  CustomResourceHandler(jWebResourceProvider);
			ContextHandler resource_handler = new ContextHandler(jWebResourceProvider.getResourceBase());			
			resource_handler.setHandler(tmpHandler);
						
			// SESSIONS gives the context a session handler, needed for the listener below and the
			// session attributes it reads.
			ServletContextHandler servlet_context=new ServletContextHandler(ServletContextHandler.SESSIONS);
			servlet_context.setContextPath(provider.getName());
			servlet_context.addServlet(new ServletHolder(new PageServlet(provider)),"/*");

			ContextHandlerCollection contexts = new ContextHandlerCollection();
			contexts.addHandler(servlet_context);
			
			SessionListener listener  = new SessionListener();
			servlet_context.getSessionHandler().addEventListener(listener);

			contexts.addHandler(resource_handler);
			if (custom_handler != null) {
				contexts.addHandler(custom_handler);
			}
			server=new Server(_port);
			server.setHandler(contexts);
		}
		else {
			// The server's current top handler is copied into a new collection, so each added page
			// nests the previous collection one level deeper; setHandler below then replaces it.
			Handler[] handlers=server.getHandlers();
			ServletContextHandler servlet_context=new ServletContextHandler(ServletContextHandler.SESSIONS);
			servlet_context.setContextPath(provider.getName());
			servlet_context.addServlet(new ServletHolder(new PageServlet(provider)),"/*");
			ContextHandlerCollection contexts = new ContextHandlerCollection();
			for(Handler oneHandler : handlers) {
				contexts.addHandler(oneHandler);
			}
			ContextHandler custom_handler=null;
			Vector<ResourceProvider> resources=provider.getPage().getResourceProviders();
			if (resources!=null) {
				for(ResourceProvider resource : resources) {
					CustomResourceHandler tmpHandler = new  CustomResourceHandler(resource);
					custom_handler = new ContextHandler(resource.getResourceBase());			
					custom_handler.setHandler(tmpHandler);
					contexts.addHandler(custom_handler);
				}
			}
			contexts.addHandler(servlet_context);
			SessionListener listener  = new SessionListener();
			servlet_context.getSessionHandler().addEventListener(listener);
			server.setHandler(contexts);
		}
	}
	/**
	 * <pre> 
	 * Start the hosting server. This is a blocking method that waits
	 * until the server stops.
	 * </pre>
	 */
	public void start() {
		PrintStream sysout=System.out;
		PrintStream syserr=System.err;
		try {
		    OutputStream nullOutputStream = new OutputStream() {
		      public void write(int b) throws IOException {}
		    };
		    new PrintStream(nullOutputStream);
			server.start();
			System.setErr(syserr);
			System.setOut(sysout);
			
			System.out.println(sdf.format(new Date()) + " - Server started.");
			Handler[] handlers=server.getHandlers();
			for(Handler handler : handlers) {
				if (handler instanceof ContextHandlerCollection) {
					ContextHandlerCollection col = (ContextHandlerCollection)handler;
					// This search also descends into nested collections, so pages added later are
					// listed too.
					for(Handler servlet : col.getChildHandlersByClass(ServletContextHandler.class)) {
						System.out.println("  http://<hostname>:"+_port+((ServletContextHandler)servlet).getContextPath());				
					}
				}
			}
			server.join();
		} catch (BindException jnb) {
			System.setErr(syserr);
			System.setOut(sysout);
			System.err.println("Failed to start http Server. " + jnb.getMessage());
			try {
				server.stop();
			} catch (Exception e1) {
			}
		} catch (Exception e1) {
			// Streams are restored first so the report reaches the real stderr.
			System.setErr(syserr);
			System.setOut(sysout);
			System.err.println("Failed to start http Server. " + e1.getMessage());
			e1.printStackTrace();
		}
	}
}
