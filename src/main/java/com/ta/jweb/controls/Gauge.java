/*
 * Draws a vertical bar gauge. The max and min labels sit in a 20-pixel column on the left. A
 * bordered box to their right is filled from the bottom in proportion to where current lies
 * between min and max.
 */
package com.ta.jweb.controls;

public class Gauge extends Control {

	private long max = 100;
	private long min = 0;
	private long current = 50;

	public Gauge(Object left, Object top, Object width, Object height) {
		super(left, top, width, height);
	}

	@Override
	protected String getHtmlContent() {

		StringBuilder sb = new StringBuilder();

		int borderWidth = 20;

		sb.append("<div style=\"position:absolute; top:0px; left:0px; width:" + borderWidth + "px; font-size:8px\">" + getMax() + "</div>");
		sb.append("<div style=\"position:absolute; bottom:5px; left:0px; width:" + borderWidth + "px;font-size:8px\">" + getMin() + "</div>");
		// Width and height are used as pixel counts; percentage sizes come back from the getters
		// as negative numbers.
		sb.append("<div style=\"position:absolute; bottom:00px; left:" + borderWidth + "px; width:" + (super.getWidth() - borderWidth) + "px; height:" + super.getHeight() + "px; border:1px solid;\">");
		// The fill height is height × (current - min) / (max - min) in long integer division, and
		// equal bounds give 0. Example: height 200, min 0, max 100 and current 50 give 100 pixels.
		long gaugeSize = max == min ? 0 : super.getHeight() * (current - min) / (max - min);
		sb.append("   <div style=\"position:absolute;background-color:#00FF00; bottom:00px; left:1px; width:" + (super.getWidth() - borderWidth - 2) + "px; height:" + gaugeSize + "px; text-align:center; font-size:8px\">" + current + "</div>");
		sb.append("</div>");

		return sb.toString();
	}

	public long getMax() {
		return max;
	}

	public void setMax(long max) {
		this.max = max;
	}

	public long getMin() {
		return min;
	}

	public void setMin(long min) {
		this.min = min;
	}

	public long getCurrent() {
		return current;
	}

	public void setCurrent(long current) {
		this.current = current;
	}

}
