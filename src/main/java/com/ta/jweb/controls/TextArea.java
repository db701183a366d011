/*
 * Multi-line text control that renders its value inside a textarea element and reports edits as
 * _valueChanged_ when the field loses focus.
 */
package com.ta.jweb.controls;

public class TextArea extends Control
{
	public TextArea(int left, int top, int width, int height)
	{
		super(left, top, width, height);
		super.setBorders(2,4);
	}

	@Override
	protected String getHtmlContent()
	{
		return new StringBuilder()
		        .append("<textarea ")
		        .append(super.getInnerStyle())
		        .append(" onblur=\"return raiseEvent('_valueChanged_', getInputContent(this))\" onKeyPress=\"return submitenter(this,event)\" name=\"").append(PREFIX).append(super.getId()).append("\">")
		        .append(escapeHtml(super.getValue()))
		        .append("</textarea>")	
		        .toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b"; null
	 * yields an empty string.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
