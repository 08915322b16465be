/**
 * The stage's second event layer: turns stage events into updates of the session's statistics.
 */
public final class GameKeyHandler extends EventHandler
{
  /**
   * Only code is examined; eventType and arg are not read, and any code without a branch below is
   * ignored. Every branch casts clue.appState.session to ClueSession, so that cast must hold
   * whenever a listed code arrives.
   */
  public final void onEvent(int code, int eventType, int arg)
  {
    // Where a branch both counts and updates, countEvent runs before update(4), so the new count
    // is part of that update; codes 28 and 5 are handled the same way.
    if ( code == 24 )
    {
      ((ClueSession)clue.appState.session).state.statistics.update(4);
    }
    else if ( code == 28 || code == 5 )
    {
      ((ClueSession)clue.appState.session).state.statistics.countEvent(6);
      ((ClueSession)clue.appState.session).state.statistics.update(4);
    }
    else if ( code == 4 )
    {
      ((ClueSession)clue.appState.session).state.statistics.countEvent(7);
    }
    else if ( code == 22 )
    {
      ((ClueSession)clue.appState.session).state.statistics.countEvent(5);
      ((ClueSession)clue.appState.session).state.statistics.update(4);
    }
    else if ( code == 31 )
    {
      ((ClueSession)clue.appState.session).state.statistics.update(4);
    }
    else if ( code == 2 )
    {
      ((ClueSession)clue.appState.session).state.statistics.update(1);
    }
    else if ( code == 25 )
    {
      // sync the stats clock with the game clock
      ((ClueSession)clue.appState.session).state.statistics.timer.totalSeconds =
        ((ClueSession)clue.appState.session).getCurrentTime().totalSeconds;
    }
    else if ( code == 26 )
    {
      ((ClueSession)clue.appState.session).state.statistics.accumulate();
    }
  }
}
