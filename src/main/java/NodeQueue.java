/**
 * The stack of screens InputController works on: the top is queue.tail, the screen shown.
 */
public final class NodeQueue {
    public LinkedQueue queue = new LinkedQueue();

    /**
     * Pushes the node on top, so it is the next one shown and the first one removed.
     */
    public final void enqueue(StateNode node) {
        LinkedQueue q = this.queue;
        // The new node links to the old top, so removal walks down through older nodes.
        node.nextNode = q.tail;
        q.tail = node;
        // The first node pushed onto an empty stack is also the head.
        if (q.head == null) {
            q.head = node;
        }
        q.size++;
    }

    public final void drainQueue() {
        // Removes until the top is empty.
        while (this.queue.tail != null) {
            this.queue.removeFirst();
        }
    }
}
