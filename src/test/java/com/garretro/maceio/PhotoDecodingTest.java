/*
 * Changes the static BitmapLimits fields that every later load reads, so restoreLimits puts 2048
 * back after each test to keep the tests independent. The tests check a gallery photo's decode
 * format, that loads stay within lowered limits, and that MaxTextureSizeLinearLayout takes limits
 * only from a hardware-accelerated canvas and then turns off its own drawing.
 */
package com.garretro.maceio;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Glide module and the bitmap limits, as the gallery's photos meet them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoDecodingTest {
   @After
   public void restoreLimits() {
      BitmapLimits.maxWidth = 2048;
      BitmapLimits.maxHeight = 2048;
   }

   @Test
   public void galleryPhotosDecodeAsArgb8888() throws Exception {
      // Without GlideConfiguration, Glide 3 decodes an opaque JPEG as RGB_565.
      Gallery206610 gallery = Robolectric.setupActivity(Gallery206610.class);
      assertEquals(Bitmap.Config.ARGB_8888, GalleryTest.photoOf(GalleryTest.awaitPhoto(gallery)).getConfig());
   }

   @Test
   public void photosLoadWithinTheLimits() throws Exception {
      // Different limits per side check that each side is kept, not only the smaller one.
      BitmapLimits.maxWidth = 100;
      BitmapLimits.maxHeight = 50;
      Bitmap photo = GalleryTest.photoOf(GalleryTest.awaitPhoto(Robolectric.setupActivity(Gallery206610.class)));
      assertTrue(photo.getWidth() <= 100 && photo.getHeight() <= 50);
   }

   @Test
   public void firstDrawRecordsHardwareLimitsThenStops() {
      Gallery206610 gallery = Robolectric.setupActivity(Gallery206610.class);
      MaxTextureSizeLinearLayout root = (MaxTextureSizeLinearLayout) gallery.findViewById(R.id.toolbar).getParent();
      // A software canvas is not hardware-accelerated, so the limits stay 2048, yet drawing is
      // still turned off afterwards.
      root.onDraw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
      assertEquals(2048, BitmapLimits.maxWidth);
      assertEquals(2048, BitmapLimits.maxHeight);
      assertTrue(root.willNotDraw());

      // A Canvas that says it is hardware-accelerated stands in for the GPU's.
      root.onDraw(new Canvas() {
         @Override
         public boolean isHardwareAccelerated() {
            return true;
         }

         @Override
         public int getMaximumBitmapWidth() {
            return 4096;
         }

         @Override
         public int getMaximumBitmapHeight() {
            return 8192;
         }
      });
      // Width and height are recorded separately, so 4096 and 8192 land in their own fields.
      assertEquals(4096, BitmapLimits.maxWidth);
      assertEquals(8192, BitmapLimits.maxHeight);
      assertTrue(root.willNotDraw());
   }
}
