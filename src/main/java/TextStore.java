import java.util.Hashtable;

/**
 * The running case's texts by slot. A slot reads the case text of its own number unless it has
 * been pointed at another text; a slot set to -1 has been used up and reads as empty.
 */
public final class TextStore {
    private static Hashtable slots = new Hashtable();

    public static CString loadText(int index) {
        // A slot that was never set reads the case text of its own number.
        Integer id = (Integer) slots.get(new Integer(index));
        int textId = id == null ? index : id.intValue();
        // -1 marks a used-up text, which reads as an empty string rather than as case text.
        if (textId == -1) {
            return new CString();
        }
        return MenuBuilder.textFromSession(textId);
    }

    /**
     * The value comes first and the slot number second. setSlot(-1, n) uses up slot n.
     */
    public static void setSlot(int value, int index) {
        slots.put(new Integer(index), new Integer(value));
    }
}
