package com.ralneno.theapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
