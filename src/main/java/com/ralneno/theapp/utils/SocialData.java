/*
 * Holds one social share task: its type name, texts, image URLs, id and publish flag.
 */
package com.ralneno.theapp.utils;

public class SocialData {

	public String typeName = "";
	public String imageUrl = "";
	public String desc = "";
	public String shareText = "";
	public int socialId;
	public boolean doPublish;
	public String shareImg = "";
}
