/**
 * Animation track (type 88): on every tick it plays its key frames at its own time and hands the
 * values to its target with onStateChange(index, true, this). With facing set the values are
 * offsets: the target's own values are first read back into cells 4 to 7 with
 * onStateChange(index, false, this), once until facing changes again.
 */
public final class StreamRecord extends Sprite {
    // playing time; GameState.resetChildren sets it back to 0
    public int frame;
    private short[] keys;
    private final int[] values = new int[4];

    public void readFrom(StreamFrame seq) {
        super.readFrom(seq);
        keys = (short[]) seq.readObject((byte) 89, false, false);
    }

    public void onValue(int time, int step) {
        // Time advances by step; the time argument is not used.
        frame += step;
        // flag set to 1 stops the read-back on later ticks until it is cleared.
        if (facing != 0 && flag == 0) {
            parent.onStateChange(index, false, this);
            flag = 1;
        }
        Interpolator.interpolate(frame, values, keys);
        // keys[1] is the number of channels the track animates
        for (int i = 0; i < keys[1]; i++) {
            // keys[1] must be at most 4, the size of values.
            cells[i] = values[i];
        }
        parent.onStateChange(index, true, this);
    }
}
