/*
 * Renders a tile for a calculation source: a caption with the control value and the four source
 * fields, a drop-down of source types and, only while the source type is BALANCE, a second
 * drop-down of balance types. Options come from the lists filled by addType and addBalType, in
 * insertion order, with the option matching the current field preselected. A change in either list
 * raises '_valueChanged_', and updateValue routes the incoming value to sourceType or
 * sourceBalance by its prefix.
 */
package com.ta.jweb.controls;

import java.util.ArrayList;

public class TileCalcSource extends Control {

	/* Background color of the tile */
	private String color = "#CCCCCC";
	/**
	 * Each of the four source fields holds its own name until a setter or updateValue replaces it.
	 */
	private String sourceType = "sourceType";
	private String calcproperty = "calcproperty";
	private String sourceBalance = "sourceBalance";
	private String sourceProperty = "sourceProperty";
	/**
	 * Option lists; each entry whose id equals the current field value is marked selected, so
	 * duplicate ids would all be marked.
	 */
	private final ArrayList<SourceCalcType> types = new ArrayList<SourceCalcType>();
	private final ArrayList<BalanceType> balTypes = new ArrayList<BalanceType>();
		
	public TileCalcSource(Object left, Object top, Object width, Object height) {
		super(left, top, width, height);
	}
	
	@Override
	protected void setContainer(Page page) {
		super.setContainer(page);
	}
		
	public void addType(String id, String description) {
		this.types.add(new SourceCalcType(id, description));
	}
	
	public void addBalType(String id, String description) {
		this.balTypes.add(new BalanceType(id, description));
	}
	
	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getCalcproperty() {
		return calcproperty;
	}

	public void setCalcproperty(String calcproperty) {
		this.calcproperty = calcproperty;
	}

	public String getSourceBalance() {
		return sourceBalance;
	}

	public void setSourceBalance(String sourceBalance) {
		this.sourceBalance = sourceBalance;
	}

	public String getSourceProperty() {
		return sourceProperty;
	}

	public void setSourceProperty(String sourceProperty) {
		this.sourceProperty = sourceProperty;
	}

	public void setBGColor(String color) {
		this.color = color;
	}
	
    /* Values arrive prefixed: "st_" for the source type, "bt_" for the balance type */
    @Override
    protected boolean updateValue(final String sValue) {
   	
   		String sValueId = sValue;
		// The three-character prefix is stripped, so "st_BALANCE" sets the source type to BALANCE.
		// True is returned only when the stored value actually changes, after setHasChanged;
		// values with neither prefix, or equal to the current value, return false.
		if (sValueId.startsWith("st_")) {
			sValueId = sValueId.substring(3);
	  		if (!(getSourceType().equals(sValueId))) {
	   	    	setSourceType(sValueId);
	   	    	setHasChanged();
	   	    	return true;	  
			}
		} else if (sValueId.startsWith("bt_")) {
			sValueId = sValueId.substring(3);
	  		if (!(getSourceBalance().equals(sValueId))) {
	   	    	setSourceBalance(sValueId);
	   	    	setHasChanged();
	   	    	return true;	  
			}
		}
		
		return false;
    }

    @Override
    protected String getHtmlContent() {
    	
    	String border = "border-left: 1px solid #FFFFFF;border-top: 1px solid #FFFFFF;border-right: 1px solid #000000;border-bottom: 1px solid #000000;";
    	
	  	StringBuilder sb = new StringBuilder();
    	sb.append("\n   <div style=\"overflow: hidden; font-size:100%; color:#FFFFFF; background-color:" + color + "; " + border + ";" +
    			"position: absolute; top:0px; left:0px; height:" + super.getHeight() + "px; width:100%;\">");
    	sb.append("&nbsp;&nbsp;" + super.getValue());
  		// The caption shows the value, then in italics calcproperty, source type, source balance
  		// and source property, separated by non-breaking spaces.
  		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
      				"<i>(" + getCalcproperty() + "&nbsp;" + escapeHtml(getSourceType()));
  		sb.append("&nbsp;" + escapeHtml(getSourceBalance()) + "&nbsp;" + getSourceProperty()+
  				")</i>");
  		
  		sb.append("<div style=\"position: absolute; left:5px; top:20px; width:200px;\">");
  		// The 'st' argument pairs with the st_ prefix that updateValue checks; both selects share
  		// the name PREFIX + id.
  		sb.append("<select style=\"height:20px; width:100%; top:0px; left:0px;\" " +
	 			"onchange=\"return raiseEvent('_valueChanged_', getInputContentPrefix('st', this))\" name=\"" + PREFIX +super.getId()+"\">");
  		for (SourceCalcType type:types) {
  			boolean bSelectedItem = type.id.equals(getSourceType());
  			sb.append("\n<option value=\"" + type.id + (bSelectedItem?"\" selected":"\"") + ">" + type.description + "</option>");
  		}
  		sb.append("</select>");
  		sb.append("</div>");
		
  		// The balance list sits beside the first one at left 225px, with an "of" label between
  		// them, and appears only for the exact, case-sensitive type id BALANCE.
  		if (getSourceType().equals("BALANCE")) {
  	  		sb.append("<div style=\"position: absolute; left:210px; top:25px; width:10px;\">of</div>");
  	  		sb.append("<div style=\"position: absolute; left:225px; top:20px; width:200px;\">");
  	  		sb.append("<select style=\"height:20px; width:100%; top:0px; left:0px;\" " +
  		 			"onchange=\"return raiseEvent('_valueChanged_', getInputContentPrefix('bt', this))\" name=\"" + PREFIX +super.getId()+"\">");
  	  		for (BalanceType balType:balTypes) {
  	  			boolean bSelectedItem = balType.id.equals(getSourceBalance());
  	  			sb.append("\n<option value=\"" + balType.id + (bSelectedItem?"\" selected":"\"") + ">" + balType.description + "</option>");
  	  		}
  	  		sb.append("</select>");
  	  		sb.append("</div>");
  		}
  		 
    	sb.append("\n   </div>");
	    return sb.toString();
    }
    
    /**
     * Replaces the five HTML-special characters with entities, e.g. a<"b" becomes
     * a&lt;&quot;b&quot;; null input returns null.
     */
    private static String escapeHtml(String s) {
    	if (s == null)
    		return null;
    	StringBuilder out = new StringBuilder(s.length());
    	for (char c : s.toCharArray()) {
    		switch (c) {
    			case '&': out.append("&amp;"); break;
    			case '<': out.append("&lt;"); break;
    			case '>': out.append("&gt;"); break;
    			case '"': out.append("&quot;"); break;
    			case '\'': out.append("&#39;"); break;
    			default: out.append(c);
    		}
    	}
    	return out.toString();
    }
    
    /**
     * Inner id/description pair for one option; the id becomes the option value and the
     * description its visible text.
     */
    class SourceCalcType {
    	private final String id;
    	private final String description;
    	SourceCalcType(String id, String description) {
    		this.id = id;
    		this.description = description;
    	}
    }
    class BalanceType {
    	private final String id;
    	private final String description;
    	BalanceType(String id, String description) {
    		this.id = id;
    		this.description = description;
    	}
    }
}
