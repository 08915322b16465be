/**
 * A singly linked node that carries a slot number and a Picture and is chained through next.
 */
public class ListNode {
    ListNode next;
    int slot;
    Picture data;
}
