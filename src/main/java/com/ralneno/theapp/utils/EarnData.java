/*
 * Plain mutable holder: Cat defaults to 0 and the strings to empty, and the getters only return
 * the fields.
 */
package com.ralneno.theapp.utils;

/**
 * One offer wall entry of the older screens.
 */
public class EarnData {

	public int Cat;
	public String CatName = "";
	public String desc = "";
	public String CatUrl = "";

	public int getCat() {
		return Cat;
	}

	public String getCatUrl() {
		return CatUrl;
	}
}
