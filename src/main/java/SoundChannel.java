/**
 * Wraps one SoundPlayer created with the channel and passes it a MediaInfoReader as its track.
 * createArray builds a one-element array holding a fresh channel.
 */
public final class SoundChannel {
    public SoundPlayer player;

    public SoundChannel() {
        this.player = new SoundPlayer();
    }

    public static SoundChannel[] createArray(final int n) {
        final SoundChannel[] array = new SoundChannel[1];
        for (int i = 0; i < 1; ++i) {
            array[0] = new SoundChannel();
        }
        return array;
    }

    public final void process(final MediaInfoReader mediaInfoReader) {
        // The reader is handed over as is, and playback behaviour is left to SoundPlayer.
        this.player.setTrack(mediaInfoReader);
    }
}
