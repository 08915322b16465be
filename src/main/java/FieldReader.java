public final class FieldReader {

	public SlotTable2 section;
	public ShuffleState member;

	public FieldReader(SlotTable2 section, ShuffleState member) {
		this.section = section;
		this.member = member;
	}

	/**
	 * The turn handler is chosen by the section's side count; the same handler checks and starts the member.
	 */
	public final boolean isRegistered() {
		ClueSession instance = ClueSession.instance();
		return instance.getTurnHandler(section.sideCount()).isReady(member, section);
	}

	public final void register() {
		ClueSession instance = ClueSession.instance();
		instance.getTurnHandler(section.sideCount()).begin(member, section);
	}

	public final CString readName() {
		return replaceArgument(new CString(MenuBuilder.textFromSession(resolveSlot(member.sceneStep))));
	}

	/**
	 * Raw slots 2 to 5 map to choice-table columns, with 2 using column 1 when member.questionStep is 6;
	 * any other value returns marks[1] directly.
	 */
	public final int resolveSlot(int rawSlot) {
		int slot;
		if (rawSlot == 2) {
			slot = (member.questionStep == 6) ? 1 : 0;
		} else if (rawSlot == 3) {
			slot = 2;
		} else if (rawSlot == 4) {
			slot = 4;
		} else if (rawSlot == 5) {
			slot = 6;
		} else {
			return member.marks[1];
		}
		return section.items[member.side].values[slot];
	}

	public final CString readValue(int slot) {
		// Slot 7 text must be prepared with member.id before it is fetched.
		if (slot == 7) {
			TextStore.setSlot(section.choices[member.group].values[slot], member.id);
		}
		return replaceArgument(new CString(MenuBuilder.textFromSession(section.choices[member.group].values[slot])));
	}

	public final int readIntValue() {
		return section.pick(member.id, member.sceneStep).id;
	}

	/**
	 * Two marker bytes are replaced: the first by the name for state chunk 0, the second by that
	 * for chunk 1.
	 */
	public final CString replaceArgument(CString text) {
		CString placeholder = new CString(CString.fromByte((byte) -74));
		CString pattern = new CString(CString.fromByte((byte) -73));
		replaceAt(text, placeholder, 0);
		replaceAt(text, pattern, 1);
		return text;
	}

	private void replaceAt(CString text, CString value, int chunkIndex) {
		int start = text.indexOf(value);
		// If no state has the matching chunk index, descriptor stays null and the lookup below
		// fails.
		if (start != -1) {
			ShuffleState descriptor = null;
			for (int i = 0; i < section.size; i++) {
				if (chunkIndex == section.states[i].group) {
					descriptor = section.states[i];
					break;
				}
			}
			CString replacement = TextStore.loadText(descriptor.id);
			text.insert(start, replacement, ByteUtils.lengthUntilZero(value.bytes));
		}
	}

	public final boolean hasTag(int tag) {
		return member.slots[tag] == 5;
	}
}
