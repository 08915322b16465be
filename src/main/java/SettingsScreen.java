/**
 * Keeps three on/off toggles, held in context slots 5, 6 and 7, in step with SoundEffects.enabled,
 * SoundEffects.isReady() and playerState.editMode. Each sync method writes an on or off code into
 * its toggle's value and then calls syncOptions, which redraws all three indicator sprites from
 * those codes. linkTargets and isInputActive resync after the base class acts, and presses on a
 * sound or music toggle holding its off code are followed by audio feedback. Every tick saves
 * state through saveManager.
 */
public final class SettingsScreen extends TimedScene {
    public final void linkTargets() {
        super.linkTargets();
        // Sound state is refreshed before the toggles are synced from it below.
        ClueSession.instance().state.sounds.refresh();
        StateNode sn = nextNode;
        // Opened from the pause menu (kind 20), it drops the element tagged -43 before the cells are laid out, so the grid never
        // leaves a gap for it.
        if (sn != null && sn.kind == 20) {
            int idx = LayoutUtils.findByTag(sceneController, -43);
            // A negative index means no element has that tag, and the layout is left as is.
            if (idx >= 0) {
                LayoutUtils.removeAt(sceneController, idx);
            }
        }
        syncSoundFlag();
        syncMusicFlag();
        syncVibrateFlag();
        // Cells are laid out only after the toggles hold current values.
        GridLayout.layoutCells(sceneController, 0, lastIndex);
    }

    @Override
    public final boolean isInputActive(int keyCode) {
        int button = keyCode;
        // -2 means the currently focused element
        if (keyCode == -2) {
            // The focused element's value stands in for the key, so the checks below see toggle
            // codes.
            button = sceneController.getWidget(sceneController.selectedIndex).value;
        }
        // Captured before the superclass handles the key: -48 and -55 are the codes syncSoundFlag
        // and syncMusicFlag write when sound is disabled or music is not ready.
        boolean soundWasOff = button == -48;
        boolean musicWasOff = button == -55;
        boolean handled = super.isInputActive(keyCode);
        syncSoundFlag();
        syncMusicFlag();
        syncVibrateFlag();
        SoundEffects mc = ClueSession.instance().state.sounds;
        // For example, a press on the sound toggle while it holds -48 dispatches key 1 to the
        // sound effects once the flags are resynced.
        if (soundWasOff) {
            mc.dispatchKey(1);
        }
        if (musicWasOff) {
            SoundEffects.sendKey(700);
        }
        return handled;
    }

    @Override
    public final void resetState() {
        super.resetState();
        syncOptions();
    }

    @Override
    public final boolean acceptsInput(int keyCode) {
        // Key 1 is accepted only while the save manager reports ready; every other key goes to the
        // superclass.
        return keyCode == 1 ? ClueSession.instance().state.saveManager.isReady() : super.acceptsInput(keyCode);
    }

    public SettingsScreen(int kind, int resourceKey) {
        super(18, resourceKey, true);
    }

    @Override
    public final void onTick() {
        ClueSession.instance().state.saveManager.saveState(0);
    }

    private void syncOptions() {
        ToggleWidget sound = (ToggleWidget) context.getValue(5);
        AnimatedSprite stateA = (AnimatedSprite) sound.childAt(2);
        // Each indicator shows its off state when the value equals the off code: -48, -55 or -57.
        LayoutUtils.showToggle(sound, stateA, sound.value == -48);
        ToggleWidget bgm = (ToggleWidget) context.getValue(6);
        AnimatedSprite stateB = (AnimatedSprite) bgm.childAt(2);
        LayoutUtils.showToggle(bgm, stateB, bgm.value == -55);
        ToggleWidget vibrate = (ToggleWidget) context.getValue(7);
        AnimatedSprite stateC = (AnimatedSprite) vibrate.childAt(2);
        LayoutUtils.showToggle(vibrate, stateC, vibrate.value == -57);
    }

    private void syncSoundFlag() {
        SoundEffects mc = ClueSession.instance().state.sounds;
        ToggleWidget button = (ToggleWidget) context.getValue(5);
        byte value;
        // Enabled sound maps to -49, disabled to -48.
        if (mc.enabled) {
            value = -49;
        } else {
            value = -48;
        }
        button.value = value;
        // Each sync method redraws all three indicators, so a single sync leaves every indicator
        // matching its value.
        syncOptions();
    }

    private void syncMusicFlag() {
        boolean bgmOn = SoundEffects.isReady();
        ToggleWidget button = (ToggleWidget) context.getValue(6);
        byte value;
        if (bgmOn) {
            value = -56;
        } else {
            value = -55;
        }
        button.value = value;
        syncOptions();
    }

    private void syncVibrateFlag() {
        // The third toggle follows playerState.editMode: -58 when set, -57 otherwise.
        boolean en = ClueSession.instance().state.playerState.editMode;
        ToggleWidget button = (ToggleWidget) context.getValue(7);
        byte value;
        if (en) {
            value = -58;
        } else {
            value = -57;
        }
        button.value = value;
        syncOptions();
    }

    @Override
    public final boolean handleMessage(SceneNode caller, int msgId, int param) {
        if (msgId == -104) {
            // Message -104 only refreshes the indicators; it is still passed to the superclass.
            syncOptions();
        }
        return super.handleMessage(caller, msgId, param);
    }
}
