/*
 * Drives InterstitialHelperBase's audio receiver through synchronous local broadcasts and checks
 * its shared static fields. A pause with another action leaves pausedItem and waitingForPause
 * untouched, the receiver's own action takes the item and clears the wait, and once the wait is
 * cleared a further pause changes nothing.
 */
package com.garretro.maceio;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceReceiverTest {
   // The action and extra names are hidden as "" in InterstitialHelperBase and stay so here. The one
   // hidden extra name holds the state, so the item read under it is null.
   private static void sendPaused(String action) {
      // sendBroadcastSync delivers on this thread before returning, so the asserts that follow
      // already see the receiver's effects.
      InterstitialHelperBase.broadcastManager.sendBroadcastSync(new Intent(action).putExtra("", "Paused"));
   }

   @Test
   public void takesThePausedItemOnceWhileWaiting() {
      InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
      InterstitialHelperBase.audioServiceReceiver = new InterstitialHelperBase.AudioServiceReceiver();
      InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.audioServiceReceiver, new IntentFilter(""));
      // Also registered for a second action, so the first send shows the receiver itself ignores
      // actions other than its own.
      InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.audioServiceReceiver, new IntentFilter("other"));
      AudioItem earlier = new AudioItem();
      InterstitialHelperBase.pausedItem = earlier;
      InterstitialHelperBase.waitingForPause = true;

      sendPaused("other");
      assertSame(earlier, InterstitialHelperBase.pausedItem);
      assertTrue(InterstitialHelperBase.waitingForPause);

      sendPaused("");
      assertNull(InterstitialHelperBase.pausedItem);
      assertFalse(InterstitialHelperBase.waitingForPause);

      // waitingForPause is now false, so restoring the item shows a later pause no longer
      // overwrites it.
      InterstitialHelperBase.pausedItem = earlier;
      sendPaused("");
      assertSame(earlier, InterstitialHelperBase.pausedItem);
   }
}
