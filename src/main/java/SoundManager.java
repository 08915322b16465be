/**
 * Keeps one shared sound manager in clue.appState, with a volume clamped to 0..255 that is changed
 * in steps of 51. Each volume change is pushed to every channel player, and scaleVolume turns a
 * sound level into a value scaled by the current volume.
 */
public final class SoundManager {
    private short volume;
    public boolean muted;
    public SoundPool pool;
    public SoundChannel[] channels;
    private short scaledVolume;

    public SoundManager() {
        this.channels = null;
        this.volume = 255;
        this.pool = new SoundPool();
        this.scaledVolume = this.volume;
        // Registers itself at once, so getInstance returns this object rather than building a
        // second one.
        clue.appState.soundManager = this;
        this.channels = SoundChannel.createArray(1);
    }

    public static SoundManager getInstance() {
        if(clue.appState.soundManager == null) {
            clue.appState.soundManager = new SoundManager();
        }

        return clue.appState.soundManager;
    }

    public final void refresh() {
        // Locks the shared instance, so pausing cannot interleave with other code that
        // synchronizes on it.
        synchronized(getInstance()) {
            int i = 0;
            int channelCount = 1;

            for(; i < channelCount; ++i) {
                SoundChannel channel = this.channels[i];
                channel.player.pause();
            }

        }
    }

    private void setVolume(short volume) {
        // Clamps before storing: 255 + 51 gives 306, which becomes 255, and 0 − 51 becomes 0.
        if(volume > 255) {
            volume = 255;
        }

        if(volume < 0) {
            volume = 0;
        }

        this.volume = volume;
        this.scaledVolume = this.volume;
        int i = 0;
        int channelCount = 1;

        for(; i < channelCount; ++i) {
            SoundChannel channel = this.channels[i];
            channel.player.applyVolume();
        }

    }

    public static void volumeUp() {
        // Needs a manager already registered in appState.
        clue.appState.soundManager.setVolume((short)(clue.appState.soundManager.volume + 51));
    }

    public static void volumeDown() {
        clue.appState.soundManager.setVolume((short)(clue.appState.soundManager.volume - 51));
    }

    public static int scaleVolume(short level) {
        // Level 255 at full volume gives 255 × 100 × 255 = 6502500, and shifting right by 16 gives
        // 99.
        return level * 100 * clue.appState.soundManager.scaledVolume >> 16;
    }
}
