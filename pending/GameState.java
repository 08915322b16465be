import java.util.Vector;

/**
 * A group of animations that advances its children with its own clock, speed and pause, and
 * compacts null slots after a step.
 */
public final class GameState extends Animatable
{
  public Vector items;
  
  public boolean paused;
  
  public boolean compactPending;
  
  public int time;
  
  // playback speed, 16.16 fixed point
  public int speed;

  // fractional part of the scaled delta carried to the next step
  private int remainder;
  
  public GameState()
  {
    // Speed starts at 1.0 in 16.16, which means normal playback.
    int one = Fixed.one( 16 );
    FixedCheck.check();
    this.speed = one;
    FixedCheck.check();
    FixedCheck.check();
    FixedCheck.check();
    this.remainder = 0;
    
    this.items = Vectors.create();
  }
  
  public final void setSpeed( int h )
  {
    FixedCheck.check();
    FixedCheck.check();
    this.speed = h;
  }

  public final boolean contains( Animatable value )
  {
    if ( this.items.indexOf( value ) >= 0 )
      return true;
    return false;
  }
  
  /**
   * A speed of zero counts as paused, just like the paused flag.
   */
  public final boolean isPaused()
  {
    if ( !paused )
    {
      FixedCheck.check();
      FixedCheck.check();
      if ( !Fixed.equal( 0, speed ) )
        return false;
    }
    
    return true;
  }
  
  public final void resetChildren()
  {
    Animatable value;
    for ( int i=0; i < items.size(); i++ )
    {
      value = Vectors.get( i, items );
      if ( value != null )
      {
        if ( value instanceof Animation )
        {
          Animation anim = (Animation) value;
          anim.frame = 0;
        }
        else if ( value instanceof GameState )
        {
          ((GameState)value).resetChildren();
        }
      }
    }
  }
  
  
  public final void advance( int fL, int d )
  {
    GameState inner = this;
    
    if ( !isPaused() )
    {
      // Scaling is skipped at exactly 1.0 so the delta stays unchanged.
      if ( !Fixed.equal( Fixed.one( 16 ), inner.speed ) )
      {
        // scale the delta by the speed
        int scaled = Fixed.shift( d, 16 );
        FixedCheck.check();
        // A long multiply keeps the 16.16 product from overflowing.
        int product = (int) ( (long) scaled * inner.speed >> 16 );
        FixedCheck.check();
        FixedCheck.check();
        int sum = product + inner.remainder;
        FixedCheck.check();
        FixedCheck.check();
        FixedCheck.check();
        // The remainder keeps slow speeds from losing time: at 0.5 with d=1, the steps go 0, 1, 0,
        // 1.
        d = sum >> 16;
        int whole = Fixed.shift( d, 16 );
        FixedCheck.check();
        int rest = sum - whole;
        FixedCheck.check();
        inner.remainder = rest;
      }

      this.time += d;
      
      int now = this.time;
      int step = d;

      final int ms = inner.items.size();
      // The size is read on every pass, so children added during the step are visited as well, but
      // they get a step of 0.
      for ( int i=0; i < inner.items.size(); i++ )
      {
        Animatable active = Vectors.get( i, inner.items );
        if ( active != null )
        {
          if ( i >= ms )
            step = 0;
          active.advance( now, step );
        }
      }
    }
    
    // IF REMOVE, ESCAPE NOW...
    if ( compactPending )
    {
      int removeIndex;
      
      Vector slots;
      
      slots=inner.items;
      
      // Each null is filled with the last element, which changes the order of the children.
      while (-1 != (removeIndex=slots.indexOf(null)))
      {
        slots.setElementAt( Vectors.get(slots.size()-1, slots), removeIndex );
        slots.removeElementAt( slots.size()-1 );
      }

      inner.compactPending = false;
    }
  }
}
