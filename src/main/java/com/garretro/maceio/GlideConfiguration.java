package com.garretro.maceio;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
   @Override
   public final void a(f_2 builder) {
      // Asks Glide to decode images as 32-bit ARGB.
      builder.g = DecodeFormat.PREFER_ARGB_8888;
   }
}
