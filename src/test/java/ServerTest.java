/*
 * Starts one HttpServer on a free port with Sample, SessionPage and TestPage, then drives it over
 * HTTP with java.net.http clients the way the browser script does, checking page loads, contents
 * and update requests, control events, message boxes, resources and file-tree listings. Each
 * Browser keeps its own CookieManager, so each test works in its own session.
 * TestPage.createInstance stores every new instance in the static field last, which a test reads
 * right after its first request to reach the server-side page. System.out is teed into printed
 * before the server starts, so the startup banner and lines printed by page handlers can be
 * asserted.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ta.jweb.HttpServer;
import com.ta.jweb.ResourceProvider;
import com.ta.jweb.controls.AbstractEventListener;
import com.ta.jweb.controls.CheckBox;
import com.ta.jweb.controls.Control;
import com.ta.jweb.controls.DatePicker;
import com.ta.jweb.controls.FileChooser;
import com.ta.jweb.controls.IEventListener;
import com.ta.jweb.controls.Label;
import com.ta.jweb.controls.MessageBox;
import com.ta.jweb.controls.MessageBoxEvent;
import com.ta.jweb.controls.Page;
import com.ta.jweb.controls.PageEventListener;
import com.ta.jweb.controls.TextBox;
import com.ta.jweb.controls.Tile;
import com.ta.jweb.controls.TileCalcSource;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sample, SessionPage and a page of the tests on one HttpServer, driven over HTTP as the browser
 * script drives them.
 */
public class ServerTest {
	/**
	 * Free port picked in startServer; Browser builds every URL from it.
	 */
	static int port;
	/**
	 * Written by createInstance on a server request thread and read by the test thread, hence
	 * volatile.
	 */
	static volatile TestPage last;
	/**
	 * The real stdout, kept so the tee can echo to it and restoreOut can put it back.
	 */
	static final PrintStream out = System.out;
	/**
	 * Grows for the whole run; checks use contains, so earlier output never needs clearing.
	 */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/**
	 * Page served under /test with one control of most kinds; createInstance builds a fresh
	 * instance per session and routes control and page events into events.
	 */
	public static class TestPage extends Page {
		/**
		 * CopyOnWriteArrayList because listeners add from request threads while the test thread
		 * reads and compares the list.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();
		Label label, clickable;
		CheckBox check;
		TileCalcSource calc;
		Tile tile;
		FileChooser chooser;

		public TestPage() {
			// CustomResourceHandler asks for base plus target, so /extra/note.css is read as
			// classpath resource /extra/note.css; a missing one gives null and the request ends as
			// 404.
			addResourceProvider(new ResourceProvider() {
				public String getResourceBase() {
					return "/extra";
				}
				public InputStream getResource(String sName) {
					return ServerTest.class.getResourceAsStream(sName);
				}
			});
		}

		@Override
		public Page createInstance() {
			// Controls are set on the new instance p, not on this, so the prototype given to
			// addPage stays without them.
			final TestPage p = new TestPage();
			p.label = p.addItem(new Label(0, 0, 100, 20));
			p.clickable = p.addItem(new Label(0, 20, 100, 20));
			p.check = p.addItem(new CheckBox(0, 40, 100, 20));
			p.calc = p.addItem(new TileCalcSource(0, 60, 400, 60));
			p.calc.addType("SUM", "Sum");
			p.calc.addType("BALANCE", "Balance");
			p.calc.addBalType("B1", "Bal 1");
			p.tile = p.addItem(new Tile(0, 120, 200, 80));
			p.chooser = p.addItem(new FileChooser(0, 200, 300, 200));
			// Not kept in a field; the test reaches it through the request name _dp_.
			DatePicker picker = p.addItem(new DatePicker(0, 0, 0, 0));
			// Logs simple class name, type and value, e.g. a checkbox set to true becomes
			// "CheckBox VALUECHANGED true"; label gets no listener.
			IEventListener log = new AbstractEventListener() {
				public void Event(Control c, IEventListener.EventType type, String value) {
					p.events.add(c.getClass().getSimpleName() + " " + type + " " + value);
				}
			};
			for (Control c : new Control[] { p.clickable, p.check, p.calc, p.tile, p.chooser, picker })
				c.addEventListener(log);
			p.addEventListener(new PageEventListener() {
				public void resize(int width, int height) {
					p.events.add("resize " + width + "," + height);
				}
				// fileName is the path after download/, e.g. dir/x.txt for
				// /test/download/dir/x.txt.
				public void requestDownload(HttpServletResponse response, String fileName) {
					try {
						response.getWriter().print("file " + fileName);
					} catch (IOException e) {
						// Wrapped because this override declares no checked exception.
						throw new RuntimeException(e);
					}
				}
				public void queryStringChanged(String queryString) {
					p.events.add("query " + queryString);
				}
			});
			// Published before returning so the test thread can pick up the instance its request
			// just created.
			last = p;
			return p;
		}

		@Override
		public String getName() {
			return "test";
		}

		@Override
		public Point getSize() {
			return null;
		}

		@Override
		public void close() {
		}
	}

	/** A browser: its own cookies, so its own session. */
	static class Browser {
		/**
		 * Own CookieManager per Browser keeps one server session per Browser and keeps tests
		 * apart.
		 */
		final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

		HttpRequest.Builder request(String path) {
			// The 40-second timeout bounds /update requests that stay open until the page changes.
			return HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).timeout(java.time.Duration.ofSeconds(40));
		}

		HttpResponse<String> get(String path) throws Exception {
			return client.send(request(path).build(), BodyHandlers.ofString());
		}

		String body(String path) throws Exception {
			return get(path).body();
		}

		/**
		 * Sends without waiting, so the test can change the page while an /update request is still
		 * open.
		 */
		CompletableFuture<HttpResponse<String>> poll(String path) {
			return client.sendAsync(request(path).build(), BodyHandlers.ofString());
		}

		String post(String path, String dir) throws Exception {
			// URL-encoded so folder names with spaces or & reach the server intact.
			String form = "dir=" + URLEncoder.encode(dir, StandardCharsets.UTF_8);
			return client.send(request(path).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), BodyHandlers.ofString()).body();
		}
	}

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the OS choose a free port; the socket is closed so the server can bind that
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Every byte goes both to printed and to the real stdout; autoflush pushes each println
		// through at once.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int c) {
				printed.write(c);
				out.write(c);
			}
		}, true));
		HttpServer server = HttpServer.getServer(port);
		server.addPage(new Sample());
		server.addPage(new SessionPage());
		server.addPage(new TestPage());
		// Daemon thread, so start neither holds up the tests nor keeps the JVM alive after them.
		Thread t = new Thread(server::start);
		t.setDaemon(true);
		t.start();
		// Waits up to 20 seconds for the /test banner line, the last page added, instead of a
		// fixed sleep.
		long deadline = System.currentTimeMillis() + 20000;
		while (!printed.toString().contains("  http://<hostname>:" + port + "/test") && System.currentTimeMillis() < deadline)
			Thread.sleep(100);
		// Expects a timestamp line ending "Server started." and then Admin followed by the pages
		// in the order added; (?s) lets .* span the lines around them.
		assertTrue(printed.toString().matches("(?s).*\\d\\d \\w+ \\d{4} [\\d:]{8} - Server started\\.\n"
			+ "  http://<hostname>:" + port + "/Admin\n  http://<hostname>:" + port + "/sample\n"
			+ "  http://<hostname>:" + port + "/SessionPage\n.*"), printed.toString());
	}

	@AfterAll
	static void restoreOut() {
		System.setOut(out);
	}

	/** Opens the test page as the browser does and gives its instance. */
	static TestPage open(Browser b) throws Exception {
		b.get("/test/");
		TestPage page = last;
		b.get("/test/loaded?size=800,600");
		return page;
	}

	/**
	 * Gives group 1 of the first match and fails the test when there is none.
	 */
	static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(m.find(), regex + " in " + text);
		return m.group(1);
	}

	@Test
	void samplePageClickAndTextBox() throws Exception {
		Browser b = new Browser();
		assertTrue(b.body("/sample/").contains("jWeb/jWeb.js"));
		String controls = b.body("/sample/loaded?size=800,600");
		assertTrue(controls.contains("background-color:#666666"));
		// Ids are read from the markup (clickEvent('id') and name "__id"), so the test does not
		// depend on id numbering.
		String button = find("<button[^>]*clickEvent\\('(\\d+)'\\)", controls);
		String textBox = find("name=\"__(\\d+)\" value=\"\"", controls);

		// Checked false first, so the line can only come from this click.
		assertFalse(printed.toString().contains("click\n"));
		b.get("/sample/contents?_clicked_" + button + "=");
		assertTrue(printed.toString().contains("click\n"));

		// %20 reaches the text box decoded, as the reloaded markup shows value "hello there".
		b.get("/sample/contents?_valueChanged___" + textBox + "=hello%20there");
		assertTrue(b.body("/sample/loaded?size=800,600").contains("name=\"__" + textBox + "\" value=\"hello there\""));
	}

	@Test
	void pageEventsQueryStringResizeAndDownload() throws Exception {
		Browser b = new Browser();
		// pid=16 on the first request is reported as a query change before any resize.
		b.get("/test/?pid=16");
		TestPage page = last;
		b.get("/test/loaded?size=640,480");
		// The new size travels in the parameter name, _resize_700,500, with an empty value.
		b.get("/test/contents?_resize_700,500=");
		assertEquals(List.of("query pid=16", "resize 640,480", "resize 700,500"), page.events);

		HttpResponse<String> r = b.get("/test/download/dir/x.txt");
		// The header carries only the last path segment, while the listener gets the whole path
		// after download/.
		assertEquals("attachment; filename=\"x.txt\"", r.headers().firstValue("Content-Disposition").orElse(null));
		assertEquals("file dir/x.txt", r.body());
	}

	@Test
	void updateAnswersChangesWaitsAndIsInvalidated() throws Exception {
		Browser b = new Browser();
		TestPage page = open(b);
		String id = page.label.getId();

		// A change made before polling is returned at once as id=value.
		page.label.setValue("one");
		assertTrue(b.body("/test/update").contains(id + "=one"));

		// With nothing pending the poll stays open; after 500 ms it must still wait, and the next
		// setValue answers it within a second.
		CompletableFuture<HttpResponse<String>> waiting = b.poll("/test/update");
		Thread.sleep(500);
		assertFalse(waiting.isDone());
		page.label.setValue("two");
		assertEquals(id + "=two", waiting.get(1, TimeUnit.SECONDS).body());

		waiting = b.poll("/test/update");
		Thread.sleep(500);
		// A second /update while one is still open answers _nada_ at once.
		assertEquals("_nada_", b.body("/test/update"));
		// Reloading /test/ in the same session ends the open poll with _invalidated_ yet keeps the
		// same page instance.
		b.get("/test/");
		assertEquals("_invalidated_", waiting.get(5, TimeUnit.SECONDS).body());
		assertTrue(page == last, "the session keeps its page");
	}

	@Test
	void controlsRaiseTheirEventsAndShowTheirState() throws Exception {
		Browser b = new Browser();
		b.get("/test/");
		TestPage page = last;
		String clickable = page.clickable.getId();
		assertTrue(b.body("/test/loaded?size=800,600").contains(" onclick=\"return clickEvent('" + clickable + "')\">"));
		page.events.clear();
		b.get("/test/contents?_clicked_" + clickable + "=");
		b.get("/test/contents?_valueChanged___" + page.check.getId() + "=true");
		b.get("/test/contents?_valueChanged___" + page.calc.getId() + "=st_BALANCE");
		// The trailing & only ends the parameter, so the tile receives main and ID42.
		b.get("/test/contents?_clicked_" + page.tile.getId() + "=main&");
		b.get("/test/contents?_lostfocus___" + page.tile.getId() + "=ID42&");
		// %2F decodes to /, so the chooser receives /tmp/a.txt.
		b.get("/test/contents?_valueChanged___" + page.chooser.getId() + "=%2Ftmp%2Fa.txt");
		b.get("/test/contents?_clicked_" + page.chooser.getId() + "=ok");
		b.get("/test/contents?_valueChanged__dp_=12%2F15%2F2026");
		// One entry per request, in request order; the plain label click logs an empty value.
		assertEquals(List.of("Label CLICK ", "CheckBox VALUECHANGED true", "TileCalcSource VALUECHANGED st_BALANCE", "Tile CLICK main",
			"Tile LOSTFOCUS ID42", "FileChooser VALUECHANGED /tmp/a.txt", "FileChooser CLICK ok", "DatePicker VALUECHANGED 12/15/2026"), page.events);

		String update = b.body("/test/update");
		assertTrue(update.contains("name=\"__" + page.check.getId() + "\" checked />"), update);
		assertTrue(update.contains("getInputContentPrefix('bt', this)"), update);
	}

	@Test
	void tileTextAndPercentSizesRenderAsGiven() throws Exception {
		Browser b = new Browser();
		TestPage page = open(b);
		// Markup characters in the tile text must come out as entities: & as &amp;, < as &lt;, >
		// as &gt;.
		page.tile.setValue("Q&A <draft>");
		// Added after loading; the percent strings must reach the CSS width and height unchanged.
		page.addItem(new TextBox(0, 0, "50%", "20%"));
		String controls = b.body("/test/loaded?size=800,600");
		assertTrue(controls.contains(">Q&amp;A &lt;draft&gt;</div>"), controls);
		assertTrue(controls.contains(" width:50%; height:20%;"), controls);
	}

	@Test
	void messageBoxHoldsOtherEventsUntilAButtonHidesIt() throws Exception {
		Browser b = new Browser();
		TestPage page = open(b);
		page.events.clear();
		page.showMessageBox("Really?", MessageBox.BTN_YES | MessageBox.BTN_NO, MessageBox.ICON_QUESTION, new MessageBoxEvent() {
			public void OKClicked() {
			}
			public void CANCELClicked() {
			}
			public void NOClicked() {
			}
			public void YESClicked() {
				page.events.add("yes");
			}
		});
		String update = b.body("/test/update");
		// For the 800x600 page the box is expected at left 275px and top 225px, fading in over 800
		// ms.
		for (String part : List.of("_mb_=", "Really?", "clickEvent('_mb__yes')", "clickEvent('_mb__no')", "question.png",
				"$action=#_mb_:css(left,275px)", "$action=#_mb_:css(top,225px)", "$action=#_mb_:fadeIn(800)"))
			assertTrue(update.contains(part), part + " in " + update);

		// Two identical checkbox changes bracket the YES click, yet only one CheckBox entry
		// appears and it comes after yes.
		String check = "/test/contents?_valueChanged___" + page.check.getId() + "=true";
		b.get(check);
		b.get("/test/contents?_clicked__mb__yes=");
		b.get(check);
		assertEquals(List.of("yes", "CheckBox VALUECHANGED true"), page.events);
		assertTrue(b.body("/test/update").contains("$action=#_mb_:fadeOut(800)"));
	}

	@Test
	void adminGaugeArrivesThroughUpdate() throws Exception {
		Browser b = new Browser();
		b.get("/Admin/");
		assertTrue(b.body("/Admin/loaded?size=800,600").contains("Nb pages in Memory"));
		// The gauge arrives through /update, maybe after other updates, so /update is polled for
		// up to 10 seconds until its colour shows.
		long deadline = System.currentTimeMillis() + 10000;
		String update = "";
		while (!update.contains("background-color:#00FF00") && System.currentTimeMillis() < deadline)
			update = b.body("/Admin/update");
		assertTrue(update.contains("background-color:#00FF00"), update);
	}

	@Test
	void resourcesAndResourcePages() throws Exception {
		Browser b = new Browser();
		HttpResponse<String> css = b.get("/extra/note.css");
		assertEquals(200, css.statusCode());
		assertTrue(css.headers().firstValue("Content-Type").orElse("").startsWith("text/css"));
		assertEquals(".note { color: red; }\n", css.body());
		// getResource returns null here, so CustomResourceHandler leaves the request unhandled and
		// it ends as 404.
		assertEquals(404, b.get("/extra/none.css").statusCode());
		for (String script : List.of("jquery/jquery.js", "jquery/jquery-ui.min.js", "jquery/jqueryFileTree.js", "jWeb/jWeb.js")) {
			HttpResponse<String> r = b.get("/jWebResources/" + script);
			assertEquals(200, r.statusCode(), script);
			assertEquals("application/javascript", r.headers().firstValue("Content-Type").orElse(null), script);
		}
		assertEquals("image/png", b.get("/resources/pictures/info.png").headers().firstValue("Content-Type").orElse(null));

		// An HTML page resource comes back with its part filled in and no dynamicReplacement left;
		// an unknown name gives a plain message.
		String page = b.body("/test/main.html");
		assertTrue(page.contains("<p>the part</p>"), page);
		assertFalse(page.contains("dynamicReplacement"));
		assertEquals("Page not available : missing.html.", b.body("/test/missing.html"));
	}

	@Test
	void fileTreeListsFoldersThenFiles(@TempDir Path dir) throws Exception {
		Files.createDirectory(dir.resolve("b"));
		Files.writeString(dir.resolve("a.txt"), "a");
		Files.writeString(dir.resolve(".hidden"), "h");
		Files.writeString(dir.resolve("Q&A <draft>.txt"), "q");
		String d = dir.toString() + "/";
		Browser b = new Browser();
		// Folders come before files, .hidden is left out, names are escaped in both text and rel,
		// and folder paths end with a slash.
		assertEquals("<ul class=\"jqueryFileTree\" style=\"display: none;\">"
			+ "<li class=\"directory collapsed\"><a href=\"#\" rel=\"" + d + "b/\">b</a></li>"
			+ "<li class=\"file ext_txt\"><a href=\"#\" rel=\"" + d + "a.txt\">a.txt</a></li>"
			+ "<li class=\"file ext_txt\"><a href=\"#\" rel=\"" + d + "Q&amp;A &lt;draft&gt;.txt\">Q&amp;A &lt;draft&gt;.txt</a></li></ul>", b.post("/test/", d));
		String parent = dir.getParent().toString();
		// A dir prefixed with !~ adds a .. entry keeping that prefix, marks children with ~, and
		// lists only the folder.
		assertEquals("<ul class=\"jqueryFileTree\" style=\"display: none;\">"
			+ "<li class=\"directory upper\"><a href=\"#\" rel=\"!~" + parent + "/\">..</a></li>"
			+ "<li class=\"directory collapsed\"><a href=\"#\" rel=\"~" + d + "b/\">b</a></li></ul>", b.post("/test/", "!~" + d));
	}
}
