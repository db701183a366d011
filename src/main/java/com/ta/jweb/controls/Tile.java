/*
 * Renders a tile as an absolutely positioned HTML block with a bevelled border, a centered label
 * or text input, an optional maximize icon and a strip at the bottom edge that slides up a Details
 * button and, optionally, a New button on mouse-over. The setters only record flags and colour,
 * and getHtmlContent reads them at render time, so they must be called before rendering to change
 * the markup. hideControls, showControls, setFocus and pixel width changes in setStyle instead
 * queue client actions that address the elements by the max_, active_ and txt_ ids built from the
 * control id. Clicks raise the '_clicked_' event with main, detail or new as the value.
 */
package com.ta.jweb.controls;

import com.ta.jweb.css.CSS;

public class Tile extends Control {

	/* Same size of text elements (input field and details/new field) */
	private static int TEXT_HEIGHT = 20; 
	/* Width of the active area */
	private static int ACTIVE_WIDTH = 100;
	
	/* Background color of the tile */
	private String color = "#CCCCCC";
	private static final String GREY ="#999999" ;
	private static final String WHITE = "#FFFFFF";
	/* Should the new button be shown? yes/no ... */
	private boolean showNewButton = false;
	/* Should the maximize button be shown? yes/no ... */
	private boolean showMaxButton = false;
	/* Is this field in edit mode or not? */
	private boolean editable = false;
	/**
	 * Cleared by hideControls and set by showControls; while false, getHtmlContent leaves out the
	 * maximize icon and the whole active strip.
	 */
	private boolean controlVisible = true;
	
	public Tile(int left, int top, int width, int height) {
		super(left, top, width, height);
	}
		
	public void setBGColor(String color) {
		this.color = color;
	}
	
	public void setEditable(boolean isEditable) {
		this.editable = isEditable;
	}
	
	public void showMaxButton(boolean bShow) {
		this.showMaxButton = bShow;
	}
	
	/**
	 * Only enables the extra New button, which shrinks the Details button to half the row.
	 */
	public void showNewButton(String toolTip) {
		this.showNewButton = true;
	}
	
	public void hideNewButton() {
		this.showNewButton = false;
	}
	
	/**
	 * Queues a client action naming txt_<id>, the id of the input that getHtmlContent emits only
	 * while the tile is editable.
	 */
	public void setFocus() {
		super.addAction("window", "setFocus(txt_" + super.getId() + ")");
	}
	
	@Override
	public void setStyle(String name, Object value) {

		super.setStyle(name, value);
		// Only pixel widths are recentered: "300px" parses to 300, giving a strip left of (300 -
		// 100) / 2 = 100px. Other units skip the recentering, and "12.5px" makes parseInt throw
		// NumberFormatException. The name must equal CSS.WIDTH exactly, so case matters.
		if (name.equals(CSS.WIDTH) && value.toString().endsWith("px")) {
			int iWidth = Integer.parseInt(value.toString().substring(0,value.toString().length()-2));
			actions.add("#active_" + super.getId() + ":css(left," + (iWidth-ACTIVE_WIDTH)/2 + "px)");
		}
		// Runs for every style name, not only width.
		setInitialStyle(name, value);
	}
	
	public void hideControls() {		
		// Hides the elements on the client rather than removing them, while the flag makes later
		// renders omit them.
		actions.add("#max_" +super.getId() + ":css(visibility,hidden)");
		actions.add("#active_" +super.getId() + ":css(visibility,hidden)");	
		controlVisible = false;
	}

	public void showControls() {	
		// The maximize icon is shown again only if it was enabled; the active strip always is.
		if (showMaxButton)
			actions.add("#max_" +super.getId() + ":css(visibility,visible)");
		actions.add("#active_" +super.getId() + ":css(visibility,visible)");	
		controlVisible = true;
	}
	
    @Override
    protected String getHtmlContent() {
    	
    	String border = "border-left: 1px solid #FFFFFF;border-top: 1px solid #FFFFFF;border-right: 1px solid #000000;border-bottom: 1px solid #000000;";
    	
	  	StringBuilder sb = new StringBuilder();
    	sb.append("\n   <div style=\"overflow: hidden; background-color:" + color + "; " + border + ";" +
    			"position: absolute; top:0px; left:0px; height:" + super.getHeight() + "px; width:100%;\">");
	    	
    	// The icon sits in the top right corner, kept above other content by z-index 100.
    	if (showMaxButton && controlVisible) {
       		sb.append("\n      <div id=\"max_" + super.getId() + "\" " +
		    		"style=\"z-index:100;position:absolute;top:0px;right:4px;height:20px;width:20px;\">");       		
	  		sb.append("<img style=\"cursor:pointer\" src=\"../resources/pictures/maximize.gif\" title=\"Un-zoom\"/>");
	  		sb.append("</div>");
    	}
	  		
		/* Label */
    	if (editable) {
	  		// In edit mode the label becomes a text input named PREFIX + id, whose blur raises
	  		// '_lostfocus_' with its content; it starts with a fixed prompt text as its value.
	  		sb.append("\n      <div style=\"color:" + WHITE + ";cursor:pointer;text-align: center ;position: absolute; " +
	  				"top:" + (super.getHeight()-TEXT_HEIGHT)/2 + "px; left:0px; height:" + TEXT_HEIGHT + "px; width:100%;\">");
	  		sb.append("\n      <input type=\"text\" id=\"txt_" + super.getId() + "\" onKeyPress=\"return submitenter(this,event)\" " +
	  				"onblur=\"return raiseEvent('_lostfocus_', getInputContent(this) + '&amp;');\" name=\"" + PREFIX +super.getId()+"\" value=\"Please enter ID\" />");
	  		sb.append("\n      </div>");	  		
    	} else {
      		// The read-only label escapes the control value before inserting it, and a click on it
      		// raises '_clicked_' with id=main.
      		sb.append("\n      <div style=\"color:" + WHITE + ";cursor:pointer;text-align: center ;position: absolute; " +
      				"top:" + (super.getHeight()-TEXT_HEIGHT)/2 + "px; left:5px; height:" + TEXT_HEIGHT + "px; width:100%;\" " +
      						"onclick=\"return raiseEvent('_clicked_',encodeURIComponent('" + super.getId() + "') + '=main&amp;')\">" +
      						TextBox.escapeHtml(super.getValue())+ "</div>");
    	}
	  	      	
		if (controlVisible) {
			
	    	// The strip is 10px tall at the bottom edge, e.g. top 50px for a 60px tile. Its inner
	    	// row starts at top 20px, below the outer div's hidden overflow, and mouse-over calls
	    	// animateByName2 to move it up to -8px so the buttons come into view.
	    	sb.append("\n   <div id=\"active_" + super.getId() + "\" style=\"overflow:visible;" +
		    	"position:absolute;visibility:visible;top:" + (super.getHeight()-10) + "px;left:" + (super.getWidth()-ACTIVE_WIDTH)/2 +"px;height:10px;" +
		        "width:" + ACTIVE_WIDTH + "px;\" " +
	    		"onmouseover=\"animateByName2('inner_" + super.getId() + "', 'top', '-8px', 500);\">");
	  	  		
		  	sb.append("\n      <div id=\"inner_" + super.getId() + "\" "+
		  			"style=\"position:absolute;top:" + TEXT_HEIGHT + "px;left:0px;height:" + TEXT_HEIGHT + "px;width:100%;\">");
	 
			// With New shown, Details and New each take half the row (left 0 and left 50%);
			// without it, Details spans the full width. Mouse-out on either button moves the row
			// back to top 20px.
			if (showNewButton) {
		  		sb.append("\n      <div id=\"inner_" + super.getId() + "_det\" " + 
		  				"style=\"background-color:" + GREY + ";color:" + WHITE + ";border:1px solid white;cursor:pointer;" +
		  				"text-align:center;position:absolute;top:0px;left:0px;height:" +
		  				TEXT_HEIGHT + "px;width:50%;\" " +
		  				"onmouseout=\"animateByName2('inner_" + super.getId() + "', 'top', '" + TEXT_HEIGHT +"px', 100);\" " +
		     			"onclick=\"return raiseEvent('_clicked_',encodeURIComponent('" + super.getId() + "') + '=detail&amp;')\">Details</div>");
						
		      	sb.append("\n      <div id=\"inner_" + super.getId() + "_add\" " +
						"style=\"background-color:" + GREY + ";color:" + WHITE + ";border:1px solid white;cursor:pointer;" +
						"text-align:center;position:absolute;top:0px;left:50%;height:" +
						TEXT_HEIGHT +  "px;width:50%;\" " +
						"onmouseout=\"animateByName2('inner_" + super.getId() + "', 'top', '"+ TEXT_HEIGHT + "px', 100);\" " +
				    	"onclick=\"return raiseEvent('_clicked_',encodeURIComponent('" + super.getId() + "') + '=new&amp;')\">New</div>");
			} else {
		      	
		  		sb.append("\n      <div id=\"inner_" + super.getId() + "_det\" " + 
		  				"style=\"background-color:" + GREY + ";color:" + WHITE + ";border:1px solid white;cursor:pointer;" +
		  				"text-align:center;position:absolute;top:0px;left:0px;height:" +
		  				TEXT_HEIGHT + "px;width:100%;\" " +
		  				"onmouseout=\"animateByName2('inner_" + super.getId() + "', 'top', '" + TEXT_HEIGHT +"px', 100);\" " +
		     			"onclick=\"return raiseEvent('_clicked_',encodeURIComponent('" + super.getId() + "') + '=detail&amp;')\">Details</div>");
					
		      			
			}
	    	// Closes the inner row and then the active strip; the last close below ends the outer
	    	// tile div.
	    	sb.append("\n      </div>");
		  	sb.append("\n   </div>");	  	
	    }
    	sb.append("\n   </div>");
	    return sb.toString();
    }

}
