package com.ralneno.theapp;

/**
 * A fragment asked first on back; it returns true when it handled the press itself.
 */
public interface ValidatingFragment {
    boolean handleBackPress();
}
