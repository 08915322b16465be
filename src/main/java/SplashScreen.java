/** Start-up screen: language choice, first menu and the logo sequence.
*/

public final class SplashScreen extends Screen
{
 private Picture firstLogo;
 private Picture secondLogo;
 private Picture currentLogo;

 private Timer splashTimer = new Timer();
 /**
  * Stages run 4, then 5 when no language is found, then 0 for the sound question and menu, then 1,
  * 3 and 2 for the three logos, after which the main menu is pushed.
  */
 private int stage;
 private int logoY;
 
 private ToggleButton menu;

 /**
  * Stage starts at 4, so the first onActivate decides whether to ask for the language.
  */
 public void onEnter()
 {
  firstLogo = new Picture();
  secondLogo = new Picture();

  firstLogo.load("ea.png");
  secondLogo.load("hasbro.png");
  
  stage = 4;
  menu = new ToggleButton();
  
  BitmapFont currentFont = GameMain.instance2.smallFont;
  int menuWidth = 0;
  // Both labels are measured so the button fits the wider one plus three baselines, e.g. a width
  // of 100 and a baseline of 10 give 130, placed at x = 115.
  Text[] labels = new Text[] { Strings.get(112, null), Strings.get(113, null)};
  menuWidth = 0;
  for (int i = 0; i < 2; i++)
  {
   int width = currentFont.measure(labels[i]);
   if (width > menuWidth) menuWidth = width;
  }
  menuWidth = menuWidth + 3*currentFont.baseline;

  menu.init(labels[0], menuWidth, null);
  menu.addItem(labels[1]);
  
  menu.selectedIndex = 0;
  
  menu.setOrigin((360 - menuWidth) / 2, (640 - menu.offImage.getHeight()) / 2);
  
  // logoY centres a logo vertically and is recomputed whenever currentLogo changes.
  logoY = (640 - firstLogo.getHeight()) / 2;
  GameMain.instance2.setPrimaryVisible(false);
  GameMain.instance2.setSecondaryVisible(false);
 }

 public void onTick()
 {
  // Pushes the language menu; the choice is read back in onActivate while stage is still 5.
  if (stage == 5)
  {
   LanguageMenu languageMenu = new LanguageMenu();
   languageMenu.loadBackground(false);
   GameMain.instance2.screenStack.pushMode(languageMenu);
   return;
  }

  if (stage != 0 && stage != 4)
  {
   boolean advance = false;

   // When FASTLOGOS is set, the stage advances on each tick without waiting for the timer.
   if (Engine.readProperty("FASTLOGOS") != null)
   {
    advance = true;
   }
   
   if (splashTimer.isDone())
   {
    advance = true;
   }

   if (advance == true) 
   {
    switch(stage)
    {
     case 1:
      stage = 3;
      splashTimer.start(3000);
      currentLogo = secondLogo;
      break;
      
     case 3:
      stage = 2;
      splashTimer.start(3000);
      currentLogo = GameMain.instance2.splashImage;
      break; 
      
     // Reached from stage 2, once the splash image has had its three seconds.
     default:
      MainMenuScreen mainMenu = new MainMenuScreen();
      mainMenu.onEnter();
      GameMain.instance2.screenStack.pushMode(mainMenu);
      GameMain.instance2.menuState.enabled = true;
      break;
    }
    
    if (currentLogo != null)
    {
     logoY = (640 - currentLogo.getHeight()) / 2;
    }

   }
   return;
  }

  // Reached in stages 0 and 4; the answer to this dialog is read from selectedIndex in onActivate.
  ConfirmDialog dialog = new ConfirmDialog();
  dialog.initLayout(null, Strings.get(200, null), null, null, 
   GameMain.instance2.smallFont, GameMain.instance2.smallFont);

  GameMain.instance2.screenStack.pushMode(dialog);

 }

 public void onActivate()
 {
  if (stage == 4)
  {
   // Without the LIFEO record store, a language is looked up, and a negative index sends the
   // screen to the language menu.
   if (!RmsStorage.storeExists("LIFEO"))
   {
    GameMain instance = GameMain.instance2;
    int index = 0;

    index = Strings.findLanguage(-1);

    if (index >= 0)
    {
     instance.setLanguage(index);
     stage = 0;
    }
    else
    {
     stage = 5;
    }
   }
   else
   {
    stage = 0;
   }
   return;
  }

  if (stage == 0)
  {
   GameMain instance = GameMain.instance2;

   int answer = instance.selectedIndex;
   ProfileManager options = instance.getOptions();

   // The saved game is loaded before the answer is applied, and the profile is reset only when
   // loading failed; answer 0 turns sound on and any other answer turns it off.
   boolean fileWasLoaded = instance.loadGame();

   if (answer == 0)
   {
    options.setSoundOn(true);

    //If the profile wasn't loaded, then creating a new profile.
    if (!fileWasLoaded)
    {
     options.reset(true);
    }
   }
   else
   {
    options.setSoundOn(false);

    if (!fileWasLoaded)
    {
     //Player profile was not loaded, init new game.
     options.reset(true);
    }
   }

   // The first logo starts its three-second timer, and the game is saved after the sound choice is
   // set.
   stage = 1;      

   splashTimer.start(3000); 
   currentLogo = firstLogo;

   GameMain.instance2.menuState.enabled = false;

   GameMain.instance2.saveGame();
   
   return;
  }
  
  if (stage == 5)
  {
   GameMain instance = GameMain.instance2;
   int index = instance.selectedIndex;

   GameMain.instance2.setLanguage(index);
   stage = 0;
  }
 }

 public void onDeactivate()
 {
 }

 public void onDraw(GraphicsWrapper g)
 {
  MenuPanel.drawGradient(g, 0x80CEFF, 0xF8FCFC, 0, 0, 360, 640, false);
  
  // In stage 0 only the menu is painted over the gradient.
  if (stage == 0)
  {
   menu.paint(g);
   return;
  }
  
  if (currentLogo != null)
  {
   int x = 360 - currentLogo.getWidth();
   x /= 2;
   
   currentLogo.draw(g, x, logoY);
  }
 }

 public void onKeyPressed(int keyCode)
 {
 }
}
