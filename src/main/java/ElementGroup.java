/**
 * Menu list: a ListScroller whose items are buttons with one of them selected. Scrolling moves
 * the selection instead of the content, and the content follows so the selected button stays in
 * view. The selected button is highlighted and every change of selection posts -104.
 */
public final class ElementGroup extends ListScroller {
    // -1 while nothing is selected
    public int selectedIndex = -1;

    public final ToggleWidget getWidget(int index) {
        return (ToggleWidget) this.items[index];
    }

    /**
     * An unchanged index does nothing unless force is set, which highlights and shows it again.
     */
    public final void select(int index, boolean force) {
        if (index == this.selectedIndex && !force) {
            return;
        }
        // The old highlight is cleared only while its index is still below visibleCount.
        if (this.selectedIndex >= 0 && this.selectedIndex < this.visibleCount) {
            getWidget(this.selectedIndex).setHighlight(false);
        }
        // Set before the highlight is posted, so handlers of -127 already see the new selection.
        this.selectedIndex = index;
        if (index >= 0) {
            ToggleWidget widget = getWidget(index);
            // The layout snaps to the button before it is highlighted.
            this.layout.snapTo(widget, false);
            widget.setHighlight(true);
        }
        refreshScrollBars();
        // Posted on every call that gets this far, including a forced reselect of the same index.
        dispatch(this, -104, 0);
    }

    /**
     * Lays the view out again and scrolls it back to the selected button.
     */
    public final void relayout() {
        repositionView();
        if (this.selectedIndex >= 0) {
            this.layout.snapTo(getWidget(this.selectedIndex), false);
            refreshScrollBars();
        }
    }

    /**
     * Moves the selection to the next visible button in direction dir; at either end it stays.
     */
    public final void scrollBy(int dir) {
        // With nothing selected (-1) and dir 1 the search starts at item 0.
        int index = this.selectedIndex + dir;
        // Hidden items are skipped: from 2 with dir 1 and item 3 hidden, item 4 is selected.
        while (index >= 0 && index < this.visibleCount) {
            if (this.items[index].visible) {
                select(index, false);
                return;
            }
            index += dir;
        }
    }
}
