package com.ralneno.theapp.browser.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the browser screens.
 */
public class Toaster {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
