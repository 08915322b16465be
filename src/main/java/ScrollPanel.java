/**
 * A message with up to two answers (the sound question at start, "not available" in the shop).
 * Its frame holds the texts by number: the title goes to the header, the text to the body box
 * (value 2); the answers' labels come from the label table and show in values 4 (fire) and 5
 * (back), on the buttons 6 and 7. Fire sends the first code, back the second; a code of 0 does nothing.
 */
public class ScrollPanel extends AudioPlayer {
    private int titleId;
    private int textId;
    private int fireLabel;
    private int backLabel;
    private TextRunLayout body;

    public ScrollPanel(int kind, int resourceKey, int titleId, int textId, int fireCode, int fireLabel, int backCode, int backLabel) {
        super(kind, resourceKey);
        this.titleId = titleId;
        this.textId = textId;
        this.fireLabel = fireLabel;
        this.backLabel = backLabel;
        // Each label is paired with its code, so fire and back send the codes given here.
        this.setKeys(fireLabel, fireCode, backLabel, backCode);
    }

    public void bindContext() {
        super.bindContext();
        // The body box is kept after binding so linkTargets and release can reach it.
        this.body = (TextRunLayout) this.context.getValue(-1);
    }

    public void linkTargets() {
        super.linkTargets();
        StreamFrame frame = this.context;
        ((TextRunLayout) this.frameResource.state.getValue(16)).setText(new CString((CString) frame.getValue(this.titleId)));
        this.body.setText(new CString((CString) frame.getValue(this.textId)));
        ((TextRunLayout) frame.getValue(4)).setText(new CString(MenuBuilder.textFromTable(this.fireLabel)));
        ((TextRunLayout) frame.getValue(5)).setText(new CString(MenuBuilder.textFromTable(this.backLabel)));
        // The answers are buttons too: a tap sends the code its key sends.
        ((ToggleWidget) frame.getValue(6)).value = (short) this.fireCode();
        ((ToggleWidget) frame.getValue(7)).value = (short) this.backCode();
    }

    public void release() {
        // The body is let go before the base class releases the frame.
        this.body = null;
        super.release();
    }
}
