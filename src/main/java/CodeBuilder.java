/**
 * Records a short history of instruction events and renders it as text. onEvent turns each event
 * code into a SlotTable3 whose slot 0 holds an instruction type and whose other slots hold the
 * arguments. It pushes the entry on a three-entry ring queue, recycling the oldest entry once the
 * queue is full. Event 24 raises the pending flag that isActive reports and reset clears.
 * buildText describes the queued entries through MenuBuilder and writes them into the shared
 * output string.
 */
public final class CodeBuilder extends BaseHandler {

    /**
     * Capacity 3: at most the three latest instructions are kept.
     */
    public RingQueue instructionQueue = new RingQueue(3);

    /**
     * Set by event 24 unless the oldest queued instruction has type 7, and cleared only by reset.
     */
    private boolean pending;

    public CString output;

    public CodeBuilder() {
        this.output = ByteUtils.toByteBuffer("");
    }

    /**
     * When the queue is full, pops the oldest entry and clears its slots for reuse, which also
     * makes room for the push that follows.
     */
    private SlotTable3 obtainInstruction() {
        SlotTable3 newInstr;
        if (!instructionQueue.isFull()) {
            newInstr = new SlotTable3();
            return newInstr;
        }
        newInstr = instructionQueue.pop();
        newInstr.resetSlots();
        return newInstr;
    }

    public final void onEvent(int op, int arg1, int arg2) {
        SlotTable3 newInstr;
        if (op == 24) {
            if (instructionQueue.isEmpty()) {
                return;
            }
            // readIndex points at the oldest entry, the one pop would return next.
            SlotTable3 topInstr = instructionQueue.items[instructionQueue.readIndex];
            int instrType = topInstr.slots[0];
            if (instrType == 7) {
                return;
            }
            this.pending = true;
            return;
        }

        // Event to type mapping: 5 to 1, 10 to 6, 13 to 4, 14 to 3, 21 to 5, 22 to 2 and 28 to 0;
        // other codes are ignored.
        if (op == 5) {
            newInstr = obtainInstruction();
            newInstr.slots[0] = 1;
            newInstr.slots[1] = arg1;
            instructionQueue.push(newInstr);

            MenuBuilder.describeSlots(newInstr);
            return;
        }

        if (op == 10) {
            newInstr = obtainInstruction();
            newInstr.slots[0] = 6;
            instructionQueue.push(newInstr);

            MenuBuilder.describeSlots(newInstr);
            return;
        }
        if (op == 13) {
            newInstr = obtainInstruction();
            newInstr.slots[0] = 4;
            newInstr.slots[1] = arg1;
            newInstr.slots[2] = arg2;
            instructionQueue.push(newInstr);

            MenuBuilder.describeSlots(newInstr);
            return;
        }
        if (op == 14) {
            newInstr = obtainInstruction();
            newInstr.slots[0] = 3;
            newInstr.slots[1] = arg1;
            instructionQueue.push(newInstr);

            MenuBuilder.describeSlots(newInstr);
            return;
        }
        if (op == 21) {
            newInstr = obtainInstruction();
            newInstr.slots[0] = 5;
            instructionQueue.push(newInstr);

            MenuBuilder.describeSlots(newInstr);
            return;
        }
        if (op == 22) {
            newInstr = obtainInstruction();
            newInstr.slots[0] = 2;
            // Event 22 stores its argument in slot 3, not in slot 1.
            newInstr.slots[3] = arg1;
            instructionQueue.push(newInstr);

            MenuBuilder.describeSlots(newInstr);
            return;
        }
        if (op == 28) {
            newInstr = obtainInstruction();
            newInstr.slots[0] = 0;
            newInstr.slots[1] = arg1;
            instructionQueue.push(newInstr);

            MenuBuilder.describeSlots(newInstr);
        }
    }


    public final boolean isActive() {
        return pending;
    }

    public final int getPriority() {
        return 0;
    }

    public final void reset() {
        pending = false;
    }

    // Renders the queued instructions into the output text; the queue is restored afterwards
    public final CString buildText() {
        SlotTable3 instr;

        // Popping empties the queue; the backup restores it in the original order, so buildText
        // can run repeatedly.
        RingQueue instrBackup = new RingQueue(3);

        CString newlineBytes = new CString(ByteUtils.toByteBuffer("\n"));

        CString accumulator = new CString(ByteUtils.toByteBuffer(""));

        // Entries leave oldest first, and each new description is placed before the text built so
        // far. With A oldest and C newest, the result reads C, B, A, one per line.
        while (!instructionQueue.isEmpty()) {
            instr = instructionQueue.pop();
            instrBackup.push(instr);

            CString text = MenuBuilder.describeSlots(instr);

            if (!accumulator.isEmpty()) {
                text.concat(newlineBytes);
            }

            text.concat(accumulator);

            accumulator.append(text);
        }
        // append replaces the output with the accumulated text, so repeated calls give the same text.
        this.output.append(accumulator);
        while (!instrBackup.isEmpty()) {
            instr = instrBackup.pop();
            instructionQueue.push(instr);
        }
        instrBackup.items = null;
        return this.output;
    }
}
