/**
 * Drives a scroll thumb inside a track group from a ListScroller's position.
 */
public final class ScrollController {

	/**
	 * Positions a scroll thumb from a ListScroller's content offset. The constructor stores the
	 * track group, loadPosition takes the track's first child as the thumb, and setSource binds
	 * the list and runs updateScroll, so loadPosition must come first. updateScroll sizes the
	 * track between the bar's arrows and hides track and thumb when the list is empty or fits its
	 * view. scrollToTarget turns the first visible item's offset into a 16.16 ratio of the
	 * scrollable range and moves the thumb by that fraction of the free track.
	 */
	private Group track;
	private Group thumb;
	private ListScroller source;
	
	public ScrollController(Group group) {
		track = group;
	}
	
	public final void updateScroll() {
		Group bar = (Group) this.source.childAt(1);
		// Sizes the track to the bar's height less its first two children, the arrows.
		int trackHeight = bar.height - (bar.childAt(0).height + bar.childAt(1).height);
		this.track.setSize(track.width, (short) trackHeight);
		if (this.source.visibleCount == 0 || this.source.getTotalExtent() <= this.source.getViewSize()) {
			setEnabled(false);
		} else {
			setEnabled(true);
			scrollToTarget();
		}
	}

	public final void scrollToTarget() {
		if (this.source.visibleCount == 0 || this.source.getTotalExtent() <= this.source.getViewSize()) {
			return;
		}
		// Track length the thumb may travel: the track's height less the thumb's.
		int total = this.track.height - this.thumb.height;
		ListScroller list = this.source;
		SceneNode firstItem = list.findFirstVisibleItem();
		short[] offset = new short[2];
		list.layout.computeOffset(offset, firstItem, false);

		// scroll ratio as a 16.16 fixed-point value
		int ratio;
		// When horizontal is set, the content height and offset[1] are used; otherwise the width
		// and offset[0] are used.
		if (list.horizontal) {
			short contentSize = list.getContentHeight();
			// Content that fits gives ratio zero, leaving the thumb at the top.
			if (list.layout.height >= contentSize) {
				ratio = FixedMath.fixedZero();
			} else {
				Guard.check();
				Guard.check();
				ratio = FixedMath.fixedDivide(contentSize - list.layout.height, 16, -offset[1]);
			}
		} else {
			short contentSize = list.getContentWidth();
			if (list.layout.width >= contentSize) {
				ratio = FixedMath.fixedZero();
			} else {
				Guard.check();
				Guard.check();
				ratio = FixedMath.fixedDivide(contentSize - list.layout.width, 16, -offset[0]);
			}
		}
		
		Guard.check();
		Guard.check();
		Guard.check();
		// Example: ratio 0.5 is 32768, and with 100 pixels of travel 32768 * 100 >> 16 gives 50.
		int thumbY = ratio * total >> 16;
		// Clamped so the thumb never passes the end of the track.
		if (thumbY > total) {
			thumbY = (short) total;
		}

		this.thumb.setOrigin(this.thumb.originX, (short) thumbY);
	}

	public final void release() {
		// Detaches the track from its parent before the references are dropped.
		this.track.attach(null);
		this.thumb = null;
		this.track = null;
		this.source = null;
	}
	
	public final void loadPosition() {
		thumb = (Group) this.track.childAt(0);
	}
	
	private void setEnabled(boolean visible) {
		this.thumb.setVisible(visible);
		this.track.setVisible(visible);
	}

	public final void setSource(ListScroller list) {
		this.source = list;
		this.updateScroll();
	}

}
