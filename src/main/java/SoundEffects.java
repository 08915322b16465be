/**
 * Plays a sound on channel 0 of the shared SoundManager for known event ids, and passes vibration
 * requests to the VibrationManager. dispatchKey maps an event id to an entry in input's data
 * source, and the channel plays it once; unknown ids do nothing. reset cancels vibration, then
 * rewinds the channel and gives it a null source; refresh does only the latter. The constructor
 * turns vibration on.
 */
public final class SoundEffects {

    public SoundChannel channel;
    public StreamHolder input;
    public boolean enabled;

    public static void sendKey(int key) {
        // Vibrates only while the vibrator's vibrateEnabled flag is set, passing key on unchanged.
        if (isReady()) {
            VibrationManager vibration = VibrationManager.getInstance();
            vibration.vibrator.vibrate(key);
        }
    }

    public static boolean isReady() {
        VibrationManager vibration = VibrationManager.getInstance();
        return vibration.vibrator.vibrateEnabled;
    }

    public SoundEffects() {
        input = new StreamHolder();

        SoundManager sm = SoundManager.getInstance();
        channel = sm.channels[0];
        enabled = true;

        VibrationManager.getInstance().setEnabled(true);
    }

    public final void reset() {
        VibrationManager vibration = VibrationManager.getInstance();
        vibration.cancel();
        resetScreen();
    }

    public final void refresh() {
        resetScreen();
    }

    private void resetScreen() {
        SoundChannel channel = this.channel;
        channel.player.rewind();
        channel.process(null);
    }

    public final void dispatchKey(int key) {
        // While disabled, every event is ignored.
        if (!enabled) return;

        SoundChannel channel = this.channel;
        StreamHolder input = this.input;
        int keyIndex = -1;

        // map the event id to an entry index
        switch (key) {
            // Ids 0 to 4 keep their number, and the others are remapped, for example 10 to 7, 14
            // to 17 and 20 to 15. Id 5, negative ids and ids above 21 return silently.
            case 0: keyIndex = 0; break;
            case 1: keyIndex = 1; break;
            case 2: keyIndex = 2; break;
            case 3: keyIndex = 3; break;
            case 4: keyIndex = 4; break;
            case 15: keyIndex = 5; break;
            case 16: keyIndex = 6; break;
            case 6: keyIndex = 8; break;
            case 7: keyIndex = 9; break;
            case 8: keyIndex = 10; break;
            case 9: keyIndex = 11; break;
            case 10: keyIndex = 7; break;
            case 11: keyIndex = 12; break;
            case 12: keyIndex = 13; break;
            case 13: keyIndex = 14; break;
            case 14: keyIndex = 17; break;
            case 17: keyIndex = 18; break;
            case 18: keyIndex = 19; break;
            case 19: keyIndex = 20; break;
            case 20: keyIndex = 15; break;
            case 21: keyIndex = 16; break;
            default: return;
        }

        // The entry is looked up from the data source on every dispatch.
        MediaInfoReader source = (MediaInfoReader) input.dataSource.state.getValue(keyIndex);
        channel.process(source);

        // Looping is switched off on each play, so the effect sounds once.
        channel.player.setLooping(false);
        channel.player.play();
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // Disabling also rewinds the player.
            channel.player.rewind();
        }
    }
}
