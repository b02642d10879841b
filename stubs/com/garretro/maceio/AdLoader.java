package com.garretro.maceio;

import android.util.Log;

/** Stand-in: the ad service is not rebuilt. A content-ad request is only logged; no ad is shown. */
public class AdLoader {
   public static void loadContentAd() {
      Log.i("AdLoader", "content ad requested");
   }
}
