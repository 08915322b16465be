/**
 * Wraps the single Vibrator and makes sure disabling also stops any vibration in progress.
 */
public final class VibrationManager
{
  public VibrationHelper vibrator;
  
  public VibrationManager()
  {
    vibrator = new VibrationHelper();
  }
  
  public final void cancel()
  {
    // A duration of 0 stops the vibrator.
    vibrator.vibrate(0); // turn off
  }
  
  public final void setEnabled( boolean enabled )
  {
    // Only a real change of state is acted on, so repeated disables don't call vibrate again.
    if ( vibrator.vibrateEnabled != enabled )
    {
      vibrator.vibrateEnabled = enabled;
      if ( !enabled )
        vibrator.vibrate(0);
    }
  }
  
  
  /** Singleton. Lazyinit. */
  public static VibrationManager getInstance()
  {
    // Stored on clue.appState so every caller shares one manager; this is not thread-safe.
    return clue.appState.vibration == null 
      ? (clue.appState.vibration = new VibrationManager()) : clue.appState.vibration;
  }
  
}
