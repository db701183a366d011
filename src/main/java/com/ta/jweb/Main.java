package com.ta.jweb;

/**
 * Main class of the jWeb project
 * 
 *
 */
public class Main {	
	/**
	 * Print the jWeb version
	 */
	public static void main(String[] args) {		
		// Prints a fixed version string and starts no server.
		System.out.println("jWeb Version 1.0");		
	}
}
