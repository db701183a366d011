/*
 * Abstract IPageEventListener base; subclasses supply the interface's methods.
 */
package com.ta.jweb.controls;

public abstract class PageEventListener implements IPageEventListener
{
}
