/*
 * A bordered background panel whose value is emitted as raw HTML content; its style gains a ridge
 * border and a negative z-index.
 */
package com.ta.jweb.controls;

public class Frame extends Control {

	public Frame(Object left, Object top, Object width, Object height) {
		super(left, top, width, height);
	}

	@Override
	protected String getHtmlContent() {
		return super.getValue();
	}

	@Override
	public String toHtml() {
		String sStyle = super.getStyle();
		// Cuts the closing quote from getStyle's result, appends the extra properties and closes
		// the quote again.
		sStyle = sStyle.substring(0, sStyle.length() - 1) + " border:2px ridge white; z-index:-1\"";
		return "\n<div id=\"" + super.getId() + "\"" + sStyle + ">" + getHtmlContent() + "</div>";
	}
}
