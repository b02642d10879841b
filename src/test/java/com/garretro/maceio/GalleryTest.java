/*
 * Runs Gallery206610 under Robolectric with native graphics and checks what a user sees and does:
 * the first photo and toolbar, paging and the caption reset, sharing from the toolbar and from a
 * long press, caption state across recreation, the wallpaper-changed toast, and leaving by Back or
 * Up. awaitPhoto and photoOf are shared with Start and PhotoDecodingTest. Pages are reached
 * through the adapter's fragmentRefs, so only pages the pager has created can be read. Photos are
 * judged by their centre pixel's colour, and shared content by comparing the bytes read back
 * through the content resolver with the asset's bytes.
 */
package com.garretro.maceio;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
   private static final String WALLPAPER_CHANGED = "android.intent.action.WALLPAPER_CHANGED";

   /** Idles the main looper until Glide has shown the current page's photo; returns that page. */
   static View awaitPhoto(Gallery206610 gallery) throws InterruptedException {
      // Only the current item is waited for; neighbouring pages may still be loading.
      View page = page(gallery, gallery.viewPager.getCurrentItem());
      ImageView photo = page.findViewById(R.id.photo);
      // Up to 500 rounds of idling and 10 ms sleeps, about five seconds: Glide decodes off the
      // main thread and posts the result to the main looper, so both steps are needed. On timeout
      // the page comes back without a photo and the caller's photo checks fail.
      for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(10);
      }
      return page;
   }

   static Bitmap photoOf(View page) {
      return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable()).getBitmap();
   }

   private static View page(Gallery206610 gallery, int position) {
      return gallery.pagerAdapter.fragmentRefs.get(position).get().getView();
   }

   private static String titleOf(View page) {
      return ((TextView) page.findViewById(R.id.title)).getText().toString();
   }

   private static int centreOf(View page) {
      Bitmap photo = photoOf(page);
      // The centre lies inside each test shape, a circle or a square, whatever size the decode
      // chose.
      return photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
   }

   private static byte[] read(InputStream in) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // InputStream.transferTo needs Java 9 or later; the stream is closed here although the
      // caller opened it.
      in.transferTo(out);
      in.close();
      return out.toByteArray();
   }

   private static void assertShareChooser(Gallery206610 gallery) throws Exception {
      // getNextStartedActivity removes the intent it returns, so each call to this helper consumes
      // one started activity.
      Intent chooser = shadowOf(gallery).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      assertEquals(gallery.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      // Masked so other flags do not matter; without read permission the receiving app could not
      // open the content URI.
      assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
      Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
      assertEquals("com.garretro.maceio.provider", uri.getAuthority());
      // Joins the gallery's asset folder with the photo_files entry at the current item, the file
      // the share should have served.
      String asset = "Gallery206610/gallery_994761_504518_206610/" + gallery.getResources().getStringArray(R.array.Gallery206610_photo_files)[gallery.viewPager.getCurrentItem()];
      // Equal bytes show the provider served the current photo's file itself, not a re-encoded
      // copy.
      assertArrayEquals(read(gallery.getAssets().open(asset)), read(gallery.getContentResolver().openInputStream(uri)));
   }

   @Before
   public void forgetFileProviderPaths() throws Exception {
      // FileProvider keeps each authority's folders statically, and every test has a files folder of its own.
      Field cache = FileProvider.class.getDeclaredField("sCache");
      // The field is private, so reflection opens it; get(null) works because the field is static.
      cache.setAccessible(true);
      ((Map<?, ?>) cache.get(null)).clear();
   }

   @Test
   public void opensOnTheFirstPhoto() throws Exception {
      Gallery206610 gallery = Robolectric.setupActivity(Gallery206610.class);
      View page = awaitPhoto(gallery);
      Toolbar toolbar = gallery.findViewById(R.id.toolbar);
      assertEquals(gallery.getString(R.string.Gallery206610_activity_title), toolbar.getTitle().toString());
      // 16 dp in pixels, truncated by the cast: at density 2 this is 32, at 0.75 it is 12.
      assertEquals((int) (16 * gallery.getResources().getDisplayMetrics().density), gallery.viewPager.getPageMargin());
      assertEquals("Red circle", titleOf(page));
      // Loose thresholds accept any strong red, since decoding and scaling can shift exact channel
      // values.
      assertTrue(Color.red(centreOf(page)) > 150 && Color.green(centreOf(page)) < 100);
      assertNotNull(gallery.findViewById(R.id.contentAdLayout));
      // AdLoader logs under this tag on each content-ad request, so any entry shows the gallery
      // asked for one.
      assertFalse(ShadowLog.getLogsForTag("AdLoader").isEmpty());
      // Captions and wallpaper are switched off, so Share is the only item.
      Menu menu = toolbar.getMenu();
      assertEquals(1, menu.size());
      assertNotNull(menu.findItem(R.id.share));
      assertEquals(View.GONE, page.findViewById(R.id.caption_panel).getVisibility());
   }

   @Test
   public void browsingShowsTheNextPhotoAndResetsCaptions() throws Exception {
      Gallery206610 gallery = Robolectric.setupActivity(Gallery206610.class);
      // Any non-null view will do; selecting another page must clear it.
      gallery.viewPager.activeView = new View(gallery);
      // false skips the smooth scroll, so the selection takes effect at once.
      gallery.viewPager.setCurrentItem(1, false);
      assertNull(gallery.viewPager.activeView);
      View page = awaitPhoto(gallery);
      assertEquals("Green square", titleOf(page));
      assertTrue(Color.green(centreOf(page)) > 100 && Color.red(centreOf(page)) < 100);

      // Selection and scrolling hand the current caption state (hidden) to the page and the next one.
      ((PhotoViewerFragment) gallery.pagerAdapter.fragmentRefs.get(0).get()).setCaptionVisible(true, false);
      ((PhotoViewerFragment) gallery.pagerAdapter.fragmentRefs.get(1).get()).setCaptionVisible(true, false);
      // Moving from page 1 back to 0 runs the selection handling while both fragments still exist,
      // so both panels can be checked.
      gallery.viewPager.setCurrentItem(0, false);
      assertEquals(View.GONE, page(gallery, 0).findViewById(R.id.caption_panel).getVisibility());
      assertEquals(View.GONE, page(gallery, 1).findViewById(R.id.caption_panel).getVisibility());
   }

   @Test
   public void toolbarShareSendsTheCurrentPhoto() throws Exception {
      Gallery206610 gallery = Robolectric.setupActivity(Gallery206610.class);
      // The third photo, so the share is checked against a page other than the one first shown.
      gallery.viewPager.setCurrentItem(2, false);
      Toolbar toolbar = gallery.findViewById(R.id.toolbar);
      // Runs the item as a tap would; true means something handled it.
      assertTrue(toolbar.getMenu().performIdentifierAction(R.id.share, 0));
      assertShareChooser(gallery);

      // An out-of-range position gives no intent.
      Method createShareChooser = Gallery206610.class.getDeclaredMethod("createShareChooser", int.class);
      // The method is private, so reflection calls it; 3 is past the end only while the gallery
      // has three photos.
      createShareChooser.setAccessible(true);
      assertNull(createShareChooser.invoke(gallery, 3));
      assertNull(createShareChooser.invoke(gallery, -1));
   }

   @Test
   public void longPressSharesFromTheContextMenu() throws Exception {
      Gallery206610 gallery = Robolectric.setupActivity(Gallery206610.class);
      awaitPhoto(gallery).findViewById(R.id.photo).performLongClick();
      // The long click is handled on the main looper, so idling lets the context menu dialog
      // appear before it is read.
      shadowOf(Looper.getMainLooper()).idle();
      AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
      assertEquals(gallery.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
      // A single row: with wallpaper switched off, Share is the only context action.
      assertEquals(1, menu.getListView().getCount());
      // Row 0 must reach the same share path as the toolbar, so the same chooser check applies.
      shadowOf(menu).clickOnItem(0);
      assertShareChooser(gallery);
   }

   @Test
   public void captionStateSurvivesRecreation() throws Exception {
      ActivityController<Gallery206610> controller = Robolectric.buildActivity(Gallery206610.class).setup();
      // recreate saves the instance state, destroys the activity and builds it again along with
      // the pager's fragments.
      controller.recreate();
      // Idling lets the rebuilt pager create its pages before page 0 is read.
      shadowOf(Looper.getMainLooper()).idle();
      // A lost "CaptionState" would read as shown.
      assertEquals(View.GONE, page(controller.get(), 0).findViewById(R.id.caption_panel).getVisibility());
   }

   @Test
   public void wallpaperToastOnlyForThisScreensChange() throws Exception {
      ActivityController<Gallery206610> controller = Robolectric.buildActivity(Gallery206610.class).setup();
      Gallery206610 gallery = controller.get();
      // Sent while no wallpaper is being set, so no toast may follow.
      gallery.sendBroadcast(new Intent(WALLPAPER_CHANGED));
      shadowOf(Looper.getMainLooper()).idle();
      assertNull(ShadowToast.getLatestToast());

      Field settingWallpaper = Gallery206610.class.getDeclaredField("settingWallpaper");
      settingWallpaper.setAccessible(true);
      // Sets the private flag as if the gallery had just asked for a wallpaper.
      settingWallpaper.setBoolean(gallery, true);
      gallery.sendBroadcast(new Intent(WALLPAPER_CHANGED));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
      // The flag is cleared after one toast, so a later change from elsewhere is silent again.
      assertFalse(settingWallpaper.getBoolean(gallery));

      controller.destroy();
      // After destroy no receiver may remain for this action, so the activity is not kept alive by
      // its registration.
      assertTrue(shadowOf(gallery.getApplication()).getReceiversForIntent(new Intent(WALLPAPER_CHANGED)).isEmpty());
   }

   @Test
   public void backAndUpLeaveTheGallery() {
      Gallery206610 gallery = Robolectric.setupActivity(Gallery206610.class);
      gallery.onBackPressed();
      assertTrue(gallery.isFinishing());

      gallery = Robolectric.setupActivity(Gallery206610.class);
      // The mask isolates the Up bit; by AndromoActivity.onCreate it is set only for a detail
      // screen whose parent is reachable.
      assertEquals(ActionBar.DISPLAY_HOME_AS_UP, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
      // Home goes to AndromoActivity.onOptionsItemSelected, which turns Up into Back, so the
      // gallery finishes the same way.
      assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
      assertTrue(gallery.isFinishing());
   }
}
