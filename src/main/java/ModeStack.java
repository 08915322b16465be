/**
 * Keeps a stack of up to 32 screens. Changes are only recorded: pushMode, popMode and queueSwitch
 * set one pending action (0 push, 1 pop, 2 switch, -1 none). processPending applies that action
 * later. The screen that leaves gets onDeactivate and the screen on top afterwards gets
 * onActivate.
 */
public final class ModeStack {

	public int pendingAction;
	private Screen pendingMode;
	public int modeIndex;
	private Screen[] modes;

	public final void queueSwitch(Screen mode) {
		// A switch is ignored when another action is already pending, while pushMode and popMode
		// report that case as fatal.
		if (pendingAction != -1) {
			return;
		}

		pendingAction = 2;
		pendingMode = mode;
	}

	public final void pushMode(Screen mode) {
		if (pendingAction != -1) {
			Engine.fatal("pushMode: overwriting next action");
			return;
		}

		pendingAction = 0;
		pendingMode = mode;
	}

	public final void popMode() {
		if (pendingAction != -1) {
			Engine.fatal("popMode: overwriting next action");
			return;
		}

		pendingAction = 1;
		pendingMode = null;
	}

	/** Drops every screen and shows mode alone, as the first screen of the stack. */
	public final void reset(Screen mode) {
		// Only the index is cleared, so the old screens receive no onDeactivate and the new mode
		// is pushed into slot 0 without a pop.
		modeIndex = -1;
		queueSwitch(mode);
	}

	public final Screen currentMode() {
		if (modeIndex == -1) {
			return null;
		}
		return modes[modeIndex];
	}

	public final void dispatch(int keyCode) {
		Screen current;
		if ((current = currentMode()) != null) {
			current.onKeyPressed(keyCode);
		}
	}

	private void pushNow(Screen mode) {
		// Index 31 means all 32 slots are in use.
		if (modeIndex >= 31) {
			Engine.fatal("mode stack overflow");
			return;
		}

		Screen current;
		if ((current = currentMode()) != null) {
			current.onDeactivate();
		}

		modes[++modeIndex] = mode;
		// The newly pushed mode gets onActivate after the previous one got onDeactivate.
		currentMode().onActivate();
	}

	private void popNow(boolean resumePrevious) {
		Screen current;
		if ((current = currentMode()) == null) {
			Engine.fatal("doPopMode called when there is no mode");
			return;
		}

		current.onDeactivate();
		--modeIndex;
		current = currentMode();
		if (resumePrevious) {
			if (current != null) {
				current.onActivate();
			}
		}

	}

	public final void processPending() {
		while (pendingAction != -1) {
			int action;
			Screen mode;

			action = pendingAction;
			mode = pendingMode;
			// Cleared before running, so a screen callback can queue a new action, which the loop
			// then runs in the same call.
			pendingAction = -1;
			pendingMode = null;
			if (action == 2) {
				if (currentMode() != null) {
					// A switch pops without resuming the screen below, so only the new screen gets
					// onActivate.
					popNow(false);
				}

				pushNow(mode);
				continue;
			}

			if (action == 0) {
				this.pushNow(mode);
				continue;
			}

			if (action == 1) {
				this.popNow(true);
			}
		}
	}

	/**
	 * Returns the screen just below the top, or null when fewer than two screens are on the stack.
	 */
	public final Screen previousMode(int ignored) {
		int index;
		if ((index = modeIndex - 1) < 0) {
			return null;
		} else {
			return modes[index];
		}
	}

	public ModeStack() {
		pendingAction = -1;
		pendingMode = null;
		modeIndex = -1;
		modes = new Screen[32];
	}

}
