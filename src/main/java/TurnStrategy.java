/**
 * Runs a turn as a state machine over the ShuffleState entries of a SlotTable2, keyed on each
 * state's mode. onStep opens a round: the initiator enters mode 1 at sceneStep 2 on side 0, and
 * each other state enters mode 1 at sceneStep 1 and questionStep 2, with groups numbered 0, 1, 2
 * in table order. begin advances a state by one step per call and passes mode 0 to tick and mode 2
 * to advance. After sceneStep 5 the acting state stays in mode 1 at sceneStep 6 with questionStep
 * 1. isReady gates each mode, and in mode 0 with count 1 it asks isDone whether every other state
 * among the first three has count 2.
 */
public final class TurnStrategy extends StateHandler
{
	/**
	 * Mode 1 steps sceneStep from 2 up to 5, one step per call. At 5 it sends picks 3 and 4 for this
	 * player, then moves every other state to mode 2.
	 */
	public final void begin(ShuffleState state, SlotTable2 table)
	{
		if (state.mode == 0)
		{
			tick(state, table);
			return;
		}

		if (state.mode == 1)
		{
			if (state.sceneStep == 2)
			{
				state.sceneStep = 3;
			}
			else if (state.sceneStep == 3)
			{
				state.sceneStep = 4;
			}
			else if (state.sceneStep == 4)
			{
				state.sceneStep = 5;
			}
			else if (state.sceneStep == 5)
			{
				ClueSession screen = (ClueSession) clue.appState.session;
				StageController board = screen.state.stage;
				int pick3 = table.pick(state.id, 3).id;
				int pick4 = table.pick(state.id, 4).id;
				board.applyEvent(13, pick3, pick4);
				state.sceneStep = 6;

				for (int i = 0; i < table.size; i++)
				{
					ShuffleState st = table.states[i];
					if (st.id == state.id)
					{
						state.mode = 1;
						state.questionStep = 1;
						continue;
					}
					st.mode = 2;
				}
				return;
			}
		}
		else if (state.mode == 2)
		{
			advance(state, table);
		}
	}

	public final boolean isReady(ShuffleState state, SlotTable2 table)
	{
		boolean ready = true;
		if (state.mode == 0)
		{
			if (state.count == 1)
			{
				return isDone(state, table);
			}
			if (state.count == 2)
			{
				return false;
			}
			ready = true;
		}
		else if (state.mode == 1)
		{
			ready = false;
			if (state.sceneStep == 2 || state.sceneStep == 3 || state.sceneStep == 4) ready = true;
		}
		else if (state.mode == 2)
		{
			if (state.questionStep != 5) ready = true;
			else ready = false;
		}
		else if (state.mode == 3) ready = false;
		return ready;
	}

	public final boolean isDone(ShuffleState state, SlotTable2 table)
	{
		boolean done = true;
		ShuffleState[] states = table.states;
		for (int i = 0; i < 3; i++)
		{
			if (states[i].id == state.id) continue;
			if (states[i].count != 2)
			{
				done = false;
				break;
			}
		}
		return done;
	}

	public final void finish(ShuffleState state, SlotTable2 table)
	{
		reset(state);
	}

	public final void onStep(ShuffleState initiator, SlotTable2 table)
	{
		int groupCounter = 0;
		ShuffleState[] states = table.states;
		for (int i = 0; i < table.size; i++)
		{
			ShuffleState st = states[i];
			if (st.id != initiator.id)
			{
				st.mode = 1;
				st.sceneStep = 1;
				st.questionStep = 2;
				table.setGroup(st.id, groupCounter++);
			}
			else
			{
				initiator.mode = 1;
				initiator.sceneStep = 2;
				table.setSide(initiator.id, 0);
			}
		}
	}

	public final int getPhase()
	{
		return 1;
	}
}
