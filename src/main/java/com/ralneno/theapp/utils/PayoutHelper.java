/*
 * Starts the verification step that matches the stored payout verification type, and returns that
 * type as a number so callers know whether anything was started.
 */
package com.ralneno.theapp.utils;

import android.content.Context;

import com.ralneno.theapp.R;
import com.ralneno.theapp.RechargeController;

public class PayoutHelper {

    public static int handlePayoutMethod(Context context, AppPrefs prefs, RechargeController controller){
        int status = 0; // the verification type that was handled, 0 if none

        // Types other than "1" and "2" start nothing and return 0.
        if (prefs.getPayoutVerificationType().equals("1")) {
            controller.accountHelper.verifyAccount(context);
            status = 1;
        } else if (prefs.getPayoutVerificationType().equals("2")) {
            // Mobile number verification
            DialogUtils.showVerifyDialog(context, controller, context.getString(R.string.payout_mobile_verify_msg));
            status = 2;
        }
        return status;
    }
}
