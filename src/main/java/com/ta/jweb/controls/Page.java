/*
 * Server-side model of one browser page. It holds the page's controls by id, builds the initial
 * HTML shell and the first batch of control markup, answers polling requests with the controls
 * that changed, and turns posted front-end parameters into control events. getInitialPage supplies
 * the static document and getFirstpage then creates the shared MessageBox and renders the
 * controls; after that, getDataForFE and setDataFromFE run the update loop. showMessageBox and the
 * _clicked__mb__ branch of setDataFromFE use the MessageBox created in getFirstpage, so they need
 * that call first. Registered IPageEventListeners are told of resizes, download requests and
 * query-string changes.
 */
package com.ta.jweb.controls;

import com.ta.jweb.DataProviderResponse;
import com.ta.jweb.DefaultResourceProvider;
import com.ta.jweb.Lock;
import com.ta.jweb.ResourceProvider;
import com.ta.jweb.admin.AdminPage;

import java.awt.Color;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;

public abstract class Page
{
	/**
	 * Top-level controls by id. setDataFromFE looks here first and falls back to innerItems; only
	 * these are rendered by getFirstpage and polled by getDataForFE.
	 */
	private final ConcurrentHashMap<String,Control> items;
	private final HashMap<String,Control> innerItems;
	private Color grColor1 = Color.white;
	private Color grColor2 = Color.lightGray;
	private int initial_width = 400;
	private int initial_height = 200;
	/**
	 * Last browser size reported by a resize, used to centre the message box; initial_width and
	 * initial_height keep the constructor's size and drive the layout in getHeader.
	 */
	private int width = initial_width;
	private int height = initial_height;
	private String _title = null;
	private final ArrayList<Lock> locks;
	private final Vector<IPageEventListener> _eventListener;
	private MessageBox msgBox = null;
	private String flavIcon = "../jWebResources/pictures/favicon.ico";
	private final Vector<ResourceProvider> resourceProvider = new Vector<ResourceProvider>();
	private String queryString = null;
	/**
	 * A negative value means no activity has been recorded, which isAlive treats as alive.
	 */
	public long _activityTimeStamp = -1; 
	public static int TIMEOUT = 30000;
	/**
	 * Read once at class load; any value of the verbose system property enables trace output.
	 */
	private static boolean DEBUG = System.getProperty("verbose") != null;
	
	public abstract Page createInstance();
	
	public abstract String getName();
	
	public abstract Point getSize();

	public boolean isAlive()
	{
		// Otherwise the page stays alive for TIMEOUT ms after the stamp: with a stamp of 1000, it
		// is alive up to 30999 and not at 31000.
		if (_activityTimeStamp < 0) return true;
		return _activityTimeStamp + TIMEOUT > System.currentTimeMillis();
	}
	
	public String getFlavIcon()
	{
		return flavIcon;
	}
	public void setFlavIcon(String flavIcon)
	{
		this.flavIcon = flavIcon;
	}
	
	public void addLock(Lock lock)
	{
		this.locks.add(lock);
	}

	protected ArrayList<Lock> getLock()
	{
		return this.locks;
	}

	public void setBackGround(Color c)
	{
		grColor1 = c;
		grColor2 = c;
	}

	public void setGradientBackGround(Color top, Color bottom)
	{
		grColor1 = top;
		grColor2 = bottom;
	}
	
	public Vector<ResourceProvider> getResourceProviders()
	{
		// A DefaultResourceProvider is inserted lazily, so it is always the first entry, ahead of
		// any added provider.
		if (resourceProvider.size() == 0) 
		{
			resourceProvider.add(new DefaultResourceProvider());
		}
		return resourceProvider;
	}
	
	public void addResourceProvider(ResourceProvider provider)
	{
		if (resourceProvider.size() == 0)
		{
			resourceProvider.add(new DefaultResourceProvider());
		}
		resourceProvider.add(provider);
	}
	
	private String toHex(Color c)
	{
		// getRGB packs alpha into the top byte. For an opaque colour the hex string has eight
		// digits, and dropping two leaves RRGGBB: Color.lightGray gives ffc0c0c0 and then #C0C0C0.
		if (c == null) c = Color.WHITE;
		String sRet = Integer.toHexString(c.getRGB());
		sRet = "#" + sRet.substring(2).toUpperCase();
		return sRet;
	}
	
	protected Page()
	{
		// getName and getSize run from this constructor before subclass field initialisers, so
		// their results must not depend on subclass instance fields. A null name throws at
		// startsWith, and a null size becomes 0x0, which getHeader renders as a full-window page.
		String name = getName();
		Point size = getSize();
		if (size == null)
		{
			size = new Point(0, 0);
		}

		if (!name.startsWith("/"))
		{
			name = "/" + name;
		}

		

		initial_width = size.x;
		initial_height = size.y;
		width = initial_width;
		height = initial_height;
		setTitle(name);
		items = new ConcurrentHashMap<String,Control>();
		innerItems = new HashMap<String,Control>();
		_eventListener = new Vector<IPageEventListener>();
		locks = new ArrayList<Lock>();
	}

	public <T extends Control> T addItem(T item)
	{		
		// A control whose id is already present replaces the earlier entry.
		items.put(item.getId(), item);
		item.setContainer(this);
		return item;
	}
	
	public void removeItem(Control item)
	{
		items.remove(item.getId());
		item.setContainer(null);
	}

	/**
	 * Unlike the single-argument overload, this one does not set the control's container.
	 */
	protected void addInnerItem(String id, Control item)
	{
		innerItems.put(id, item);
	}
	
	protected void addInnerItem(Control item)
	{
		innerItems.put(item.getId(), item);
		item.setContainer(this);
	}

	public void setTitle(String sTitle)
	{
		_title = sTitle;
	}

	private String toHtml()
	{
		// Closes the maindiv, form, body and html elements that getHeader leaves open.
		StringBuilder sb = new StringBuilder();
		sb.append(getHeader());
		sb.append("\n            </div>");
		sb.append("\n        </form>");
		sb.append("\n    </body>");
		sb.append("\n</html>");
		return sb.toString();
	}

	private String getHeader()
	{
		// Used to prevent JS/CSS caching
		long ts = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		sb.append("<!doctype html>");
		sb.append("\n<html>");
		sb.append("\n    <head>");
		sb.append("\n        <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");	
		sb.append("\n        <title>"+_title+"</title>");
		sb.append("\n        <link rel=\"stylesheet\" href=\"../jWebResources/jquery/jquery-ui.css\" />");
		sb.append("\n        <link rel=\"stylesheet\" href=\"../jWebResources/jWeb/jWeb.css?" + ts + "\" />");
		sb.append("\n        <link rel=\"stylesheet\" href=\"../jWebResources/jquery/jqueryFileTree.css\" />");
		sb.append("\n        <link rel=\"icon\" href=\"" + flavIcon + "\" type=\"image/x-icon\" />");
		sb.append("\n        <link rel=\"shortcut icon\" href=\"" + flavIcon + "\" type=\"image/x-icon\" />");
		sb.append("\n        <script src=\"../jWebResources/jquery/jquery.js\"></script>");
		sb.append("\n        <script src=\"../jWebResources/jquery/jquery-ui.min.js\"></script>");
		sb.append("\n        <script src=\"../jWebResources/jquery/jqueryFileTree.js\"></script>");
		sb.append("\n        <script src=\"../jWebResources/jWeb/jWeb.js?" + ts + "\"></script>");
		sb.append("\n    </head>");
		sb.append("\n    <body>");
		sb.append("\n        <form name=\"main\" id=\"main\" >");
		// Zero-size input that raises a _valueChanged_ event when its content changes.
		sb.append("\n            <div id=\"_dp_-div\" style=\"z-index:1000; position:absolute;left:200px\">");
		sb.append("\n                <input  onchange=\"return raiseEvent('_valueChanged_', getInputContent(this));\" ");
		sb.append("\n                style=\"border:0;line-height:0;font-size:0;height:0;overflow:hidden;width:0px;\" ");
		sb.append("\n                name=\"_dp_\" id=\"_dp_\" type=\"text\" tabIndex=\"-1\">");
		sb.append("\n            </div>");
		sb.append("\n            <div id =\"maindiv\" style=\"");
		sb.append("\n                background-image: -webkit-gradient(linear, left top, left bottom,");
		sb.append("\n                color-stop(0, " + toHex(this.grColor1) + "), color-stop(1, " + toHex(this.grColor2) + "));");
		sb.append("\n                background-image: -moz-linear-gradient(top, " + toHex(this.grColor1) + ", " + toHex(this.grColor2) + ");");
		sb.append("\n                filter:progid:DXImageTransform.Microsoft.Gradient(GradientType=0,");
		sb.append("\n                startColorstr=" + toHex(this.grColor1) + ", endColorstr=" + toHex(this.grColor2) + ");");
		sb.append("\n                position: absolute;");
		// A zero size stretches maindiv over the window; otherwise it is centred with negative
		// margins of half the size, e.g. a height of 200 gives top 50% and margin-top -100px.
		if (this.initial_height == 0)
		{
			sb.append("\n                top: 0px;");
			sb.append("\n                height: 100%;");
		}
		else
		{
			sb.append("\n                top:50%;");
			sb.append("\n                margin-top:" + (-this.initial_height / 2) + "px;");
			sb.append("\n                height:" + this.initial_height + "px;");
		}
		if (this.initial_width == 0)
		{
			sb.append("\n                left: 0px;");
			sb.append("\n                width: 100%;");
		}
		else
		{
			sb.append("\n                left: 50%;");
			sb.append("\n                margin-left: " + (-this.initial_width / 2) + "px;");
			sb.append("\n                width:" + this.initial_width + "px;");
		}
		sb.append("\n                overflow: hidden;");
		sb.append("\n                z-index:-1\">");
		return sb.toString();
	}

	public DataProviderResponse[] getDataForFE(long lastUpdate)
	{
		ArrayList<DataProviderResponse> toUpdate = new ArrayList<DataProviderResponse>();
		try
		{
			// Any exception is only printed, and whatever was collected before it is still
			// returned.
			getDataForFE(toUpdate, lastUpdate, items.values());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// An empty result is reported as null, not as an empty array.
		if (toUpdate.size() > 0)
		{
			return toUpdate.toArray(new DataProviderResponse[0]);
		}
		return null;
	}
	
	private void getDataForFE(ArrayList<DataProviderResponse> toUpdate, long lastUpdate, Collection<Control> controls)
	{
		// Locks on the collection object itself while walking it.
		synchronized (controls)
		{
			for (Control control : controls)
			{				

				// A changed control is sent whole and marked with disableUpdate. Only unchanged
				// containers are descended into, so children of a changed container are not
				// checked on their own.
				if (control.hasChanged(lastUpdate))
				{
					control.disableUpdate();
					toUpdate.add(new DataProviderResponse(control.getId(),control.getHtmlContent()));
				}
				else 
				{
					if (control instanceof Container)
					{
						getDataForFE(toUpdate, lastUpdate, ((Container) control).getControls());
					}
				}
				//Get actions if any
				for (String sAction : control.getActions())
				{
					toUpdate.add(new DataProviderResponse("$action",sAction));
				}				
			}
		}
	}

	public String getInitialPage()
	{
		return toHtml();
	}
	
	public String getPage(String sPage)
	{
		// With the leading slash dropped, getResourceAsStream resolves the name relative to the
		// runtime class's package. If nothing is found there, the file is read from the directory
		// that getResource("") points to.
		if (sPage.startsWith("/")) 
		{
			sPage = sPage.substring(1);
		}
		 
		try
		{
			InputStream is = getClass().getResourceAsStream(sPage);
			if (is == null)
			{			
				is = new FileInputStream(new File(getClass().getResource("").getPath(),"/" + sPage));
			}
			BufferedReader bufR = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String sLine = null;
			while ((sLine = bufR.readLine()) != null)
			{
				// The marker must come after at least one character. The whole line is then
				// replaced by the named page, loaded recursively with a trailing --> removed, so
				// <!-- dynamicReplacement: part.html --> becomes the contents of part.html.
				int nPos = sLine.indexOf("dynamicReplacement:");
				if (nPos > 0)
				{
					String sToLoad = sLine.substring(nPos + "dynamicReplacement:".length()).trim();
					if (sToLoad.endsWith("-->"))
					{
						sToLoad = sToLoad.substring(0,sToLoad.length() - 3).trim();
					}
					sLine = getPage(sToLoad);
				}
				sb.append(sLine);
				sb.append("\n");
			}
			bufR.close();
			return sb.toString();
		}
		catch (Exception e)
		{
			// Any failure yields a short text message instead of throwing; a failed nested
			// replacement appears inline in the outer page.
			return "Page not available : " + sPage + ".";
		}
	}

	public void reload() {}
	
	public String getFirstpage(int width, int height)
	{
		// Listeners hear the new size before width and height are stored.
		for (IPageEventListener listener : _eventListener)
		{
			listener.resize(width, height);
		}
		this.width = width;
		this.height = height;
		
		return getFirstpage();
	}
	
	public String getFirstpage()
	{
		StringBuilder sb = new StringBuilder();
		// The message box is created once, on the first request for a first page, and added as an
		// ordinary item so it is polled like any other control.
		if (msgBox == null)
		{
			msgBox = new MessageBox(0,0,250,150);
			addItem(msgBox);
		}
		// It is rendered hidden and first, and the loop below skips it so it is not output twice;
		// the other items follow in map order.
		msgBox.hide();
		sb.append(msgBox.toHtml());
		for (Control item : items.values())
		{
			if (item != msgBox)
				sb.append(item.toHtml());
		}
		return sb.toString();
	}
	
	public void showMessageBox(int width, int height, String message, int buttonFlag, int iconFlag, MessageBoxEvent event)
	{
		// Centres against the last size the browser reported, or the initial size if none has
		// arrived yet.
		msgBox.setSize(width, height);
		msgBox.setScreenSize(this.width, this.height);
		msgBox.setButton(buttonFlag);
		msgBox.setIcon(iconFlag);
		msgBox.setValue(message);
		msgBox.setListener(event);
		msgBox.show();
	}
	
	public void showMessageBox(String message, int buttonFlag, int iconFlag, MessageBoxEvent event)
	{
		// Uses the same 250x150 size as the box created in getFirstpage.
		showMessageBox (250,150, message,buttonFlag, iconFlag, event);
	}
	
	public void requestDownload(HttpServletResponse response, String sFile)
	{
		// The response goes to each listener; with none registered, nothing is written.
		for (IPageEventListener listener : _eventListener)
		{
			listener.requestDownload(response, sFile);
		}		
	}

	public void setDataFromFE(Map<String, String[]> parameters)
	{
		for (String sItemKey : parameters.keySet())
		{
			String sKey = sItemKey;
			// A key may carry a prefix ending in an asterisk, which is stripped, while sKey keeps
			// the full key for reading the value later. An asterisk at position 0 is left in
			// place.
			int uidPos  = sItemKey.indexOf("*");
			if (uidPos > 0) sItemKey = sItemKey.substring(uidPos + 1);
			
			IEventListener.EventType event = null;
			if (sItemKey.startsWith("_resize_"))
			{
				// The rest is width,height, so _resize_1024,768 gives 1024 and 768. A missing
				// comma or a non-number throws out of this method.
				sItemKey = sItemKey.substring("_resize_".length());
				int pos = sItemKey.indexOf(",");
				int width = Integer.parseInt(sItemKey.substring(0, pos));
				int height = Integer.parseInt(sItemKey.substring(pos + 1));
				for (IPageEventListener listener : _eventListener)
				{
					listener.resize(width, height);
				}
				this.width = width;
				this.height = height;				
			}
			else if (sItemKey.startsWith("_clicked__mb__"))
			{
				// The remainder, such as ok or yes, goes to MessageBox.clicked.
				msgBox.clicked(sItemKey.substring("_clicked__mb__".length()));
			}
			else
			{
				// While the message box is shown, break drops this key and every later key in the
				// same request.
				if (msgBox != null && msgBox.isVisible())
				{
					break;
				}
				
				AdminPage.actionPerformed();

				if (sItemKey.startsWith("_clicked_"))
				{
					trace("-- CLICK ! --");
					event = IEventListener.EventType.CLICK;
					sItemKey = sItemKey.substring("_clicked_".length());
				}
				else if (sItemKey.startsWith("_lostfocus_"))
				{
					trace("-- LOSTFOCUS ! --");
					event = IEventListener.EventType.LOSTFOCUS;
					sItemKey = sItemKey.substring("_lostfocus_".length());
				}
				else if (sItemKey.startsWith("_valueChanged_"))
				{
					trace("-- VALUECHANGED ! --");
					event = IEventListener.EventType.VALUECHANGED;
					sItemKey = sItemKey.substring("_valueChanged_".length());
				}
				
				if (sItemKey.startsWith(Control.PREFIX))
				{
					sItemKey = sItemKey.substring(Control.PREFIX.length());
				}
	
				// Top-level items win over inner items with the same id; keys that name no control
				// are ignored.
				Control item = items.get(sItemKey);
				if (item == null)
					item = innerItems.get(sItemKey);
				if (item != null)
				{
					// Only the first value of the original, unstripped key is used.
					String sValue = parameters.get(sKey)[0];
					if (event == IEventListener.EventType.VALUECHANGED)
					{
						// Value changes fire an event only when updateValue reports a change.
						// Other keys fire with a null event type when no known prefix matched.
						if (item.updateValue(sValue))
							item.raiseEvent(event, sValue);
					}
					else
					{
						item.raiseEvent(event, sValue);
					}
				}
			}
		}
	}

	public void setQueryString(String queryString)
	{
		// Listeners fire only on a real change, with null handled on both sides: null to null and
		// equal strings stay silent, while null to text or text to null notify.
		boolean changed = true;
		if (this.queryString == null)
		{
			if (queryString == null)
			{
				changed = false;
			}
			else
			{
				changed = true;
			}
		}
		else if (this.queryString.equals(queryString))
		{
			changed = false;
		}
		
		this.queryString = queryString;
		
		if (changed)
			for (IPageEventListener listener : _eventListener)
			{
				listener.queryStringChanged(queryString);
			}
	}

	public String getQueryString()
	{
		return queryString;
	}

	public void addEventListener(IPageEventListener listener)
	{
		_eventListener.add(listener);
	}
	
	public abstract void close();

	@Override
	public void finalize()
	{
		trace(" ******** Page Finalise ********** > " + this.getName());
		// Admin pages are not counted, so only other pages decrement the count when collected.
		if (!(this instanceof AdminPage)) AdminPage.decNbPages();
	}
	
	/**
	 * trace formats under a lock on this object, since SimpleDateFormat keeps mutable state.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	private void trace(String sMessage)
	{
		if (DEBUG)
			synchronized (sdf)
			{
				System.out.println(sdf.format(new Date())+ sMessage);
			}
	}

}
