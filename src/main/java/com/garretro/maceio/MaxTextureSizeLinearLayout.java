/*
 * A LinearLayout that records the device's bitmap size limits: both constructors turn drawing on
 * so onDraw runs, and a draw on a hardware-accelerated canvas on API 14 and above copies the
 * canvas's maximum bitmap width and height into BitmapLimits.
 */
package com.garretro.maceio;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {
   public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setWillNotDraw(false);
   }

   public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.setWillNotDraw(false);
   }

   // Records the canvas bitmap size limits once, then stops drawing
   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
         BitmapLimits.maxWidth = canvas.getMaximumBitmapWidth();
         BitmapLimits.maxHeight = canvas.getMaximumBitmapHeight();
      }

      // Drawing is turned off after the first pass, so the limits are read only once; after a
      // software-canvas first draw BitmapLimits stays unchanged and is not tried again.
      this.setWillNotDraw(true);
   }
}
