// The notebook tab: three groups of toggle options
public final class NotebookTabScreen extends CaseTabScreen {
	
	private ElementGroup widgets;
	private int firstGroupCount;
	private int secondGroupCount;
	private int thirdGroupCount;
	private int firstGroupSlot;
	private int secondGroupSlot;
	private int thirdGroupSlot;
	
	private ScrollController navigator;
	
	// Send the initial command to the stage
	public NotebookTabScreen() {
		super(37, 3113055);
		addFlags(4);
		
		ClueSession.instance().state.stage.applyEvent(27, 0, 0);
	}
	
	// Show the elements when the menu is entered
	public void onPrepare2() {
		super.onPrepare2();
		
		// Make sure the elements are active
		setEnabled(true);
	}

	// Toggle the option that matches the target, else let the parent handle it
	public boolean isInputActive(int target) {
		boolean active = false;
		
		// Get the state
		EnabledMask visited = ClueSession.instance().state.stage.visited;
		FlagSet marks = ClueSession.instance().state.stage.marks;
		PlaceFlags flags = ClueSession.instance().state.stage.flags;
		
		// Get the current sprite
		int current = widgets.selectedIndex;
		// The frame set below is on the sprite of the selected widget, child 2, not of the widget
		// found by tag.
		AnimatedSprite sprite = (AnimatedSprite)widgets.getWidget(current).childAt(2);
		
		// Find the widget index for the target
		int index = LayoutUtils.findByTag(widgets, target);
		// Only tags 56 to 78 are consumed here; the three ranges inside must stay disjoint,
		// because each later range check would toggle again on overlap.
		if(target >= 56 && target <= 78) {
			// Toggle the option in its group
			boolean on = true;
			// Track toggling indexes the visited array with the raw widget index, which assumes
			// track widgets occupy widget slots 0 to 5.
			if(target >= 56 && target <= 61) {
				// Toggle the track
				on = visited.enabled[index] == false;
				visited.enabled[index] = on;
			}
			
			// Handle a mark body
			if(target >= 62 && target <= 70) {
				// Marks share widget indices with the six tracks before them, so the mark array
				// index is the widget index minus 6, e.g. widget 6 maps to mark 0.
				on = marks.enabled[index - 6] == false;
				marks.enabled[index - 6] = on;
				if(on) {
					// The stage is told the new mark state with 1 for on and 0 for off, before the
					// follow-up commands and sound run.
					ClueSession.instance().state.stage.applyEvent(34, index - 6, 1);
				} else {
					ClueSession.instance().state.stage.applyEvent(34, index - 6, 0);
				}
				// Follow up on the changed mark
				drainCommands();
				flushAudio();
			}
			
			// Handle a flag body
			if(target >= 71 && target <= 78) {
				// Flags come after six tracks and nine marks, so widget 15 maps to flag 0.
				on = flags.flags[index - 6 - 9] == false;
				flags.flags[index - 6 - 9] = on;
			}
			
			// Handle switching the sprite
			if(on) {
				// Mark the sprite
				sprite.setFrame(2);
			} else {
				// unmark the sprite
				sprite.setFrame(3);
			}
			
			// Consume the message
			active = true;
		}
		// Make sure the text is updated
		refreshMarks();
		
		// Call the parent if we haven't handled the target
		if(active == false) {
			// Only unhandled targets reach the parent; a handled target always returns true.
			return super.isInputActive(target);
		}
		
		return active;
	}
	
	// Load the base resources for the menu
	public void loadTable() {
		super.loadTable();
	}

	// Bind the base elements and sub-elements for the menu
	public void bindContext() {
		super.bindContext();
		
		// Get the elements we care about
		this.rootGroup = (Group)host.state.getValue(0);
		this.widgets = (ElementGroup)host.state.getValue(3);
		
		// Set up the scrolling utility
		this.navigator = new ScrollController((Group)widgets.childAt(2));
		// Restores the saved scroll position once the list is bound.
		navigator.loadPosition();
	}

	// Make sure we reset the panel
	public void resetState() {
		super.resetState();
		
		// Reset the widgets
		resetAndRestart();
		// The widgets are laid out again only while the board view is hidden.
		if(boardView.visible == false) {
			widgets.relayout();
		}
	}

	// Handle selecting the option and refreshing the marks
	public boolean handleMessage(SceneNode sender, int message, int value) {
		// Message -104 is ignored while the menu panel is busy, so no restyle or scroll happens
		// mid-transition.
		if(message == -104 && boardView.visible == false) {
			// Make sure the widgets and marks are refreshed
			resetAndRestart();
			refreshMarks();
			navigator.scrollToTarget();
			
			// Make sure the state is updated
			ClueSession.instance().state.stage.state = (byte)widgets.selectedIndex;
		}
		
		// The parent receives every message, -104 included.
		return super.handleMessage(sender, message, value);
	}

	// Show only the available options and lay out the groups
	public void linkTargets() {
		super.linkTargets();

		// Disable the tracks
		int startIndex = -1;
		this.firstGroupCount = 0;
		for(int i = 0; i < 6; i++) {
			// Track i has tag 56 + i; the track is offered only if the stage has that slot.
			boolean enabled = ClueSession.instance().state.stage.hasSlot(i);
			// Widgets are found by tag here, so this loop does not depend on their order.
			int loc = LayoutUtils.findByTag(widgets, i + 56);
			if(startIndex == -1 && enabled) {
				startIndex = loc;
			}
			if(enabled) {
				firstGroupCount++;
			}
			
			// Disabled rows stay in the list but get no height in the layout loop below.
			widgets.getWidget(loc).setEnabled(enabled);
		}
		// A group with no enabled entry leaves its slot at -1, which shiftSlot and getWidget below
		// then receive unchecked.
		firstGroupSlot = startIndex;
		
		// Disable the marks
		startIndex = -1;
		this.secondGroupCount = 0;
		for(int i = 0; i < 9; i++) {
			boolean enabled = ClueSession.instance().state.stage.hasAttachedNode(i);
			int loc = LayoutUtils.findByTag(widgets, i + 62);
			if(startIndex == -1 && enabled) {
				startIndex = loc;
			}
			if(enabled) {
				secondGroupCount++;
			}
			
			widgets.getWidget(loc).setEnabled(enabled);
		}
		secondGroupSlot = startIndex;
		
		// Disable the flags
		startIndex = -1;
		this.thirdGroupCount = 0;
		for(int i = 0; i <= 7; i++) {
			boolean enabled = ClueSession.instance().state.stage.hasNodeOfType(i);
			int loc = LayoutUtils.findByTag(widgets, i + 71);
			if(startIndex == -1 && enabled) {
				startIndex = loc;
			}
			if(enabled) {
				thirdGroupCount++;
			}
			
			widgets.getWidget(loc).setEnabled(enabled);
		}
		thirdGroupSlot = startIndex;

		// Reset all the text panels
		this.overlay.layout(this.rootGroup, 2);
		this.statusBar.attach(this.rootGroup);
		this.boardView.attach(this.rootGroup);
		
		// Shift the first element of each group
		shiftSlot(firstGroupSlot);
		shiftSlot(secondGroupSlot);
		shiftSlot(thirdGroupSlot);

		// Lay out the widgets from top to bottom
		int top = 0;
		// Disabled widgets are still positioned but add no height, so hidden rows take no space.
		for(int i = 0, count = widgets.visibleCount; i < count; i++) {
			// Get the current widget
			ToggleWidget widget = widgets.getWidget(i);
			// Y is set from top for every row, replacing the 51 px lift from shiftSlot; only its X
			// of 102 and the children's downward move remain.
			widget.setPosition(widget.x, (short)top);
			
			// Move accordingly
			if(widget.enabled) {
				// Handle a subtitle
				if(i == secondGroupSlot || i == thirdGroupSlot) {
					// The first rows of the second and third groups get 51 px more above them, the
					// room for their subtitles.
					top += 51;
				}
				top += widgets.getWidget(i).height;
			}

			// Toggle accordingly
			widget.setVisible(widget.enabled);
		}
		
		// Set up the navigation
		navigator.setSource(widgets);
		
		// Re-layout the two subgroup indicators
		Group content = (Group)widgets.childAt(0);
		
		// Get the children to modify
		SceneNode firstTitle = content.childAt(1);
		// Children 1 to 5 of the content group are taken as the titles and the third group, so
		// that child order must hold.
		SceneNode secondTitle = (Group)content.childAt(2);
		SceneNode thirdTitle = content.childAt(3);
		SceneNode fourthTitle = (Group)content.childAt(4);
		SceneNode thirdGroup = content.childAt(5);
		
		// Relayout the first group
		firstTitle.setPosition((short)(firstGroupCount * 51 + 8), firstTitle.y);
		// The second title sits 65 below the end of the first title.
		secondTitle.setPosition(secondTitle.x, (short)(firstTitle.y + firstTitle.height + 65));
		// X is the group's row count times 51 plus 8; e.g. 3 marks give 161.
		thirdTitle.setPosition((short)(secondGroupCount * 51 + 8), thirdTitle.y);
		// Passes thirdTitle.x, so the X set just above is kept.
		thirdTitle.setPosition(thirdTitle.x, (short)(secondTitle.y + secondTitle.height));
		
		// Relayout the first body
		SceneNode subtitle = widgets.getWidget(secondGroupSlot);
		// The first mark row is pushed 51 down to clear the subtitle placed above it.
		subtitle.setPosition(subtitle.x, (short)(subtitle.y + 51));
		
		// Relayout the second subgroup
		fourthTitle.setPosition(fourthTitle.x, (short)(thirdTitle.y + thirdTitle.height + 65));
		// Same rule for the flags; e.g. 8 flags give 416.
		thirdGroup.setPosition((short)(thirdGroupCount * 51 + 8), thirdGroup.y);
		thirdGroup.setPosition(thirdGroup.x, (short)(fourthTitle.y + fourthTitle.height));
		
		// Relayout the second body
		SceneNode lastSubtitle = widgets.getWidget(thirdGroupSlot);
		lastSubtitle.setPosition(lastSubtitle.x, (short)(lastSubtitle.y + 51));

		// Relayout the two marks for the two separators
		SceneNode mark_a = (ToggleWidget)content.childAt(30);
		// Children 30 and 31 are taken as the two separator marks.
		SceneNode mark_b = (ToggleWidget)content.childAt(31);
		// The separator marks are aligned with the tops of the shifted group-start rows.
		mark_a.setPosition(mark_a.x, subtitle.y);
		mark_b.setPosition(mark_b.x, lastSubtitle.y);
		
		int index = ClueSession.instance().state.stage.state;
		// A stored state of -1 means nothing was selected yet, so selection falls back to the
		// first enabled track.
		if(index == -1) {
			index = firstGroupSlot;
		}
		
		// Select the last selected row
		widgets.select(index, false);
		
		// Update the scroll position
		navigator.updateScroll();
		refreshMarks();
		
		// Commands are sent only after marks and scrolling are set, so they see the final
		// selection.
		drainCommands();
	}
	
	// Reset the widgets
	private void resetAndRestart() {
		// Style each widget
		for(int i = 0, count = widgets.visibleCount; i < count; i++) {
			// Get the current widget
			ToggleWidget widget = widgets.getWidget(i);
			
			// Make sure it is toggled properly
			LayoutUtils.showToggle(widget, (AnimatedSprite)widget.childAt(2), !widget.selected);
		}
	}
	
	// Send the timed command of the menu
	public void onTick2() {
		setKeys(7, 56, 1, -60);
	}
	
	// Shift the widget up and move its children down
	private void shiftSlot(int id) {
		// id is a group's first enabled row; -1 when the group has none.
		ToggleWidget widget = widgets.getWidget(id);
		// The group's first row moves to X 102 and up 51 while its children move down 51, so the
		// children stay in place and the row gains a 51 pixel header above them.
		widget.setPosition((short)102, widget.y);
		widget.setPosition(widget.x, (short)(widget.y - 51));
		
		// Move all elements downward
		for(int i = 0; i < widget.childCount(); i++)
		{
			SceneNode child = widget.childAt(i);
			// Each child moves down exactly as far as the row is lifted, 51 px.
			child.setPosition(child.x, (short)(child.y + 51));
		}
	}

	// Hide the elements when leaving
	public void onFinish2() {
		super.onFinish2();
		
		// Disable the elements
		setEnabled(false);
	}
	
	// Make sure the scroller is dropped
	public void release() {
		// The scroller is dropped before the parent release so it holds no references to released
		// elements.
		this.navigator = null;
		
		// Release members
		super.release();
	}

	// Make the elements enabled or disabled
	private void setEnabled(boolean value) {
		// Both bars follow the rows' visibility.
		widgets.secondaryBar.visible = value;
		widgets.primaryBar.visible = value;
		for(int i = 0, count = widgets.visibleCount; i < count; i++) {
			widgets.getWidget(i).visible = value;
		}
	}

	// Make sure the grid is right
	public void onRefresh() {
		// Make sure the widgets are in the right spot
		widgets.relayout();
	}
	
	// Refresh the marks to the proper text
	private void refreshMarks() {
		// Determine the text to display
		statusBar.refresh();
		int focusIndex = widgets.selectedIndex;
		// The widget's value holds its tag, so the ranges match those in isInputActive.
		int type = widgets.getWidget(focusIndex).value;
		
		// See which body we are dealing with
		if(type >= 56 && type <= 61) {
			// Use the track slot
			CString build = new CString((CString)context.getValue(ClueSession.instance().state.stage.visited.enabled[focusIndex] ? 9 : 8));
			// Text 9 when the track is visited, 8 when not; slot A is filled with the track index.
			MenuBuilder.replaceSlotA(build, focusIndex);
			statusBar.enter(build);
		} else if(type >= 62 && type <= 70) {
			// Use the mark slot
			CString build = new CString((CString)context.getValue(ClueSession.instance().state.stage.marks.enabled[focusIndex - 6] ? 11 : 10));
			// Text 11 for a set mark, 10 for a clear one.
			MenuBuilder.replaceSlotB(build, focusIndex - 6);
			statusBar.enter(build);
		} else if(type >= 71 && type <= 78) {
			// Use the flag slot
			CString build = new CString((CString)context.getValue(ClueSession.instance().state.stage.flags.flags[focusIndex - 6 - 9] ? 13 : 12));
			// Text 13 for a set flag, 12 for a clear one.
			MenuBuilder.replaceSlotC(build, focusIndex - 6 - 9);
			statusBar.enter(build);
		}
	}
}
