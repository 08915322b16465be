/**
 * Runs the flow of choosing, loading, playing and leaving a slot as a state machine in state,
 * which dispatch advances one step per call. A choice builds a LevelLoader in pending. The next
 * dispatch builds the stage from it and, if save stream 4 is flagged, restores the stage fields
 * that serialize wrote there, in the same order. serializeHeader stores the slot index and its
 * variant history in stream 2. nextVariant rotates the variant kept per slot in slot.history, and
 * getSnapshot and storeSnapshot use it to fetch the case picture that releaseBuffer later frees.
 */
public final class StateController {
	/**
	 * Holds 0 to 7, one per branch of dispatch. Only dispatch changes it, apart from reset, which
	 * sets 0.
	 */
	public int state = 0;
	/**
	 * Set by handleStepOne and used by dispatch state 2 through buildLayout. discardSlot needs it
	 * non-null.
	 */
	public LevelLoader pending;
	public CursorState slot;

	/**
	 * Clears the flag on save stream 4, the flag serialize sets with setFlag(true) after writing
	 * the stage snapshot.
	 */
	private static void clearFlags() {
		ClueSession.instance().state.saveManager.readerAtIndex(4)
			.setFlag(false);
	}

	public StateController() {
		this.slot = new CursorState(ClueSession.instance().state.playerState.pieces,
			ClueSession.instance().state.playerState.progress);
	}

	/**
	 * Leaves slot null, so any later call that reads slot throws.
	 */
	public final void dispose() {
		this.releasePending();
		this.slot.history = null;
		this.slot = null;
	}

	/**
	 * Choice 3 cancels: indices are reset and state goes back to 0. Any other value queues a
	 * loader for currentIndex with its next variant and moves to state 2, where the next dispatch
	 * builds the stage.
	 */
	private void handleStepOne(int choice) {
		if(choice == 3) {
			this.slot.resetIndices();
			this.state = 0;
		} else {
			this.state = 2;
			this.pending = new LevelLoader(this.slot.currentIndex, this.nextVariant());
		}
	}

	/**
	 * Slots 0 and 1 always use and record variant 0. For another slot, a new variant is picked
	 * only while previousIndex is -1, as dispatch state 0 sets it: the recorded variant plus one,
	 * wrapping at 3 (history 2 gives 3, then 0), or 0 if nothing is recorded. Otherwise
	 * previousIndex is returned unchanged, so repeated calls for one selection agree.
	 */
	private int nextVariant() {
		if(this.slot.currentIndex == 0 || this.slot.currentIndex == 1) {
			this.slot.previousIndex = 0;
			this.slot.history[this.slot.currentIndex] = this.slot.previousIndex;
		} else if(this.slot.previousIndex == -1) {
			if(this.slot.history[this.slot.currentIndex] == -1) {
				this.slot.previousIndex = 0;
			} else {
				this.slot.previousIndex = this.slot.history[this.slot.currentIndex] + 1;
				if(this.slot.previousIndex >= 3) {
					this.slot.previousIndex = 0;
				}
			}

			this.slot.history[this.slot.currentIndex] = this.slot.previousIndex;
		}

		return this.slot.previousIndex;
	}

	/**
	 * Drops only the reference; the loader's dataSource is released by discardSlot before it calls
	 * this.
	 */
	private void releasePending() {
		if(this.pending != null) {
			this.pending = null;
		}
	}

	public final void discardSlot() {
		ResourceCache.release(this.pending.dataSource);
		this.pending.dataSource = null;
		this.releasePending();
	}

	/**
	 * The meaning of event depends on state. For example, state 4 with event 10 moves to 5 and
	 * sends stage event 1, while state 3 ignores event altogether.
	 */
	public final void dispatch(int event) {
		StageController sc;
		switch(this.state) {
		case 0:
			if(event == 0) {
				// With no slot selected, the first case is looked at: unplayed, it loads at once.
				this.slot.currentIndex = this.slot.currentIndex == -1 ? 0:this.slot.currentIndex;
				this.slot.previousIndex = -1;
				ClueSession.instance().state.stage.retried = false;
				clearFlags();
				// A nonzero value waits in state 1 for a choice. Zero falls through to
				// handleStepOne(2), which loads at once. Any event other than 0 in state 0 also
				// loads the current slot directly.
				if(this.slot.currentValue() != 0) {
					this.state = 1;
					break;
				}

				this.slot.setIndex(0);
			}

			this.handleStepOne(2);
			break;
		case 1:
			this.handleStepOne(event);
			break;
		case 2:
			// Only slots 0 and 1 get a decoder; any other slot passes null to stage.init.
			AbstractDecoder decoder = null;
			if(this.slot.currentIndex == 0) {
				decoder = new StateTracker();
			} else if(this.slot.currentIndex == 1) {
				decoder = new SecondCaseScript();
			}

			StageController stage = ClueSession.instance().state.stage;
			stage.init(this.pending.buildLayout(), decoder);
			ByteStream stream = ClueSession.instance().state.saveManager.reader(4);
			// A flagged stream restores the snapshot and sends stage event 24; otherwise the stage
			// starts with event 17.
			if(stream.state) {
				// Restore the saved level state in the same order serialize() wrote it
				sc = ClueSession.instance().state.stage;
				Container level = sc.level;
				level.currentId = stream.readByte();
				int i;
				// No list lengths are stored for entries, items or actions, so these lists must
				// have the same sizes as when serialize ran, or every later read falls out of
				// step.
				for(i = 0; i < level.entries.items.size(); ++i) {
					EntryTable entry = level.entries.itemAt(i);
					entry.palette.row = stream.readByte();
					entry.palette.column = stream.readByte();
					for(int j = 0; j < entry.entries.items.size(); ++j) {
						PlaceEntry item = entry.entries.itemAt(j);
						item.lastIndex = stream.readByte();
						item.pending = stream.readBool();
					}

					entry.limit = stream.readByte();
					entry.enabled = stream.readBool();
				}

				for(i = 0; i < level.items.items.size(); ++i) {
					FieldReader rd = level.items.get(i);
					ShuffleState rs = rd.member;
					rs.mode = stream.readByte();
					rs.count = stream.readByte();
					rs.sceneStep = stream.readByte();
					rs.questionStep = stream.readByte();
					rs.cursor = stream.readByte();
					rs.pending = stream.readByte();
					rs.group = stream.readByte();
					rs.side = stream.readByte();
					for(int j = 0; j < 3; ++j) {
						rs.slots[j] = stream.readByte();
					}
				}

				sc.mode = stream.readByte();
				sc.state = stream.readByte();
				sc.turn = stream.readByte();
				sc.lastDirection = stream.readByte();
				// remaining is read as a four-byte int, like the action ids; every other scalar
				// here is a byte or a bool.
				sc.timer.remaining = stream.readInt();
				sc.timer.step = stream.readByte();
				sc.timer.ready = stream.readBool();
				EnabledMask visitedMask = sc.visited;
				for(i = 0; i < 6; ++i) {
					visitedMask.enabled[i] = stream.readBool();
				}

				FlagSet marks = sc.marks;
				for(i = 0; i < 9; ++i) {
					marks.enabled[i] = stream.readBool();
				}

				PlaceFlags stageFlags = sc.flags;
				for(i = 0; i < 12; ++i) {
					stageFlags.flags[i] = stream.readBool();
				}

				ActionTable ialist = sc.actions;
				for(i = 0; i < ialist.items.items.size(); ++i) {
					IntSet ia = ialist.items.getItem(i);
					ia.id = stream.readInt();
					// The stored count comes before the values. addIfAbsent skips repeats, so a
					// duplicate value in the stream is restored once.
					byte count = stream.readByte();
					for(int j = 0; j < count; ++j) {
						ia.addIfAbsent(stream.readInt());
					}
				}

				CodeBuilder cb = sc.pathing;
				// The count was written as one byte, so it reads back as written only from 0 to
				// 127.
				byte queued = stream.readByte();
				for(i = 0; i < queued; ++i) {
					SlotTable3 qi = new SlotTable3();
					for(int j = 0; j < 4; ++j) {
						qi.slots[j] = stream.readByte();
					}

					cb.instructionQueue.push(qi);
				}

				sc.group.activeIndex = stream.readByte();
				ModelHeader mh = sc.cursor;
				for(i = 0; i < 3; ++i) {
					mh.values[i] = stream.readByte();
				}

				// The listener's data comes last, so its format does not shift the fields above.
				// hasListener must give the same answer here as when the data was written.
				if(sc.hasListener()) {
					sc.listener.readState(stream);
				}

				sc = ClueSession.instance().state.stage;
				sc.applyEvent(24, 0, 0);
			} else {
				sc = ClueSession.instance().state.stage;
				sc.applyEvent(17, 0, 0);
			}

			// Next state from the restored or fresh stage mode: 6 goes to 3, 0 to 5, 7 to 7,
			// anything else to 4.
			if(stage.mode == 6) {
				this.state = 3;
			} else if(stage.mode == 0) {
				this.state = 5;
			} else if(stage.mode == 7) {
				this.state = 7;
			} else {
				this.state = 4;
			}
			break;
		case 3:
			this.state = 4;
			sc = ClueSession.instance().state.stage;
			sc.applyEvent(16, 0, 0);
			break;
		case 4:
			// Event 7 resets the indices and, matching none of the branches below it, also calls
			// reset. Event 9 changes nothing.
			if(event == 7) {
				this.slot.resetIndices();
			}

			if(event == 8) {
				this.state = 6;
			} else if(event == 10) {
				this.state = 5;
				sc = ClueSession.instance().state.stage;
				sc.applyEvent(1, 0, 0);
			} else if(event == 11) {
				this.state = 7;
				sc = ClueSession.instance().state.stage;
				sc.applyEvent(20, 0, 0);
			} else if(event != 9 && event != 10) {
				this.reset();
			}
			break;
		case 5:
			if(event == 11) {
				this.state = 7;
				sc = ClueSession.instance().state.stage;
				sc.applyEvent(20, 0, 0);
			}
			break;
		case 6:
			// Once the clock slot's value has fallen to zero, the flow returns to idle with
			// indices reset. Otherwise it retries: state 1, stage event 0, stage reset, retried
			// set, snapshot flag cleared and picture released.
			if(ClueSession.instance().state.clockState.slot.currentValue() <= 0) {
				clearFlags();
				this.reset();
				this.slot.resetIndices();
			} else {
				this.state = 1;
				sc = ClueSession.instance().state.stage;
				sc.applyEvent(0, 0, 0);
				sc = ClueSession.instance().state.stage;
				sc.reset();
				sc.retried = true;
				clearFlags();
				this.releaseBuffer();
			}
			break;
		case 7:
			// State 7 reacts only to event 7, which ends the session and returns to state 0.
			if(event == 7) {
				sc = ClueSession.instance().state.stage;
				sc.applyEvent(2, 0, 0);
				sc = ClueSession.instance().state.stage;
				sc.reset();
				clearFlags();
				this.releaseBuffer();
				this.slot.resetIndices();
				this.state = 0;
			}
		}
	}

	public final boolean hasSlot() {
		// -1 marks no selected slot.
		return this.slot.currentIndex != -1;
	}

	/**
	 * The header goes to stream 2 first. The flag on stream 4 is set only after the last field is
	 * written, and dispatch state 2 checks a stream flag before it reads anything back.
	 */
	public final void serialize() {
		this.serializeHeader();
		StageController sc = ClueSession.instance().state.stage;
		ByteStream stream = ClueSession.instance().state.saveManager.readerAtIndex(4);
		Container level = sc.level;
		stream.writeByte((byte)level.currentId);
		int i;
		for(i = 0; i < level.entries.items.size(); ++i) {
			EntryTable entry = level.entries.itemAt(i);
			stream.writeByte((byte)entry.palette.row);
			stream.writeByte((byte)entry.palette.column);
			for(int j = 0; j < entry.entries.items.size(); ++j) {
				PlaceEntry item = entry.entries.itemAt(j);
				stream.writeByte((byte)item.lastIndex);
				stream.writeBool(item.pending);
			}

			stream.writeByte((byte)entry.limit);
			stream.writeBool(entry.enabled);
		}

		for(i = 0; i < level.items.items.size(); ++i) {
			FieldReader rd = level.items.get(i);
			ShuffleState rs = rd.member;
			stream.writeByte((byte)rs.mode);
			stream.writeByte((byte)rs.count);
			stream.writeByte((byte)rs.sceneStep);
			stream.writeByte((byte)rs.questionStep);
			stream.writeByte((byte)rs.cursor);
			stream.writeByte((byte)rs.pending);
			stream.writeByte((byte)rs.group);
			stream.writeByte((byte)rs.side);
			for(int j = 0; j < 3; ++j) {
				stream.writeByte((byte)rs.slots[j]);
			}
		}

		stream.writeByte((byte)sc.mode);
		stream.writeByte(sc.state);
		stream.writeByte(sc.turn);
		stream.writeByte(sc.lastDirection);
		stream.writeInt(sc.timer.remaining);
		stream.writeByte((byte)sc.timer.step);
		stream.writeBool(sc.timer.ready);
		EnabledMask visitedMask = sc.visited;
		for(i = 0; i < 6; ++i) {
			stream.writeBool(visitedMask.enabled[i]);
		}

		FlagSet marks = sc.marks;
		for(i = 0; i < 9; ++i) {
			stream.writeBool(marks.enabled[i]);
		}

		PlaceFlags stageFlags = sc.flags;
		for(i = 0; i < 12; ++i) {
			stream.writeBool(stageFlags.flags[i]);
		}

		ActionTable ialist = sc.actions;
		for(i = 0; i < ialist.items.items.size(); ++i) {
			IntSet ia = ialist.items.getItem(i);
			stream.writeInt(ia.id);
			stream.writeByte((byte)ia.count);
			for(int j = 0; j < ia.count; ++j) {
				stream.writeInt(ia.values[j]);
			}
		}

		CodeBuilder cb = sc.pathing;
		// Read before the loop, because pop changes count while the entries are taken off and
		// pushed back.
		int queued = cb.instructionQueue.count;
		stream.writeByte((byte)queued);
		// Each entry is taken off the queue, written and put back, keeping the queue intact
		for(i = 0; i < queued; ++i) {
			SlotTable3 qi = cb.instructionQueue.pop();
			for(int j = 0; j < 4; ++j) {
				stream.writeByte((byte)qi.slots[j]);
			}

			cb.instructionQueue.push(qi);
		}

		stream.writeByte((byte)sc.group.activeIndex);
		ModelHeader mh = sc.cursor;
		for(i = 0; i < 3; ++i) {
			stream.writeByte((byte)mh.values[i]);
		}

		if(sc.hasListener()) {
			sc.listener.writeState(stream);
		}

		stream.setFlag(true);
	}

	public final void serializeHeader() {
		// In state 1 the choice is still open, so the indices are reset before saving and no
		// half-made selection is stored.
		if(this.state == 1) {
			this.slot.resetIndices();
		}

		ByteStream stream = ClueSession.instance().state.saveManager.readerAtIndex(2);
		// The layout is the index byte followed by 12 history bytes, so history must hold at least
		// 12 entries. An index of -1 is stored as the byte -1.
		stream.writeByte((byte)this.slot.currentIndex);
		for(int i = 0; i < 12; ++i) {
			stream.writeByte((byte)this.slot.history[i]);
		}

		stream.setFlag(true);
	}

	public final ButtonState getSnapshot() {
		// Calling nextVariant may pick and record a new variant, so this call is not free of side
		// effects.
		return ResourceCache.fetch(FrameIdTable.lookupFrameId(this.slot.currentIndex,
			this.nextVariant()));
	}

	/**
	 * Fetches the same frame as getSnapshot, but keeps it in the presenter's casePicture, where
	 * releaseBuffer later releases it.
	 */
	public final void storeSnapshot() {
		InputHandler presenter = ClueSession.instance().getPresenter();
		presenter.casePicture = ResourceCache.fetch(FrameIdTable.lookupFrameId(this.slot.currentIndex,
			this.nextVariant()));
	}

	private void releaseBuffer() {
		// The case picture is only released when a slot is selected.
		if(this.hasSlot()) {
			InputHandler presenter = ClueSession.instance().getPresenter();
			if(presenter.casePicture != null) {
				ResourceCache.release(presenter.casePicture);
				presenter.casePicture = null;
			}
		}
	}

	/**
	 * Slot indices are left as they are; callers that need them cleared call resetIndices as well.
	 */
	public final void reset() {
		this.state = 0;
		ClueSession.instance().state.stage.reset();
		this.releaseBuffer();
	}
}
