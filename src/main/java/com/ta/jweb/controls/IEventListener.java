package com.ta.jweb.controls;

/**
 * called by controls and pages whenever an event occurs for that control
 */
public interface IEventListener {

	/**
	 * @param c : Control that initiated the event
	 * @param type : type of the event
	 * @param value : new value of the control 
	 */
	void Event(Control c, EventType type, String value);

	public enum EventType {
		CLICK, VALUECHANGED, LOSTFOCUS
	}
}
