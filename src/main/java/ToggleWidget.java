/**
 * A selectable widget whose every state change is gated by enabled and announced with dispatch.
 * Pressed changes send -127, selection changes and timer ticks send -125, a refreshing press sends
 * -124 and enabled changes send -126. When active, selecting it registers it, so onValue sends
 * -125 with 2 at intervals. readFrom loads target, enabled, kind, value and active from the
 * stream.
 */
public final class ToggleWidget extends Group {
    public byte kind = -1;
    private int timer;
    public boolean enabled;
    public boolean pressed;
    /**
     * Code that PlayScreen sets from the purchase manager and compares with pressed keys.
     */
    public short value;
    public boolean selected;
    private boolean active;

    private SceneNode target;

    public final void setSelected(boolean flag) {
        if (!enabled) {
            return;
        }
        // Repeating the current state sends no message.
        if (flag == selected) {
            return;
        }

        applyState(flag);

        int code = flag ? 1 : 0;

        dispatch(this, -125, code);
    }

    public final void updatePressed(boolean pressed, boolean refresh, boolean selectedState) {
        if (!enabled) {
            return;
        }

        // -127 goes out only when pressed changes, but -124 goes out on every refreshing press,
        // even a repeated one.
        if (pressed != this.pressed) {
            this.pressed = pressed;
            {
                int val = this.pressed ? 1 : 0;
                dispatch(this, -127, val);
            }
        }
        if ((pressed) && (refresh)) {
            int code = selectedState ? 1 : 0;
            dispatch(this, -124, code);
        }
    }

    private void applyState(boolean value) {
        selected = value;
        if (active) {
            if (selected) {
                // The negative start delays the first tick. With deltas of 100, timer goes -250,
                // -150, -50, 50, 150, 250, so the sixth call sends the first -125 with 2.
                timer = -350;
                register();
            } else {
                unregister();
            }
        }
    }

    public final void setHighlight(boolean flag) {
        updatePressed(flag, false, true);
    }

    public ToggleWidget() {
    }

    public final void onValue(int id, int val) {
        timer += val;
        if (timer > 150) {
            dispatch(this, -125, 2);
            // Resets to 0 and drops the excess, so with deltas of 100 later ticks come every
            // second call.
            timer = 0;
        }
    }

    public final boolean handleMessage(SceneNode caller, int msgId, int val) {
        // Messages -121, -120 and -119 with val 5 set the selection directly: -121 clears it and
        // the other two set it.
        if (((msgId < -121) || (msgId > -119)) || val != 5) {
            switch (msgId) {
                case -118: {
                    reset();
                    return true;
                }
                // Only deselects while the widget is pressed.
                case -117: {
                    if (enabled) {
                        if (pressed) {
                            setSelected(false);
                        }
                    }
                    return true;
                }
                // Presses with refresh, sending -124 with 1, then selects.
                case -115:
                case -116: {
                    if (enabled) {
                        updatePressed(true, true, true);
                        setSelected(true);
                    }
                    return true;
                }
                case -113:
                case -114: {
                    reset();
                    return true;
                }
                default: {
                    return super.handleMessage(caller, msgId, val);
                }
            }
        } else {
            setSelected(msgId != -121);
            return true;
        }
    }

    /**
     * Fields are read in the stream's fixed order: target, enabled, kind, value, active.
     */
    public final void readFrom(StreamFrame stream) {
        super.readFrom(stream);

        target = (SceneNode) stream.readObject((byte) 67, true, false);

        enabled = stream.readBoolean();
        kind = stream.readByte();
        value = stream.readShort();

        active = stream.readBoolean();
    }

    /**
     * Only a selected widget is cleared, and it sends -125 with 3. If active, applyState also
     * unregisters it.
     */
    private void reset() {
        if (selected) {
            applyState(false);

            dispatch(this, -125, 3);
        }
    }

    /**
     * Disabling clears the selection and highlight while enabled is still true, because both calls
     * return early once the widget is disabled.
     */
    public final void setEnabled(boolean v) {
        if (v == enabled) {
            return;
        }

        if (!v) {
            reset();

            setHighlight(false);
        }

        enabled = v;

        {
            int val = enabled ? 1 : 0;
            dispatch(this, -126, val);
        }

        if (!enabled) {
            if (isFocused()) {
                unfocus();
            }
        }
    }

    /**
     * Falls back to the widget itself when disabled or when no target was read.
     */
    public final SceneNode getTarget() {
        if (enabled) {
            if (target != null) {
                return target;
            }
        }

        return this;
    }
}
