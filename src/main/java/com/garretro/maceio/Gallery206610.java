/*
 * Shows a fixed set of bundled photo assets in a swipeable pager, with toolbar and context-menu
 * actions to share the current photo, set it as wallpaper and toggle captions. Asset names, titles
 * and captions come from parallel string-array resources, and both getPhotoAssetPath and the
 * adapter's getItem prefix each name with the same asset folder. Wallpaper actions pass through
 * requestWallpaperPermission, then setWallpaper either streams the asset to WallpaperManager or
 * copies it to public Pictures storage and offers an attach-data chooser. captionsVisible is
 * shared with every page fragment: it is saved and restored under "CaptionState" and pushed to
 * live fragments through the adapter's weak reference map.
 */
package com.garretro.maceio;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery206610 extends AndromoActivity implements ViewPager.OnPageChangeListener {
   /**
    * Static, so every instance shares it; only isParentReachable uses it, to test for the
    * "material" style.
    */
   private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
   PhotoPagerAdapter pagerAdapter;
   PhotoViewPager viewPager;
   /**
    * Set to 2 before any request; onRequestPermissionsResult matches the literal 2, so the two
    * values must stay equal.
    */
   private int permissionRequestCode;
   int selectedIndex = -1;
   /**
    * When true, onCreate opens the pager at the "index_position" intent extra; with false the
    * pager starts at its first page.
    */
   private boolean startAtIndexPosition = false;
   /**
    * When false, the wallpaper menu item and context entry are not shown, and setWallpaper and
    * setWallpaperWithChooser do nothing.
    */
   private boolean wallpaperEnabled = false;
   private boolean shareEnabled = true;
   private boolean captionsEnabled = false;
   private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
   /**
    * True only between a direct WallpaperManager.setStream and the next WALLPAPER_CHANGED
    * broadcast, so the success toast is shown only for wallpapers this activity set directly.
    */
   private boolean settingWallpaper = false;
   /**
    * Field initializers run in order, so this starts as captionsEnabled's value; onCreate assigns
    * it again.
    */
   private boolean captionsVisible = captionsEnabled;
   /**
    * Null until onCreate; getItem hands it to each new fragment, so pages must not be built before
    * onCreate runs.
    */
   private PhotoViewerSettings photoViewerSettings = null;

   // Copies the photo asset into the public Pictures folder and returns the file URI of the copy
   private Uri savePhotoToPictures(int position, boolean asWallpaper) {
      String assetPath = getPhotoAssetPath(position);
      File file = null;
      // An empty path means the position has no photo, and the method returns null without
      // touching storage.
      if (assetPath != "") {
         Uri assetUri = Uri.parse(assetPath);
         if (assetUri != null) {
            String fileName = assetUri.getLastPathSegment();
            // The extension keeps its dot, so "map.png" gives ".png".
            String extension = fileName.substring(fileName.lastIndexOf("."));
            // A wallpaper copy is named "wallpaper" plus the original extension, so "map.png" is
            // saved as "wallpaper.png", or "wallpaper1.png" if that name is taken.
            if (asWallpaper) {
               if (fileName != null && !"".equals(fileName)) {
                  extension = fileName.substring(fileName.lastIndexOf("."));
                  fileName = "wallpaper";
               } else {
                  fileName = "wallpaper";
                  extension = ".jpg";
               }
            } else if (fileName == null || "".equals(fileName)) {
               fileName = "image";
               extension = ".jpg";
            }

            File directory;
            // getExternalStoragePublicDirectory exists only from API 8, so older builds compose
            // the Pictures path from the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
               directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Maceio Metro Bus Map Offline");
            } else {
               directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Maceio Metro Bus Map Offline");
            }

            // Creates the folder and any missing parents on the first save.
            if (!directory.exists()) {
               directory.mkdirs();
            }

            String path = directory.getAbsolutePath();
            if (path != null) {
               path = getUniqueFileUri(path, fileName, extension);
            }

            Uri fileUri;
            if (path != null) {
               fileUri = Uri.parse(path);
               if (fileUri != null) {
                  file = new File(fileUri.getPath());
               }
            } else {
               fileUri = null;
            }

            if (file != null) {
               try {
                  // openFd works only for assets stored uncompressed in the APK; otherwise it
                  // throws an IOException, which is caught below.
                  copyAsset(getResources().getAssets().openFd(assetPath), file);
                  // The scan broadcast asks the media scanner to index the new file, so
                  // getMediaStoreUri can find it later.
                  sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

            // On an IOException the stack trace is printed and the URI is still returned.
            return fileUri;
         }
      }

      return null;
   }

   // Looks up the media store entry for the file, inserting one if the file exists but is not indexed yet
   private static Uri getMediaStoreUri(Context context, File file) {
      String absolutePath = file.getAbsolutePath();
      // Matches the media store row whose "_data" column equals the file's absolute path.
      Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
      if (cursor != null && cursor.moveToFirst()) {
         int id = cursor.getInt(cursor.getColumnIndex("_id"));
         // Builds the row's content URI from its id, so id 42 gives the images content URI
         // followed by "/42".
         return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      }

      // An unindexed file that exists on disk gets a new row; null is returned only when the file
      // is neither indexed nor present.
      if (file.exists()) {
         ContentValues values = new ContentValues();
         values.put("_data", absolutePath);
         return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }

      return null;
   }

   // Appends a counter to the base name until no file with that name exists in the directory
   private static String getUniqueFileUri(String directory, String baseName, String extension) {
      String fileName = baseName + extension;
      File file = new File(directory, fileName);
      int counter = 0;

      // The first candidate has no number; if "wallpaper.jpg" exists the loop tries
      // "wallpaper1.jpg", then "wallpaper2.jpg", until a free name turns up.
      for (; file.exists(); file = new File(directory, fileName)) {
         counter++;
         fileName = baseName + counter + extension;
      }

      return "file://" + directory + File.separator + fileName;
   }

   /**
    * If WRITE_EXTERNAL_STORAGE is already granted, the current page becomes wallpaper at once;
    * otherwise the permission is requested with code 2, after a rationale dialog when the system
    * says one is due, and onRequestPermissionsResult sets the wallpaper after a grant.
    */
   private void requestWallpaperPermission() {
      permissionRequestCode = 2;
      if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
         if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  // The cancel button shares this listener and does nothing.
                  if (which == DialogInterface.BUTTON_POSITIVE) {
                     ActivityCompat.requestPermissions(Gallery206610.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery206610.this.permissionRequestCode);
                  }
               }
            });
            return;
         }

         // Uses the literal 2, the same code stored in permissionRequestCode above.
         ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
         return;
      }

      setWallpaper(viewPager.getCurrentItem());
   }

   /**
    * Positions outside the adapter's range are ignored, such as position + 1 on the last page
    * during a scroll.
    */
   private void updateCaption(int position, boolean visible, boolean animate) {
      if (position >= 0 && position < pagerAdapter.getCount()) {
         // instantiateItem returns the fragment already added for that page, or builds one through
         // getItem if there is none yet.
         PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
         if (fragment != null) {
            fragment.setCaptionVisible(visible, animate);
         }
      }
   }

   /**
    * Streams the asset in 8 KB chunks; an IOException is printed and rethrown, and both streams
    * are closed in finally, input first.
    */
   private static void copyAsset(AssetFileDescriptor descriptor, File file) throws IOException {
      InputStream input = null;
      OutputStream output = null;
      try {
         byte[] buffer = new byte[8192];
         input = new BufferedInputStream(descriptor.createInputStream());
         output = new BufferedOutputStream(new FileOutputStream(file));
         while (true) {
            int read = input.read(buffer);
            if (read == -1) {
               break;
            }

            output.write(buffer, 0, read);
         }
      } catch (IOException e) {
         e.printStackTrace();
         throw e;
      } finally {
         try {
            if (input != null) {
               input.close();
            }

            if (output != null) {
               output.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
            throw e;
         }
      }
   }

   private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
      // Both buttons share the listener, so callers must check the button id to tell OK from
      // Cancel.
      new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
   }

   // Copies the photo into private storage and builds a send intent sharing it through the file provider
   private Intent createShareIntent(int position) {
      if (shareEnabled) {
         Intent intent = new Intent("android.intent.action.SEND");
         intent.setType("image/*");
         String assetPath = getPhotoAssetPath(position);
         if (assetPath != "") {
            // The extension keeps its dot, and the copy is named with the current time in
            // milliseconds, so a clock value of 123456 and a ".png" asset give "123456.png".
            String extension = assetPath.substring(assetPath.lastIndexOf("."));
            String fileName = System.currentTimeMillis() + extension;
            // Each share writes a new file into the app's private files directory.
            File file = new File(getFilesDir(), fileName);
            // try-with-resources closes the asset stream and the output file whether or not the
            // copy succeeds.
            try (InputStream input = getAssets().open(assetPath); FileOutputStream output = new FileOutputStream(file)) {
               byte[] buffer = new byte[1024];
               while (true) {
                  int read = input.read(buffer, 0, 1024);
                  if (read <= 0) {
                     break;
                  }

                  output.write(buffer, 0, read);
               }

               // The file lives in private storage, so it is exposed through a content URI from
               // the file provider, not a file path.
               Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
               // Lets the receiving app read the shared file.
               intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
               intent.putExtra("android.intent.extra.STREAM", uri);
               return intent;
            } catch (Exception e) {
               return null;
            }
         }
      }

      return null;
   }

   /**
    * Wraps the share intent in a chooser titled with share_using; returns null when sharing is off
    * or the intent could not be built.
    */
   private Intent createShareChooser(int position) {
      if (shareEnabled) {
         Intent intent = createShareIntent(position);
         if (intent != null) {
            return Intent.createChooser(intent, getString(R.string.share_using));
         }
      }

      return null;
   }

   /**
    * Reads the file-name array on every call and returns an empty string for an out-of-range
    * position or an empty entry; entry "a.jpg" at position 0 yields the asset folder followed by
    * "/a.jpg".
    */
   private String getPhotoAssetPath(int position) {
      String[] photoFiles = getResources().getStringArray(R.array.Gallery206610_photo_files);
      if (position >= 0 && position < photoFiles.length && photoFiles[position] != "") {
         return "Gallery206610/gallery_994761_504518_206610/" + photoFiles[position];
      }

      return "";
   }

   /**
    * Below Gingerbread, and only when WallpaperCompat.useChooser() is false, the asset is streamed
    * straight to WallpaperManager; every other case goes through setWallpaperWithChooser.
    */
   private void setWallpaper(int position) {
      if (wallpaperEnabled) {
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.useChooser()) {
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
               try {
                  // The flag is raised before setStream so the WALLPAPER_CHANGED receiver can show
                  // its success toast, and it is lowered again if the asset cannot be opened.
                  settingWallpaper = true;
                  InputStream stream = getResources().getAssets().open(assetPath);
                  WallpaperManager.getInstance(this).setStream(stream);
                  getActivityTitleForAnalytics();
                  return;
               } catch (IOException e) {
                  settingWallpaper = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  return;
               }
            }

            return;
         }

         setWallpaperWithChooser(position);
      }
   }

   /**
    * Copies the photo into Pictures as a "wallpaper" file, looks up its media store URI and offers
    * an ATTACH_DATA "set as" chooser for it; nothing is launched when no media store URI is found.
    */
   private void setWallpaperWithChooser(int position) {
      if (wallpaperEnabled) {
         String assetPath = getPhotoAssetPath(position);
         if (assetPath != "") {
            Uri fileUri = savePhotoToPictures(position, wallpaperEnabled);
            Uri mediaUri = getMediaStoreUri(this, new File(fileUri.getPath()));
            if (mediaUri != null) {
               Intent intent = new Intent("android.intent.action.ATTACH_DATA");
               intent.setDataAndType(mediaUri, "image/*");
               intent.putExtra("mimeType", "image/*");
               // The grant flags let whichever app is chosen open the media store URI.
               intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
               Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
               // NEW_TASK is added to the chooser intent before it is started.
               chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               getActivityTitleForAnalytics();
               try {
                  startActivity(chooser);
                  return;
               } catch (ActivityNotFoundException e) {
                  // With no activity to handle the chooser, WallpaperCompat's fallback is shown if
                  // it has one; otherwise the asset is set directly, the same way setWallpaper
                  // does it.
                  if (WallpaperCompat.hasFallback()) {
                     WallpaperCompat.showFallback(this);
                     return;
                  }

                  try {
                     if (assetPath != "") {
                        try {
                           settingWallpaper = true;
                           InputStream stream = getResources().getAssets().open(assetPath);
                           WallpaperManager.getInstance(this).setStream(stream);
                           getActivityTitleForAnalytics();
                           return;
                        } catch (IOException e1) {
                           settingWallpaper = false;
                           Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                           return;
                        }
                     }

                     return;
                  } catch (NullPointerException e1) {
                     return;
                  }
               }
            }
         }
      }
   }

   @Override
   public final void onPageScrollStateChanged(int state) {
   }

   /**
    * During a swipe, both the page being left and the page coming in are set to the current
    * caption state without animation.
    */
   @Override
   public final void onPageScrolled(int position, float offset, int offsetPixels) {
      updateCaption(position, captionsVisible, false);
      updateCaption(position + 1, captionsVisible, false);
   }

   @Override
   public final void onPageSelected(int position) {
      viewPager.activeView = null;
      updateCaption(position, captionsVisible, false);
   }

   @Override
   protected String getActivityTitleForAnalytics() {
      return getString(R.string.Gallery206610_activity_title);
   }

   @Override
   protected String getActivityTypeForAnalytics() {
      return "Photo";
   }

   /**
    * Swaps the two unpinned detail styles for their pinned counterparts; any other style id is
    * returned unchanged.
    */
   @Override
   protected int getDetailOverridesResId() {
      int detailOverridesResId = super.getDetailOverridesResId();
      if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
         detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
      } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
         detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
      }

      return detailOverridesResId;
   }

   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   @Override
   public String[] getParentClassNamesArray() {
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected boolean isDetailActivity() {
      return true;
   }

   @Override
   protected boolean isParentReachable() {
      // Parent navigation is offered only when the activity's theme matches the "material" style.
      return themeHelper.matchesStyle(this, "material");
   }

   @Override
   protected boolean isToolbarEnabled() {
      return true;
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      int currentItem = viewPager.getCurrentItem();
      if (currentItem != -1) {
         // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share;
         // group 2 is consumed with no action, and any other group goes to the superclass.
         switch (item.getGroupId()) {
            case 1:
               if (wallpaperEnabled) {
                  requestWallpaperPermission();
               }
               break;
            case 2:
               break;
            case 3:
               if (shareEnabled) {
                  Intent intent = createShareChooser(currentItem);
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               break;
            default:
               return super.onContextItemSelected(item);
         }

         return true;
      }

      return super.onContextItemSelected(item);
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setToolbarTitle(R.string.Gallery206610_activity_title);
      // On recreation the saved "CaptionState" is used, defaulting to true; on a first launch the
      // value comes from captionsEnabled.
      captionsVisible = bundle != null ? bundle.getBoolean("CaptionState", true) : captionsEnabled;
      photoViewerSettings = PhotoViewerSettings.from(this);
      IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
      registerReceiver(wallpaperReceiver, filter);
      pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
      viewPager = findViewById(R.id.pager);
      // A 16 dp margin, for example 32 px at density 2.0.
      viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
      viewPager.setAdapter(pagerAdapter);
      viewPager.setOnPageChangeListener(this);
      if (startAtIndexPosition) {
         Bundle extras = getIntent().getExtras();
         int position;
         if (extras != null) {
            position = extras.getInt("index_position", -1);
         } else {
            position = -1;
         }

         if (position != -1) {
            // Passing false jumps straight to the page without a scroll animation.
            viewPager.setCurrentItem(position, false);
         }
      }

      findViewById(R.id.contentAdLayout);
      int adType = AdConfig.Settings.contentAdType;
      AdLoader.loadContentAd();
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      menu.setHeaderTitle(R.string.photo_context_menu_title);
      // Group ids 1 and 3 here must stay in step with the switch in onContextItemSelected.
      if (wallpaperEnabled) {
         menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
      }

      if (shareEnabled) {
         menu.add(3, 0, 0, R.string.photo_context_menu_share);
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
      if (menu != null) {
         // The inflated menu holds the captions and wallpaper items; each is removed when its
         // feature is switched off.
         if (!captionsEnabled) {
            menu.removeItem(R.id.captions);
         }

         if (!wallpaperEnabled) {
            menu.removeItem(R.id.set_as_wallpaper);
         }
      }

      if (shareEnabled) {
         // The share item is added in code and always shown in the toolbar.
         MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
         if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(R.drawable.ic_share_black_24dp);
         }
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      findViewById(R.id.contentAdLayout);
      int adType = AdConfig.Settings.contentAdType;
      AdLoader.loadContentAd();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      unregisterReceiver(wallpaperReceiver);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The captions item flips captionsVisible, animates the change on the current page, and
      // applies it without animation to every other page still alive.
      int itemId = item.getItemId();
      if (itemId != R.id.captions) {
         switch (itemId) {
            case R.id.set_as_wallpaper:
               requestWallpaperPermission();
               return true;
            case R.id.share:
               Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
               if (shareIntent != null) {
                  startActivity(shareIntent);
               }
               return true;
            default:
               return super.onOptionsItemSelected(item);
         }
      }

      captionsVisible = !captionsVisible;
      int currentItem = viewPager.getCurrentItem();
      updateCaption(currentItem, captionsVisible, true);

      // The loop reads the weak references, not instantiateItem, so it never builds fragments for
      // pages off screen; pages destroyed since then pick up the new state through getItem when
      // rebuilt.
      for (int position = 0; position < pagerAdapter.getCount(); position++) {
         Fragment fragment = null;
         WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(position);
         if (reference != null) {
            fragment = reference.get();
         }

         PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
         if (position != currentItem && photoFragment != null) {
            photoFragment.setCaptionVisible(captionsVisible, false);
         }
      }

      return true;
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Only code 2, the one requestWallpaperPermission uses, is handled here; other codes go to
      // the superclass.
      if (requestCode != 2) {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         return;
      }

      // A denial leaves the wallpaper unchanged without any message.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
         setWallpaper(viewPager.getCurrentItem());
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle bundle) {
      if (bundle != null) {
         // Runs after onCreate and reads the same key with the same default of true.
         captionsVisible = bundle.getBoolean("CaptionState", true);
      }

      super.onRestoreInstanceState(bundle);
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      if (bundle != null) {
         // Stores the caption state under the key that onCreate and onRestoreInstanceState read.
         bundle.putBoolean("CaptionState", captionsVisible);
      }
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   @Override
   protected void setContentView() {
      setContentView(R.layout.photo_main);
   }

   /**
    * Registered in onCreate and unregistered in onDestroy; it reacts to every WALLPAPER_CHANGED
    * broadcast, but shows a toast only while settingWallpaper is true, then clears the flag.
    */
   final class WallpaperChangeReceiver extends BroadcastReceiver {
      private WallpaperChangeReceiver() {
      }

      @Override
      public final void onReceive(Context context, Intent intent) {
         if (Gallery206610.this.settingWallpaper) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            Gallery206610.this.settingWallpaper = false;
         }
      }
   }

   /**
    * fragmentRefs maps each position to a weak reference to the fragment last instantiated there,
    * so the activity can reach live pages without keeping them from being collected.
    */
   public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
      Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

      public PhotoPagerAdapter(FragmentManager manager) {
         super(manager);
      }

      @Override
      public final void destroyItem(ViewGroup container, int position, Object object) {
         super.destroyItem(container, position, object);
         // The reference is cleared but the map entry stays, so later lookups get a reference
         // whose get() returns null.
         WeakReference<Fragment> reference = fragmentRefs.get(position);
         if (reference != null) {
            reference.clear();
         }
      }

      @Override
      public final int getCount() {
         // The page count is the length of the file-name array, read again on each call.
         return Gallery206610.this.getResources().getStringArray(R.array.Gallery206610_photo_files).length;
      }

      @Override
      public final Fragment getItem(int position) {
         Resources resources = Gallery206610.this.getResources();
         if (resources != null) {
            String[] photoFiles = resources.getStringArray(R.array.Gallery206610_photo_files);
            String[] photoTitles = resources.getStringArray(R.array.Gallery206610_photo_titles);
            String[] photoCaptions = resources.getStringArray(R.array.Gallery206610_photo_captions);
            if (photoFiles != null && photoTitles != null && photoCaptions != null) {
               // Title and caption are taken at the same index as the file, so those arrays need
               // at least as many entries as the file array; each new fragment starts with the
               // caption state current at that moment.
               return PhotoViewerFragment.newInstance("Gallery206610/gallery_994761_504518_206610/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery206610.this.captionsVisible, Gallery206610.this.photoViewerSettings);
            }
         }

         return null;
      }

      @Override
      public final Object instantiateItem(ViewGroup container, int position) {
         Object item = super.instantiateItem(container, position);
         if (item != null) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) item;
            // Any earlier reference for this position is cleared and replaced by one to the
            // fragment just returned.
            WeakReference<Fragment> reference = fragmentRefs.get(position);
            if (reference != null) {
               reference.clear();
            }

            fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
         }

         return item;
      }
   }
}
