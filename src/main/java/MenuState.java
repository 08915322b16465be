/** Whether the soft-key menu is shown; SplashScreen disables it during the logo sequence. */
final class MenuState
{
 /**
  * Starts true, so the menu shows until something clears it.
  */
 boolean enabled = true;
}
