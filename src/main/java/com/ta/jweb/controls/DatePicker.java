/*
 * A date picker with the fixed id _dp_ and zero size that renders no content of its own. Showing
 * it queues a window-level showDatePicker call, either at given coordinates or at its own
 * accumulated screen position.
 */
package com.ta.jweb.controls;

public class DatePicker extends Control {

	public DatePicker(Object left, Object top, Object width, Object height) {
		super("_dp_", left, top, 0, 0);
	}
	
	public void show(int x, int y) {
		super.addAction("window", "showDatePicker(" + x + ", " + y + ")");
	}
	
	@Override
	public void show() {
		super.addAction("window", "showDatePicker(" + getLeftScreen() + ", " + getTopScreen() + ")");
	}

	@Override
	protected String getHtmlContent() {
		return "";
	}

}
