import javax.microedition.lcdui.Display;

public final class VibrationHelper {

	public boolean vibrateEnabled;

	/**
	 * Vibrates for ms milliseconds, only when vibrateEnabled is set.
	 */
	public final void vibrate2(int ms) {
		if (vibrateEnabled) {
			Display d = Display.getDisplay(clue.appState.game);
			int vibrateMs = ms;
			d.vibrate(vibrateMs);
			System.currentTimeMillis();
		}
	}
}
