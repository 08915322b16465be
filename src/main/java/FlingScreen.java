/**
 * Shows one line of text that is centered when it fits the view and otherwise scrolls left. enter
 * sets the text and picks state 1 (fits) or 2 (too wide); in state 2 it registers, so onValue
 * receives elapsed time and moves the text. The text holds at x = 2 for the first 2000 ms, then
 * slides one view width every 7200 ms. Once it has passed wholly off the left edge, setOffset
 * rewinds the clock to 2000 and sets flung, so each later pass starts at the right edge. refresh
 * and release unregister and stop the scrolling.
 */
public class FlingScreen extends BaseScene {

	private int state;
	private TextRunLayout scroller;
	private short offset;
	private int accumulated;
	private Group view2;
	private boolean flung;
	
	public final void onValue(int index, int time) {
		super.onValue(index, time);
		if (state == 2) {
			accumulated += time;
			short x;
			if (accumulated < 2000) {
				x = 2;
			} else {
				if (flung) {
					x = view2.width;
				} else {
					x = 2;
				}
				// Example with width 240, flung set and 5600 ms accumulated: 240 - 3600 * 240 /
				// 7200 = 120.
				x -= (accumulated - 2000) * view2.width / 7200;
			}
			setOffset(x);
			view2.invalidate();
		}
	}
	
	public final void prepare() {
		super.prepare();
		super.host = ResourceCache.fetch(491535);
	}

	public final void load() {
		super.load();
		super.view = (Group)super.host.state.getValue(0);
		view2 = super.view;
		this.scroller = (TextRunLayout)view2.childAt(1);
	}

	public void enter(CString s) {
		flung = false;
		this.scroller.setText(s);
		this.scroller.setPosition(measureWidth(this.scroller), this.scroller.getLineHeight());
		if (measureWidth(this.scroller) > this.view2.width) {
			state = 2;
		} else {
			state = 1;
		}
		if (state == 2) {
			accumulated = 0;
			register();
		} else {
			// Text that fits is centered once: width 240 and text 100 give an offset of 70.
			setOffset((short) ((this.view2.width - measureWidth(this.scroller)) / 2));
		}
		setActive(true);
	}

	public void refresh() {
		unregister();
		setActive(false);
	}

	private void setOffset(short s) {
		this.offset = s;
		this.scroller.setPosition(this.offset, this.scroller.y);
		// Resetting to 2000 instead of 0 skips the initial hold, and flung makes the next pass
		// enter from view2.width.
		if (this.offset < -measureWidth(this.scroller)) {
			accumulated = 2000;
			flung = true;
		}
	}

	public FlingScreen(StateNode owner) {
		super(owner);
	}

	public final void attach(Group parent) {
		super.attach(parent);
		super.view.attach(parent);
		accumulated = 0;
		// Origin y is 640 less the view's y and 33 more pixels.
		view2.setOrigin((short)0, (short)(640 - view2.y - 33));
	}
	
	private static short measureWidth(TextRunLayout layout) {
		return (short) layout.currentStyle.measure(layout.getText());
	}

	public final void release() {
		unregister();
		state = 0;
		this.scroller = null;
		super.release();
		ResourceCache.release(super.host);
	}
	
	public final boolean isReady() {
		return super.host.isReady();
	}

	private void setActive(boolean b) {
		if (b) {
			if (measureWidth(this.scroller) > this.view2.width) {
				this.state = 2;
			} else {
				this.state = 1;
			}
		} else {
			this.state = 0;
		}
		// State 0 hides the text; states 1 and 2 show it.
		this.scroller.setVisible(this.state != 0);
	}
}
