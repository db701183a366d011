/*
 * Radio group control holding ordered id/caption pairs. The control's value is the id of the
 * checked item, set by setChecked or by the first addItem. getHtmlContent renders one radio input
 * per pair.
 */
package com.ta.jweb.controls;

import java.util.Vector;

public class RadioButton extends Control
{
	private final Vector<radioItem> values = new Vector<radioItem>();
	
	public RadioButton(int left, int top, int width, int height)
	{
		super(left, top, width, height);
		super.setBorders(2,4);
	}
	
	public void setChecked(String sId)
	{
		super.setValue(sId);
	}
	
	public String getCheckedItem()
	{
		return super.getValue();
	}
	
	public void addItem(String sId, String sValue)
	{
		values.add(new radioItem(sId,sValue));
		// The first item added to an empty group becomes checked: updateValue is tried first, and
		// setValue is used if the value is still empty.
		if (super.getValue().length() == 0)
		{
			super.updateValue(sId);
		}
		if (super.getValue().equals(""))
		{
			super.setValue(sId);
		}		
	}
	
	@Override
	protected String getHtmlContent()
	{
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		for (radioItem item : values)
		{
			// Rows are 25px apart, so the third item sits at top 50px. All inputs share the name
			// PREFIX plus the id, which groups them as one radio set.
			sb.append("\n<div  style=\"position: absolute; top:" + (idx * 25) + "px; left:0px; height:25px; width:" + (super.getWidth()) + "px;\">");
			sb.append("\n<input type=\"radio\" style=\"position: absolute; top:0px;left:0px;width:15px;height:15px;\" onclick=\"raiseEvent('_valueChanged_',getInputContent(this))\" name=\"" + PREFIX + super.getId() + "\" value=\""
			          + item.Id + "\" " + (item.Id.equals(super.getValue()) ? " checked" : "") + " />&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
			          + item.Value);
			sb.append("</div>");
			idx++;
		}		
		return sb.toString();
	}

	public int getSize()
	{
		return values.size();
	}
	
	public String getCaption(String sValue)
	{
		for (radioItem item : values)
		{
			if (item.Id.equals(sValue))
			{
				return item.Value;
			}
		}
		// Returns null when no item has that id.
		return null;
	}
	
	private class radioItem
	{
		public final String Id;
		public final String Value;
		
		public radioItem(String sId,String sValue)
		{
			Id = sId;
			Value = sValue;	
		}
		
	}
}
