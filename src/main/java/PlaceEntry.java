/**
 * Loads the text for its index from TextStore, and when flagged is set it also clears that slot to
 * -1 after loading.
 */
public final class PlaceEntry {
    public int index;
    public boolean flagged;
    public boolean pending;
    public int lastIndex;

    public PlaceEntry() {
        this.lastIndex = -1;
        this.index = -1;
    }

    public final CString take() {
        final CString text = TextStore.loadText(this.index);
        if (this.flagged) {
            TextStore.setSlot(-1, this.index);
        }
        return text;
    }
}
