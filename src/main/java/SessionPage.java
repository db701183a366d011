/*
 * Defines the page named "SessionPage"; each createInstance call returns a new instance holding
 * one 200 by 30 text box at the origin.
 */
import com.ta.jweb.controls.Container;
import com.ta.jweb.controls.Page;
import com.ta.jweb.controls.TextBox;

import java.awt.Point;
import java.util.ArrayList;

public class SessionPage extends Page {

	@Override
	public String getName() {
		return "SessionPage";
	}

	@Override
	public Point getSize() {
		return null;
	}

	@Override
	public Page createInstance() {
		SessionPage instance = new SessionPage();
		TextBox tb=new TextBox(0, 0, 200, 30);
		instance.addItem(tb);
		return instance;
	}

	@Override
	public void close() {}
	
	private final String text;
	private final String title;
	
	/**
	 * Sample is in the same package, so it can call this protected constructor when it registers
	 * the page.
	 */
	protected SessionPage() {
		this.text = "SingleLinePage";
		this.title = "MyPAGE";
	}

	private final ArrayList<Container> lines = new ArrayList<>();

}
