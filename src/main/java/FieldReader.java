public final class FieldReader {

	public SlotTable2 classFile;
	public ShuffleState method;

	public FieldReader(SlotTable2 classFile, ShuffleState method) {
		this.classFile = classFile;
		this.method = method;
	}

	/**
	 * The layer is chosen by the table's side count; the same layer checks and starts the method.
	 */
	public final boolean isRegistered() {
		ClueSession instance = ClueSession.instance();
		return instance.obtainLayer(classFile.sideCount()).isReady(method, classFile);
	}

	public final void register() {
		ClueSession instance = ClueSession.instance();
		instance.obtainLayer(classFile.sideCount()).begin(method, classFile);
	}

	public final CString readName() {
		return replaceArgument(new CString(MenuBuilder.textFromSession(resolveSlot(method.first))));
	}

	/**
	 * Raw slots 2 to 5 map to choice-table columns, with 2 using column 1 when method.third is 6;
	 * any other value returns marks[1] directly.
	 */
	public final int resolveSlot(int rawSlot) {
		int slot;
		if (rawSlot == 2) {
			slot = (method.third == 6) ? 1 : 0;
		} else if (rawSlot == 3) {
			slot = 2;
		} else if (rawSlot == 4) {
			slot = 4;
		} else if (rawSlot == 5) {
			slot = 6;
		} else {
			return method.marks[1];
		}
		return classFile.items[method.lastChoice].values[slot];
	}

	public final CString readValue(int slot) {
		// Slot 7 text must be prepared with method.fourth before it is fetched.
		if (slot == 7) {
			TextStore.setSlot(classFile.choices[method.second].values[slot], method.fourth);
		}
		return replaceArgument(new CString(MenuBuilder.textFromSession(classFile.choices[method.second].values[slot])));
	}

	public final int readIntValue() {
		return classFile.pick(method.fourth, method.first).fourth;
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
		int start = text.compareTo(value);
		// If no state has the matching chunk index, descriptor stays null and the lookup below
		// fails.
		if (start != -1) {
			ShuffleState descriptor = null;
			for (int i = 0; i < classFile.size; i++) {
				if (chunkIndex == classFile.states[i].second) {
					descriptor = classFile.states[i];
					break;
				}
			}
			CString replacement = TextStore.loadText(descriptor.fourth);
			text.insert(start, replacement, ByteUtils.lengthUntilZero(value.bytes));
		}
	}

	public final boolean hasTag(int tag) {
		return method.slots[tag] == 5;
	}
}
