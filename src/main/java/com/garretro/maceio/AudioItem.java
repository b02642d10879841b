/*
 * A Parcelable with no fields: writeToParcel writes nothing, and CREATOR answers any parcel with a
 * fresh empty item, so each round trip yields a new instance.
 */
package com.garretro.maceio;

import android.os.Parcel;
import android.os.Parcelable;

/** The item that was playing when the audio player paused. */
public class AudioItem implements Parcelable {
   public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
      @Override
      public AudioItem createFromParcel(Parcel source) {
         return new AudioItem();
      }

      @Override
      public AudioItem[] newArray(int size) {
         return new AudioItem[size];
      }
   };

   @Override
   public int describeContents() {
      // No file descriptors are held, so no content flags are reported.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
   }
}
