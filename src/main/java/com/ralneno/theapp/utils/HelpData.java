/*
 * Plain mutable holder whose question and answer default to empty strings.
 */
package com.ralneno.theapp.utils;

/**
 * One question and answer of the help list.
 */
public class HelpData {

	public String que = "";
	public String ans = "";
}
