/*
 * Resolves the photo background colour once from resources into a Serializable value that can ride
 * in a fragment's arguments; the private constructor leaves from as the only way in.
 */
package com.garretro.maceio;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.Serializable;

/** What PhotoViewerFragment reads from the app's resources. */
public class PhotoViewerSettings implements Serializable {
   final int backgroundColor;

   private PhotoViewerSettings(int backgroundColor) {
      this.backgroundColor = backgroundColor;
   }

   public static PhotoViewerSettings from(Context context) {
      return new PhotoViewerSettings(ContextCompat.getColor(context, R.color.photo_background));
   }
}
