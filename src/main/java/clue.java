/*
 * MIDlet entry point that runs the game on its own thread and passes platform callbacks to it
 * through an eight-slot event queue. startApp and pauseApp turn into resume (6) and pause (5)
 * events through enqueueEvent, which packs each event into a long. run drains the queue under lock
 * and dispatches key, pointer, lifecycle and tile events. It then ticks the canvas with elapsed
 * time that excludes pauses, repaints, and advances pending stream frames. destroyApp and quit end
 * the loop by setting destroyed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class clue extends MIDlet implements Runnable {
   // Elapsed time is (now - startTime); the time spent paused is added back on resume
   private long startTime = System.currentTimeMillis();

   public static GameSession gameView;
   private long[] eventQueue;
   private Thread gameThread;
   /**
    * run holds this monitor while draining events, ticking the canvas and advancing pending stream
    * frames.
    */
   public static Object lock;
   public static GameContext appState;
   public boolean wasResumed;
   public String platformUrl;
   /**
    * Set by run's pause handler and cleared on resume; while it is set, run skips ticks and
    * enqueueEvent accepts only resume.
    */
   private volatile boolean paused;
   private boolean queueDraining;
   private int queueSize;
   public boolean openUrlOnExit;
   private long lastInputTime;
   public boolean pendingRestart;
   public static clue instance;
   /**
    * -1 means no pause is in progress; otherwise it holds the time pauseGame was first called,
    * until startGame folds that span into startTime.
    */
   private long pauseStart = -1L;
   private volatile boolean destroyed;
   private static MainCanvas displayScreen;
   /**
    * Stays true until run has shown the canvas; startGame creates the thread only while it is set,
    * and pauseGame posts nothing before it clears.
    */
   private boolean notStarted;
   private boolean savedMuted;
   /**
    * Set when a pause is enqueued, before run handles it, so later events are refused at once;
    * run's pause handler turns it into paused.
    */
   private volatile boolean suspended;

   public clue() {
      this.eventQueue = new long[8];
      this.platformUrl = "";
      this.lastInputTime = System.currentTimeMillis();
      this.notStarted = true;
      instance = this;
      MainCanvas.game = this;
   }

   public void startApp() {
      this.startGame();
   }

   public final void startGame() {
      if(this.pauseStart != -1L) {
         // For example, a pause from 5000 to 8000 ms moves startTime 3000 later, so elapsed time
         // picks up where it stopped.
         this.startTime += System.currentTimeMillis() - this.pauseStart;
         this.pauseStart = -1L;
      }

      // The context, renderer and session are built before the thread starts because run uses
      // appState.session; later calls only post a resume when suspended or paused.
      if(this.gameThread == null && this.notStarted) {
         this.gameThread = new Thread(this);
         appState = new GameContext();
         appState.game = this;
         int[] screenParams = new int[]{360, 640, 24};
         Config.initRenderer(screenParams);
         gameView = new ClueSession();
         this.gameThread.start();
      } else if(this.suspended || this.paused) {
         this.postEvent((short)6);
      }

   }

   public void pauseApp() {
      this.pauseGame();
   }

   public final void pauseGame() {
      long now = System.currentTimeMillis();
      // Only the first of repeated pause calls records the start, so the measured span covers the
      // whole pause.
      if(this.pauseStart == -1L) {
         this.pauseStart = now;
      }

      // A pause is posted at most once per pause and never before the loop starts or after
      // destroy.
      if(!this.suspended && !this.paused && !this.notStarted && !this.destroyed) {
         this.postEvent((short)5);
      }

   }

   public void destroyApp(boolean unconditional) {
      if(!this.destroyed) {
         this.destroyed = true;
         // The destroyed flag makes a second call do nothing and ends the run loop at its next
         // check.
         gameView.onStart();
      }
   }

   public final void quit() {
      this.destroyed = true;
      gameView.onStart();
      SoundManager.getInstance().refresh();
      System.gc();
      // Any failure of the platform request is ignored, so notifyDestroyed is still reached.
      if(this.openUrlOnExit) {
         try {
            this.platformRequest(this.platformUrl);
         } catch (Exception e) {
            ;
         }
      }

      this.notifyDestroyed();
   }

   public void run() {
      displayScreen = new MainCanvas();
      MainCanvas.repaintNeeded = false;
      Display.getDisplay(this).setCurrent(displayScreen);
      // notStarted clears only once the canvas is current, so no pause is posted before then.
      this.notStarted = false;

      while(!this.destroyed) {
         long frameStart = System.currentTimeMillis();

         try {
            Thread.sleep(10L);
         } catch (Exception e) {
            ;
         }

         // Events are drained under lock so that no tick runs halfway through one; the queue array
         // has its own monitor, so enqueueEvent can add entries meanwhile.
         synchronized(lock) {
            while(this.queueSize > 0) {
               short type;
               int arg;
               short first;
               short second;
               // Each entry packs type (bits 48-63), first (bits 32-47) and second (bits 16-31)
               synchronized(this.eventQueue) {
                  type = (short)((int)(this.eventQueue[0] >>> 48));
                  // arg joins first and second back into the int that postEventWithArg split; for
                  // example 0x00012345 is stored as first 0x0001 and second 0x2345 and read back
                  // as 0x00012345.
                  arg = (int)((this.eventQueue[0] & 0xffffffff0000L) >>> 16);
                  first = (short)((int)((this.eventQueue[0] & 0xffff00000000L) >>> 32));
                  second = (short)((int)((this.eventQueue[0] & 0xffff0000L) >>> 16));
                  // With a single entry nothing needs shifting, because queueSize drops to 0.
                  if(this.queueSize > 1) {
                     for(int slot = 0; slot < 7; ++slot) {
                        this.eventQueue[slot] = this.eventQueue[slot + 1];
                     }
                  }

                  --this.queueSize;
               }

               switch(type) {
               case 1:
                  MainCanvas.pressKey(arg);
                  break;
               case 2:
                  MainCanvas.releaseKey(arg);
                  break;
               case 3:
                  MainCanvas.press(arg);
                  break;
               case 4:
                  MainCanvas.release(arg);
                  break;
               case 5:
                  // Pause: suspended turns into paused and the session is disabled; if it is not
                  // yet stopped, it is marked ready and its stop time goes into timestamps[1] for
                  // the resume handler.
                  this.suspended = false;
                  this.paused = true;
                  GameSession session;
                  if((session = appState.session).enabled) {
                     session.enabled = false;
                     session.invalidate();
                     session.selectSlot(session.heldSlot, true);
                  }

                  if(!(session = appState.session).ready) {
                     session.ready = true;
                     session.timestamps[1] = System.currentTimeMillis();
                     session.onStop();
                  }
                  break;
               case 6:
                  this.lastInputTime = System.currentTimeMillis();
                  if(this.paused) {
                     if(!(session = appState.session).enabled) {
                        session.enabled = true;
                        session.invalidate();
                        TileHighlighter.getInstance().reactivate();
                     }

                     if((session = appState.session).ready) {
                        session.ready = false;
                        // Adds the span since the stop to timestamps[0]; for example, stopped at
                        // 10000 and resumed at 13000 adds 3000.
                        session.timestamps[0] += System.currentTimeMillis() - session.timestamps[1];
                        session.timestamps[1] = 0L;
                        session.onResume();
                     }

                     SoundManager.getInstance();
                     // enqueueEvent unmuted sound for the resume, so this restores the mute state
                     // saved when the pause was enqueued.
                     SoundPool.setMuted(this.savedMuted);

                     try {
                        Thread.sleep(1L);
                     } catch (InterruptedException e) {
                        ;
                     }

                     this.paused = false;
                     this.wasResumed = true;
                  }
                  break;
               case 7:
                  MainCanvas.repaintNeeded = true;
                  appState.session.invalidate();
                  break;
               case 8:
                  GameSession.finishOnce();
                  break;
               case 9:
                  TileHighlighter.getInstance().select(first, second);
                  break;
               case 10:
                  TileHighlighter.getInstance().hover(first, second);
                  break;
               case 11:
                  TileHighlighter.getInstance().deselect(first, second);
               }
            }

            this.queueDraining = false;
         }

         // While paused, the loop only polls every 100 ms and restarts once pendingRestart is set
         // and the canvas is shown again.
         if(this.paused) {
            if(this.pendingRestart && displayScreen.isShown()) {
               this.pendingRestart = false;
               this.startGame();
            }

            try {
               Thread.sleep(100L);
            } catch (Exception e) {
               ;
            }
         } else {
            synchronized(lock) {
               int elapsed;
               // Milliseconds since start minus paused time, truncated to int.
               if(this.pauseStart == -1L) {
                  elapsed = (int)(System.currentTimeMillis() - this.startTime);
               } else {
                  // While a pause is pending, the tick time stays at the moment the pause
                  // began.
                  elapsed = (int)(this.pauseStart - this.startTime);
               }

               displayScreen.tick(elapsed);
            }

            if(this.destroyed) {
               return;
            }

            // Every frame repaints for 2000 ms after construction or after the last resume.
            if(frameStart - this.lastInputTime < 2000L) {
               MainCanvas.repaintNeeded = true;
               appState.session.invalidate();
            }

            if(MainCanvas.repaintNeeded && appState.session.visible) {
               displayScreen.repaint();

               try {
                  displayScreen.serviceRepaints();
               } catch (Exception e) {
                  ;
               }
            }

            synchronized(lock) {
               Vector events = appState.pendingEvents;

               // Frames advance in order and are removed once loaded; the first unloaded frame
               // ends the pass, so later frames wait for the next iteration.
               while(!events.isEmpty()) {
                  StreamFrame frame = (StreamFrame)events.elementAt(0);
                  frame.advance();
                  if(!frame.isLoaded()) {
                     break;
                  }

                  events.removeElement(frame);
               }
            }
         }
      }
   }

   public final void postEvent(short type) {
      this.enqueueEvent(type, (short)0, (short)0, (short)0);
   }

   public final void postEventWithArg(short type, int arg) {
      this.enqueueEvent(type, (short)(arg >> 16), (short)arg, (short)0);
   }

   public final void postEventWithArgs(short type, short first, short second) {
      this.enqueueEvent(type, first, second, (short)0);
   }

   private void enqueueEvent(short type, short first, short second, short extra) {
      // While suspended or paused, every event except resume is dropped.
      if(!this.suspended && !this.paused || type == 6) {
         switch(type) {
         case 5:
            // Mutes at once and saves the previous state for the resume handler, then empties the
            // queue so the pause is the only pending event.
            this.suspended = true;
            SoundManager.getInstance();
            this.savedMuted = SoundPool.isMuted();
            SoundManager.getInstance();
            SoundManager.getInstance();
            // The flag holds the sound: while it is set, SoundPlayer.play starts nothing (muted).
            SoundPool.setMuted(true);
            SoundManager.getInstance().refresh();
            synchronized(this.eventQueue) {
               this.queueSize = 0;
            }
            break;
         case 6:
            SoundManager.getInstance();
            SoundManager.getInstance();
            SoundPool.setMuted(false);
         }

         boolean accepted = true;
         synchronized(this.eventQueue) {
            // Pause and resume may use the whole queue; other events leave room for them
            switch(type) {
            case 1:
            case 9:
               // For example, with 5 entries queued a key press or tile select is refused, other
               // events fit up to 6, and pause or resume up to 8.
               if(this.queueSize >= 5) {
                  accepted = false;
               }
               break;
            case 5:
            case 6:
               if(this.queueSize >= 8) {
                  accepted = false;
               }
               break;
            default:
               if(this.queueSize >= 6) {
                  accepted = false;
               }
            }

            if(accepted) {
               // The masks stop a negative first or second from sign-extending over the field
               // above it; a refused event is dropped without notice.
               this.eventQueue[this.queueSize++] = (long)type << 48 | (long)first << 32 & 0xffff00000000L | (long)second << 16 & 0xffff0000L;
            }

         }
      }
   }

   public static MainCanvas getScreen() {
      return displayScreen;
   }

   static {
      lock = new Object();
   }
}
