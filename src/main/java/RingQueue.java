/**
 * A fixed-capacity FIFO queue of SlotTable3 items in a circular array. push fails when count
 * reaches capacity; pop takes from readIndex and expects a non-empty queue. Both indices wrap
 * modulo the capacity.
 */
public final class RingQueue {
    public SlotTable3[] items = null;
    public int readIndex;
    private int writeIndex = -1;

    public int count;

    public RingQueue(int capacity) {
        // Starting one slot before 0 puts the first push at index 0, where readIndex starts. With
        // a capacity of 3, pushes fill indices 0, 1 and 2, and a fourth push returns false.
        this.writeIndex = capacity - 1;

        this.items = SlotTable3.createTables(capacity);

        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = null;
        }
    }

    public final boolean isEmpty() {
        if (this.count == 0) {
            return true;
        }

        return false;
    }

    public final boolean isFull() {
        if (this.count == this.items.length) {
            return true;
        }

        return false;
    }

    public final boolean push(SlotTable3 item) {
        if (isFull()) {
            return false;
        }

        this.count++;
        this.writeIndex = (this.writeIndex + 1) % this.items.length;
        this.items[this.writeIndex] = item;

        return true;
    }

    public final SlotTable3 pop() {
        this.count--;

        SlotTable3 item = this.items[this.readIndex];

        this.readIndex = (this.readIndex + 1) % this.items.length;

        return item;
    }
}
