/*
 * Generates a self-signed RSA key pair with the JDK's keytool into a temporary JKS keystore,
 * starts HttpServerSSL on a free port with it, and checks that the Admin page is served over HTTPS
 * to a client that trusts only that keystore. A plain HTTP request to the same port must then
 * fail.
 */
package com.ta.jweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class HttpServerSSLTest {

	@Test
	void servesPagesOverTlsOnly(@TempDir Path dir) throws Exception {
		String keystore = dir.resolve("jweb.jks").toString();
		// keytool runs as a separate process from the running JDK; CN=localhost matches the host
		// the client dials, so hostname checks pass.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
			"-genkeypair", "-alias", "jweb", "-keyalg", "RSA", "-keystore", keystore, "-storetype", "JKS",
			"-storepass", "storepass", "-keypass", "keypass", "-dname", "CN=localhost", "-validity", "2")
			.inheritIO().start();
		assertEquals(0, keytool.waitFor());

		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		HttpServerSSL server = HttpServerSSL.getServer(port, keystore, "storepass", "keypass");
		Thread t = new Thread(server::start);
		t.setDaemon(true);
		t.start();

		// The same keystore serves as the trust store, so its own certificate is the only one
		// trusted.
		KeyStore trusted = KeyStore.getInstance("JKS");
		try (InputStream is = new FileInputStream(keystore)) {
			trusted.load(is, "storepass".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		HttpClient client = HttpClient.newBuilder().sslContext(ssl).build();

		HttpResponse<String> page = null;
		// The server starts on another thread, so connection failures are retried every 100 ms, up
		// to 102 attempts, before the last error is rethrown.
		for (int i = 0; page == null; i++) {
			try {
				page = client.send(HttpRequest.newBuilder(URI.create("https://localhost:" + port + "/Admin/")).build(), BodyHandlers.ofString());
			} catch (IOException e) {
				if (i > 100)
					throw e;
				Thread.sleep(100);
			}
		}
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("<title>/Admin</title>"));
		// Plain HTTP against the TLS port must fail with an IOException.
		assertThrows(IOException.class, () -> HttpClient.newHttpClient()
			.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/Admin/")).build(), BodyHandlers.ofString()));
	}
}
