/*
 * Advances a clock and drives a list of child observers, forming a tree when the children are
 * themselves GameState nodes. onValue adds the incoming delta to time and hands the new time and
 * step to each child. Unless speed equals fixedOne(16), the delta is first rescaled by speed in
 * 16.16 fixed point. A paused node, or one at speed 0, neither advances nor drives its children.
 * Children removed elsewhere leave null slots, which onValue packs away at its end when
 * compactPending is set.
 */
import java.util.Vector;

public final class GameState extends Observer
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
    int one = FixedMath.fixedOne( 16 );
    Guard.check();
    this.speed = one;
    Guard.check();
    Guard.check();
    Guard.check();
    this.remainder = 0;
    
    this.items = ItemVectors.newItemVector();
  }
  
  public final void setSpeed( int speed )
  {
    Guard.check();
    Guard.check();
    this.speed = speed;
  }

  public final boolean contains( Observer value )
  {
    if ( this.items.indexOf( value ) >= 0 )
      return true;
    return false;
  }
  
  public final boolean isPaused()
  {
    if ( !paused )
    {
      Guard.check();
      Guard.check();
      if ( !FixedMath.equalsInt( 0, speed ) )
        return false;
    }
    
    return true;
  }
  
  public final void resetChildren()
  {
    Observer value;
    for ( int i=0; i < items.size(); i++ )
    {
      value = ItemVectors.getItem( i, items );
      if ( value != null )
      {
        if ( value instanceof StreamRecord )
        {
          StreamRecord anim = (StreamRecord) value;
          anim.frame = 0;
        }
        else if ( value instanceof GameState )
        {
          ((GameState)value).resetChildren();
        }
      }
    }
  }
  
  
  public final void onValue( int parentTime, int delta )
  {
    GameState inner = this;
    
    if ( !isPaused() )
    {
      if ( !FixedMath.equalsInt( FixedMath.fixedOne( 16 ), inner.speed ) )
      {
        // scale the delta by the speed
        int scaled = FixedMath.toFixed( delta, 16 );
        Guard.check();
        // The product is formed in a long so that a large scaled delta times speed cannot overflow
        // int before the shift back down by 16 bits.
        int product = (int) ( (long) scaled * inner.speed >> 16 );
        Guard.check();
        Guard.check();
        int sum = product + inner.remainder;
        Guard.check();
        Guard.check();
        Guard.check();
        // The remainder keeps slow speeds from losing time: at 0.5 with delta=1, the steps go 0, 1, 0,
        // 1.
        delta = sum >> 16;
        int whole = FixedMath.toFixed( delta, 16 );
        Guard.check();
        int rest = sum - whole;
        Guard.check();
        inner.remainder = rest;
      }

      this.time += delta;
      
      int now = this.time;
      int step = delta;

      // Size is re-read on each pass, so children appended during the loop are still called this
      // frame, but with step 0 so they get no time from before they joined.
      final int countBefore = inner.items.size();
      for ( int i=0; i < inner.items.size(); i++ )
      {
        Observer active = ItemVectors.getItem( i, inner.items );
        if ( active != null )
        {
          if ( i >= countBefore )
            step = 0;
          active.onValue( now, step );
        }
      }
    }
    
    // Compact the slots left empty by removed children.
    if ( compactPending )
    {
      int removeIndex;
      
      Vector slots;
      
      slots=inner.items;
      
      // Each null is filled with the last element, which is then removed, so order is not kept:
      // [A, null, B] becomes [A, B] and [null, A, B] becomes [B, A]. This runs even while paused.
      while (-1 != (removeIndex=slots.indexOf(null)))
      {
        slots.setElementAt( ItemVectors.getItem(slots.size()-1, slots), removeIndex );
        slots.removeElementAt( slots.size()-1 );
      }

      inner.compactPending = false;
    }
  }
}
