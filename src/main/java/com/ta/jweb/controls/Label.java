/*
 * A text control whose value is emitted as raw HTML inside its div. Once any listener is
 * registered, the div also sends a click event carrying this control's id.
 */
package com.ta.jweb.controls;

public class Label extends Control {

	public Label(Object left, Object top, Object width, Object height) {
		super(left, top, width, height);
	}
	
	@Override
	public String toHtml() {
		if (listeners.size() > 0) {
			return "\n<div id=\"" + super.getId() + "\"" + super.getStyle() + " onclick=\"return clickEvent('" + super.getId() + "')\">" + getHtmlContent() + "</div>";
		} else {
			return "\n<div id=\"" + super.getId() + "\"" + super.getStyle() + ">" + getHtmlContent() + "</div>";
		}
	}

	@Override
	protected String getHtmlContent() {
		return super.getValue();
	}
	
	@Override
	public String toString(){
		// Returns an empty string, not the label's value.
		return "";
	}

}
