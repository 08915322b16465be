/**
 * Keeps game settings and progress in two PacketChannel records, each with five ByteStream slots.
 * applyUpdates loads both, keeps the one with the higher sequence as currentSlot (giving it the
 * other's record name), drops the other, and then restores slots 0-3 into the ClueSession state:
 * player and board settings, statistics, cursor history and award flags. saveState(index) writes
 * slots 0, 1 and 3 in the same field order that applyUpdates reads them, so the two layouts must
 * change together; slot 2 is written by the clock state itself.
 */
public final class SaveManager {

	/**
	 * Second record, used only inside applyUpdates to pick the newer one; it is null once
	 * applyUpdates has run.
	 */
	private PacketChannel pendingSlot;
	public PacketChannel currentSlot;
	private static final int TOTAL_STATES = 4;

	public SaveManager() {
		CString base = new CString();
		CString prefix = base.copy(ByteUtils.toByteBuffer("a"));
		base = new CString(prefix);
		CString suffix = base;
		// Each channel gets its own array from createSlots, so the two records never share
		// buffers.
		currentSlot = new PacketChannel(suffix.copy(new CString(1)), createSlots(), 5);
		pendingSlot = new PacketChannel(suffix.copy(new CString(2)),
				createSlots(), 5);
	}

	public final int applyUpdates() {
		currentSlot.transfer(0);
		pendingSlot.transfer(0);
		// On equal sequences the current record is kept; for example, with sequences 3 and 4 the
		// pending record becomes current.
		if (pendingSlot.sequence > currentSlot.sequence) {
			pendingSlot.setRecordName(currentSlot.recordName);
			currentSlot = null;
			currentSlot = pendingSlot;
			pendingSlot = null;
		} else {
			currentSlot.setRecordName(pendingSlot.recordName);
			pendingSlot = null;
		}
		for (int i = 0; i < TOTAL_STATES; i++) {
			PacketChannel pc = currentSlot;
			ClueSession screen = ClueSession.instance();
			switch (i) {
			case 0: {
				BoardState boardState = screen.state.playerState;
				ByteStream br = pc.getSlot(0);
				// A slot whose state is false is skipped, leaving the in-memory values unchanged.
				if (br.state) {
					boolean soundOn = br.readBool();
					// These values are read and discarded so that later fields stay at the offsets
					// saveState writes them to.
					br.readShort();
					br.readByte();
					br.readBool();
					br.readShort();
					br.readShort();
					boolean vibrationOn = br.readBool();
					br.readInt();
					br.readInt();
					boardState.active = br.readBool();
					Menu menu = boardState.tokens;
					for (int j = 0; j < 7; j++) {
						menu.slotCounts[j] = br.readByte();
					}
					menu.selected = br.readByte();
					ScoreTable scoreTable = boardState.progress;
					for (int j = 0; j < 12; j++) {
						scoreTable.scores[j] = br.readByte();
					}
					StageProgress progress = boardState.pieces;
					for (int j = 0; j < 12; j++) {
						progress.flags[j] = br.readByte();
					}
					screen = ClueSession.instance();
					screen.state.sounds.setEnabled(soundOn);
					VibrationManager.getInstance().setEnabled(vibrationOn);
				}
				break;
			}
			case 1: {
				Statistics stats = screen.state.statistics;
				ByteStream br = pc.getSlot(1);
				if (br.state) {
					stats.flagBits = br.readByte();
					stats.totals.totalSeconds = br.readInt();
					for (int j = 0; j < 8; j++) {
						stats.counts[j] = br.readInt();
					}
				}
				break;
			}
			case 2: {
				StateController sc = screen.state.clockState;
				screen = ClueSession.instance();
				// Slot 2 is read through the session's save manager, not through the local pc.
				ByteStream slotReader = screen.state.saveManager.reader(2);
				if (slotReader.state) {
					CursorState cursor = sc.slot;
					cursor.currentIndex = slotReader.readByte();
					for (int j = 0; j < 12; j++) {
						cursor.history[j] = slotReader.readByte();
					}
					// An index of -1 means no current entry; any other stored value is used to
					// index the 12-entry history.
					if (cursor.currentIndex != -1) {
						cursor.previousIndex = cursor.history[cursor.currentIndex];
					} else {
						cursor.previousIndex = -1;
					}
				}
				break;
			}
			case 3: {
				AwardFlags flags = screen.state.flagSet;
				ByteStream br = pc.getSlot(3);
				if (br.state) {
					for (int j = 0; j < 13; j++) {
						// Only a byte of exactly 1 reads as true.
						flags.ready[j] = br.readByte() == 1;
					}
					for (int j = 0; j < 12; j++) {
						flags.released[j] = br.readByte() == 1;
					}
					for (int j = 0; j < 12; j++) {
						flags.activeFlags[j] = br.readByte() == 1;
					}
					for (int j = 0; j < 12; j++) {
						flags.pressed[j] = br.readByte() == 1;
					}
					for (int j = 0; j < 12; j++) {
						flags.visited[j] = br.readByte() == 1;
					}
				}
				break;
			}
			}
		}
		// Returns 3 whatever was restored.
		return TOTAL_STATES - 1;
	}

	public final boolean isReady() {
		// Reports the result of transfer(1) on the current record only.
		return currentSlot.transfer(1);
	}

	public final void saveState(int index) {
		PacketChannel pc = currentSlot;
		ClueSession screen = ClueSession.instance();
		switch (index) {
		case 0: {
			BoardState boardState = screen.state.playerState;
			ByteStream bw = pc.getSlot(0);
			SoundEffects controller = ClueSession.instance().state.sounds;
			boolean enabled = controller.enabled;
			short volume = controller.channel.player.getVolume();
			// The vibration setting is taken from SoundEffects.isReady().
			boolean vibrationOn = SoundEffects.isReady();
			bw.writeBool(enabled);
			bw.writeShort(volume);
			// Constant values fill the positions that applyUpdates reads and discards.
			bw.writeByte((byte) 0);
			bw.writeBool(false);
			bw.writeShort((short) 0);
			bw.writeShort((short) 0);
			bw.writeBool(vibrationOn);
			bw.writeInt(1);
			bw.writeInt(1);
			bw.writeBool(boardState.active);
			Menu menu = boardState.tokens;
			for (int j = 0; j < 7; j++) {
				bw.writeByte((byte) menu.slotCounts[j]);
			}
			bw.writeByte((byte) menu.selected);
			ScoreTable scoreTable = boardState.progress;
			for (int j = 0; j < 12; j++) {
				bw.writeByte((byte) scoreTable.scores[j]);
			}
			StageProgress progress = boardState.pieces;
			for (int j = 0; j < 12; j++) {
				bw.writeByte((byte) progress.flags[j]);
			}
			bw.setFlag(true);
			break;
		}
		case 1: {
			Statistics stats = screen.state.statistics;
			ByteStream bw = pc.getSlot(1);
			// accumulate runs before any statistics field is written.
			stats.accumulate();
			bw.writeByte(stats.flagBits);
			bw.writeInt(stats.totals.totalSeconds);
			for (int j = 0; j < 8; j++) {
				bw.writeInt(stats.counts[j]);
			}
			bw.setFlag(true);
			break;
		}
		case 2: {
			StateController sc = screen.state.clockState;
			// Slot 2 is serialized by the clock state rather than written here.
			sc.serializeHeader();
			break;
		}
		case 3: {
			AwardFlags flags = screen.state.flagSet;
			ByteStream bw = pc.getSlot(3);
			for (int j = 0; j < 13; j++) {
				bw.writeByte((byte) (flags.ready[j] ? 1 : 0));
			}
			for (int j = 0; j < 12; j++) {
				bw.writeByte((byte) (flags.released[j] ? 1 : 0));
			}
			for (int j = 0; j < 12; j++) {
				bw.writeByte((byte) (flags.activeFlags[j] ? 1 : 0));
			}
			for (int j = 0; j < 12; j++) {
				bw.writeByte((byte) (flags.pressed[j] ? 1 : 0));
			}
			for (int j = 0; j < 12; j++) {
				bw.writeByte((byte) (flags.visited[j] ? 1 : 0));
			}
			bw.setFlag(true);
			break;
		}
		}
	}

	public final ByteStream reader(int index) {
		return currentSlot.getSlot(index);
	}

	/**
	 * Same result as reader for the same index.
	 */
	public final ByteStream readerAtIndex(int i) {
		return currentSlot.getSlot(i);
	}

	private ByteStream[] createSlots() {
		// Sized for five slots; slot 4 (400 bytes) is created but neither restored nor saved here,
		// and slot 3's 61 bytes match its 13 + 4×12 one-byte flags.
		ByteStream[] slots = new ByteStream[TOTAL_STATES + 1];
		slots[0] = new ByteStream(51);
		slots[1] = new ByteStream(37);
		slots[4] = new ByteStream(400);
		slots[2] = new ByteStream(13);
		slots[3] = new ByteStream(61);
		return slots;
	}
}
