package com.garretro.maceio;

/** Stand-in: the ad service is not rebuilt. This holds only the setting that Gallery206610 reads. */
public class AdConfig {
   public static class Settings {
      public static int contentAdType = 0;
   }
}
