/*
 * Runs as a JUnit method under Robolectric's native graphics, building whatever activity the
 * package manager reports as the launcher and casting it to Gallery206610, so the manifest must
 * name that gallery. It waits for the first photo through GalleryTest.awaitPhoto, prints the
 * toolbar title, the page's photo title and each toolbar menu item, then draws the whole window
 * into a bitmap.
 */
package com.garretro.maceio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (not a test): Robolectric stands in for Android and starts the launcher activity
 * that the manifest names, prints what the screen shows and saves it to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
   @Test
   public void start() throws Exception {
      Context context = RuntimeEnvironment.getApplication();
      // The launch intent comes from the manifest's launcher entry; its component names the class
      // to build.
      Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
      Gallery206610 gallery = (Gallery206610) Robolectric.buildActivity(launcher, launch).setup().get();
      View page = GalleryTest.awaitPhoto(gallery);
      Toolbar toolbar = gallery.findViewById(R.id.toolbar);
      System.out.println("Toolbar title: " + toolbar.getTitle());
      System.out.println("Photo: " + ((TextView) page.findViewById(R.id.title)).getText());
      Menu menu = toolbar.getMenu();
      for (int i = 0; i < menu.size(); i++) {
         System.out.println("Menu item: " + menu.getItem(i).getTitle());
      }

      View root = gallery.getWindow().getDecorView();
      // setup() has laid out the decor view, so its size is the full window; a zero size would
      // make createBitmap throw.
      Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(screenshot));
      // PNG is lossless, so quality 100 has no effect; the target folder must already exist or the
      // stream throws.
      try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
         screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screenshot: target/screenshot.png");
   }
}
