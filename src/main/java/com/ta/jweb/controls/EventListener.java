/*
 * Abstract listener that adds a one-argument Event(Control) method alongside the inherited
 * three-argument one.
 */
package com.ta.jweb.controls;

public abstract class EventListener extends AbstractEventListener {

	public abstract void Event(Control c);
}
