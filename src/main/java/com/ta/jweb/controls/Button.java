/*
 * A clickable button whose value is its caption and whose enabled flag is rendered as the HTML
 * disabled attribute.
 */
package com.ta.jweb.controls;

public class Button extends Control {
	
	private boolean bEnabled = true;


	/**
	 * Returns the state from before the call, and calls refresh only on a real change, so
	 * re-enabling an enabled button wakes no page locks.
	 */
	public boolean setEnable(boolean enable) {
		boolean bPreviousState = this.bEnabled;
		if (this.bEnabled != enable) {
			this.bEnabled = enable;
			super.refresh();
		}
		return bPreviousState;
	}

	public boolean isEnabled() {
		return bEnabled;
	}

	public Button(int left, int top, int width, int height) {
		super(left, top, width, height);
	}
	
	@Override
	protected String getHtmlContent() {
		return "<button " + super.getInnerStyle() + " onclick=\"return clickEvent('" + super.getId() + "')\"" + (bEnabled?"":" disabled") + ">" + super.getValue() + "</button>";
	}

}
