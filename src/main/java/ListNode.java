public class ListNode {
    ListNode next;
    int slot;
    Sprite3 data;
}
