import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.microedition.media.Manager;

/**
 * The player's options, kept in the profile record ("LIFEO"): sound and vibration, and the sound
 * effects and vibration they allow.
 */
final class ProfileManager
{
 private boolean sound = true;
 private boolean vibration = true;

 /** A new profile: vibration on; sound on unless keepSound keeps the answer already given. */
 final void reset(boolean keepSound)
 {
  vibration = true;
  if (!keepSound) sound = true;
 }

 final boolean isSoundOn()
 {
  return sound;
 }

 final void setSoundOn(boolean on)
 {
  sound = on;
 }

 /** Plays sound effect id when sound is on. */
 final void playSound(int id)
 {
  if (!sound) return;
  // Any exception from the tone is ignored, so a failed effect never reaches the caller. For
  // example, effect id 5 plays note 65 for 150 ms at volume 80.
  try
  {
   // Each effect id plays a short tone of its own pitch.
   Manager.playTone(60 + id, 150, 80);
  }
  catch (Exception e)
  {
  }
 }

 final boolean isVibrationOn()
 {
  return vibration;
 }

 final void setVibrationOn(boolean on)
 {
  vibration = on;
 }

 /** Vibrates for ms milliseconds when vibration is on. */
 final void vibrate(int ms)
 {
  if (vibration) GameMain.instance2.display.vibrate(ms);
 }

 final void writeTo(ByteArrayOutputStream out)
 {
  // readFrom reads the flags back in this same order, sound first, then vibration.
  StreamUtil.writeBoolean(out, sound);
  StreamUtil.writeBoolean(out, vibration);
 }

 final void readFrom(ByteArrayInputStream in)
 {
  sound = StreamUtil.readBoolean(in);
  vibration = StreamUtil.readBoolean(in);
 }
}
