/**
 * Redraws ToggleWidget skins according to the widget's depth code: handleEvent dispatches on
 * depth, and each branch sets visibility, animation frames, or a combination of background, text
 * style and arrows. applyFrame, drawPanelSimple and showArrows each fetch a shared ButtonState by
 * id from ResourceCache, take parts from its StreamFrame by index and release it before returning.
 * Disabled widgets are left untouched except for depths -14, -7, -8 and -9, which also handle the
 * disabled case.
 */
public final class StateUpdater {

	/**
	 * Background priority is value 13 when disabled, then 11 when pressed, then 13 when flag is
	 * set, else 12; a pressed and highlighted widget also gets overlay 15 on its parent at y =
	 * height - 2, and child 6 of the group is stretched to width w with its height kept.
	 */
	private static void applyFrame(ToggleWidget widget, int w, int slot,
			boolean flag, boolean highlight) {
		ButtonState bs = ResourceCache.fetch(65538);
		StreamFrame frame = bs.state;
		Group group = (Group) widget.childAt(slot);
		boolean pressed = widget.pressed;
		BlockData bgColor = (BlockData) frame.getValue(12);
		if (!widget.enabled)
			bgColor = (BlockData) frame.getValue(13);
		else if (pressed)
			bgColor = (BlockData) frame.getValue(11);
		else if (flag)
			bgColor = (BlockData) frame.getValue(13);
		if (pressed && highlight) {
			SceneNode overlay = (ActorState) frame.getValue(15);
			overlay.attach(widget.parent);
			overlay.setPosition((short) 0, (short) (widget.height - 2));
		}
		MenuBuilder.attachA(group, w, 0, bgColor);
		FlaggedSprite bg = (FlaggedSprite) group.childAt(6);
		bg.setSize((short) w, bg.getSize()[1]);
		ResourceCache.release(bs);
	}

	/**
	 * Later setStyle calls override earlier ones: the base style comes from pressed, flag or
	 * default, enabled then forces the pressed style, and focused wins last; for example, pressed
	 * false, enabled true and focused true end with the focus style at x 4.
	 */
	private static void drawPanelSimple(TextRunLayout layout, boolean pressed,
			boolean enabled, boolean flag, boolean focused) {
		ButtonState bs = ResourceCache.fetch(5439654);
		StreamFrame frame = bs.state;
		PanelFrame pressedStyle = (PanelFrame) frame.getValue(0);
		PanelFrame defaultStyle = (PanelFrame) frame.getValue(4);
		PanelFrame flagStyle = (PanelFrame) frame.getValue(5);
		PanelFrame focusStyle = (PanelFrame) frame.getValue(3);
		if (pressed)
			layout.setStyle(pressedStyle);
		else if (flag)
			layout.setStyle(flagStyle);
		else
			layout.setStyle(defaultStyle);
		if (enabled)
			layout.setStyle(pressedStyle);
		if (focused)
			layout.setStyle(focusStyle);
		// Text starts 13 pixels in when pressed, otherwise 4.
		int offX = 4;
		if (pressed)
			offX = 13;
		layout.setPosition((short) offX, layout.y);
		ResourceCache.release(bs);
	}

	private static void showArrows(ToggleWidget widget) {
		ButtonState bs = ResourceCache.fetch(65538);
		StreamFrame frame = bs.state;
		Group parent = widget.parent;
		Group dpad = (Group) frame.getValue(27);
		dpad.setVisible(true);
		// Places the shared arrow group 18 pixels left of the widget's right edge and 5 above its
		// height; its final visibility follows widget.visible.
		dpad.setPosition((short) (widget.x + widget.width - 18), (short) (widget.height - 5));
		dpad.setVisible(widget.visible);
		dpad.attach(parent);
		LayoutUtils.updateArrows(widget, dpad);
		ResourceCache.release(bs);
	}

	private static void drawPanelSimple(TextRunLayout layout, boolean pressed,
			boolean enabled, boolean flag) {
		// Same as the five-argument form with focus off.
		drawPanelSimple(layout, pressed, enabled, flag, false);
	}

	public static void handleEvent(SceneNode sprite, int code, int arg) {
		if (!(sprite instanceof ToggleWidget))
			return;
		ToggleWidget widget = (ToggleWidget) sprite;
		byte depth = widget.depth;
		// Depth -1, like any depth not listed below, makes no change.
		if (depth == -1)
			return;
		int skinWidth;
		TextRunLayout layout;
		if (depth == -5) {
			drawPanelAlt(widget, true);
			return;
		} else if (depth == -4) {
			drawPanelAlt(widget, false);
			return;
		} else if (depth == -6) {
			if (widget.enabled) {
				boolean pressed = widget.pressed;
				// Depth -6 draws a 327-wide background when pressed, otherwise 285, using child 1
				// and text child 3.
				skinWidth = pressed ? 327 : 285;
				applyFrame(widget, skinWidth, 1, false, true);
				layout = (TextRunLayout) widget.childAt(3);
				drawPanelSimple(layout, pressed, false, false);
				showArrows(widget);
			}
			return;
		} else if (depth == -10) {
			if (widget.enabled) {
				boolean pressed = widget.pressed;
				boolean highlight = widget.selected;
				skinWidth = pressed ? 326 : 204;
				// Depth -10 always widens the widget to 326, even though the unpressed background
				// is only 204 wide; selected drives both the background flag and the enabled
				// style.
				widget.setSize((short) 326, widget.getSize()[1]);
				applyFrame(widget, skinWidth, 0, highlight, false);
				layout = (TextRunLayout) widget.childAt(1);
				drawPanelSimple(layout, pressed, highlight, false);
			}
			return;
		} else if (depth == -14) {
			ToggleWidget toggle = widget;
			SceneNode first = toggle.childAt(0);
			SceneNode second = toggle.childAt(1);
			if (toggle.enabled) {
				// Child 0 shows when the toggle is unselected and child 1 when it is selected; a
				// disabled toggle shows only child 0.
				boolean showFirst = !toggle.selected;
				first.setVisible(showFirst);
				second.setVisible(toggle.selected);
			} else {
				first.setVisible(true);
				second.setVisible(false);
			}
			return;
		} else if (depth == -7) {
			widget.setVisible(widget.enabled);
			return;
		} else if (depth == -8 || depth == -9) {
			ToggleWidget toggle = widget;
			AnimatedSprite anim = (AnimatedSprite) toggle.childAt(0);
			byte toggleDepth = toggle.depth;
			// A disabled toggle keeps its frame and is hidden by the setVisible below; depth -8
			// uses frames 0 and 1 and depth -9 uses frames 2 and 3 for unselected and selected.
			if (!toggle.enabled) {
			} else if (toggle.selected) {
				if (toggleDepth == -8)
					anim.setFrame(1);
				else
					anim.setFrame(3);
			} else if (toggleDepth == -8)
				anim.setFrame(0);
			else
				anim.setFrame(2);
			toggle.setVisible(toggle.enabled);
			return;
		} else if (depth == -11) {
			if (widget.enabled) {
				boolean pressed = widget.pressed;
				skinWidth = pressed ? 334 : 276;
				layout = (TextRunLayout) widget.childAt(1);
				boolean skinFlag = false;
				boolean panelFlag = false;
				// Value 55 switches both the background and the text to their flag styles.
				if (widget.value == 55) {
					skinFlag = true;
					panelFlag = true;
				}
				applyFrame(widget, skinWidth, 0, skinFlag, false);
				drawPanelSimple(layout, pressed, false, panelFlag);
				Group group = (Group) widget.childAt(2);
				// Every sprite in child group 2 shows frame 1 when pressed, otherwise frame 0.
				int frameIndex = pressed ? 1 : 0;
				for (int ch = 0; ch < group.childCount(); ch++) {
					AnimatedSprite anim = (AnimatedSprite) group.childAt(ch);
					anim.setFrame(frameIndex);
				}
				// Hides the arrow group that showArrows may have shown.
				ButtonState bs = ResourceCache.fetch(65538);
				((Group) bs.state.getValue(27)).setVisible(false);
				ResourceCache.release(bs);
			}
			return;
		}
	}

	private static void drawPanelAlt(ToggleWidget widget, boolean alt) {
		if (!widget.enabled)
			return;
		boolean pressed = widget.pressed;
		// Shared by depths -5 and -4: width 294 when pressed, otherwise 285, with the focus style
		// only for -5 when not pressed.
		int skinWidth = pressed ? 294 : 285;
		widget.setSize((short) skinWidth, widget.getSize()[1]);
		applyFrame(widget, skinWidth, 0, false, true);
		TextRunLayout layout = (TextRunLayout) widget.childAt(1);
		boolean focusFrame = (alt && !pressed);
		drawPanelSimple(layout, pressed, false, false, focusFrame);
		showArrows(widget);
	}
}
