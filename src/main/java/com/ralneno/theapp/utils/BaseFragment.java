/*
 * Subclasses free their resources in cleanup, which onDestroy calls after the framework teardown,
 * while onResume adds nothing.
 */
package com.ralneno.theapp.utils;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

   public abstract void cleanup();

   @Override
   public void onDestroy() {
      super.onDestroy();
      cleanup();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

}
