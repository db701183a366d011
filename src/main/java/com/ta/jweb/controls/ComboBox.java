/*
 * A drop-down control holding an ordered list of id/caption pairs, where the control's value is
 * the id of the selected entry. When the value is empty, adding an item selects it. Rendering
 * marks the option whose id equals the current value as selected. Ids and the current value are
 * escaped for attributes, while captions are inserted as given.
 */
package com.ta.jweb.controls;

import java.util.Vector;

public class ComboBox extends Control{
	
	Vector<comboItem> values = new Vector<comboItem>();
	
	public ComboBox(int left, int top, int width, int height) {
		super(left, top, width, height);
	}
	
	public void addItem (String sId, String sValue) {
		values.add(new comboItem(sId, sValue));
		// Only the first item added while the value is empty becomes the selection. updateValue
		// stores it without stamping the change time, which setHasChanged then does for every add.
		if (super.getValue().length() == 0) {
			super.updateValue(sId);
		}
		super.setHasChanged();
	}
	
	public int getSize () {
		return values.size();
	}
	
	/**
	 * Returns the caption of the first item whose id matches, or null when none does.
	 */
	public String getCaption (String sValue) {
		for (comboItem item:values) {
			if (item.Id.equals(sValue)) {
				return item.Value;
			}
		}
		return null;
	}

	@Override
	protected String getHtmlContent() {
		StringBuilder sRet = new StringBuilder ("<select " + super.getInnerStyle() + " onchange=\"return raiseEvent('_valueChanged_', getInputContent(this))\" name=\"" + PREFIX + super.getId() + "\" value=\"" + escapeAttribute(super.getValue()) + "\">");
		for (comboItem item:values) {
			// Several options can be marked selected if ids repeat, because each item is compared
			// separately.
			boolean bSelectedItem = item.Id.equals(super.getValue());
			sRet.append("\n<option value=\"" + escapeAttribute(item.Id) + (bSelectedItem?"\" selected":"\"") + ">" + item.Value + "</option>");
		}
		sRet.append("</select>");
		return sRet.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities, so a quote in a value stays inside
	 * the quoted attribute, and null becomes an empty string. Example: a"b becomes a&quot;b.
	 */
	private static String escapeAttribute(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	private class comboItem {
		public final String Id;
		public final String Value;
		public comboItem(String sId, String sValue) {
			this.Id = sId;
			this.Value = sValue;
		}
	}

}
