/*
 * A hidden, bordered panel for browsing files on the client, starting from a server-side
 * directory. Showing it queues a window-level showFileTree call with the control id and the
 * directory, then makes the panel visible. The directory is prefixed with ~ when only directories
 * are wanted and then with ! when the parent is shown. The content is an empty scroll area plus OK
 * and Cancel buttons that send click events with this control's id.
 */
package com.ta.jweb.controls;

import java.io.File;
import java.io.FileNotFoundException;

public class FileChooser extends Control {
	
	private String dir = "/";
	private boolean bShowparent = true;
	private boolean bDirectoryOnly = false;

	public FileChooser(Object left, Object top, Object width, Object height) {
		super(left, top, width, height);
		super.setInitialStyle("display", "none");
		super.setInitialStyle("border", "outset 1px white");
	}
	
	public void setDirectoryOnly (boolean b) {
		bDirectoryOnly = b;
	}
	
	public void setShowParent (boolean b) {
		bShowparent = b;
	}
	
	/**
	 * Only a path that exists on the server's file system is accepted; otherwise the current
	 * directory is kept and FileNotFoundException is thrown.
	 */
	public void setDir (String sDir) throws FileNotFoundException{
		File fTmp = new File (sDir);
		if (!fTmp.exists())
			throw new FileNotFoundException();
		dir = sDir;
	}

	/**
	 * Reports every incoming value as a change without storing it, so the value stays whatever the
	 * server set.
	 */
	@Override
	protected boolean updateValue(String sValue) {
		// user cannot update value of filechooser directly
		return true;
	}

	@Override
	public void show() {
		// The prefixes are applied in order: with both flags set, "/" becomes "!~/".
		String sDir = dir;
		if (bDirectoryOnly)
			sDir = "~" + sDir;
		if (bShowparent)
			sDir = "!" + sDir;
		super.addAction("window", "showFileTree(" + super.getId() + "," + sDir + ")");
		// setStyle queues a css action and also records display:block.
		super.setStyle("display", "block");
	}
	
	@Override
	public void show(int speed) {
		String sDir = dir;
		if (bDirectoryOnly)
			sDir = "~" + sDir;
		if (bShowparent)
			sDir = "!" + sDir;
		super.addAction("window", "showFileTree(" + super.getId() + "," + sDir + ")");
		// The inherited show(speed) queues a fade-in and records display:block.
		super.show(speed);
	}

	@Override
	protected String getHtmlContent() {
		String sClose = "<div id=\"inner_" + super.getId() + "\" style=\"overflow:scroll; border-top:inset 2px white; position: absolute; top:0px; width:100%; bottom:20px\"></div>";
		sClose += "<button onclick=\"return clickEvent(" + getId() + ",'ok')\" style=\"position: absolute; bottom:0px; right:5px; width:50px; height:20px;\">OK</button>";
		sClose += "<button onclick=\"return clickEvent(" + getId() + ",'cancel')\" style=\"position: absolute; bottom:0px; right:60px; width:50px; height:20px;\">Cancel</button>";
		return sClose;
	}
	

}
