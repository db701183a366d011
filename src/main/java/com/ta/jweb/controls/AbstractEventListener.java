/*
 * Base listener class that implements IEventListener and leaves its Event method abstract for
 * subclasses.
 */
package com.ta.jweb.controls;

public abstract class AbstractEventListener implements IEventListener {

}
