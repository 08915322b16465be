/*
 * Vibrates the device for ms milliseconds through the MIDP Display, and only while vibrateEnabled
 * is set.
 */
import javax.microedition.lcdui.Display;

public final class VibrationHelper {

	public boolean vibrateEnabled;

	public final void vibrate(int ms) {
		if (vibrateEnabled) {
			Display.getDisplay(clue.appState.game).vibrate(ms);
			System.currentTimeMillis();
		}
	}
}
