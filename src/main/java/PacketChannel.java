/**
 * One save record in the record store: a sequence number, then for each slot stream its valid
 * flag and its bytes, behind RecordBuffer's checksum. SaveManager keeps two channels and loads the
 * one with the higher sequence.
 */
public final class PacketChannel {
	// The record name this channel is stored under.
	public CString recordName;
	public int sequence;
	private ByteStream[] slots;
	private int slotCount;

	public PacketChannel(CString recordName, ByteStream[] slots, int slotCount) {
		this.recordName = recordName;
		this.slots = slots;
		this.slotCount = slotCount;
	}

	/**
	 * Mode 0 loads the record into the slots and returns whether a valid record was read. Mode 1
	 * writes every slot out under the next sequence number.
	 */
	public final boolean transfer(int mode) {
		// Four bytes for the sequence, then per slot one flag byte and its data; e.g. slots of 10
		// and 20 bytes give 4 + 11 + 21 = 36.
		int length = 4;
		for (int i = 0; i < this.slotCount; i++) {
			length += 1 + this.slots[i].size;
		}
		if (mode == 0) {
			RecordBuffer in = new RecordBuffer(this.recordName, (byte) 0, 0);
			// A record of another layout is not read.
			if (!in.valid || in.data.length != 4 + length) {
				in.close();
				return false;
			}
			this.sequence = in.readInt();
			for (int i = 0; i < this.slotCount; i++) {
				ByteStream slot = this.slots[i];
				// Only a flag byte of 1 reads as true.
				slot.state = in.data[in.position++] == 1;
				// Each slot's data must hold at least size bytes.
				System.arraycopy(in.data, in.position, slot.data, 0, slot.size);
				in.position += slot.size;
				slot.pos = 0;
				slot.modified = false;
			}
			in.close();
			return true;
		}
		RecordBuffer out = new RecordBuffer(this.recordName, (byte) 1, length);
		// The sequence rises before writing, so this newest save has the higher number on the next
		// load.
		++this.sequence;
		out.writeInt(this.sequence);
		byte[] flag = new byte[1];
		for (int i = 0; i < this.slotCount; i++) {
			ByteStream slot = this.slots[i];
			flag[0] = (byte) (slot.state ? 1 : 0);
			out.write(flag, 1);
			out.write(slot.data, slot.size);
			// A written slot counts as unmodified, as a loaded one does.
			slot.modified = false;
		}
		out.close();
		return true;
	}

	/**
	 * The slot's stream, positioned at its start.
	 */
	public final ByteStream getSlot(int index) {
		ByteStream slot = this.slots[index];
		slot.pos = 0;
		return slot;
	}

	public final void setRecordName(CString recordName) {
		this.recordName = recordName;
	}
}
