/**
 * Runs a timed round whose length is fixed at 24562 in the constructor. bindContext must run
 * first: it fetches roundTimer from context slot 3, which onValue, linkTargets, release and
 * finishRound all use. linkTargets sends sound key 0 and plays the timer forward, and release
 * stops both. On each value tick the round either ends, once the timer has passed 24562, or three
 * groups of sprites are laid out again from context slots. Input code 97 ends the round early.
 */
public final class ChaseScreen extends TimedCounter {

	private GameState roundTimer;

	public ChaseScreen(int kind, int resourceKey, int duration) {
		super(3, resourceKey, 24562);
		this.setDepth(1);
	}

	public final void onValue(int index, int time) {
		if (this.roundTimer.time > 24562) {
			this.finishRound();
		} else {
			this.applyFrames(4, 0);
			this.applyFrames(10, 2);
			this.applyFrames(14, 1);
		}
	}

	public final void linkTargets() {
		super.linkTargets();
		((ClueSession) clue.appState.session).state.sounds.dispatchKey(0);
		LayoutUtils.playForward(this.roundTimer);
	}

	public final boolean onCommand(byte command, short[] args) {
		if (this.isInputActive(97) || super.onCommand(command, args)) {
			return true;
		}

		return false;
	}

	public final void release() {
		LayoutUtils.stop(this.roundTimer);
		((ClueSession) clue.appState.session).state.sounds.reset();
		super.release();
	}

	public final boolean isInputActive(int code) {
		boolean handled = false;
		if (code == 97) {
			handled = true;
			this.finishRound();
		}

		if (handled || super.isInputActive(code)) {
			return true;
		}

		return false;
	}

	public final void bindContext() {
		super.bindContext();
		this.roundTimer = (GameState) this.context.getValue(3);
	}

	/**
	 * Reads context slots in order from base. Placement 2 reads a sprite and a reference, then two
	 * more sprites that share that reference, so base 10 uses slots 10 to 13. Other placements
	 * read three sprite and reference pairs, so base 4 uses slots 4 to 9.
	 */
	private void applyFrames(int base, int placement) {
		SceneNode otherSprite = null;
		int offset = 0;

		for (int i = 0; i < 3; ++i) {
			FlaggedSprite sprite;
			SceneNode targetSprite;
			sprite = (FlaggedSprite) this.context.getValue(base + offset++);
			// in placement 2 only the first sprite has its own reference; the rest reuse it
			if (placement == 2 && i == 0 || placement != 2) {
				otherSprite = (Group) this.context.getValue(base + offset++);
			}

			if (placement == 1) {
				// Placement 1 moves the sprite under the reference's parent at its position, or
				// detaches it when the reference is hidden.
				if (otherSprite.visible) {
					sprite.attach(otherSprite.parent);
					sprite.setPosition(otherSprite.x, otherSprite.y);
					sprite.setSize(sprite.image.width, sprite.image.height);
				} else {
					sprite.attach((Group) null);
				}
			} else {
				targetSprite = sprite.parent;
				// Other placements give the reference's position relative to the sprite's own
				// parent.
				sprite.setPosition((short) (otherSprite.x - targetSprite.x), (short) (otherSprite.y - targetSprite.y));
				sprite.setSize(sprite.image.width, sprite.image.height);
			}
		}

	}

	private void finishRound() {
		LayoutUtils.stop(this.roundTimer);
		this.stop();
		// -75 is not 97, so this goes straight to the superclass handler.
		this.isInputActive(-75);
	}

}
