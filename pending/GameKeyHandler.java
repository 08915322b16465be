/**
 * Sends game key codes to stat updates on the current PlayScreen; this only works while that
 * screen is current.
 */
public final class GameKeyHandler extends KeyAction
{
  public final void handle(int key, int repeatCount, int direction)
  {
    // Each code either bumps a counter, sets a marker, syncs the clock or resets the stats;
    // unknown codes do nothing.
    if ( key == 24 )
    {
      ((PlayScreen)clue.app.current).state.stats.count(4);
    }
    else if ( key == 28 || key == 5 )
    {
      ((PlayScreen)clue.app.current).state.stats.mark(6);
      ((PlayScreen)clue.app.current).state.stats.count(4);
    }
    else if ( key == 4 )
    {
      ((PlayScreen)clue.app.current).state.stats.mark(7);
    }
    else if ( key == 22 )
    {
      ((PlayScreen)clue.app.current).state.stats.mark(5);
      ((PlayScreen)clue.app.current).state.stats.count(4);
    }
    else if ( key == 31 )
    {
      ((PlayScreen)clue.app.current).state.stats.count(4);
    }
    else if ( key == 2 )
    {
      ((PlayScreen)clue.app.current).state.stats.count(1);
    }
    else if ( key == 25 )
    {
      // sync the stats clock with the game clock
      ((PlayScreen)clue.app.current).state.stats.clock.time =
        ((PlayScreen)clue.app.current).getClock().time;
    }
    else if ( key == 26 )
    {
      ((PlayScreen)clue.app.current).state.stats.reset();
    }
  }
}
