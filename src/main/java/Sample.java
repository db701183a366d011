/*
 * Builds a demo page with a directory chooser, a button, a label linking to the session page and a
 * text box, all in one container. main registers this page and SessionPage on the server for port
 * 12345, then blocks in start.
 */
import com.ta.jweb.HttpServer;
import com.ta.jweb.ResourceProvider;
import com.ta.jweb.controls.AbstractEventListener;
import com.ta.jweb.controls.Button;
import com.ta.jweb.controls.Container;
import com.ta.jweb.controls.Control;
import com.ta.jweb.controls.FileChooser;
import com.ta.jweb.controls.IEventListener;
import com.ta.jweb.controls.Label;
import com.ta.jweb.controls.Page;
import com.ta.jweb.controls.TextBox;

import java.awt.Point;
import java.io.FileNotFoundException;
import java.util.Vector;

public class Sample extends Page {
	

	@Override
	public Page createInstance() {
		Sample p = new Sample();
		Container c = new Container(0, 0,400,600);
		FileChooser fc = c.addItem(new FileChooser(20, 20,300,250));
		fc.setInitialStyle("background-color","grey");
		try {
			// Both calls share one try block, so if the directory is missing, setDir throws,
			// setDirectoryOnly is skipped and the error is only printed.
			fc.setDir("C:\\tmp");
			fc.setDirectoryOnly(true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		fc.addEventListener(new AbstractEventListener(){
			@Override
			public void Event(Control item, IEventListener.EventType type, String value) {
				// Value changes and clicks are printed with different prefixes; other event types
				// print nothing.
				if (type==IEventListener.EventType.VALUECHANGED) {
					System.out.println(" >> " + value);
				}
				else if (type==IEventListener.EventType.CLICK) {
					System.out.println("Click : " + value);
				}
			}
			});
		Button b = c.addItem(new Button(10, 100,50,30));
		// Unlike the chooser listener, this one ignores the event type, so it prints for every
		// event the button reports.
		b.addEventListener(new AbstractEventListener(){
			@Override
			public void Event(Control item, IEventListener.EventType type, String value) {
				System.out.println("click");
			}
			});
		c.setInitialStyle("background-color","#666666");

		Label l = new Label(10, 30,200,30);
		l.setValue("<a href=\"/SessionPage?pid=16\">16</a>",false);
		c.addItem(l);
		TextBox tb = new TextBox(0,0,null,null); 
		c.addItem(tb);
		p.addItem(c);
		tb.show();
		return p;
	}

	public static void main(String[] args) {
		// getServer reuses the instance for this port, which already holds the admin page from its
		// constructor; if addPage fails, the error is printed and the server still starts.
		HttpServer server = HttpServer.getServer(12345);
		try {
			server.addPage(new Sample());
			server.addPage(new SessionPage());
		} catch (Exception e) {
			e.printStackTrace();
		}		
		server.start();
		// Printed only once start returns, after the server stops or fails to start, because start
		// joins the server.
		System.out.println("Test 2");
	}

	@Override
	public String getName() {
		return "sample";
	}

	@Override
	public Point getSize() {
		return null;
	}

	@Override
	public void close() {
		
	}

	@Override
	public Vector<ResourceProvider> getResourceProviders() {
		// When this is null, HttpServer.addPage adds no resource handler for this page.
		return null;
	}

}
