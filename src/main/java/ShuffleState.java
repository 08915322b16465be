/**
 * Holds a round's slot contents, marks, and a random order of the indexes 0 to 2, with most fields
 * starting at -1. The constructor allocates slots and order before calling reset and shuffle,
 * which write into them.
 */
public final class ShuffleState {

    public int mode;
    public int count;
    public int sceneStep;
    public int[] slots = null;
    public int questionStep;
    public int group;
    public int cursor;
    public int side;
    public int pending;
    public int[] marks = null;
    public int[] order = null;
    public int id = -1;

    public final void reset() {
        for (int i = 0; i < 3; i++) {
            slots[i] = 4;
        }
        pending = -1;
    }

    public ShuffleState() {
        mode = 0;
        count = 0;
        sceneStep = -1;
        questionStep = -1;
        cursor = -1;
        pending = -1;
        group = -1;
        side = -1;
        slots = new int[3];
        order = new int[3];
        reset();
        shuffle();
        marks = new int[4];
        for (int i = 0; i < marks.length; i++) {
            marks[i] = -1;
        }
    }

    private void shuffle() {
        for (int i = 0; i < 3; i++) {
            order[i] = i;
        }
        // Each position is swapped with the one at MathUtil.nextRandom() % 3, so order stays a
        // permutation of 0, 1 and 2.
        for (int i = 0; i < 3; i++) {
            int j = MathUtil.nextRandom() % 3;
            int temp = order[i];
            order[i] = order[j];
            order[j] = temp;
        }
    }
}
