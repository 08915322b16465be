// QuestionMode
public final class QuestionMode extends CaseMode
{
	private ChoicePanel	 choicePanel;
	private FadeTask		 fadeTask;

	/**
	 * Holds the first three member.order values. It is set to null by onLeave and commitPending.
	 */
	private int[]			  slots		= null;

	/**
	 * Like the other pointer handlers, this lets choicePanel try the event first and only falls
	 * back to the superclass when the panel declines. It returns true if either side handled it.
	 */
	public final boolean handlePointerRelease(byte inputType, short[] extra)
	{
		if (!choicePanel.tryMove(inputType, extra))
		{
			if (!super.handlePointerRelease(inputType, extra))
				return false;
		}

		return true;
	}

	public final boolean handlePointerPress(byte inputType, short[] extra)
	{
		if (!choicePanel.tryAct(inputType, extra))
		{
			if (!super.handlePointerPress(inputType, extra))
				return false;
		}

		return true;
	}

	public final boolean handlePointerDrag(byte inputType, short[] extra1, short[] extra2, short[] extra3)
	{
		if (!choicePanel.tryCombine(inputType, extra1, extra2, extra3))
		{
			if (!super.handlePointerDrag(inputType, extra1, extra2, extra3))
				return false;
		}

		return true;
	}

	/**
	 * Handles commands 30, 11, 9, 31 and 29 for the selected item's member, and passes any other
	 * type to the superclass.
	 */
	public final boolean handleCommand(int type)
	{
		boolean handled = true;

		FieldReader reader = ClueSession.instance().state.stage.level.getSelectedItem();

		if (type == 30)
		{
			reader.register();
			selectIndex(4, reader.member.id);
		} else if (type == 11)
		{
			// Command 11 registers the reader only at question step 5, but always switches to
			// index 4.
			if (reader.member.questionStep == 5)
				reader.register();
			setIndex(4);
		} else if (type == 9)
		{
			reader.register();
			selectIndex(5, reader.member.id);
		} else if (type == 31)
		{
			reader.register();
			updateVisuals();
		} else if (type == 29)
		{
			if (reader.member.questionStep != 2)
			{
				reader.register();
				updateVisuals();
			} else
			{
				// At step 2 the chosen panel slot picks a member slot, with a substitution when
				// that slot is already tagged.
				int slotIndex = choicePanel.selectedSlot;
				int slotValue = slots[slotIndex];

				if (reader.hasTag(slotValue))
				{
					// Two untagged remaining means slots[2] is used. With one remaining the loop
					// scans for it. For example, slots {0,1,2} with 0 and 1 tagged and slot 0
					// chosen walks to slotValue 2 at slotIndex 2.
					if (countRemaining() == 2)
					{
						slotValue = slots[2];
					} else if (countRemaining() == 1)
					{
						// Take the first slot that is not tagged yet
						slotIndex = 0;
						while (reader.hasTag(slotValue))
						{
							slotValue = slots[++slotIndex];
						}
					}
				}

				// slotValue indexes member.slots, while slotIndex indexes the battle screen
				// arrays; the two differ after the substitution above.
				reader.member.pending = slotValue;
				reader.member.slots[slotValue] = 5;
				choicePanel.slotState[slotIndex] = 0;
				choicePanel.slotCommand[slotIndex] = 0;
				choicePanel.refreshSlots();

				// Sound key 18 marks member slot 2, and key 19 marks any other slot.
				if (slotValue == 2)
				{
					ClueSession.instance().state.sounds.dispatchKey(18);
				} else
				{
					ClueSession.instance().state.sounds.dispatchKey(19);
				}

				ClueSession.instance().state.stage.applyEvent(6, 0, 0);
				fadeTask.updateTarget();
				reader.register();
				updateVisuals();
			}
		} else
		{
			handled = false;
		}

		if (!handled)
		{
			if (!super.handleCommand(type))
				return false;
		}
		return true;
	}

	public final void onLeave()
	{
		slots = null;
		super.onLeave();
	}

	/**
	 * Commands 31, 9, 29, 30 and 11 sent here come back through handleCommand. Command 26 at step
	 * 2 is not handled in this class and reaches the superclass.
	 */
	public final void onActivate()
	{
		FieldReader reader = ClueSession.instance().state.stage.level.getSelectedItem();

		// Exactly one command is sent per activation; the checks run in priority order, so questionStep
		// == 5 with registration wins over plain registration.
		if (reader.member.questionStep == 3)
		{
			sendCommand(7, 31, 8, -14);
			return;
		} else if (reader.member.questionStep == 5 && reader.isRegistered())
		{
			sendCommand(7, 9, 8, -14);
			return;
		} else if (reader.member.questionStep == 2)
		{
			sendCommand(7, 26, 1, 11);
			return;
		} else if (reader.isRegistered())
		{
			sendCommand(7, 29, 8, -14);
			return;
		} else if (reader.member.questionStep == 5)
		{
			sendCommand(7, 30, 8, -14);
			return;
		} else
		{
			sendCommand(7, 11, 8, -14);
		}
	}

	public final void commitPending()
	{
		// The panel and slots are cleared before the superclass commits.
		dialogBox.resetMode();
		choicePanel.reset();
		statusBar.refresh();
		slots = null;

		super.commitPending();
	}

	public final void onEnter()
	{
		// Cached text 13 has the selected member's id substituted in before it is shown on the
		// status bar.
		CString sendText = new CString(MenuBuilder.textFromCache(13));
		MenuBuilder.replaceCount(sendText, ClueSession.instance().state.stage.level.getSelectedItem().member.id);
		statusBar.enter(sendText);

		// Slot states are refreshed before the base onEnter runs, so the battle screen shows tagged
		// slots as inactive.
		processPending();
		super.onEnter();

		// Sound key 17 plays on entering while the member is at question step 2.
		if (ClueSession.instance().state.stage.level.getSelectedItem().member.questionStep == 2)
		{
			ClueSession.instance().state.sounds.dispatchKey(17);
		}
	}

	public final void finishLoad()
	{
		super.finishLoad();
		updateVisuals();
	}

	public final boolean handleKeyHold(int keyCode)
	{
		if (!choicePanel.handleKey(keyCode) && !super.handleKeyHold(keyCode))
			return false;
		return true;
	}

	public QuestionMode(CaseScreen scene, GameLayout layout, CarouselScreen scoreScreen, FlingScreen flingScreen, ChoicePanel choicePanel, TimedToggleScreen toggleScreen, FadeTask fadeTask)
	{
		super(scene, layout, scoreScreen, flingScreen, toggleScreen);
		this.choicePanel = choicePanel;
		this.fadeTask = fadeTask;

		// Event 7 is applied for the selected member before its order is copied into slots.
		ClueSession.instance().state.stage.applyEvent(7, ClueSession.instance().state.stage.level.getSelectedItem().member.id, 0);
		// Copies the first three entries of member.order; every loop over slots assumes exactly
		// three.
		slots = new int[3];
		for (int i = 0; i < 3; i++)
		{
			slots[i] = ClueSession.instance().state.stage.level.getSelectedItem().member.order[i];
		}

		carousel.setState(8);
	}

	/**
	 * Step 2 lays out the three choice texts. Steps 3 to 5 clear the panel and show a dialog line.
	 * Any step then ends in onActivate, so each visual update sends the next command.
	 */
	private void updateVisuals()
	{
		FieldReader reader = ClueSession.instance().state.stage.level.getSelectedItem();

		switch (reader.member.questionStep)
		{
			case 2:
				processPending();
				dialogBox.resetMode();
				carousel.setState(8);
				// With alt false, mapState maps slot value 0 to text 1, 1 to 3 and 2 to 5.
				choicePanel.layoutSlots(reader.readValue(0), reader.readValue(mapState(slots[0], false)), reader.readValue(mapState(slots[1], false)), reader.readValue(mapState(slots[2], false)));
				break;

			case 3:
				choicePanel.reset();
				// With alt true, pending 0 reads text 2, 1 reads 4 and 2 reads 0.
				CString text = reader.readValue(mapState(ClueSession.instance().state.stage.level.getSelectedItem().member.pending, true));
				carousel.setState(5);
				dialogBox.showAtMode(text, 1, reader.member.id);
				break;

			case 4:
				choicePanel.reset();
				text = reader.readValue(6);
				carousel.setState(5);
				dialogBox.showAtMode(text, 1, reader.member.id);
				break;

			case 5:
				ClueSession.instance().state.sounds.dispatchKey(20);
				choicePanel.reset();
				text = reader.readValue(7);
				carousel.setState(5);
				dialogBox.showAtMode(text, 1, reader.member.id);
				break;
		}

		onActivate();
	}

	private void processPending()
	{
		choicePanel.setBusy(true);
		for (int i = 0; i < 3; i++)
		{
			boolean tagged = ClueSession.instance().state.stage.level.getSelectedItem().hasTag(slots[i]);
			// Tagged slots are disabled with a zero command; untagged ones start active with a command
			// of 29.
			choicePanel.slotState[i] = tagged ? 0 : 1;
			choicePanel.slotCommand[i] = tagged ? 0 : 29;
		}
	}

	private void selectIndex(int command, int param)
	{
		ClueSession.instance().state.stage.applyEvent(5, param, 0);
		setIndex(command);
	}

	/**
	 * Starts at three and subtracts one for each tagged slot, so the result ranges from 0 to 3.
	 */
	private int countRemaining()
	{
		int count = 3;
		for (int i = 0; i < 3; ++i)
		{
			if (ClueSession.instance().state.stage.level.getSelectedItem().hasTag(slots[i]))
				count--;
		}
		return count;
	}

	/**
	 * Maps states 0, 1 and 2 to text indices: 1/3/5 normally and 2/4/0 with alt. Any other state
	 * gives 0.
	 */
	private static int mapState(int state, boolean alt)
	{
		int result = 0;

		if (state == 0)
		{
			result = alt ? 2 : 1;
		} else if (state == 1)
		{
			result = alt ? 4 : 3;
		} else if (state == 2)
		{
			if (!alt)
				result = 5;
		}

		return result;
	}
}
