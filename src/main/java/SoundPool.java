/**
 * Keeps up to 16 sound clips in numbered slots, each stamped with an age from a rising counter,
 * and picks a slot for a new clip. putChannel stores a clip with the next age, removeChannel
 * empties the slot holding a given clip, and acquireChannel chooses a free slot or the oldest
 * occupied one and frees the clip that was in it. The mute flag lives on the SoundManager
 * singleton, which acquireChannel also locks while it runs.
 */
public final class SoundPool
{
  private SoundClip[] channels;
  private static short maxChannels;
  private int[] channelAge;
  private int nextAge = 0;
  
  static 
  { 
    // This always evaluates to 16.
    maxChannels = (short)Math.max(Math.max(Math.max(16, 16), 16), 1);
  }
  
  public SoundPool()
  {
    this.channels = new SoundClip[maxChannels];
    this.channelAge = new int[maxChannels];
  }
  
  public final void
  putChannel(SoundClip channel, int index)
  {
    synchronized(this)
    {
      this.channels[index] = channel;
      // Ages only grow, so a lower age means an older clip.
      this.channelAge[index] = this.nextAge++;
    }
  }
  
  public final void
  removeChannel(SoundClip channel)
  {
    // Try to find and remove the channel.
    synchronized (this)
    {
      for (int x = 0; x < maxChannels; x++)
      {
        if (this.channels[x] == channel)
        {
          // Only the first slot holding this exact clip is emptied; its age is left as it was.
          this.channels[x] = null;
          break;
        }
      }
    }
  }
  
  public static void
  setMuted(boolean muted)
  {
    SoundManager.getInstance().muted = muted;
    // Refresh runs only when muting, not when unmuting.
    if (muted)
    {
      SoundManager.getInstance().refresh();
    }
  }
  
  public final int
  acquireChannel(boolean preemptivePlay, String mimeType)
  {
    int oldestAge = Integer.MAX_VALUE;
    int chosen = -1;
    boolean full = false;
    SoundClip[] channels = this.channels;
    int oldestOfTypeAge = Integer.MAX_VALUE;
    int oldestOfType = -1;
    short mimeTypeCount = 0;
    
    synchronized (SoundManager.getInstance())
    {
      for (int x = 0; x < maxChannels; x++)
      {
        if (channels[x] == null)
        {
          // Return the first available channel.
          if (preemptivePlay && !full)
          {
            return x;
          }
        }
        else if (channels[x].mimeType == mimeType)
        {
          mimeTypeCount++;
        }
        
        if (mimeType.equals("audio/midi"))
        {
          // Each of the three types counts as full only at 16 clips of that type, which with 16
          // slots means every slot holds it; any other type never sets full.
          if (mimeTypeCount == 16)
          {
            full = true;
          }
        }
        else if (mimeType.equals("audio/x-wav"))
        {
          if (mimeTypeCount == 16)
          {
            full = true;
          }
        }
        else if (mimeType.equals("audio/amr") && mimeTypeCount == 16)
        {
          full = true;
        }
        
        // Track the oldest channel of the same type, taken when
        // this type is at capacity.
        if ((channels[x] != null) && (channels[x].mimeType == mimeType))
        {
          if (channelAge[x] < oldestOfTypeAge)
          {
            oldestOfTypeAge = channelAge[x];
            oldestOfType = x;
          }
        }
        
        // Otherwise take the oldest channel in use.
        if (channelAge[x] < oldestAge && !full && channels[x] != null)
        {
          oldestAge = channelAge[x];
          chosen = x;
        }
      }
      
      if (full)
      {
        chosen = oldestOfType;
      }
      
      if (chosen != -1)
      {
        SoundClip audio = channels[chosen];
        
        // Find the output that is playing the sound.
        for (int x = 0; x < 1; x++)
        {
          SoundChannel h = SoundManager.getInstance().channels[x];
          if (h.player.currentSound == audio)
          {
            try
            {
              synchronized (SoundManager.getInstance())
              {
                SoundManager.getInstance().pool.removeChannel(audio);
                audio.player.deallocate();
              }
            }
            catch (Throwable t)
            {
              // Failures while freeing the player are ignored.
            }
            return chosen;
          }
        }
        
        audio.release();
        return chosen;
      }
      
      return chosen;
    }
  }
  
  public static boolean
  isMuted()
  {
    return SoundManager.getInstance().muted;
  }
}
