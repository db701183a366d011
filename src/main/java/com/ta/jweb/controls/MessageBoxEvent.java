/*
 * Callbacks for the four message box buttons, one per button.
 */
package com.ta.jweb.controls;

public abstract class MessageBoxEvent
{
	public abstract void OKClicked();
	public abstract void CANCELClicked();
	public abstract void NOClicked();
	public abstract void YESClicked();
}
