package com.garretro.maceio;

import android.app.Activity;
import android.content.Intent;

/** How Gallery206610 sets a wallpaper. */
public class WallpaperCompat {
   // The ATTACH_DATA "set as" chooser is offered on every build.
   public static boolean useChooser() {
      return true;
   }

   // When no app takes ATTACH_DATA, the system's wallpaper picker is offered instead.
   public static boolean hasFallback() {
      return true;
   }

   public static void showFallback(Activity activity) {
      activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), activity.getString(R.string.set_as_chooser_title)));
   }
}
