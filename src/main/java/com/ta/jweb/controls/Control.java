/*
 * Abstract base for server-side UI controls that render themselves as absolutely positioned HTML
 * divs and queue actions for the client. Each control keeps a string value, a map of CSS styles,
 * and the time of its last change. The style map feeds both rendering and the numeric position and
 * size getters. hasChanged compares the change time with a caller's time. Client-visible changes
 * such as refresh, queued actions, setHasChanged and immediate value updates wake every lock of
 * the owning page. Queued actions have the form target:action and are drained by getActions.
 */
package com.ta.jweb.controls;

import com.ta.jweb.Lock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Control {

	/**
	 * Shared by all controls, so ids generated by the four-argument constructor are distinct
	 * decimal numbers starting at 0.
	 */
	private static final AtomicLong idCounter = new AtomicLong();
	private final String _id;

	/**
	 * Time of the last visible change in milliseconds. 0 makes hasChanged false for any positive
	 * time. It is volatile, so a write is seen by threads that later call hasChanged.
	 */
	private volatile long lastUpdate = 0;
	private String _sValue = "";

	private Page _container = null;

	/**
	 * Pending client actions, each of the form "target:action". getActions synchronizes on this
	 * list, so draining it and adding to it do not interleave.
	 */
	protected final List<String> actions = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Prefixed to the id to form the name attribute of inputs rendered by subclasses.
	 */
	public final static String PREFIX = "__";

	private Object _object = null;

	private final HashMap<String, Object> _properties = new HashMap<String, Object>();

	/**
	 * Maps a CSS property name to its value. getStyle writes every entry, and the left, top, width
	 * and height entries feed the numeric getters.
	 */
	private final HashMap<String, String> _customStyles = new HashMap<String, String>();
	
	private Container containerControl = null;

	/**
	 * Registered listeners, kept in the order they were added.
	 */
	protected final Vector<IEventListener> listeners = new Vector<IEventListener>();


	/**
	 * Two controls are equal when their ids match, whatever their class.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Control)) {
			return false;
		}
		return ((Control) o).getId().equals(this.getId());
	}

	/**
	 * Zeroing the change time makes hasChanged false for any positive since-time.
	 */
	public void disableUpdate() {
		lastUpdate = 0;
	}
	
	protected void setContainerControl(Container control) {
		this.containerControl = control;
	}

	/**
	 * Stamps the change time as now and wakes the page's waiting locks so that the new state can
	 * be sent.
	 */
	public void refresh() {
		lastUpdate = System.currentTimeMillis();
		unlockUI();
	}

	/**
	 * @return the height, negative for percentage values
	 */
	public int getHeight() {
		// A trailing % gives the negated number, px or no unit gives the number itself, and an
		// absent style gives 0. Example: "40%" yields -40 and "120px" yields 120. A non-numeric
		// value throws NumberFormatException.
		String sTmp = _customStyles.get("height");
		int ret = 0;
		if (sTmp == null) {
			return 0;
		}
		if (sTmp.endsWith("%")) {
			ret = -Integer.parseInt(sTmp.substring(0, sTmp.length() - 1).trim());
		} else {
			if (sTmp.endsWith("px")) {
				ret = Integer.parseInt(sTmp.substring(0, sTmp.length() - 2).trim());
			} else {
				ret = Integer.parseInt(sTmp.trim());
			}
		}
		return ret;
	}

	/**
	 * @return the top position, negative for percentage values
	 */
	public int getTop() {
		// Same parsing as getHeight, applied to the top style.
		String sTmp = _customStyles.get("top");
		int ret = 0;
		if (sTmp == null) {
			return 0;
		}
		if (sTmp.endsWith("%")) {
			ret = -Integer.parseInt(sTmp.substring(0, sTmp.length() - 1).trim());
		} else {
			if (sTmp.endsWith("px")) {
				ret = Integer.parseInt(sTmp.substring(0, sTmp.length() - 2).trim());
			} else {
				ret = Integer.parseInt(sTmp.trim());
			}
		}
		return ret;
	}

	/**
	 * @return the width, negative for percentage values
	 */
	public int getWidth() {
		// Same parsing as getHeight, applied to the width style.
		String sTmp = _customStyles.get("width");
		int ret = 0;
		if (sTmp == null) {
			return 0;
		}
		if (sTmp.endsWith("%")) {
			ret = -Integer.parseInt(sTmp.substring(0, sTmp.length() - 1).trim());
		} else {
			if (sTmp.endsWith("px")) {
				ret = Integer.parseInt(sTmp.substring(0, sTmp.length() - 2).trim());
			} else {
				ret = Integer.parseInt(sTmp.trim());
			}
		}
		return ret;
	}

	/**
	 * @return the left position, negative for percentage values
	 */
	public int getLeft() {
		// Same parsing as getHeight, applied to the left style.
		String sTmp = _customStyles.get("left");
		int ret = 0;
		if (sTmp == null) {
			return 0;
		}
		if (sTmp.endsWith("%")) {
			ret = -Integer.parseInt(sTmp.substring(0, sTmp.length() - 1).trim());
		} else {
			if (sTmp.endsWith("px")) {
				ret = Integer.parseInt(sTmp.substring(0, sTmp.length() - 2).trim());
			} else {
				ret = Integer.parseInt(sTmp.trim());
			}
		}
		return ret;
	}
	
	/**
	 * Adds this control's left offset to that of each enclosing Container in turn, summing
	 * negative percentage values as plain numbers.
	 */
	public int getLeftScreen() {
		if (containerControl != null) {
			return (getLeft() + containerControl.getLeftScreen());
		} else {
			return getLeft();
		}
	}
	
	/**
	 * Same accumulation as getLeftScreen, using top offsets.
	 */
	public int getTopScreen() {
		if (containerControl != null) {
			return (getTop() + containerControl.getTopScreen());
		} else {
			return getTop();
		}
	}

	/**
	 * @param value
	 *            the height to set, can be set either as number or as string
	 */
	public void setHeight(Object value) {
		// Null removes the style. A value without a unit gets px appended, so 50 is stored as
		// "50px", while "50%" is kept as is.
		String tmp = null;
		if (value != null) {
			tmp = value.toString();
			if (!tmp.endsWith("%") && !tmp.endsWith("px")) {
				tmp += "px";
			}
		}
		setInitialStyle("height", tmp);
	}

	/**
	 * @param value
	 *            the top position to set, can be set either as number or as string
	 */
	public void setTop(Object value) {
		// Same unit handling as setHeight.
		String tmp = null;
		if (value != null) {
			tmp = value.toString();
			if (!tmp.endsWith("%") && !tmp.endsWith("px")) {
				tmp += "px";
			}
		}
		setInitialStyle("top", tmp);
	}

	/**
	 * @param value
	 *            the width to set, can be set either as number or as string
	 */
	public void setWidth(Object value) {
		// Same unit handling as setHeight.
		String tmp = null;
		if (value != null) {
			tmp = value.toString();
			if (!tmp.endsWith("%") && !tmp.endsWith("px")) {
				tmp += "px";
			}
		}
		setInitialStyle("width", tmp);
	}

	/**
	 * @param value
	 *            the left position to set, can be set either as number or as string
	 */
	public void setLeft(Object value) {
		// Same unit handling as setHeight.
		String tmp = null;
		if (value != null) {
			tmp = value.toString();
			if (!tmp.endsWith("%") && !tmp.endsWith("px")) {
				tmp += "px";
			}
		}
		setInitialStyle("left", tmp);
	}

	protected void setContainer(Page page) {
		_container = page;
	}

	public Page getContainer() {
		return _container;
	}

	public void setProperty(String key, Object value) {
		_properties.put(key, value);
	}

	public Object getProperty(String key) {
		return _properties.get(key);
	}

	public void show() {
		// Besides queuing the fade-in, records display:block so that later full renders show the
		// control.
		addAction("fadeIn(800)");
		setInitialStyle("display", "block");
	}

	public void show(int speed) {
		addAction("fadeIn(" + speed + ")");
		setInitialStyle("display", "block");
	}

	public void hide() {
		// Besides queuing the fade-out, records display:none so that later full renders hide the
		// control.
		addAction("fadeOut(800)");
		setInitialStyle("display", "none");
	}

	public void hide(int speed) {
		addAction("fadeOut(" + speed + ")");
		setInitialStyle("display", "none");
	}

	/**
	 * Targets this control by its id with a # prefix. Example: id 7 and "fadeIn(800)" give
	 * "#7:fadeIn(800)".
	 */
	public void addAction(String sAction) {
		this.actions.add("#" + this._id + ":" + sAction);
		unlockUI();
	}

	/**
	 * The target is used exactly as given, for example "window" for page-level functions.
	 */
	public void addAction(String sId, String sAction) {
		this.actions.add(sId + ":" + sAction);
		unlockUI();
	}

	/**
	 * Queues the CSS change for the client and also stores it as an initial style so that a full
	 * render matches. value must be non-null.
	 */
	public void setStyle(String name, Object value) {
		actions.add("#" + this._id + ":css(" + name + "," + value.toString() + ")");
		unlockUI();
		setInitialStyle(name, value);
	}

	public void setStyle(String name, String value, Object speed) {
		setStyle(name, value, speed, true);
	}

	/**
	 * When bWait is true, the calling thread sleeps for speed milliseconds before the style is
	 * stored. A speed that is not a whole number is printed and no sleep happens.
	 */
	public void setStyle(String name, String value, Object speed, boolean bWait) {
		actions.add("#" + this._id + ":css(" + name + "," + value + "," + speed + ")");
		unlockUI();
		if (bWait)
			try {
				long lSpeed = Long.parseLong(speed.toString());
				Thread.sleep(lSpeed);
			} catch (Exception e) {
				e.printStackTrace();
			}
		setInitialStyle(name, value);
	}

	/**
	 * Any existing entry is removed first, so passing null deletes the style. Otherwise the
	 * value's string form is stored.
	 */
	public void setInitialStyle(String name, Object value) {
		if (_customStyles.containsKey(name)) {
			_customStyles.remove(name);
		}
		if (value == null) {
			return;
		}
		_customStyles.put(name, value.toString());
	}

	public void removeInitialStyle(String name) {
		if (_customStyles.containsKey(name)) {
			_customStyles.remove(name);
		}
	}

	public void setObject(Object o) {
		_object = o;
	}

	public Object getObject() {
		return _object;
	}

	/**
	 * Returns the queued actions in insertion order and empties the queue under the list's lock,
	 * so each action is returned once.
	 */
	public String[] getActions() {
		String[] ret;
		synchronized (actions) {
			ret = this.actions.toArray(new String[0]);
			this.actions.clear();
		}
		return ret;
	}

	/**
	 * True when the last change happened at or after lSince; equal times still count as changed.
	 */
	protected boolean hasChanged(long lSince) {
		return lSince <= lastUpdate;
	}

	public void addEventListener(IEventListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Listeners are called on the calling thread, in registration order.
	 */
	protected void raiseEvent(IEventListener.EventType type, String sValue) {
		for (IEventListener listener : listeners) {
			listener.Event(this, type, sValue);
		}
	}

	/**
	 * Null is treated as empty. An unchanged value returns false with no side effects. Otherwise
	 * the value is stored and the change time is stamped, and the page locks are woken only if
	 * updateImmediately is true.
	 */
	public boolean setValue(String sValue, boolean updateImmediately) {
		if (sValue == null) {
			sValue = "";
		}
		if (!_sValue.equals(sValue)) {
			_sValue = sValue;
			lastUpdate = System.currentTimeMillis();
			if (updateImmediately)
				unlockUI();
			return true;
		} else {
			return false;
		}
	}

	public boolean setValue(int lValue, boolean updateImmediately) {
		return setValue(Integer.toString(lValue), updateImmediately);
	}

	public boolean setValue(long lValue, boolean updateImmediately) {
		return setValue(Long.toString(lValue), updateImmediately);
	}
	
	public boolean setValue(String sValue) {
		return setValue(sValue, true);
	}

	public boolean setValue(int lValue) {
		return setValue(Integer.toString(lValue), true);
	}

	public boolean setValue(long lValue) {
		return setValue(Long.toString(lValue), true);
	}


	/**
	 * Stores the value without stamping the change time or waking locks, and returns whether it
	 * differed.
	 */
	protected boolean updateValue(String sValue) {
		if (sValue == null) {
			sValue = "";
		}
		if (!_sValue.equals(sValue)) {
			_sValue = sValue;
			return true;
		} else {
			return false;
		}
	}

	public String getValue() {
		return _sValue;
	}

	protected void setHasChanged() {
		lastUpdate = System.currentTimeMillis();
		unlockUI();
	}
	
	/**
	 * Does nothing until the control is on a page. Each lock is tested and released while its
	 * monitor is held, so the locked flag cannot change in between. An exception from one lock is
	 * printed and the remaining locks are still processed.
	 */
	private void unlockUI() {
		if (_container != null) {
			ArrayList<Lock> locks = _container.getLock();
			for (Lock lock : locks) {
				try {
					synchronized (lock) {
						if (lock.locked) {
							lock.unlock();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Overflow and position styles are stored first, then geometry through the setters, which add
	 * px to plain numbers.
	 */
	protected Control(String id, Object left, Object top, Object width, Object height) {
		_id = id;
		setInitialStyle("overflow", "visible");
		setInitialStyle("position", "absolute");
		setWidth(width);
		setHeight(height);
		setTop(top);
		setLeft(left);
	}

	/**
	 * Uses the next value of the shared counter as the id.
	 */
	protected Control(Object left, Object top, Object width, Object height) {
		this(Long.toString(idCounter.getAndIncrement()), left, top, width, height);
	}

	protected abstract String getHtmlContent();

	public String getId() {
		return this._id;
	}

	/**
	 * Emits one "name:value; " pair per stored style in HashMap iteration order. The result ends
	 * in the closing quote, which Frame.toHtml strips and re-adds.
	 */
	protected String getStyle() {
		StringBuilder sRet = new StringBuilder(" style=\"");
		for (Map.Entry<String, String> sStyle : _customStyles.entrySet()) {
			sRet.append(sStyle.getKey() + ":" + sStyle.getValue() + "; ");
		}
		sRet.append("\"");
		return sRet.toString();
	}

	/**
	 * Border amounts subtracted from pixel sizes in getInnerStyle.
	 */
	private int vDelta = 0;
	private int hDelta = 0;

	protected void setBorders(int horizontal, int vertical) {
		vDelta = vertical;
		hDelta = horizontal;
	}

	/**
	 * Builds the style for an inner element placed at the div's origin. Pixel sizes are reduced by
	 * the border deltas, percentages are kept, and a size of zero is left out. Example: width 100
	 * with a horizontal delta of 4 gives width:96px, and width -50 gives width:50%.
	 */
	protected String getInnerStyle() {
		int tmpWidth = getWidth();
		int tmpHeight = getHeight();
		String sRet = " style=\"position: absolute; top:0px; left:0px; ";
		if (tmpWidth != 0) {
			if (tmpWidth < 0) {
				sRet += " width:" + (-tmpWidth) + "%;";
			} else {
				sRet += " width:" + (tmpWidth - hDelta) + "px;";
			}
		}
		if (tmpHeight != 0) {
			if (tmpHeight < 0) {
				sRet += " height:" + (-tmpHeight) + "%;";
			} else {
				sRet += " height:" + (tmpHeight - vDelta) + "px;";
			}
		}
		sRet += "\" tabIndex=\"-1\"";
		return sRet;
	}

	/**
	 * Queues a window-level setFocus call with the given id.
	 */
	public void setFocus(String controlId) {
		addAction("window", "setFocus(" + controlId + ")");
	}

	/**
	 * Wraps the subclass content in a div whose id is the control id and whose style comes from
	 * the stored styles.
	 */
	public String toHtml() {
		return "\n<div id=\"" + getId() + "\"" + getStyle() + ">" + getHtmlContent() + "\n</div>";
	}

}
