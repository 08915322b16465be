/**
 * When enabled, the node uses a group and a game state taken from resource 65538. The node counts
 * as ready only after that state reaches stage 833.
 */
public class AudioPlayer extends StateNode {
	public boolean enabled = true;
	private GameState openTimer;
	public ButtonState frameResource;
	private CString title;
	private Group frameGroup;

	public void linkTargets() {
		super.linkTargets();
		if(this.enabled) {
			// frameGroup is only assigned in bindContext when enabled, so that method must run
			// first.
			this.frameGroup.attach(this.parentNode);
		}

		((TextRunLayout)this.frameResource.state.getValue(16))
			.setText(new CString(this.title));
	}

	public void release() {
		super.release();
		if(this.openTimer != null) {
			LayoutUtils.stop(this.openTimer);
		}

		if(this.frameGroup != null) {
			this.frameGroup.attach((Group)null);
		}

		if(this.frameResource != null) {
			ResourceCache.release(this.frameResource);
		}

		// Cancels the press the pointer tracker holds: one screen is shown at a time, so it lies on
		// this screen's views or on none, and the next press starts the tracker again.
		TileHighlighter.getInstance().clear();
	}

	public void loadTable() {
		super.loadTable();
	}

	public boolean isTableLoaded() {
		return super.isTableLoaded();
	}

	public void bindContext() {
		super.bindContext();
		this.title = (CString)this.context.getValue(-1);
		this.frameResource = ResourceCache.fetch(65538);
		if(this.enabled) {
			StreamFrame highlights = this.frameResource.state;
			this.frameGroup = (Group)highlights.getValue(18);
			this.openTimer = (GameState)highlights.getValue(19);
		}
	}

	public void onPause() {
		super.onPause();
		if(this.enabled) {
			LayoutUtils.playForward(this.openTimer);
		}
	}

	public boolean isReady() {
		// While enabled, readiness is held back until openTimer.time reaches 833. Reads openTimer,
		// so bindContext must have run.
		return this.enabled && this.openTimer.time < 833 ? false : super.isReady();
	}

	public void onUpdate() {
		super.onUpdate();
		if(this.enabled) {
			LayoutUtils.playBackward(this.openTimer, 833);
		}
	}

	public boolean isEnabled() {
		// While enabled, this reports false once openTimer.time is above 0.
		return this.enabled && this.openTimer.time > 0 ? false : super.isEnabled();
	}

	public AudioPlayer(int kind, int resourceKey) {
		super(kind, resourceKey);
		this.flags = 2;
	}
}
