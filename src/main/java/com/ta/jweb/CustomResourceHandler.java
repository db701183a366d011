package com.ta.jweb;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.MimeTypes;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.IO;

/**
 * Handler that serves the resources of a {@linkplain ResourceProvider} under its resource base
 * 
 *
 */
public class CustomResourceHandler extends AbstractHandler {
	private final ResourceProvider _provider;

	public CustomResourceHandler(ResourceProvider provider) {
		_provider = provider;
	}

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// target is the path inside the context, so the provider is asked for base plus target.
		try (InputStream is = _provider.getResource(_provider.getResourceBase() + target)) {
			if (is == null)
				return;
			String sType = MimeTypes.getDefaultMimeByExtension(target);
			if (sType != null)
				response.setContentType(sType);
			response.setStatus(HttpServletResponse.SC_OK);
			IO.copy(is, response.getOutputStream());
			baseRequest.setHandled(true);
		}
	}
}
