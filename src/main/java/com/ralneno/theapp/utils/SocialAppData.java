package com.ralneno.theapp.utils;

/**
 * data class that will hold all required fields
 * 
 */
public class SocialAppData {

	public String appName = "";
	public String appIcon = "";
	public String desc = "";
	public String shareText = "";
	public String shareImg = "";
	public String reward = "";
	/**
	 * socialId and socialTypeId stay 0 until assigned.
	 */
	public int socialId;
	public String featureIcon = "";
	public int socialTypeId;
}
