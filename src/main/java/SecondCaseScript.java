/**
 * Runs a scripted step when a matching event arrives. State 10 means waiting. apply checks the
 * incoming opcode against the expected lastCode, and for some steps also against stage positions
 * read from the ClueSession's StageController. On a match it stores lastCode in state and calls
 * runAll. isDone is true while state differs from 10, and step resets state to 10 and increments
 * lastCode, so each trigger expects the next code in turn. The int TABLE supplies opAt and the
 * text for currentOp.
 */
public final class SecondCaseScript extends AbstractDecoder {
    private int state;
    private int lastCode;
    private static int[] TABLE;

    public SecondCaseScript() {
        this.state = 10;
    }

    @Override
    public final void apply(int opcode, final int operand, final int cursor) {
        boolean triggered = false;
        // Only a waiting script reacts. After a trigger, state holds lastCode until step sets it
        // back to 10.
        if (this.state == 10) {
            if (opcode == 8) {
                if (this.lastCode == 1) {
                    triggered = true;
                }
            }
            else if (opcode == 3) {
                if (this.lastCode == 8) {
                    triggered = true;
                }
            }
            else if (opcode == 11) {
                if (this.lastCode == 7) {
                    triggered = true;
                }
            }
            else if (opcode == 32) {
                // Opcode 32 serves three steps, which are told apart by lastCode and by extra
                // stage checks.
                if (this.lastCode == 2) {
                    if (ClueSession.instance().state.stage.columnOf(2, 0) == 3) {
                        triggered = true;
                    }
                }
                else if (this.lastCode == 5) {
                    if (hasDefaultFlag()) {
                        triggered = true;
                        if (hasMoveFlag()) {
                            final StageController controller = ClueSession.instance().state.stage;
                            // hasDefaultFlag has just confirmed that rowOf(1, 0) is 6, so both
                            // position arguments here are 6.
                            controller.setNodeBounds(1, 6, controller.rowOf(1, 0));
                        }
                    }
                }
                else if (this.lastCode == 6) {
                    if (hasMoveFlag()) {
                        triggered = true;
                    }
                }
            }
            else if (opcode == 24) {
                // This case ignores lastCode. It fires only when the table entry at startIndex
                // equals -128, and it clears the stage before triggering.
                if (SecondCaseScript.TABLE[super.startIndex] == -128) {
                    ClueSession.instance().state.stage.clear();
                    triggered = true;
                }
            }
            else if (opcode == 27) {
                if (this.lastCode == 3) {
                    triggered = true;
                }
            }
            else if (opcode == 34) {
                // All three conditions must hold: lastCode 4, operand 6 and cursor 0.
                if (this.lastCode == 4 && operand == 6 && cursor == 0) {
                    triggered = true;
                    if (hasDefaultFlag()) {
                        final StageController controller = ClueSession.instance().state.stage;
                        // Node 1 keeps its current column and gets 9 as its other bound.
                        controller.setNodeBounds(1, controller.columnOf(1, 0), 9);
                    }
                }
            }
        }
        if (triggered) {
            // The trigger code is copied into state, which makes isDone true until step runs.
            this.state = this.lastCode;
            this.runAll();
        }
    }

    @Override
    public final void readState(final ByteStream buffer) {
        // The fields are read in the same order writeState writes them, after the base class's own
        // data.
        super.readState(buffer);
        this.lastCode = buffer.readByte();
        this.state = buffer.readByte();
    }

    @Override
    public final void writeState(final ByteStream buffer) {
        super.writeState(buffer);
        // Each value is written as one byte, lastCode first and then state.
        buffer.writeByte((byte)this.lastCode);
        buffer.writeByte((byte)this.state);
    }

    @Override
    public final int firstIndex() {
        return 180;
    }

    @Override
    public final int lastIndex() {
        return 179;
    }

    @Override
    public final int length() {
        return 178;
    }

    @Override
    public final boolean isDone() {
        return this.state != 10;
    }

    @Override
    public final void step() {
        // A state of 0 means the trigger fired with lastCode 0, and runAll then runs again here
        // before the reset.
        if (this.state == 0) {
            this.runAll();
        }
        this.state = 10;
        // The next expected step is the following code. For example, after step 3, apply waits for
        // opcode 27 with lastCode 4.
        ++this.lastCode;
    }

    @Override
    public final int opAt(final int n) {
        return SecondCaseScript.TABLE[n];
    }

    @Override
    public final CString currentOp() {
        // The op text is the third table entry counted from startIndex, resolved through the menu
        // text cache.
        return MenuBuilder.textFromCache(this.opAt(super.startIndex + 2));
    }

    private static boolean hasMoveFlag() {
        // Checks whether node 1 is at column 1.
        return ClueSession.instance().state.stage.columnOf(1, 0) == 1;
    }

    private static boolean hasDefaultFlag() {
        // Checks whether node 1 is at row 6.
        return ClueSession.instance().state.stage.rowOf(1, 0) == 6;
    }

    static {
        SecondCaseScript.TABLE = new int[] { -128, -127, -126, 169, -124, -127, -126, 169, -125, 10, 0, -124, -127, -126, 170, -125, 10, 0, -124, -127, -126, 171, -125, 10, 0, -125, 10, 2, -124, -127, -126, 172, -125, 10, 0, -125, 10, 2, -124, -127, -126, 173, -125, 10, 0, -125, 10, 2, -124, -127, -126, 174, -125, 10, 0, -125, 10, 2, -124, -127, -126, 175, -125, 10, 0, -125, 10, 1, -125, 10, 2, -124, -127, -126, 176, -125, 0, 3, -125, 10, 0, -125, 10, 1, -125, 10, 2, -124, -127, -126, 177, -125, 0, 3, -125, 13, 0, -125, 13, 1, -125, 13, 2, -125, 10, 0, -125, 10, 1, -125, 10, 2, -124, -123 };
    }
}
