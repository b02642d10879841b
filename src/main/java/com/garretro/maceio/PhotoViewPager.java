package com.garretro.maceio;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The gallery's pager; Gallery206610 clears activeView when another page is selected. */
public class PhotoViewPager extends ViewPager {
   View activeView;

   public PhotoViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
