/**
 * Cycles through fixed-height items over time, one item per itemHeight units of the scroller.
 */
class ScrollList {

    ObjectList items = new ObjectList();

    Timer scroller = new Timer();

    private int itemHeight;

    boolean ready;

    void setItemHeight(int height) {
        this.itemHeight = height;
        // A new height clears the items and puts the list back into cycling mode until
        // restart.
        this.ready = false;
        this.scroller.start(0);
        this.items.clear();
    } // setItemHeight()

    final void addItem(Picture sprite) {
        this.items.add(sprite);
    } // addItem()

    final void loadItems(AssetLoader assets, String baseName, String suffix, int count, boolean firstFlag, boolean secondFlag) {
        for (int i = 0; i < count; i++) {
            addItem(assets.getFrame(baseName, suffix, i, false, false));
        }
    } // loadItems()

    int getTotalHeight() {
        // Total cycle length, e.g. 4 items of height 30 give 120.
        return this.itemHeight * this.items.size();
    } // getTotalHeight()

    final Picture frameAt(int i) {
        if (i < 0 || i >= this.items.size()) {
            return null;
        }
        return (Picture) this.items.get(i);
    } // frameAt()

    final void restart() {
        this.scroller.start(getTotalHeight());
        // Once ready, the cycle is no longer restarted, so isFinished reports true after one full
        // pass.
        this.ready = true;
    } // restart()

    final boolean isFinished() {
        if (!this.ready) {
            return false;
        }
        return this.scroller.isDone();
    } // isFinished()

    public int getCurrentIndex() {
        if (this.items.size() == 0) {
            return -1;
        }
        // restart the cycle while it has run out, carrying over the overshoot
        if (!this.scroller.isPaused()) {
            while (this.scroller.isDone() && !this.ready) {
                // Overshoot past expiry is carried into the new cycle so the cycle keeps its
                // timing.
                int overshoot = -this.scroller.getRemaining();
                this.scroller.start(getTotalHeight());
                this.scroller.shiftTimes(overshoot);
            }
        }
        int elapsed = this.scroller.getElapsed();
        int index = elapsed / this.itemHeight;
        // Clamps to the last item when elapsed reaches the total at the end of a non-restarting
        // pass.
        if (index >= this.items.size()) {
            index = this.items.size() - 1;
        }
        return index;
    }

    final Picture getCurrentItem() {
        return frameAt(getCurrentIndex());
    }
}
