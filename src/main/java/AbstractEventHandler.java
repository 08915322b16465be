/**
 * Turns integer event codes into calls on named hooks: 9, 11, 23, 29, 30 and 3 call onBack,
 * onSelect, onTouch, onRestart, onFinish and onReset. Codes 24, 8, 22 and 28 break with no call,
 * the same as any unlisted code, and arg1 and arg2 are never read. onEvent is final, so subclasses
 * change behaviour only by overriding the empty hooks and implementing isActive, getPriority and
 * buildText.
 */
public abstract class AbstractEventHandler extends BaseHandler {

    @Override
    public final void onEvent(final int eventType, final int arg1, final int arg2) {
        switch (eventType) {
            case 24: {
                break;
            }
            case 8: {
                break;
            }
            case 9: {
                this.onBack();
                break;
            }
            case 11: {
                this.onSelect();
                break;
            }
            case 23: {
                this.onTouch();
                break;
            }
            case 22: {
                break;
            }
            case 29: {
                this.onRestart();
                break;
            }
            case 28: {
                break;
            }
            case 30: {
                this.onFinish();
                break;
            }
            case 3: {
                this.onReset();
                break;
            }
        }
    }

    public void onSelect() {
    }

    public void onBack() {
    }

    public void onTouch() {
    }

    public void onRestart() {
    }

    public abstract boolean isActive();

    public abstract int getPriority();

    public void onReset() {
    }

    public void onFinish() {
    }

    public abstract CString buildText();

}
