/*
 * Plain mutable row holder; id starts at 0 and the strings empty.
 */
package com.ralneno.theapp.utils;

/**
 * One social task row.
 */
public class GoalItem {

	public int id;
	public String title = "";
	public String details = "";
	public String reward = "";
	public String iconUrl = "";
}
