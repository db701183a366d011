/*
 * Hosts pages over HTTPS with an embedded Jetty server, one instance per port kept in a static
 * map. getServer creates the instance and registers the admin page. Each addPage wraps a page in a
 * SessionManager. The first call builds the server with its TLS connector, resource handlers and a
 * servlet context; later calls rebuild the handler collection with the new page's context added. A
 * session listener on each context releases the session's pooled page and lock when the session
 * ends, and start runs the server and blocks until it stops.
 */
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

import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class HttpServerSSL {
	private final int _port;

	private Server server=null;
	/**
	 * Maps each port to its single instance; getServer fills it on first use.
	 */
	private static HashMap<Integer, HttpServerSSL> servers=new HashMap<Integer, HttpServerSSL>();
	
	/**
	 * Shared by every SessionListener of this instance; trace locks on it because SimpleDateFormat
	 * is not thread-safe.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	private String _pathJKS = null;
	private String _storePassword = null;
	private String _keyPassword = null;
	
	private HttpServerSSL(int port,String pathJKS,String storePassword,String keyPassword) {
		this._port=port;
		this._pathJKS = pathJKS;
		this._storePassword = storePassword;
		this._keyPassword = keyPassword;
		try {
			this.addPage(new AdminPage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first call for a port uses the key store arguments; later calls for that port
	 * return the existing instance and ignore them.
	 */
	public static HttpServerSSL getServer(int port,String pathJKS,String storePassword,String keyPassword) {
		HttpServerSSL server = servers.get(port);
		if (server == null) {
			server = new HttpServerSSL(port,pathJKS,storePassword,keyPassword);
			servers.put(port, server);
		}
		return server;
	}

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
			// The page attribute holds this session's key in PagePool; PagePool.remove also closes
			// the page when one is found.
			Integer pageId = (Integer)e.getSession().getAttribute("page");
			PagePool.remove(pageId);
			// Invalidating the lock makes a thread waiting in Lock.lock throw "Invalid lock" at
			// its next two-second wake-up instead of waiting out its timeout.
			Lock lock = (Lock)e.getSession().getAttribute("lock");
			if (lock != null) {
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
	
	private void addPage(SessionManager provider) throws Exception {
		if (server == null) {
			// Created without a port: the port is set only on the TLS connector below, so the
			// server listens only for HTTPS.
			server=new Server();
			HttpConfiguration https = new HttpConfiguration();
			// SecureRequestCustomizer marks requests arriving through this configuration as secure
			// and attaches TLS details to them.
			https.addCustomizer(new SecureRequestCustomizer());

			ContextHandler custom_handler=null;
			Vector<ResourceProvider> resources=provider.getPage().getResourceProviders();
			if (resources!=null) {
				// Each pass overwrites custom_handler, so when there are several providers only
				// the last one's handler is added below.
				for(ResourceProvider resource : resources) {
					CustomResourceHandler tmpHandler = new  CustomResourceHandler(resource);
					custom_handler = new ContextHandler(resource.getResourceBase());			
					custom_handler.setHandler(tmpHandler);
				}
			}
			// Serves the library's own files under /jWebResources, looked up through
			// getResourceAsStream of this anonymous class.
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
						
			ServletContextHandler servlet_context=new ServletContextHandler(ServletContextHandler.SESSIONS);
			servlet_context.setContextPath(provider.getName());
			// Every request under the page's context path goes to one PageServlet bound to this
			// SessionManager.
			servlet_context.addServlet(new ServletHolder(new PageServlet(provider)),"/*");

			ContextHandlerCollection contexts = new ContextHandlerCollection();
			contexts.addHandler(servlet_context);
			
			SessionListener listener  = new SessionListener();
			// The listener is registered on this context's session handler, so only sessions of
			// this page trigger the cleanup in sessionDestroyed.
			servlet_context.getSessionHandler().addEventListener(listener);

			contexts.addHandler(resource_handler);
			if (custom_handler != null) {
				contexts.addHandler(custom_handler);
			}
			// Supplies the key store and its two passwords for TLS: one opens the store, the other
			// the private key.
			SslContextFactory sslContextFactory = new SslContextFactory();
			sslContextFactory.setKeyStorePath(this._pathJKS);  
			sslContextFactory.setKeyStorePassword(_storePassword);            
			sslContextFactory.setKeyManagerPassword(_keyPassword);    
			// TLS is handled first, and the decrypted traffic is passed as HTTP/1.1 to a handler
			// that uses the secure configuration above.
			ServerConnector sslConnector = new ServerConnector(server,
				         new ConnectionFactory[]{
					                 new SslConnectionFactory(sslContextFactory,"http/1.1"),
				               new HttpConnectionFactory(https)});
			sslConnector.setPort(_port);
			server.setConnectors(new Connector[]{sslConnector});
			server.setHandler(contexts);
		}
		else {
			// For later pages, the existing handlers are copied into a new collection, so earlier
			// contexts are still served after setHandler replaces the old collection.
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
					// Here each provider's handler is added inside the loop, so all providers are
					// served.
					contexts.addHandler(custom_handler);
				}
			}
			// The new page's context follows the older handlers; the connector and its TLS
			// settings stay as the first call built them.
			contexts.addHandler(servlet_context);
			SessionListener listener  = new SessionListener();
			servlet_context.getSessionHandler().addEventListener(listener);
			server.setHandler(contexts);
		}
	}
	

	/**
	 * If startup fails, the error is printed and the method returns; otherwise the method returns
	 * only after the server stops.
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
			// Prints one line for each servlet context path under the top-level handler
			// collections, with <hostname> left as literal text.
			Handler[] handlers=server.getHandlers();
			for(Handler handler : handlers) {
				if (handler instanceof ContextHandlerCollection) {
					ContextHandlerCollection col = (ContextHandlerCollection)handler;
					for(Handler servlet : col.getChildHandlersByClass(ServletContextHandler.class)) {
						System.out.println("  http://<hostname>:"+_port+((ServletContextHandler)servlet).getContextPath());				
					}
				}
			}
			server.join();
		} catch (BindException jnb) {
			// Port already in use: the server is stopped and a failing stop is ignored.
			System.setErr(syserr);
			System.setOut(sysout);
			System.err.println("Failed to start http Server. " + jnb.getMessage());
			try {
				server.stop();
			} catch (Exception e1) {
			}
		} catch (Exception e1) {
			// Other startup failures print a stack trace and, unlike the bind case, leave the
			// server unstopped.
			System.setErr(syserr);
			System.setOut(sysout);
			System.err.println("Failed to start http Server. " + e1.getMessage());
			e1.printStackTrace();
		}
	}
}
