import java.util.Vector;

/** Child of ScrollList that holds one frame animation and picks the frame
    to show from the time elapsed on its timer.
*/

public final class FrameAnimation extends ScrollList
{
 private Vector frameIds;
 /**
  * Holds at most 16 frames; addFrame and appendFrame refuse any more.
  */
 private int[] frameDurations = new int[16];
 private int totalDuration;

 final void setItemHeight(int height)
 {
  super.setItemHeight(height);
  frameIds = new Vector();
  totalDuration = 0;
 }

 final int getTotalHeight()
 {
  return this.totalDuration;
 }

 //Overrides the list's index lookup with the frame for the elapsed time
 public final int getCurrentIndex()
 {
  if (super.items.size() == 0) return -1;

  int duration  = 0;

  //restart the animation once it has run out
  if (scroller.isPaused() == false && scroller.isDone() == true && ready == false)
  {
   scroller.start(totalDuration);
   return 0;
  }

  int idx = super.items.size();
  int elapsedTime = scroller.getElapsed();

  // Chooses the first frame whose cumulative end is past the elapsed time, e.g. durations 100,200
  // at 150 ms choose frame 1.
  for (int i = 0; i < super.items.size(); i++)
  {
   duration += frameDurations[i];
   if (duration > elapsedTime)
   {
    idx = i;
    break;
   }
  }

  if (idx >= super.items.size())
  {
   idx = super.items.size() - 1;
  }

  return idx;
 }
 
 //how long should the frame run in milliseconds?
 final void addFrame(Picture frame, int duration)
 {
   if (super.items.size() >= 16)
   {
    Engine.fatal("too namy frames added to anim.");
    return;
   }
   // Each duration is stored at the index of the frame it belongs to.
   frameDurations[super.items.size()] = duration;
   totalDuration += duration;
   super.addItem(frame);
 }

 final void addPause(int macro, int duration)
 {
  frameIds.addElement(new Integer(macro));
  // Each pause's duration is stored at the pause's own index in frameIds.
  frameDurations[frameIds.size() - 1] = duration;
  totalDuration += duration;
 }

 final int getCurrentFrame()
 {
  int idx;
  if (frameIds != null && frameIds.size() != 0)
  {
   int duration  = 0;
   if (scroller.isPaused() == false && scroller.isDone() && ready == false)
   {
    scroller.start(totalDuration);
    idx = 0;
   }
   else
   {
    idx = frameIds.size();
    int elapsedTime = scroller.getElapsed();

    for (int i = 0; i < frameIds.size(); i++)
    {
     duration += frameDurations[i];
     if (duration > elapsedTime)
     {
      idx = i;
      break;
     }
    }

    if (idx >= frameIds.size())
    {
     idx = frameIds.size() - 1;
    }
   }
  }
  else
  {
   return -1;
  }
  Integer macro = (Integer)frameIds.elementAt(idx);
  return macro.intValue();
 }

 /**
  * Adds a frame without a duration, so its slot keeps its old value, 0 on a new animation.
  */
 final void appendFrame(Picture frame)
 {
  if (super.items.size() >= 16)
  {
   Engine.fatal("too namy frames added to anim.");
   return;
  }
  super.addItem(frame);
 }
}
