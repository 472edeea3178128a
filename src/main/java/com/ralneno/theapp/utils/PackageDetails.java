package com.ralneno.theapp.utils;

/**
 * Mutable record for one campaign app. Strings start empty, numbers start at 0, and status starts
 * as "new".
 */
public class PackageDetails {

	/**
	 * packageName: will hold the package id
	 * appName: will hold the app name 
	 * catergory: will hold the catergory of the app 
	 * time: will specify time needed to complete the campaign  
	 * reward: (s) reward for the app
	 * status: specifies the current status of the application 
	 */
	public String packageName = new String();
	public String appName = new String();
	public int catergory = 0;
	public int time = 0 ;
	public int reward = 0;
	public String campaignID = new String();
	public String status = "new";
	public String pSUrl = new String();
	public String imageUrl = new String();
	public String clientTrackingUrl = new String();
	
}
