/**
 * Scene that can show a randomly chosen sprite with an upper-cased
 * label next to its element group.
 */
public class TimedScene extends AudioPlayer {
    private FlaggedSprite picture;
    private TextRunLayout textBox;
    private ActorState panel;
    public ElementGroup sceneController;
    private ButtonState buttonState;
    private Group pictureGroup;
    private GameState timer;
    /**
     * -1 until loadTable rolls it with rollDie(0, 5); the same id picks the button resource and
     * the label.
     */
    private int loadedId = -1;
    /**
     * Selection saved in release and restored by resetState.
     */
    public int lastIndex;
    /**
     * When set, the picture, label and timer are used; otherwise only the element group and panel
     * are.
     */
    public boolean timed;

    public void linkTargets() {
        super.linkTargets();
        if (timed) {
            // The rolled resource's first value supplies the image shown in picture, which is then
            // placed with placeAt(picture, 8).
            FlaggedSprite source =
                    (FlaggedSprite)
                            buttonState.state.getValue(0);
            pictureGroup.attach(parentNode);
            picture.setImage(source.image);
            LayoutUtils.placeAt(picture, 8);
            CString label =
                    new CString(MenuBuilder.labelOf(loadedId));
            int length =
                    ByteUtils.lengthUntilZero(label.bytes);
            // upper-case the ASCII letters of the label
            for (int i = 0; i < length; i++) {
                byte c;
                // 97 to 122 are ASCII a to z, and subtracting 32 gives the capital, e.g. b (98)
                // becomes B (66); the loop stops at the first zero byte.
                if ((c = label.bytes[i]) >= 97 && c <= 122) {
                    c = (byte) (c - 32);
                    label.bytes[i] = c;
                }
            }
            textBox.setText(label);
        }
        // Runs in both modes.
        sceneController.relayout();
    }

    public boolean isInputActive(int keyCode) {
        boolean handled = true;
        switch (keyCode) {
            // Keys 103 and 102 send -119 to the element group with 2 and 1. Any other key goes
            // through proceed before the base sees it.
            case 103:
                sceneController.dispatch(sceneController,
                        -119, 2);
                break;
            case 102:
                sceneController.dispatch(sceneController,
                        -119, 1);
                break;
            default:
                handled = false;
                break;
        }
        if (!handled && !super.isInputActive(proceed(keyCode)))
            return false;
        return true;
    }

    public void loadTable() {
        super.loadTable();
        if (timed) {
            // buttonState must be fetched here, because linkTargets reads its first value.
            loadedId =
                    MathUtil.rollDie(0, 5);
            buttonState = ResourceCache.fetch(
                    MenuBuilder.idFor(loadedId, 0));
        }
    }

    public void bindContext() {
        super.bindContext();
        // Context value -1 is the element group and frame value 15 the panel; values 20 to 23 are
        // read only in timed mode.
        sceneController = (ElementGroup)
                context.getValue(-1);
        panel =
                (ActorState)
                        frameResource.state.getValue(15);
        if (timed) {
            StreamFrame frame =
                    frameResource.state;
            picture = (FlaggedSprite)
                    frame.getValue(20);
            textBox = (TextRunLayout)
                    frame.getValue(23);
            pictureGroup =
                    (Group)
                            frame.getValue(21);
            timer =
                    (GameState)
                            frame.getValue(22);
        }
    }

    public final void onPause() {
        super.onPause();
        if (timed)
            LayoutUtils.playForward(timer);
    }

    public final boolean isReady() {
        // E.g. a timer at 500 keeps the scene not ready.
        if (timed && timer.time < 750)
            return false;
        if (!super.isReady())
            return false;
        return true;
    }

    public void resetState() {
        super.resetState();
        // Clears the selection flag on the widget at lastIndex, then selects it through the group
        // so the saved choice returns.
        sceneController.
                getWidget(lastIndex).setSelected(false);
        sceneController.select(lastIndex, true);
        sceneController.setVisible(true);
        panel.setVisible(true);
    }

    public int proceed(int keyCode) {
        int cmd = keyCode;
        // Key -2 is replaced with the selected element's value.
        if (keyCode == -2)
            cmd = sceneController.getWidget(
                    sceneController.selectedIndex).value;
        return cmd;
    }

    public TimedScene(int kind, int resourceKey) {
        // Without the flag, the scene is built untimed.
        this(kind, resourceKey, false);
    }

    public TimedScene(int kind, int resourceKey,
                      boolean timed) {
        super(kind, resourceKey);
        this.timed = timed;
    }

    public final void onUpdate() {
        super.onUpdate();
        if (timed) {
            panel.setVisible(false);
            sceneController.setVisible(false);
            LayoutUtils.playBackward(timer, 750);
        }
    }

    public final boolean isEnabled() {
        // While the timer is above 0 the scene is not enabled.
        if (timed && timer.time > 0)
            return false;
        if (!super.isEnabled())
            return false;
        return true;
    }

    public void release() {
        if (sceneController != null) {
            // The index is saved before the group is dropped, so resetState can select it again.
            lastIndex = sceneController.selectedIndex;
            sceneController = null;
        }
        // The timer is disabled only when pictureGroup was bound, which happens only in timed mode.
        if (pictureGroup != null)
            LayoutUtils.stop(timer);
        if (picture != null) {
            // The image is cleared before the group is detached.
            picture.setImage(null);
            picture = null;
        }
        if (pictureGroup != null) {
            pictureGroup.attach(null);
            pictureGroup = null;
        }
        // buttonState is only fetched in timed mode, so it may be null.
        if (buttonState != null)
            ResourceCache.release(buttonState);
        super.release();
    }
}
