/**
 * A scripted sequence read from an opcode table: -128 opens the table, each step is a segment from
 * -127 to the end marker -124, and -123 closes the table. A trigger in apply moves to the next
 * segment (runAll); the stage's screen then plays the segment's opcodes from currentIndex.
 * As the stage's middle panel it is active while a step has fired, shows the step's text, takes
 * the stage events, and is dismissed by moving on to the next step.
 */
public abstract class AbstractDecoder extends BaseHandler {
    public int currentIndex;
    public int startIndex;

    public abstract void apply(int opcode, int operand, int cursor);

    public abstract boolean isDone();

    public abstract void step();

    public abstract int opAt(int index);

    public abstract CString currentOp();

    public abstract int length();

    public abstract int firstIndex();

    public abstract int lastIndex();

    /**
     * Moves to the next segment, so that its opcodes are played from its start.
     */
    public final void runAll() {
        // Starts one past startIndex so the marker the current segment starts on is skipped.
        int index = this.startIndex + 1;
        // There is no bound check, so the table must end with -123 for the scan to stop.
        while (this.opAt(index) != -127 && this.opAt(index) != -123) {
            ++index;
        }
        // Both indices land on the marker found. For example, a segment opening at 5 with the next
        // -127 at 12 leaves both at 12.
        this.startIndex = index;
        this.currentIndex = index;
    }

    public void readState(ByteStream in) {
        this.startIndex = in.readShort();
        this.currentIndex = in.readShort();
    }

    public void writeState(ByteStream out) {
        // Stored as shorts, so indices must fit in -32768 to 32767. readState reads them back in
        // this order.
        out.writeShort((short) this.startIndex);
        out.writeShort((short) this.currentIndex);
    }

    public final boolean isActive() {
        return this.isDone();
    }

    // The middle panel of the stage, the same place as the item menu.
    public final int getPriority() {
        return 1;
    }

    public final void reset() {
        this.step();
    }

    public final CString buildText() {
        return this.currentOp();
    }

    public final void onEvent(int eventId, int arg1, int arg2) {
        this.apply(eventId, arg1, arg2);
    }
}
