/*
 * A checkbox control whose checked flag is rendered as the checked attribute, with the control's
 * value shown as label text after the box.
 */
package com.ta.jweb.controls;

public class CheckBox extends Control{
	
	boolean bChecked = false;

	public CheckBox(int left, int top, int width, int height) {
		super(left, top, width, height);
	}
	
	public void setChecked(boolean checked) {
		// The change flag is computed before the assignment so that setHasChanged runs only when
		// the state actually flips.
		boolean bhasChanged = this.bChecked != checked;
		this.bChecked = checked;
		if (bhasChanged){
			super.setHasChanged();
		}
	}
	
	public boolean isChecked(){
		return bChecked;
	}

	@Override
	protected String getHtmlContent() {
		return "<input type=\"checkbox\" style=\"position: absolute; top:0px;left:0px;width:15px;height:15px;\" tabIndex=\"-1\" onclick=\"return checkBoxClicked(this)\" name=\"" + PREFIX + super.getId() + "\"" + (bChecked?" checked":"") + " />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + super.getValue();
	}
	@Override
	public boolean updateValue(String sValue) {
		// Only the exact string "true" means checked, and a null value throws. Returns true only
		// when the state flipped, which also stamps the change time through setChecked.
		boolean checked = sValue.equals("true");
		if (bChecked != checked) {
			setChecked(checked);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void raiseEvent(IEventListener.EventType type, String sValue) {
		for (IEventListener listener:listeners) {
			// Every listener receives VALUECHANGED, whatever type was passed in.
			listener.Event(this, IEventListener.EventType.VALUECHANGED, sValue);
		}
	}
	
}
