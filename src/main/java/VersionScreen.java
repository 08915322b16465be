/**
 * Before the parent lays out the children, sets the text at context index 7 to a value built from
 * the "MIDlet-Version" name through GameSession.encodeText. The constructor passes the fixed kind
 * 9 to its parent.
 */
public final class VersionScreen extends ActionScreen {

    public VersionScreen(int kind, int resourceKey) {
        super(9, resourceKey);
    }

    public final void alignChildrenHorizontally() {
        TextRunLayout version = (TextRunLayout) context.getValue(7);

        CString dot = new CString(ByteUtils.toByteBuffer("."));

        CString versionParts = new CString((byte) 0);
        versionParts.concat(dot);
        versionParts.concat(new CString((byte) 0));
        versionParts.concat(dot);
        versionParts.concat(new CString((short) 1));

        new CString(versionParts);

        version.setText(ByteUtils.wrapBytes(new CString(GameSession.encodeText(ByteUtils.toByteBuffer("MIDlet-Version"))).bytes));

        super.alignChildrenHorizontally();
    }
}
