/**
 * Drives a scroll thumb inside a target group from a ListScroller's position.
 */
public final class ScrollController {

	private Group target;
	private Group position;
	private ListScroller source;
	
	public ScrollController(Group group) {
		target = group;
	}
	
	public final void updateScroll() {
		Group bar = (Group) this.source.childAt(1);
		// Sizes the track to the bar's height less its first two children, the arrows.
		int mincap = bar.height - (bar.childAt(0).height + bar.childAt(1).height);
		this.target.setSize(((Sprite4) target).width, (short) mincap);
		// Nothing to scroll when the list is empty or fits in the view, so the bar is hidden.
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
		int total = this.target.height - this.position.height;
		ListScroller ld2 = this.source;
		Sprite4 lgd = ld2.findFirstVisibleItem();
		short[] s4 = new short[2];
		ld2.layout.computeOffset(s4, lgd, false);

		// scroll ratio as a 16.16 fixed-point value
		int i3;
		if (ld2.horizontal) {
			short s1 = ld2.getContentEndX();
			if (ld2.layout.height >= s1) {
				i3 = FixedMath.fixedZero();
			} else {
				Guard.check();
				Guard.check();
				i3 = FixedMath.fixedDivide(s1 - ld2.layout.height, 16, -s4[1]);
			}
		} else {
			short s1 = ld2.getContentEndY();
			if (ld2.layout.width >= s1) {
				i3 = FixedMath.fixedZero();
			} else {
				Guard.check();
				Guard.check();
				i3 = FixedMath.fixedDivide(s1 - ld2.layout.width, 16, -s4[0]);
			}
		}
		
		Guard.check();
		Guard.check();
		Guard.check();
		// Shifting by 16 turns the 16.16 ratio back to units; for example a ratio of 0x8000 with
		// total 100 gives 50.
		int s3 = i3 * total >> 16;
		// Keeps the thumb within the track if the ratio exceeds one.
		if (s3 > total) {
			s3 = (short) total;
		}

		this.position.setOrigin(this.position.originX, (short) s3);
	}

	public final void release() {
		this.target.attach(null);
		this.position = null;
		this.target = null;
		this.source = null;
	}
	
	/**
	 * Must run before setSource, since updateScroll and setEnabled use the thumb sprite.
	 */
	public final void loadPosition() {
		position = (Group) this.target.childAt(0);
	}
	
	private void setEnabled(boolean b) {
		this.position.setVisible(b);
		this.target.setVisible(b);
	}

	public final void setSource(ListScroller ld1) {
		this.source = ld1;
		this.updateScroll();
	}

}
