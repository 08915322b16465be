public final class ModelHolder {
    public SoundPlayer player;

    public ModelHolder() {
        this.player = new SoundPlayer();
    }

    /**
     * The argument is ignored. The array always holds exactly one holder.
     */
    public static ModelHolder[] createArray(final int n) {
        final ModelHolder[] array = new ModelHolder[1];
        for (int i = 0; i < 1; ++i) {
            array[0] = new ModelHolder();
        }
        return array;
    }

    public final void process(final MediaInfoReader mediaInfoReader) {
        this.player.setTrack(mediaInfoReader);
    }
}
