/*
 * Names the player's states; Paused is the only one declared.
 */
package com.garretro.maceio;

public class AudioPlayer {
   public enum State {
      Paused
   }
}
