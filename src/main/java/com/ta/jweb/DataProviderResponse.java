package com.ta.jweb;

/**
 * This class is used to set/get DataProvider response data
 * 
 *
 */
public class DataProviderResponse {
	/**
	 * The CSS attribute to update as response of DataProvider 
	 */
	final String divName;
	/**
	 * The class contructor
	 * 
	 * @param sDivName The CSS attribute to update as response of DataProvider
	 * @param sDivContents The Value to update for the CSS attribute
	 */
	public DataProviderResponse(String sDivName, String sDivContents) {
		this.divName=sDivName;
		this.divContents=sDivContents;
	}
	/**
	 * The class contructor
	 * 
	 * @param sDivName The CSS attribute to update as response of DataProvider
	 * @param lDivContents The Value to update for the CSS attribute
	 */
	public DataProviderResponse(String sDivName, long lDivContents) {
		this.divName=sDivName;
		// The number is stored as decimal text, so 42 becomes "42" and -7 becomes "-7".
		this.divContents=Long.toString(lDivContents);
	}
	/**
	 * Return the CSS attribute class member
	 * 
	 * @return string representing the CSS attibute
	 */
	public String getDivName() {
		return divName;
	}
	/**
	 * Return the response of the DataProvider
	 * 
	 * @return string representing the response of the DataProvider
	 */
	public String getDivContents() {
		return divContents;
	}
	/**
	 * Return string representation of the class
	 * 
	 */
	public String toString() {
		// For example ("count", 42) gives "count=42"; a null part prints as "null".
		return divName+"="+divContents;
	}
	/**
	 * Both fields are final and set only in the constructors, so an instance never changes.
	 */
	final String divContents;

}
