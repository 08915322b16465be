/*
 * Runs a five-button pause menu on MenuPanel: init lays the buttons out in a centred column,
 * onKeyPressed acts on the highlighted one, and onActivate resumes when a pushed screen returns.
 * Fire or the primary key runs items 0 to 4, which close the menu or push an OptionsMenu,
 * HelpScreen or ConfirmDialog. Item 2 pushes a MoveDialog in mode 0 and shows text in modes 1 and
 * 2. helpShown switches both onDraw and the soft-key icons between that text and the buttons.
 * GameMain.instance2.selectedIndex carries results across screens: each action sets it to 0, and
 * onActivate reads it after the confirm dialog.
 */
import javax.microedition.lcdui.Canvas;

/**
 * The race's pause menu with five buttons; index 2 buys a number (mode 0) or explains why not yet
 * (modes 1 and 2), and is hidden when playerState.isTargeted() is true.
 */
public final class PauseMenu extends MenuPanel
{
    private ToggleButton[] menuButtons = new ToggleButton[5];
    private GameHud levelMap;
    private PlayerState playerState;
    private int[] usedDigits;
    private int lastLanguage;
    private boolean confirmPending;
    private int mode;
    private boolean helpShown;
    private LineLayout helpLabel;

    public final void init(PlayerState playerState, GameHud levelMap, int[] usedDigits, int mode)
    {
        // Points MenuPanel's item fields at menuButtons, so the inherited navigation and drawing
        // work on these five buttons.
        itemCount = 5;
        items = menuButtons;

        this.playerState = playerState;
        this.usedDigits = usedDigits;
        this.mode = mode;
        helpShown = false;
        super.loadBackground(false);
        this.levelMap = levelMap;
        applyMenuState();
        layoutButtons();

        // Remembers the language so onActivate can rebuild the labels after a language change.
        lastLanguage = GameMain.language;
        confirmPending = false;
    }

    private void layoutButtons()
    {
        // --- Labels ---
        Text[] labels = new Text[5];
        labels[1] = Strings.get(0x73, null);
        labels[2] = Strings.get(0x48, null);
        labels[0] = Strings.get(0x75, null);
        labels[3] = Strings.get(0xD, null);
        labels[4] = Strings.get(0x76, null);

        int maxW = 0;
        BitmapFont font = GameMain.instance2.smallFont;

        for (int i = 0; i < itemCount; i++)
        {
            // Every button gets the width of the widest label plus three font baselines, so the
            // column has even edges.
            int w = font.measure(labels[i]) + 3 * font.baseline;
            if (w > maxW)
            {
                maxW = w;
            }
        }

        boolean hideIndex2 = false;

        // When targeted, button 2 is neither initialised nor positioned, so the buttons below it
        // move up one row.
        if (playerState.isTargeted())
        {
            menuButtons[2].visible = false;
            hideIndex2 = true;
        }

        for (int i = 0; i < itemCount; i++)
        {
            if (!hideIndex2 || i != 2)
            {
                menuButtons[i].init(labels[i], maxW, null);
            }
        }

        // Row pitch is the button image height plus a quarter; a 40 high image gives 50 per row,
        // 250 for the column and a top of 195.
        int columnHeight = (menuButtons[0].offImage.getHeight() + (menuButtons[0].offImage.getHeight() >> 2)) * itemCount;
        // The shift binds after the subtraction, so this is (360 - width) / 2; a 200 wide button
        // starts at 80.
        int x = 360 - menuButtons[0].width >> 1;
        int y = (640 - columnHeight) / 2;

        for (int i = 0; i < itemCount; i++)
        {
            if (!hideIndex2 || i != 2)
            {
                menuButtons[i].setOrigin(x, y);
                y += menuButtons[0].offImage.getHeight() + (menuButtons[0].offImage.getHeight() >> 2);
            }
        }

        // Rebuilding always returns the highlight to the first button.
        selectedIndex = 0;
        menuButtons[0].pressed = true;
    }

    public final void onActivate()
    {
        if(confirmPending)
        {
            // After the confirm dialog, a 0 left in GameMain.instance2.selectedIndex sets it to 1
            // and pops this menu as well; any other value keeps the menu open.
            if (GameMain.instance2.selectedIndex == 0)
            {
                GameMain.instance2.selectedIndex = 1;
                GameMain.instance2.screenStack.popMode();

                return;
            }

            confirmPending = false;
        }
        else
        {
            // Labels are rebuilt after a language change, and after returning from item 2 so that
            // the isTargeted check runs again; in both cases the highlight resets to the first
            // button.
            if (GameMain.language != lastLanguage || selectedIndex == 2)
            {
                layoutButtons();
            }

            GameMain.instance2.setPrimaryIcon(0);
            GameMain.instance2.setPrimaryVisible(true);
            GameMain.instance2.setSecondaryVisible(true);
            GameMain.instance2.setSecondaryIcon(2);
            GameMain.instance2.getHud().reset();
        }
    }

    public final void onKeyPressed(int action)
    {
        if (GameMain.instance2.isSecondaryKey(action))
        {
            // The secondary key first dismisses the help text; only when no text is shown does it
            // set 0 and close the menu.
            if (helpShown)
            {
                helpShown = false;
            }
            else
            {
                GameMain.instance2.selectedIndex = 0;
                GameMain.instance2.setSecondaryVisible(false);
                GameMain.instance2.screenStack.popMode();
            }
        }
        else
        {
            if (GameMain.instance2.isPrimaryKey(action))
            {
                // The primary soft key then takes the same path as fire and 5.
                action = Canvas.KEY_NUM5;
            }

            ModeStack modeStack = GameMain.instance2.screenStack;

            // Navigation keys are handled by the base menu
            if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.KEY_NUM2 || action == Canvas.KEY_NUM8 || action == Canvas.KEY_NUM4 || action == Canvas.KEY_NUM6)
            {
                super.onKeyPressed(action);
                return;
            }

            if (action == GameMain.instance2.fireKey || action == Canvas.KEY_NUM5)
            {
                // Every action starts from 0 here, which is also the value onActivate tests after
                // the confirm dialog.
                GameMain.instance2.selectedIndex = 0;
                switch (selectedIndex)
                {
                    case 0:
                        modeStack.popMode();
                        return;
                    case 1:
                    {
                        OptionsMenu optionsMenu = new OptionsMenu(true);
                        optionsMenu.onEnter();
                        GameMain.instance2.screenStack.pushMode(optionsMenu);
                        return;
                    }
                    case 2:
                    {
                        BitmapFont smallFont = GameMain.instance2.smallFont;

                        switch (mode)
                        {
                            case 1:
                            case 2:
                            {
                                helpShown = true;
                                // The text is laid out once at width 270 and kept, so later
                                // presses only set helpShown and fall through to return.
                                if (helpLabel == null)
                                {
                                    int textId;
                                    if (mode == 1)
                                    {
                                        textId = 0x15C;
                                    }
                                    else
                                    {
                                        textId = 0x15D;
                                    }
                                    helpLabel = new LineLayout();
                                    helpLabel.setSource(Strings.get(textId, null));
                                    helpLabel.measure(smallFont, 270);
                                    return;
                                }

                                break;
                            }
                            case 0:
                            {
                                // MoveDialog gets the same player state, HUD and digit array this
                                // menu was given in init.
                                MoveDialog moveDialog = new MoveDialog();
                                moveDialog.init(playerState, levelMap, usedDigits);
                                GameMain.instance2.screenStack.pushMode(moveDialog);
                                return;
                            }
                            default:
                            {
                                return;
                            }
                        }
                        return;
                    }
                    case 3:
                    {
                        HelpScreen helpScreen = new HelpScreen();
                        helpScreen.onEnter();
                        modeStack.pushMode(helpScreen);
                        return;
                    }
                    case 4:
                    {
                        ConfirmDialog confirm = new ConfirmDialog();
                        confirm.initLayout(null, Strings.get(0x156, null),
                                               null, null,
                                               GameMain.instance2.smallFont,
                                               GameMain.instance2.smallFont);
                        GameMain.instance2.screenStack.pushMode(confirm);
                        // onActivate checks the result in selectedIndex once the title screen returns.
                        confirmPending = true;
                        return;
                    }
                    default:
                    {
                        return;
                    }
                }
            }
        }
    }

    public final void onTick()
    {
        // Each tick reapplies the soft keys, which is how they follow helpShown after a key press
        // changes it.
        applyMenuState();
    }

    public final void onDeactivate()
    {
        // Recording the language here lets onActivate detect a change made on a screen pushed
        // above this one.
        lastLanguage = GameMain.language;
    }

    public final void onDraw(GraphicsWrapper g)
    {
        if (helpShown)
        {
            // While the help text is up, only the background and the text are drawn, and the
            // buttons are skipped.
            drawScreen(g, background, backgroundColor);
            BitmapFont font = GameMain.instance2.smallFont;
            font.alignment = 2;
            // Centred horizontally at 180 and vertically by the layout's height.
            font.drawText(g, helpLabel, 180, (640 - helpLabel.height) / 2);
            font.alignment = 0;
        }
        else
        {
            super.onDraw(g);
        }
    }

    private void applyMenuState()
    {
        if (!helpShown)
        {
            GameMain.instance2.setSecondaryIcon(2);
            GameMain.instance2.setSecondaryVisible(true);
            GameMain.instance2.setPrimaryIcon(0);
            GameMain.instance2.setPrimaryVisible(true);
        }
        else
        {
            // With the help text up, only the secondary key stays shown, as the way back to the
            // buttons.
            GameMain.instance2.setSecondaryIcon(2);
            GameMain.instance2.setSecondaryVisible(true);
            GameMain.instance2.setPrimaryVisible(false);
        }
    }
}
