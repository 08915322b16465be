/*
 * Drives one sound at a time through the MIDP media Player. setTrack swaps in a track's SoundClip,
 * play prefetches it against a channel pool and starts it, and pause, rewind, setLooping and
 * applyVolume adjust it. Changes to the paused flag, volume and player are made while holding the
 * SoundManager singleton as a lock. Java locks are reentrant, so these methods call each other
 * while holding it. play reads currentSound without a null check, so it expects setTrack to have
 * given it a sound.
 */
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
   /**
    * Starts at 255; applyVolume scales it through SoundManager.scaleVolume before setting the
    * level.
    */
   private short volume = 255;
   /**
    * Counts how often play has retried after an exception; setTrack resets it to 0, and play stops
    * retrying at 20.
    */
   private int retryCount;
   public MediaInfoReader currentTrack;
   private boolean looping;
   private boolean paused;
   public SoundClip currentSound;

   public final boolean isPaused() {
      SoundManager manager = SoundManager.getInstance();
      boolean result;
      synchronized(manager) {
         result = this.paused;
      }
      return result;
   }

   private boolean isPlaying() {
      // The field is copied to a local so the checks below refer to one clip even if setTrack
      // replaces it meanwhile.
      SoundClip sound = this.currentSound;
      if (sound != null && sound.player != null) {
         SoundManager manager = SoundManager.getInstance();
         boolean playing;
         synchronized(manager) {
            if (sound != null && sound.getPlayerState() == Player.STARTED) {
               playing = true;
            } else {
               playing = false;
            }
         }
         return playing;
      }
      return false;
   }

   public final void rewind() {
      SoundClip sound = this.currentSound;
      if (sound != null && sound.player != null) {
         int format = 0;
         if (format == 1) {
            sound.mimeType.equals("audio/x-wav");
            sound.mimeType.equals("audio/midi");
            sound.mimeType.equals("audio/amr");
         } else if (format == 0) {
            sound.mimeType.equals("audio/x-wav");
            sound.mimeType.equals("audio/midi");
            sound.mimeType.equals("audio/amr");
         }
         // A playing sound is stopped first so its media time can be set back to 0. paused is then
         // cleared, leaving the clip stopped at the start rather than counted as paused, and any
         // error from setMediaTime is ignored.
         this.pause();
         try {
            SoundManager manager = SoundManager.getInstance();
            synchronized(manager) {
               this.paused = false;
               sound.player.setMediaTime(0L);
            }
         } catch (Throwable e) {
         }
      }
   }

   public final void setTrack(MediaInfoReader track) {
      SoundManager manager = SoundManager.getInstance();
      synchronized(manager) {
         if (this.currentSound != null) {
            // A sound that is playing, or paused while appState.resumeSound is false, is stopped
            // and rewound before any swap; && binds before ||.
            if (this.isPlaying() || this.isPaused() && !clue.appState.resumeSound) {
               this.rewind();
            }

            // Choosing the same track again while its player exists keeps that player, now rewound
            // if it was playing or paused as above.
            if (this.currentTrack == track && this.currentSound.player != null) {
               return;
            }

            // The old clip is released unless it is PREFETCHED, so a prefetched clip keeps its
            // resources.
            if (this.currentSound.getPlayerState() != Player.PREFETCHED && this.currentSound.player != null) {
               this.currentSound.release();
            }
         }

         this.currentTrack = track;
         this.retryCount = 0;
         if (this.currentTrack != null) {
            SoundClip sound = track.mediaInfo;
            this.currentSound = sound;
            // The new clip's player is created on demand. It then gets the stored looping choice,
            // because the loop count is set on the player itself.
            if (sound.player == null) {
               sound.create();
            }
            this.setLooping(this.looping);
         } else {
            this.currentSound = null;
         }
      }
   }

   public final void play() {
      SoundClip sound = this.currentSound;
      // When REALIZED, the loop prefetches and tries to reserve a channel, and after the first
      // failure it passes false to reserve.
      if (sound.getPlayerState() == Player.REALIZED) {
         // Prefetching is attempted only when a player exists or create succeeds.
         if (sound.player != null || sound.create()) {
            SoundManager manager = SoundManager.getInstance();
            boolean firstAttempt = true;
            boolean done = false;
            // Prefetch until the player is ready or no channel is free
            while (!done) {
               try {
                  synchronized(manager) {
                     int channel;
                     // Each pass asks the pool for a channel for this MIME type. Reaching
                     // PREFETCHED or getting -1 ends the loop, and on success the channel is
                     // recorded against the clip.
                     if (sound.player.getState() != Player.PREFETCHED && (channel = manager.pool.acquireChannel(firstAttempt, sound.mimeType)) != -1) {
                        sound.player.prefetch();
                        manager.pool.putChannel(sound, channel);
                     } else {
                        done = true;
                     }
                  }
               } catch (Throwable e) {
                  firstAttempt = false;
               }
            }
         }
      }

      try {
         SoundManager manager = SoundManager.getInstance();
         synchronized(manager) {
            // Only a PREFETCHED clip is started; a clip left REALIZED, for example when no channel
            // was free, stays silent.
            if (sound.getPlayerState() == Player.PREFETCHED) {
               SoundManager.getInstance();
               // Start is skipped, with no error, while the sound is muted.
               if (!SoundPool.isMuted()) {
                  // Volume is applied before each start, so a changed level takes effect on the
                  // next play.
                  this.applyVolume();
                  if (this.paused) {
                     this.paused = false;
                  }
                  sound.player.start();
               }
            }
         }
      } catch (Throwable e) {
         // A failure runs play again from the top, up to 20 times until setTrack resets the
         // counter; after that the error is dropped.
         if (this.retryCount < 20) {
            ++this.retryCount;
            this.play();
         }
      }
   }

   public final void pause() {
      try {
         SoundManager manager = SoundManager.getInstance();
         synchronized(manager) {
            // Nothing happens unless the clip is STARTED, so paused is set only for a sound that
            // this call actually stopped.
            if (!this.isPlaying()) {
               return;
            }
            this.currentSound.player.stop();
            this.paused = true;
         }
      } catch (Throwable e) {
      }
   }

   public final short getVolume() {
      SoundManager manager = SoundManager.getInstance();
      short result;
      synchronized(manager) {
         result = this.volume;
      }
      return result;
   }

   public final void setLooping(boolean looping) {
      SoundManager manager = SoundManager.getInstance();
      synchronized(manager) {
         this.looping = looping;
         if (this.currentSound != null && this.currentSound.player != null) {
            try {
               Player player = this.currentSound.player;
               int count;
               // A count of -1 makes the Player loop without end, and 1 plays once. An error from
               // setLoopCount is ignored, but the flag is still stored and reapplied by setTrack.
               if (looping) {
                  count = -1;
               } else {
                  count = 1;
               }
               player.setLoopCount(count);
            } catch (Exception e) {
            }
         }
      }
   }

   public final void applyVolume() {
      try {
         SoundManager manager = SoundManager.getInstance();
         synchronized(manager) {
            VolumeControl control;
            // The control is looked up by name on each call. A player without VolumeControl is
            // skipped, and a null player ends the call through the catch.
            if (this.currentSound != null
                  && (control = (VolumeControl)this.currentSound.player.getControl("VolumeControl")) != null) {
               SoundManager.getInstance();
               control.setLevel(SoundManager.scaleVolume(this.volume));
            }
         }
      } catch (Exception e) {
      }
   }
}
