/*
 * Runs the game as a MIDlet. The constructor stores the static instance, takes the display and
 * builds a GameMain engine. startApp then starts a thread whose run loop calls init once and
 * repeats tick, a blocking repaint and a 10 ms sleep until the engine sets quit. The lifecycle
 * methods change state while holding Engine.renderLock, so they are serialized with each other and
 * with other code taking that lock. Failures are printed, passed to Engine.fatal and end with
 * canvas.fail.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FGApp extends MIDlet implements Runnable
{
  protected Display display;
  private Engine canvas;
  
  private Thread thread;
  private boolean paused;
  
  public static FGApp instance;
  
  public FGApp()
  {
    instance = this;
    display  = Display.getDisplay( this ); // get this display
    canvas   = new GameMain(); // create the game
    paused   = true;
    // thread will be made when unpaused...
  }
  
  //##################################################
  //# PAUSE/RESUME
  //##################################################
  
  public void startApp()
  {
    try
    {
      // GRAB THE rENDER LOCK...
      synchronized ( Engine.renderLock )
      {
        paused = false; // this pauses/unpauses
    
        // RESUME THE THEARD, IF ITS ALIVE...
        if ( thread != null && thread.isAlive() )
        {
          canvas.resume(); // resume
        }
        else
        {
          // otherwise, MAKE A NEW ONE...
          thread = new Thread( this );
          thread.start(); 
        }
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      Engine.fatal(e.toString());
      canvas.fail();
    }
  }
  
  /**
   * Convenience.
   * @return true if the thread is alive
   */
  
  public final boolean isRunning()
  {
    // False before the first startApp and after run has returned.
    if ( thread == null || !thread.isAlive() ) 
      return false;
    else 
      return true;
  }
  
  public void pauseApp()
  {
    try
    {
      // GRAB THE rENDER LOCK...
      synchronized ( Engine.renderLock )
      {
        paused = true;
        
        canvas.pause();
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      Engine.fatal(e.toString());
      canvas.fail();
    }
  }

  public final boolean isPaused()
  {
    return paused;
  }

  //##################################################
  //# SHUTDOWN
  //##################################################
  
  public void destroyApp( boolean notified )
  {
    synchronized ( Engine.renderLock )
    {
      canvas.shutdown();
    }

    Display.getDisplay(this).setCurrent(null);
    this.notifyDestroyed();
  }

  //##################################################
  //# MAIN LOOP
  //##################################################
  
  public void run()
  {
    try
    {
      canvas.init();
      while ( ! canvas.quit ) 
      { 
        canvas.tick();            // process game loop once...
        // serviceRepaints blocks until the pending paint has finished, so painting is true exactly
        // while the frame is being drawn.
        canvas.painting = true;    
        ((Canvas)canvas.screen).repaint();
        ((Canvas)canvas.screen).serviceRepaints();
        canvas.painting = false;
        Thread.sleep( 10 );
      }
      
      try
      {
        this.destroyApp( true );
      }
      catch ( Exception e ) { }
      this.destroyApp( true );
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      Engine.fatal(e.toString());
      canvas.fail();
    }
  } // end run
  
}
