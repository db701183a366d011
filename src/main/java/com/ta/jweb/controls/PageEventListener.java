package com.ta.jweb.controls;

public abstract class PageEventListener implements com.ta.jweb.controls.IPageEventListener
{
}
