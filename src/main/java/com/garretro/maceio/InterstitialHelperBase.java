/*
 * Holds static state shared by interstitial helpers: its receiver watches audio-state broadcasts,
 * and when one reports Paused while waitingForPause is set, it stores the broadcast's AudioItem in
 * pausedItem and clears the flag. broadcastManager and audioServiceReceiver are static slots that
 * hold the local broadcast manager and the receiver instance.
 */
package com.garretro.maceio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
   static AudioItem pausedItem;
   static boolean waitingForPause;
   static android.support.v4.content.LocalBroadcastManager broadcastManager;
   static AudioServiceReceiver audioServiceReceiver;

   public static class AudioServiceReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         if (intent != null && "".equals(intent.getAction())) {
            String stateName = intent.getStringExtra("");
            // Enum.valueOf throws when the state extra is missing or names no constant of
            // AudioPlayer.State.
            switch (AudioPlayer.State.valueOf(stateName)) {
               case Paused:
                  if (InterstitialHelperBase.waitingForPause) {
                     InterstitialHelperBase.pausedItem = intent.getParcelableExtra("");
                     InterstitialHelperBase.waitingForPause = false;
                  }
                  break;
               default:
                  break;
            }
         }
      }
   }
}
