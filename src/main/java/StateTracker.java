/**
 * Decoder step tracker in which state 8 means idle. While idle, apply tests the incoming opcode
 * and operand against fixed trigger cases; on a match it stores counter into state and calls
 * runAll. step returns the state to 8 and advances counter. Both fields are saved and restored as
 * one byte each.
 */
public final class StateTracker extends AbstractDecoder {
	private static int[] lookup = {-128, -127, -126, 149, -125, 0, 1, -124, -127, -126, 150, -125, 0, 0, -124, -127, -126, 151, -125, 0, 2, -124, -127, -126, 152, -125, 0, 1, -124, -127, -126, 153, -125, 0, 0, -124, -127, -126, 154, -125, 0, 3, -124, -127, -126, 155, -125, 0, 3, -125, 13, 0, -125, 13, 1, -125, 13, 2, -124, -123};

	/**
	 * Any value other than 8 is the counter at which apply fired, and it makes isDone true.
	 */
	private int state = 8;

	private int counter = 0;

	@Override
	public void apply(int opcode, int operand, int cursor) {
		boolean initRequested = false;
		if (this.state == 8) {
			if (opcode == 9) {
				if (operand == 1) {
					initRequested = true;
				}
			} else if (opcode == 3) {
				if (this.counter == 6) {
					initRequested = true;
				}
			} else if (opcode == 28) {
				initRequested = true;
			} else if (opcode == 22) {
				if (operand == 9) {
					initRequested = true;
				}
			} else if (opcode == 24) {
				// Opcode 24 triggers only when the table entry at the decoder's start index is
				// -128.
				if (lookup[super.startIndex] == -128) {
					initRequested = true;
				}
			}
		}
		if (initRequested) {
			this.state = this.counter;
			runAll();
		}
	}

	@Override
	public void readState(ByteStream in) {
		super.readState(in);
		// Read order must match writeState: counter first, then state.
		this.counter = in.readByte();
		this.state = in.readByte();
	}

	@Override
	public void writeState(ByteStream out) {
		super.writeState(out);
		out.writeByte((byte) this.counter);
		out.writeByte((byte) this.state);
	}

	@Override
	public boolean isDone() {
		return this.state != 8;
	}

	@Override
	public void step() {
		this.state = 8;
		this.counter++;
	}

	@Override
	public int opAt(int i) {
		return lookup[i];
	}

	@Override
	public CString currentOp() {
		// The text id is taken from the table entry two places past the start index.
		return MenuBuilder.textFromCache(this.opAt(super.startIndex + 2));
	}

	@Override
	public int length() {
		return 157;
	}

	@Override
	public int firstIndex() {
		return 158;
	}

	@Override
	public int lastIndex() {
		return 156;
	}
}
