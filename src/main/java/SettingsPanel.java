// Settings menu for setting the settings!
public final class SettingsPanel extends BaseScene {
	// Panels and the boundary of the settings menu
	public ToggleWidget mainPanel;
	public ToggleWidget infoPanel;
	public FlaggedSprite boundary;
	public boolean visible;
	public boolean focused;
	public boolean enabledFlag;
	
	// The back button and the toggle buttons to select
	public FlaggedSprite backButton;
	public FlaggedSprite[] buttons = null;
	
	// Mode that is currently in use
	public int mode;
	
	// Element from the layout whose input is disabled on release
	public GameState cursor;
	
	// Creates a new settings panel
	public SettingsPanel(StateNode parent) {
		super(parent);
		this.mode = 0;
		this.visible = true;
		this.focused = true;
		this.enabledFlag = true;
	}
	
	// Load the resources and prepare the button slots
	public final void prepare() {
		super.prepare();
		this.host = ResourceCache.fetch(1605681);
		// Eight button slots start out empty and are filled in load, which must run after create.
		this.buttons = new FlaggedSprite[8];
		for(int i = 0; i < buttons.length; i++) {
			this.buttons[i] = null;
		}
	}
	
	// Set the focus and show or hide the panels
	public final void setFocused(boolean focused) {
		this.focused = focused;
		// Visibility always follows focus, so an unfocused panel is also hidden.
		this.visible = focused;
		mainPanel.setVisible(focused);
		infoPanel.setVisible(focused);
	}
	
	// Load the proper settings
	public final void load() {
		// Load in the base resources
		super.load();
		
		// Bind the elements from the layout
		this.view = (Group)host.state.getValue(0);
		this.boundary = (FlaggedSprite)host.state.getValue(2);
		this.mainPanel = (ToggleWidget)host.state.getValue(3);
		this.infoPanel = (ToggleWidget)host.state.getValue(4);
		for(int i = 0; i < 8; i++) {
			this.buttons[i] = (FlaggedSprite)host.state.getValue(i + 5);	
		}
		this.backButton = (FlaggedSprite)host.state.getValue(13);
		this.cursor = (GameState)host.state.getValue(1);
	}
	
	// Attach the panel and turn off its visibility
	public final void attach(Group screen) {
		super.attach(screen);
		// The panel starts hidden after attach until setMode chooses a non-zero mode.
		view.setVisible(false);
		backButton.setVisible(false);
		boundary.setVisible(false);
	}
	
	// Free all the resources
	public final void release() {
		// Free stuff
		this.boundary = null;
		this.infoPanel = null;
		this.mainPanel = null;
		this.backButton = null;
		this.buttons = null;
		// Input on the cursor element is disabled before its reference is dropped.
		LayoutUtils.stop(cursor);
		this.cursor = null;
		
		// Free base members
		super.release();
		// The host is released after the parent release, which may still use it.
		ResourceCache.release(this.host);
	}

	// Check if we have a visible resource
	public final boolean hasView() {
		return this.host.isReady();
	}
	
	// Check if the given point lies on the settings panel
	public final boolean validate(short[] point) {
		// Check the boundary and the box spanned by the first and last buttons
		short x = point[0];
		short y = point[1];
		// Besides the boundary, a point counts if it lies in the box from the first button's
		// corner to the last button's corner.
		if(MenuBuilder.containsPoint(boundary, point) ||
				(buttons[0].getAbsoluteX() <= x && buttons[0].getAbsoluteY() <= y && buttons[7].getAbsoluteX() >= x && buttons[7].getAbsoluteY() >= y)) {
			// The point is on the panel
			return true;
		}
		return false;
	}

	// Set the current mode for the settings panel
	public final void setMode(int nextMode) {
		this.mode = nextMode;
		// Mode 0 hides the view; any other mode shows it.
		if(mode == 0) {
			this.view.setVisible(false);
		} else {
			this.view.setVisible(true);
		}
	}
}
