/*
 * Builds one gallery page from the arguments bundle that newInstance fills, so the asset path,
 * texts, caption state and settings are kept with the fragment when it is recreated. onCreateView
 * reads them back, paints the page background from the settings, has Glide decode the asset into
 * the photo view and applies the stored caption state without animation. setCaptionVisible writes
 * the new state into the arguments before touching any view, so a later onCreateView restores it;
 * captionPanel is held only between onCreateView and onDestroyView.
 */
package com.garretro.maceio;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** One page of the gallery: the photo from its asset, and a caption panel with its title and caption. */
public class PhotoViewerFragment extends Fragment {
   /**
    * Keys into the arguments bundle; CAPTION_VISIBLE is rewritten after creation by
    * setCaptionVisible.
    */
   private static final String ASSET_PATH = "assetPath";
   private static final String TITLE = "title";
   private static final String CAPTION = "caption";
   private static final String CAPTION_VISIBLE = "captionVisible";
   private static final String SETTINGS = "settings";
   private View captionPanel;

   public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, PhotoViewerSettings settings) {
      Bundle args = new Bundle();
      args.putString(ASSET_PATH, assetPath);
      args.putString(TITLE, title);
      args.putString(CAPTION, caption);
      args.putBoolean(CAPTION_VISIBLE, captionVisible);
      args.putSerializable(SETTINGS, settings);
      PhotoViewerFragment fragment = new PhotoViewerFragment();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Bundle args = getArguments();
      View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
      // Needs the arguments from newInstance: a fragment made any other way has no SETTINGS entry
      // to read here.
      view.setBackgroundColor(((PhotoViewerSettings) args.getSerializable(SETTINGS)).backgroundColor);
      ImageView photo = view.findViewById(R.id.photo);
      // Never larger than BitmapLimits: atMost downsamples within the limits, and the ImageView scales.
      Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ASSET_PATH))).asBitmap()
            .atMost().override(BitmapLimits.maxWidth, BitmapLimits.maxHeight).dontTransform().into(photo);
      // A long press opens Gallery206610's context menu.
      registerForContextMenu(photo);
      ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
      ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
      captionPanel = view.findViewById(R.id.caption_panel);
      // Not animated, since the page is only being built and the saved state is applied as it
      // stands.
      setCaptionVisible(args.getBoolean(CAPTION_VISIBLE), false);
      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      captionPanel = null;
   }

   public void setCaptionVisible(boolean visible, boolean animate) {
      // Stored first so the state outlives the view; while the view is gone only this is updated.
      getArguments().putBoolean(CAPTION_VISIBLE, visible);
      if (captionPanel != null) {
         captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
         if (animate) {
            captionPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), visible ? android.R.anim.fade_in : android.R.anim.fade_out));
         }
      }
   }
}
