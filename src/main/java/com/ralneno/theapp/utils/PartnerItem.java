/*
 * Holds one offer-wall group as ResponseParser.parse fills it; the string fields default to empty
 * rather than null before a parse.
 */
package com.ralneno.theapp.utils;

/**
 * One group of the offer wall. typeId selects how the group opens and keys its offers in
 * AppPrefs.cacheByKey.
 */
public class PartnerItem {

	public int typeId;
	public String typeName = "";
	public String description = "";
	public String imageUrl = "";

	public int getTypeId() {
		return typeId;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
