/**
 * Wraps the single Vibrator and makes sure disabling also stops any vibration in progress.
 */
public final class VibrationManager
{
  public Vibrator vibrator;
  
  public VibrationManager()
  {
    vibrator = new Vibrator();
  }
  
  public final void cancel()
  {
    // A duration of 0 stops the vibrator.
    vibrator.vibrate(0); // turn off
  }
  
  public final void setEnabled( boolean active )
  {
    Vibrator vib = vibrator;
    boolean enabled = active;
    // Only a real change of state is acted on, so repeated disables don't call vibrate again.
    if ( vib.enabled != enabled )
    {
      vib.enabled = enabled;
      if ( !enabled )
        vibrator.vibrate(0);
    }
  }
  
  
  /** Singleton. Lazyinit. */
  public static VibrationManager getInstance()
  {
    // Stored on clue.app so every caller shares one manager; this is not thread-safe.
    return clue.app.vibration == null 
      ? (clue.app.vibration = new VibrationManager()) : clue.app.vibration;
  }
  
}
