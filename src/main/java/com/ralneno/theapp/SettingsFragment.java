package com.ralneno.theapp;

import android.support.v4.app.Fragment;

/**
 * The older settings screen; SettingsFragment2 replaced it. MainFragmentActivity still checks for it.
 */
public class SettingsFragment extends Fragment {
}
