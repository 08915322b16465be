/**
 * Holds layer entries and level items and looks them up by id. Layer lookups scan the whole
 * PlaceList and return the last EntryTable whose currentIndex matches, or null if none does. Item
 * lookups stop at the first FieldReader whose member id matches. getSelectedItem reads the current
 * layer's limit as an item id, with 6 meaning no item.
 */
public final class Container {
    public int defaultId;
    public int currentId;
    public int activeIndex;
    public RouteGrid selected;
    public PlaceList entries;
    public LevelItemList items;
    public ItemVector primary;
    public Owner secondary;

    public Container() {
        // currentId starts at 8, and defaultId starts at -1, so getDefault finds a layer only if
        // some entry has currentIndex -1.
        this.currentId = 8;
        this.defaultId = -1;
        this.activeIndex = -1;
        this.entries = new PlaceList();
        this.items = new LevelItemList();
        this.primary = new ItemVector(2);
    }

    public final EntryTable findLayer(final int id) {
        EntryTable found = null;
        // The loop does not break on a match, so when ids repeat the later entry replaces an
        // earlier one.
        for (int i = 0; i < this.entries.items.size(); ++i) {
            if (this.entries.itemAt(i).currentIndex == id) {
                found = this.entries.itemAt(i);
            }
        }
        return found;
    }

    public final EntryTable getCurrent() {
        return this.findLayer(this.currentId);
    }

    public final void setCurrent(final int id) {
        this.currentId = id;
        this.getCurrent();
    }

    public final EntryTable getDefault() {
        return this.findLayer(this.defaultId);
    }

    public final FieldReader findItem(final int id) {
        FieldReader item = null;
        for (int i = 0; i < this.items.items.size(); ++i) {
            if (this.items.get(i).member.id == id) {
                item = this.items.get(i);
                break;
            }
        }
        return item;
    }

    public final FieldReader getSelectedItem() {
        // getCurrent returns null when no layer has currentId, and reading limit then throws
        // NullPointerException.
        final int limit = this.getCurrent().limit;
        return ((limit == 6) ? null : this.findItem(limit));
    }
}
