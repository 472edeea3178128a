/*
 * Same signature as Activity.onActivityResult, so the host can pass its arguments through
 * unchanged.
 */
package com.ralneno.theapp;

import android.content.Intent;

/**
 * A fragment that takes the Facebook activity results MainFragmentActivity forwards.
 */
public interface FacebookResultFragment {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
