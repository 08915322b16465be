/**
 * Tracks one selected slot from 0 to 5, where 6 means none. Each on* handler selects its slot only
 * while that slot still has uses left. reset uses up one use of the selected slot and clears the
 * selection. Every slot from 0 to 5 starts with one use, so each can be chosen once.
 */
public final class Menu extends AbstractEventHandler {

	public int selected;
	public int[] slotCounts;

	public final void onRestart() {
		this.selectSlot(1);
	}

	public final boolean isActive() {
		// Active only while a slot is selected and the player state is active.
		if (this.selected != 6 && ((ClueSession) clue.appState.session).state.playerState.active) {
			return true;
		}

		return false;
	}

	public final int getPriority() {
		return 1;
	}

	public final CString buildText() {
		return MenuBuilder.switchLabel(this.selected, this.slotCounts[this.selected]);
	}

	public final void reset() {
		// Slot 6 holds -1, so reset with nothing selected leaves every count unchanged.
		if (this.slotCounts[this.selected] > 0) {
			this.slotCounts[this.selected]--;
		}

		this.selected = 6;
	}

	private void selectSlot(int slot) {
		if (this.slotCounts[slot] > 0) {
			this.selected = slot;
		} else {
			// A slot with no uses left clears the selection instead of keeping the previous one.
			this.selected = 6;
		}
	}

	public final void onSelect() {
		this.selectSlot(5);
	}

	public final void onBack() {
		this.selectSlot(4);
	}

	public final void onTouch() {
		this.selectSlot(2);
	}

	public final void onFinish() {
		this.selectSlot(3);
	}

	public final void onReset() {
		this.selectSlot(0);
	}

	{
		this.selected = 6;
	}

	public Menu() {
		this.slotCounts = null;
		this.slotCounts = new int[7];

		int i;
		for (i = 0; i < this.slotCounts.length; ++i) {
			this.slotCounts[i] = -1;
		}

		this.slotCounts[0] = 1;
		this.slotCounts[1] = 1;
		this.slotCounts[2] = 1;
		this.slotCounts[3] = 1;
		this.slotCounts[4] = 1;
		this.slotCounts[5] = 1;
		this.slotCounts[6] = -1;
		this.selected = 6;
	}

}
