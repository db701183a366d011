/*
 * A control that groups child controls and renders their HTML inside its own div. Children are
 * also registered with the page this container belongs to, either when they are added or when the
 * container is later placed on a page. Each child records this container so that its screen
 * position is computed relative to it. The child list is guarded by synchronizing on the list
 * itself.
 */
package com.ta.jweb.controls;

import java.util.ArrayList;
import java.util.Collection;

public class Container extends Control{
	
	private final ArrayList<Control> controls = new ArrayList<Control>();
	
	public<T extends Control> T addItem (T c) {
		synchronized (controls) {
			// Zeroing the child's change time makes it count as unchanged until it is modified
			// again.
			c.disableUpdate();
			controls.add(c);
			c.setContainerControl(this);
		}
		// With no page yet, registration is deferred to setContainer.
		if (super.getContainer() != null) {
			super.getContainer().addInnerItem(c);
		}
		return c;
	}
	
	public void removeItem (Control c) {
		synchronized (controls) {
			controls.remove(c);
		}
		if (super.getContainer() != null) {
			super.getContainer().removeItem(c);
		}
	}
	
	@Override
	protected void setContainer(Page page) {
		// Children added before the container was placed on a page are registered with that page
		// here.
		if (page != null) {
			synchronized (controls) {
				for (Control c:controls) {
					page.addInnerItem(c);
				}
			}
		}
			super.setContainer(page);
	}
	
	public Collection<Control> getControls () {
		return controls;
	}

	public Container(Object left, Object top, Object width, Object height) {
		super(left, top, width, height);
	}

	@Override
	protected String getHtmlContent() {
		StringBuilder sb= new StringBuilder();
		synchronized (controls) {
			for (Control c:controls) {
				sb.append("   " + c.toHtml());			
			}
		}
		return sb.toString();
	}
	
	@Override
	public void refresh() {
		super.refresh();
	}
	
	@Override
	public void disableUpdate() {
		super.disableUpdate();
		synchronized (controls) {
			for (Control c:controls) {
				c.disableUpdate();
			}
		}
	}

}
