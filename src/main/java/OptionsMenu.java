/*
 * Sound and vibration options screen on MenuPanel, with two ToggleButtons that each switch between
 * two labels. onEnter builds the labels, sizes and centres the buttons, and sets their choices
 * from the current options. Key and pointer input move the focus or cycle the focused toggle, and
 * the change applies at once; the secondary key saves and pops the screen. A
 * deactivate-then-activate cycle arms a confirm that onTick handles once: it switches language
 * from GameMain.selectedIndex and queues a fresh main menu.
 */
import javax.microedition.lcdui.Canvas;

public final class OptionsMenu extends MenuPanel
{

	private boolean compact = false;
	/**
	 * onEnter points the inherited items at this array, so MenuPanel's handling and this class
	 * read the same buttons.
	 */
	private ToggleButton[] items2 = new ToggleButton[7];
	private boolean paused;
	private boolean pendingConfirm;

	public OptionsMenu(boolean compact)
	{
		this.compact = compact;
	}

	public final void onEnter()
	{
		items = items2;
		itemCount--;
		// In compact mode the fourth label is left out of the width measure.
		int labelCount = compact ? 3 : 4;
		BitmapFont font = GameMain.instance2.smallFont;
		Text[] labels = new Text[20];
		int i = 0;
		labels[i++] = Strings.get(112, null);

		labels[i++] = Strings.get(113, null);

		labels[i++] = Strings.get(143, null);

		labels[i++] = Strings.get(144, null);

		itemCount = i;
		// four labels fill two toggle buttons
		itemCount -= 2;
		int maxW = 0;
		for (int j = 0; j < labelCount; j++)
		{
			int w = font.measure(labels[j]);
			if (w > maxW)
				maxW = w;
		}
		// Padded by three baselines; both toggles get the same width, so they line up.
		maxW += font.baseline * 3;
		loadBackground(false);
		items2[0].init(labels[0], maxW, null);
		items2[0].addItem(labels[1]);
		items2[1].init(labels[2], maxW, null);
		items2[1].addItem(labels[3]);
		GameMain.instance2.setSecondaryIcon(2);
		GameMain.instance2.setSecondaryVisible(true);
		GameMain.instance2.setPrimaryIcon(0);
		GameMain.instance2.setPrimaryVisible(true);

		title = ScreenFactory.create(115);

		int lineHeight = items2[0].offImage.getHeight();
		int totalHeight = lineHeight * itemCount;
		// The shift binds after the minus, so this is (360 - width) >> 1; width 200 gives x = 80.
		// With 2 rows of height 40, y starts at (640 - 80) / 2 = 280.
		int x = 360 - items2[0].width >> 1;
		int y = (640 - totalHeight) / 2;
		for (int j = 0; j < itemCount; j++)
		{
			items2[j].setOrigin(x, y);
			y += lineHeight;
		}

		selectedIndex = 0;
		items2[0].pressed = true;
		// Choice 0 means on and 1 means off for both toggles, the same mapping the key handler
		// reads back.
		if (GameMain.instance2.getOptions().isSoundOn())
		{
			ToggleButton first5 = items2[0];
			first5.selectedIndex = 0;
		} else
		{
			ToggleButton first5 = items2[0];
			first5.selectedIndex = 1;
		}
		if (GameMain.instance2.getOptions().isVibrationOn())
		{
			ToggleButton second3 = items2[1];
			second3.selectedIndex = 0;
		} else
		{
			ToggleButton second3 = items2[1];
			second3.selectedIndex = 1;
		}
		// Cleared so a later onActivate only arms the confirm after an onDeactivate.
		paused = false;
	}

	public final void onActivate()
	{
		// A pause between entry and leave arms pendingConfirm, which onTick consumes once.
		if (paused)
		{
			pendingConfirm = true;
			paused = false;
		}
	}

	public final void onDeactivate()
	{
		paused = true;
	}

	public final void onPointerPressed(int x, int y)
	{
		int count = 0;
		for (int j = 0; j < itemCount; j++)
		{
			ToggleButton item = items[j];
			if (item.visible)
				count++;

		}

		// A tap above topMargin or below contentHeight scrolls like UP or DOWN and goes no
		// further.
		if (y <= topMargin)
			onKeyPressed(Canvas.UP);
		if (y >= contentHeight)
			onKeyPressed(Canvas.DOWN);
		if (y <= topMargin || y >= contentHeight)
		{
			return;
		}
		ToggleButton first = items[0];
		int totalHeight = contentHeight - topMargin - items[0].offImage.getHeight() * count;
		// itemGap spreads the free height over the gaps between the visible rows.
		itemGap = first.offImage.getHeight() + totalHeight / (count - 1);
		// Rows are taken as 35 px tall and the index is capped at the last row, 1.
		int k = (y - topMargin) / 35;
		if (k >= 2)
			k = 1;
		// Each hidden row up to k pushes k one row further, then k is capped at 1 again.
		for (int j = 0; j <= k; j++)
        {
            ToggleButton cur = items[j];
            if(!cur.visible)
                k++;
        }

        if(k >= 2)
            k = 1;
		// Tapping the focused row acts like KEY_NUM5 and cycles its toggle; a tap on another row
		// only moves the focus.
		if (k == selectedIndex)
		{
			onKeyPressed(Canvas.KEY_NUM5);
			return;
		}
		ToggleButton old = items[selectedIndex];
		old.pressed = false;
		selectedIndex = k;
		ToggleButton stat = items[selectedIndex];
		stat.pressed = true;
	}

	public final void onKeyPressed(int key)
	{
		// The secondary key saves the game, hides that key's icon and pops this screen.
		if (GameMain.instance2.isSecondaryKey(key))
		{
			GameMain.instance2.saveGame();
			GameMain.instance2.setSecondaryVisible(false);
			GameMain.instance2.screenStack.popMode();
			return;
		}
		if (GameMain.instance2.isPrimaryKey(key))
			key = Canvas.KEY_NUM5;
		if (key == GameMain.instance2.fireKey || key == Canvas.LEFT || key == Canvas.RIGHT || key == Canvas.KEY_NUM5 || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6)
		{
			ToggleButton toggleButton = items2[selectedIndex];
			// LEFT or 4 steps back and RIGHT or 6 steps forward, wrapping at both ends; with 2
			// choices, 0 minus 1 wraps to 1.
			if (toggleButton.hasItems)
				switch (key)
				{
				case Canvas.LEFT:
				case Canvas.KEY_NUM4:
					toggleButton.selectedIndex--;
					if (toggleButton.selectedIndex < 0)
						toggleButton.selectedIndex = toggleButton.itemCount - 1;
					break;

				case Canvas.RIGHT:
				case Canvas.KEY_NUM6:
					toggleButton.selectedIndex++;
					if (toggleButton.selectedIndex >= toggleButton.itemCount)
						toggleButton.selectedIndex = 0;
					break;
				}
			// Fire or 5 cycles forward with the same wrap.
			if (key == GameMain.instance2.fireKey || key == Canvas.KEY_NUM5)
			{
				toggleButton.selectedIndex++;
				if (toggleButton.selectedIndex >= toggleButton.itemCount)
					toggleButton.selectedIndex = 0;
			}
			// Only rows 0 and 1 are placed on screen; cases 2 and 3 can only run if selectedIndex
			// reaches them, which neither keys nor taps do.
			switch (selectedIndex)
			{
			case 0: // '\0'
				// Sound is applied at once, with a sound played when it is turned on.
				selectOption(true);
				break;

			case 1: // '\001'
				if (items2[selectedIndex].selectedIndex == 0)
				{
					// Turning vibration on vibrates for 250 ms as feedback.
					GameMain.instance2.getOptions().setVibrationOn(true);
					GameMain.instance2.getOptions().vibrate(250);
				} else
				{
					GameMain.instance2.getOptions().setVibrationOn(false);
                }
				break;

			case 2: // '\002'
				HighScoreScreen hsScreen = new HighScoreScreen();
				hsScreen.loadBackground(true);
				GameMain.instance2.screenStack.pushMode(hsScreen);
				break;

			case 3: // '\003'
				GameMain.instance2.pendingFlag = items2[selectedIndex].selectedIndex == 1;
				break;
			}
			return;
		}
		// UP, DOWN, 2 and 8 go to MenuPanel to move the focus; other keys are ignored.
		if (key == Canvas.UP || key == Canvas.DOWN || key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8)
			super.onKeyPressed(key);
	}

	public final void onTick()
	{
		if (pendingConfirm)
		{
			pendingConfirm = false;
			GameMain mgr = GameMain.instance2;
			// -1 means no language is chosen, and then the confirm is dropped.
			int selLang = mgr.selectedIndex;
			if (selLang != -1)
			{
				GameMain.clearPressedState();
				GameMain.instance2.setLanguage(selLang);
				GameMain.instance2.saveGame();
				MainMenuScreen menuScreen = new MainMenuScreen();
				menuScreen.onEnter();
				Screen old = mgr.screenStack.currentMode();
				if (old != null)
					old.onDeactivate();
				// The current mode is deactivated and modeIndex set to -1 before the new main
				// menu, already entered, is queued.
				mgr.screenStack.modeIndex = -1;
				mgr.screenStack.queueSwitch(menuScreen);
			}
		}
	}
	
	/**
	 * forwardOnly only decides whether a sound plays on enabling; onResume passes false to reapply
	 * the setting silently.
	 */
	private void selectOption(boolean forwardOnly)
	{
		ToggleButton item = items2[0];
		if (item.selectedIndex == 0)
		{
			GameMain.instance2.getOptions().setSoundOn(true);
			if (forwardOnly)
				GameMain.instance2.getOptions().playSound(14);
		} else
		{
			GameMain.instance2.getOptions().setSoundOn(false);
		}
	}
	
    public final void onResume()
    {       
        selectOption(false);
    }
}
