package com.ralneno.theapp;

/**
 * A pager page that knows its position ("-1" or null: removed).
 */
public interface PagerItem {
    String getPosition();
}
