/*
 * Public-field holder that ResponseParser.parse fills for each type 18 offer.
 */
package com.ralneno.theapp.utils;

/**
 * A social promotion (offer wall type 18). actionType: 1 Facebook, 2 Twitter, 3 Google+, 4 share.
 */
public class Promotion {

	public String description = "";
	public String imageUrl = "";
	public int actionType;
}
