// Stand-in for the SuperRewards SDK (not served): only the members this app calls.
package com.playerize.superrewards;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.Toast;

/** The offer wall has no offers for the stand-in user, and says so. */
public class SuperRewards {

    public SuperRewards(Resources resources, String packageName) {
    }

    public void showOffers(Activity activity, String appId, String userId) {
        Toast.makeText(activity, "No offers available right now.", Toast.LENGTH_SHORT).show();
    }
}
