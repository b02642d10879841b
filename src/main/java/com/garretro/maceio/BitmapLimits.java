package com.garretro.maceio;

/**
 * The largest bitmap a photo is loaded at. MaxTextureSizeLinearLayout records the canvas's limits
 * on its first hardware-accelerated draw; until then 2048, which every GPU can show, stands.
 */
public class BitmapLimits {
   public static int maxWidth = 2048;
   public static int maxHeight = 2048;
}
