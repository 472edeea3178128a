package com.ralneno.theapp.offerwalls;

/**
 * The LeadBolt offer wall screen, opened from the earn list; like Publisher, it has no offers
 * for the user.
 */
public class LeadBoltActivity extends Publisher {
}
