/*
 * Adds only the abstract toggle to AppCompatActivity, so each host must supply its own
 * open-and-close behaviour for the menu.
 */
package com.ralneno.theapp;

import android.support.v7.app.AppCompatActivity;

/**
 * The host of the older screens: they open and close its side menu through toggle().
 * MainFragmentActivity is the one host.
 */
public abstract class BaseActivity extends AppCompatActivity {

	public abstract void toggle();
}
