/**
 * Table of shuffle states, each found by its id; only sizes 2 and 3 are handled by pick.
 */
public final class SlotTable2 {
    public int size;
    public ShuffleState[] states = null;
    public Bounds[] choices = null;
    public Stats[] items = null;

    public SlotTable2(int count) {
        this.size = count;
        this.states = new ShuffleState[this.size];
        for (int i = 0; i < this.states.length; i++) {
            this.states[i] = null;
        }
        this.choices = new Bounds[2];
        for (int i = 0; i < this.choices.length; i++) {
            this.choices[i] = null;
        }
        this.items = new Stats[7];
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = null;
        }
    }

    public final void setGroup(int id, int group) {
        find(id).group = group;
    }

    public final void setSide(int id, int side) {
        find(id).side = side;
    }

    /**
     * When several entries match, the last one wins; if none match the result is null and
     * setGroup/setSide will fail.
     */
    private ShuffleState find(int id) {
        ShuffleState result = null;
        for (int i = 0; i < this.size; i++) {
            if (this.states[i].id == id) {
                result = this.states[i];
            }
        }
        return result;
    }

    public final int sideCount() {
        // A two-entry table has no side choice, so 0 is returned; any other size returns 1.
        return this.size == 2 ? 0 : 1;
    }

    /**
     * Returns an entry other than the one for the id. With three entries, side 3 picks the
     * lower remaining index and any other side the higher; an unknown id acts like index 2.
     */
    public final ShuffleState pick(int id, int side) {
        ShuffleState result;
        if (this.size == 2) {
            if (id == this.states[0].id) {
                result = this.states[1];
            } else {
                result = this.states[0];
            }
        } else {
            int index = -1;
            for (int i = 0; i < 3; i++) {
                if (this.states[i].id == id) {
                    index = i;
                }
            }
            int firstIndex = 0;
            int secondIndex = 1;
            if (index == 0) {
                firstIndex = 1;
                secondIndex = 2;
            } else if (index == 1) {
                firstIndex = 0;
                secondIndex = 2;
            }
            if (side == 3) {
                result = this.states[firstIndex];
            } else {
                result = this.states[secondIndex];
            }
        }
        return result;
    }
}
