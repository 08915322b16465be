// Millisecond timer that keeps its times in int values.

public final class Timer
{
 private int elapsed;
 private int startTime;
 private int duration;
 private int endTime;
 private boolean paused;
 /**
  * True until the first start, which adds the timer to the engine's list exactly once.
  */
 private boolean neverStarted;
 
 private Timer next;
 
 public Timer()
 {
  this.elapsed = 0;
  this.startTime = 0;
  this.duration = 0;
  this.endTime = 0;
  // A new timer is paused with duration 0, so isDone already reports true before any start.
  this.paused = true;
  this.neverStarted = true;
  this.next = null;
 } 
 
 public final void start(int duration)
 {
  //the first start registers the timer
  if (neverStarted == true)
  {
   Engine.getInstance().getTimers().add(this);
   neverStarted = false;
  }
  this.duration = duration;
  startTime = (int)(System.currentTimeMillis());
  endTime = startTime + duration;
  paused = false;
 }
 
 /**
  * Moving both ends back by t makes the timer count as if t more milliseconds had passed.
  */
 public final void shiftTimes(int t)
 {
  endTime -= t;
  startTime -= t;
 }

 public final void pause()
 {
  if (paused) return;
  
  // Freezing the elapsed count lets resume rebuild startTime from it.
  elapsed = (int)System.currentTimeMillis() - startTime;
  paused = true;
 }

 public final void resume()
 {
  if (!paused) return;
  startTime = (int)System.currentTimeMillis() - elapsed;
  endTime = startTime + duration;
  paused = false;
 }

 public final int getElapsed()
 {
  int elapsed = 0;
  if (paused) elapsed = this.elapsed;
  else elapsed = (int)System.currentTimeMillis() - startTime;
  // Clamped at zero so a start time ahead of the clock never gives a negative value.
  if (elapsed < 0) elapsed = 0;
  return elapsed;
 }
 
 public final int getRemaining()
 {
  // This goes negative once the end time has passed.
  if (paused) return this.duration - this.elapsed;
  else return endTime - (int)System.currentTimeMillis();
 }

 public final boolean isDone()
 {
  if (paused)
  {
   return (elapsed >= duration);
  }
  else
  {
   return (((int)System.currentTimeMillis() > endTime));
  }
 }
 
 public final boolean isPaused() { return paused; }
}
