/*
 * Modal-style dialog control, rendered as an absolutely positioned box that starts hidden and
 * holds an icon, a message and up to four buttons chosen by a bit mask. Page creates one instance
 * and calls setSize, setScreenSize, setButton, setIcon, setValue and setListener before show.
 * Button clicks come back through clicked, which hides the box and then calls the matching
 * MessageBoxEvent method. The bVisible flag follows show and hide, so Page can ignore other input
 * while the box is open.
 */
package com.ta.jweb.controls;

public class MessageBox extends Control
{
	/**
	 * Button flags are distinct bits so they can be OR-ed together, e.g. BTN_YES | BTN_NO is 12;
	 * the icon values below are plain choices, not bits.
	 */
	public static final int	BTN_OK		= 1;
	public static final int	BTN_CANCEL	= 2;
	public static final int	BTN_NO		= 4;
	public static final int	BTN_YES		= 8;
	public static final int	ICON_QUESTION	= 1;
	public static final int	ICON_WARNING	= 2;
	public static final int	ICON_INFO		= 3;
	public static final int	ICON_ERROR		= 4;

	/**
	 * Kept in step by show and hide rather than read back from the rendered style.
	 */
	public boolean bVisible = false;
	private int button = BTN_OK;
	private String iconImage = "../resources/pictures/info.png";
	private MessageBoxEvent	_event = null;
	
	/**
	 * The id is fixed to _mb_, which Page.setDataFromFE relies on when it matches the
	 * _clicked__mb__ prefix. A z-index of 2000 puts the box above the page's hidden input div at
	 * 1000, and it starts hidden.
	 */
	protected MessageBox(Object left, Object top, Object width, Object height)
	{
		super("_mb_", left, top, width, height);
		super.setInitialStyle("background-color","#C9C9C9");
		super.setInitialStyle("position","absolute");
		super.setInitialStyle("z-index","2000");
		super.setInitialStyle("display","none");
		super.setInitialStyle("overflow","hidden");		
	}

	@Override
	protected String getHtmlContent()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<img style=\"position: absolute; left:0px; top:0px; \" src=\"../resources/pictures/grwh.png\"/>");
		sb.append("<img style=\"position: absolute; left:0px; top:0px;\" src=\"../resources/pictures/grwv.png\"/>");
		sb.append("<img style=\"position: absolute; right:0px; top:0px;\" src=\"../resources/pictures/grbv.png\"/>");
		sb.append("<img style=\"position: absolute; right:0px; bottom:0px\" src=\"../resources/pictures/grbh.png\"/>");
		sb.append("<div style=\"position: absolute;top:10px; left:10px; right:10px; width:45px; height:45px\">"
		          + "<img src=\"" + iconImage + "\"></div>");
		sb.append("<div style=\"position: absolute;top:20px; left:70px; right:10px; bottom:45px;\">"
		          + getValue() + "</div>");
		// Buttons are placed right to left in 90px steps in the order OK, Yes, Cancel, No, each
		// 35px above the bottom. For a 250x150 box with OK and Yes, OK sits at left 160 and Yes at
		// left 70, both at top 115. Each onclick id ends in _ok, _yes, _cancel or _no, matching
		// the actions clicked compares.
		int right = 90;
		if ((button & BTN_OK) == BTN_OK)
		{
			sb.append("<div style=\"position:absolute; top:" + (super.getHeight() - 35) + "px; left:" + (super.getWidth() - right) + "px; width:80px; height:50px;\"><button style=\"width:80px\" onclick=\"return clickEvent('" + super.getId() + "_ok')\">Ok</button></div>");
			right += 90;
		}
		if ((button & BTN_YES) == BTN_YES)
		{
			sb.append("<div style=\"position:absolute; top:" + (super.getHeight() - 35) + "px; left:" + (super.getWidth() - right) + "px; width:80px; height:50px;\"><button style=\"width:80px\" onclick=\"return clickEvent('" + super.getId() + "_yes')\">Yes</button></div>");
			right += 90;
		}
		if ((button & BTN_CANCEL) == BTN_CANCEL)
		{
			sb.append("<div style=\"position:absolute; top:" + (super.getHeight() - 35) + "px; left:" + (super.getWidth() - right) + "px; width:80px; height:50px;\"><button style=\"width:80px\" onclick=\"return clickEvent('" + super.getId() + "_cancel')\">Cancel</button></div>");
			right += 90;
		}
		if ((button & BTN_NO) == BTN_NO)
		{
			sb.append("<div style=\"position:absolute; top:" + (super.getHeight() - 35) + "px; left:" + (super.getWidth() - right) + "px; width:80px; height:50px;\"><button style=\"width:80px\" onclick=\"return clickEvent('" + super.getId() + "_no')\">No</button></div>");
			right += 90;
		}
		return sb.toString();
	}

	public void setButton(int button)
	{
		// A mask of zero would render no buttons, so it falls back to a single OK button.
		if (button == 0)
		{
			button = BTN_OK;
		}
		this.button = button;
	}

	public void setIcon(int icon)
	{
		// Unknown icon codes fall back to the info picture, the same one the field starts with.
		switch (icon)
		{
		case ICON_QUESTION:
			iconImage = "../resources/pictures/question.png";
			break;
		case ICON_WARNING:
			iconImage = "../resources/pictures/warning.png";
			break;
		case ICON_INFO:
			iconImage = "../resources/pictures/info.png";
			break;
		case ICON_ERROR:
			iconImage = "../resources/pictures/error.png";
			break;
		default:
			iconImage = "../resources/pictures/info.png";
			break;
		}

	}
	
	protected void setSize(int width, int height)
	{
		// Only a dimension that differs from the current size gets its style updated.
		if (width != super.getWidth())
		{
			super.setStyle("width", width + "px");
		}
		if (height != super.getHeight())
		{
			super.setStyle("height", height + "px");
		}
	}
	
	protected void setScreenSize(int width, int height)
	{
		// Centres the box in the given page area: a 250x150 box in a 1000x600 page gets left 375px
		// and top 225px.
		super.setStyle("left",(width - getWidth())/2+"px");
		super.setStyle("top",(height - getHeight())/2+"px");
	}

	protected void setListener(MessageBoxEvent event)
	{
		_event = event;
	}
	
	protected void clicked(String action)
	{
		// The box is hidden before the listener runs, so a callback that opens a new message box
		// is not hidden again afterwards. With no listener, or an action other than ok, cancel, no
		// or yes, the click only hides the box.
		hide();
		if (_event != null)
		{
			if (action.equals("ok")) _event.OKClicked();
			else if (action.equals("cancel")) _event.CANCELClicked();
			else if (action.equals("no")) _event.NOClicked();
			else if (action.equals("yes")) _event.YESClicked();
		}
	}
	
	@Override
	public void show()
	{
		bVisible = true;
		super.show();
	}
	
	
	@Override
	public void hide()
	{
		super.hide();
		bVisible = false;
	}

	/**
	 * Page.setDataFromFE checks this flag to drop other front-end events while the box is shown.
	 */
	public boolean isVisible()
	{
		return bVisible;
	}
}
