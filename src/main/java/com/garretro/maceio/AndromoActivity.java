package com.garretro.maceio;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The app's base screen: lays out the content, puts the toolbar up as the action bar and gives a
 * detail screen its theme overlay and, where its parent is reachable, the Up arrow.
 */
public abstract class AndromoActivity extends AppCompatActivity {
   public static class ThemeHelper {
      // The app's style family is named by R.string.app_style.
      public boolean matchesStyle(Context context, String style) {
         return style.equals(context.getString(R.string.app_style));
      }
   }

   @Override
   public void onCreate(Bundle bundle) {
      if (isDetailActivity()) {
         getTheme().applyStyle(getDetailOverridesResId(), true);
      }

      super.onCreate(bundle);
      setContentView();
      if (isToolbarEnabled()) {
         setSupportActionBar(findViewById(R.id.toolbar));
         getSupportActionBar().setDisplayHomeAsUpEnabled(isDetailActivity() && isParentReachable());
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // The gallery has no screen above it, so Up leaves it as Back does.
      if (item.getItemId() == android.R.id.home) {
         onBackPressed();
         return true;
      }

      return super.onOptionsItemSelected(item);
   }

   protected void setToolbarTitle(int titleResId) {
      setTitle(titleResId);
   }

   protected int getDetailOverridesResId() {
      return R.style.DetailOverrides_UnpinnedNoImage;
   }

   // The ad service is not rebuilt, so nothing delays the ad load.
   public void onDelayedAdLoad() {
   }

   protected abstract void setContentView();

   // Analytics is not rebuilt: its two hooks are only declared.
   protected abstract String getActivityTitleForAnalytics();

   protected abstract String getActivityTypeForAnalytics();

   // The gallery keeps the theme's window colour, and its parent list is empty.
   protected abstract boolean getHandleCustomWindowColor();

   public abstract String[] getParentClassNamesArray();

   protected abstract boolean isDetailActivity();

   protected abstract boolean isParentReachable();

   protected abstract boolean isToolbarEnabled();
}
