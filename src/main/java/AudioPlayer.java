/**
 * When enabled, the node uses a group and a game state taken from resource 65538. The node counts
 * as ready only after that state reaches stage 833.
 */
public class AudioPlayer extends StateNode {
	public boolean enabled = true;
	private GameState track;
	public ButtonState texture;
	private CString listener;
	private Group callback;

	public void linkTargets() {
		super.linkTargets();
		if(this.enabled) {
			// callback is only assigned in bindContext when enabled, so that method must run
			// first.
			this.callback.attach(this.parentNode);
		}

		((TextRunLayout)this.texture.state.getValue(16))
			.setText(new CString(this.listener));
	}

	public void release() {
		super.release();
		if(this.track != null) {
			LayoutUtils.disableInput(this.track);
		}

		if(this.callback != null) {
			this.callback.attach((Group)null);
		}

		if(this.texture != null) {
			ResourceCache.release(this.texture);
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
		this.listener = (CString)this.context.getValue(-1);
		this.texture = ResourceCache.fetch(65538);
		if(this.enabled) {
			StreamFrame highlights = this.texture.state;
			this.callback = (Group)highlights.getValue(18);
			this.track = (GameState)highlights.getValue(19);
		}
	}

	public void onPause() {
		super.onPause();
		if(this.enabled) {
			LayoutUtils.resetState(this.track);
		}
	}

	public boolean isReady() {
		// While enabled, readiness is held back until track.stage reaches 833. Reads track, so
		// bindContext must have run.
		return this.enabled && this.track.time < 833 ? false : super.isReady();
	}

	public void onUpdate() {
		super.onUpdate();
		if(this.enabled) {
			LayoutUtils.setInputMode(this.track, 833);
		}
	}

	public boolean isEnabled() {
		// While enabled, this reports false once track.stage is above 0.
		return this.enabled && this.track.time > 0 ? false : super.isEnabled();
	}

	public AudioPlayer(int variant, int resourceId) {
		super(variant, resourceId);
		this.flags = 2;
	}
}
