/*
 * Reads a table of objects from a chunked resource stream and keeps them for indexed lookup.
 * schedule either queues the frame on the app's pending events or calls advance at once. advance
 * seeks to this frame's offset, reads a flag, skips header entries, reads the value and extra
 * counts, then decodes every value with readObject. Decoded objects can refer back to values in
 * child frames set through setChildCount and setChild, or to extras decoded earlier in the same
 * load. A byte state tracks progress: 1 when scheduled, 3 and 4 while loading, 6 when loaded, and
 * 0 after release.
 */
import java.util.Vector;

public final class StreamFrame {
    public TableLoader context;
    /**
     * State 2 is set when the flag read in advance is true, and advance then reads no values.
     * isActive counts states 2 to 4 as active.
     */
    private byte state = 0;
    public ChunkedResourceStream stream;
    private int valueCount;
    private Object[] values;
    /**
     * Next free slot in extraValues, and each inline object decoded by readObject takes one.
     */
    private int readCount;
    /**
     * Index of the next entry to fill in values while state is 4.
     */
    private int readIndex;
    /**
     * Cursor for getValue(-1), which advance resets to 0 after loading.
     */
    public int valueIndex;
    private int extraCount;
    private Object[] extraValues;
    /**
     * Number of child slots that readObject walks when resolving a reference.
     */
    private int cacheSize;
    private StreamFrame[] children;
    public short shortValue;
    /**
     * When true, schedule and advance ask the runtime for a garbage collection.
     */
    private static boolean gcEnabled;

    public final byte readByte() {
        Guard.check();
        Guard.check();
        return this.stream.readByte();
    }

    /**
     * Reads a packed value of one to three bytes through readPackedInt, not a fixed two-byte
     * short.
     */
    public final short readShort() {
        Guard.check();
        Guard.check();
        return this.readPackedInt();
    }

    public final int readInt() {
        Guard.check();
        Guard.check();
        return this.stream.readInt();
    }

    public final byte[] readBytes(int n) {
        Guard.check();
        byte[] array = new byte[n];
        this.stream.read(array, 0, n);
        return array;
    }

    public final short[] readShorts(int n) {
        Guard.check();
        short[] array = new short[n];
        for (int i = 0; i < n; ++i) {
            array[i] = this.readPackedInt();
        }
        return array;
    }

    public final int[] readInts(int n) {
        Guard.check();
        // Reads 4n bytes in one call and assembles each big-endian int. For example, the bytes 00
        // 00 01 02 give 258.
        final byte[] bytes = new byte[n << 2];
        this.stream.read(bytes, 0, n << 2);
        final int[] ints = new int[n];
        int pos = 0;
        int count = 0;
        while (pos < n << 2) {
            // The first byte stays signed, and shifting it by 24 discards its sign-extension bits
            // anyway.
            ints[count++] = bytes[pos++] << 24 | (bytes[pos++] & 0xFF) << 16 | (bytes[pos++] & 0xFF) << 8 | (bytes[pos++] & 0xFF);
        }
        return ints;
    }

    public final void advance() {
        final TableLoader loader = this.context;
        // loadTable runs first because map and offsets are read right after it.
        loader.loadTable();
        ChunkedResourceStream stream = loader.map;
        // Only a frame scheduled with state 1 seeks, to the offset that shortValue selects in the
        // loader's table.
        if (this.state == 1) {
            stream.seek(loader.offsets[this.shortValue]);
        }
        this.stream = stream;
        if (this.state == 1) {
            // A true flag moves to state 2, which the later blocks skip. A false flag moves to
            // state 3 and a full load.
            this.state = (this.readBoolean() ? ((byte) 2) : ((byte) 3));
        }
        int count = 0;
        if (this.state == 3) {
            // skip the header entries
            for (int n = 0, headerCount = this.readInt(); n < headerCount; ++n) {
                this.readShort();
            }
            count = this.readInt();
            this.valueCount = count;
            this.values = new Object[this.valueCount];
            this.extraCount = this.readInt();
            this.extraValues = new Object[this.extraCount];
            // Both cursors restart at zero, so values and extra slots fill from index 0.
            this.readIndex = (this.readCount = 0);
            this.state = 4;
        }
        if (this.state == 4) {
            while (this.readIndex < this.valueCount) {
                // Values are decoded in stream order. Each one may add inline objects to
                // extraValues and may refer back to earlier ones.
                this.values[this.readIndex++] = this.readObject((byte) 0, true, true);
            }
            this.valueIndex = 0;
            // Extras are dropped once all values are read, so references to them can resolve only
            // during this load.
            this.extraValues = null;
            this.state = 6;
        }
        // The stream is detached after loading, so the read methods throw NullPointerException
        // until advance sets it again.
        this.stream = null;
        if (StreamFrame.gcEnabled) {
            Runtime.getRuntime().gc();
        }
    }

    public final int readInto(final byte[] buffer, final int offset, final int length) {
        return this.stream.read(buffer, offset, length);
    }

    /**
     * Replaces the child array with cacheSize empty slots. References can resolve only to children
     * set before the load reads them.
     */
    public final void setChildCount(final int cacheSize) {
        this.cacheSize = cacheSize;
        this.children = new StreamFrame[this.cacheSize];
    }

    public final void setChild(final int index, final StreamFrame child) {
        this.children[index] = child;
    }

    public final void schedule(final boolean queued) {
        if (StreamFrame.gcEnabled) {
            Runtime.getRuntime().gc();
        }
        // The queued path leaves the frame in pendingEvents with state 1, so isActive reports true
        // until advance runs.
        if (queued) {
            final Vector pendingFrames = clue.appState.pendingEvents;
            this.state = 1;
            pendingFrames.addElement(this);
        }
        else {
            // State 1 must be set before advance so that it seeks and reads the flag.
            this.state = 1;
            this.advance();
        }
    }

    public final void release() {
        // An active frame is only taken off the queue and keeps any values. An inactive frame
        // loses its values. Both end in state 0.
        if (this.isActive()) {
            clue.appState.pendingEvents.removeElement(this);
            this.state = 0;
        }
        else {
            this.values = null;
            this.state = 0;
        }
    }

    public final boolean isLoaded() {
        return this.state == 6;
    }

    public final boolean isActive() {
        return this.state != 6 && this.state != 0;
    }

    public final Object getValue(final int index) {
        // Index -1 takes values in order through valueIndex, so repeated calls after a load return
        // values 0, 1, 2 and so on. Any other index reads directly and leaves the cursor alone.
        return this.values[(index == -1) ? this.valueIndex++ : index];
    }

    public final int getInt(final int index) {
        // A value that is not an Integer makes this cast throw ClassCastException.
        return (Integer)this.getValue(index);
    }

    /**
     * Decodes one object. A leading 0 starts an inline object, and its type comes from the stream
     * only when readType is true. A leading 1 yields null. Any other value k refers to earlier
     * object k - 2.
     */
    public final Object readObject(byte type, final boolean readType, final boolean unused) {
        Object o = null;
        final short ref;
        if ((ref = this.readShort()) == 0) {
            if (readType) {
                type = this.readByte();
            }
            // The slot is taken before decoding, so an outer object gets a lower slot than the
            // inline objects nested in it, and it is stored only after they finish. For example, a
            // PanelFrame taking slot 4 leaves slot 5 to its renderer.
            final int slot = this.readCount;
            this.readCount = slot + 1;
            final Object[] extraValues = this.extraValues;
            // A type missing from this switch leaves o null, and its slot still receives null.
            switch (type) {
                case 1: {
                    o = new Boolean(this.readBoolean());
                    break;
                }
                case 2: {
                    o = new Byte(this.readByte());
                    break;
                }
                case 3: {
                    o = new Short(this.readShort());
                    break;
                }
                case 5: {
                    o = new Integer(this.readInt());
                    break;
                }
                case 20: {
                    final short[] array;
                    ShortParams.readParams(this, array = new short[3]);
                    o = array;
                    break;
                }
                case 33: {
                    o = new DataBlock();
                    ((DataBlock)o).read(this);
                    break;
                }
                case 35: {
                    o = new CString();
                    final CString text = (CString)o;
                    final short length = this.readShort();
                    text.bytes = null;
                    text.bytes = this.readBytes(length);
                    break;
                }
                case 36: {
                    o = new PanelFrame();
                    final PanelFrame ui = (PanelFrame)o;
                    // PanelFrame parts are read in a fixed order: renderer, layout, top part, side
                    // part with its offset and height, then bottom part with its offset and
                    // height.
                    ui.renderer = (Painter)this.readObject((byte)112, true, false);
                    ui.layout = (BlockData)this.readObject((byte)37, true, false);
                    // A CharMap renderer gives its glyphSamples to the layout as samples and then
                    // builds an index over the layout's block count.
                    if (ui.renderer instanceof CharMap) {
                        ui.layout.samples = ((CharMap)ui.renderer).glyphSamples;
                        final short[] samples = ui.layout.samples;
                        final int blockCount = ui.layout.getBlockCount();
                        ((CharMap)ui.renderer).buildIndex(samples, blockCount);
                    }
                    ui.topPart = (SceneNode)this.readObject((byte)67, true, false);
                    ui.sidePart = (SceneNode)this.readObject((byte)67, true, false);
                    if (ui.sidePart != null) {
                        ui.sideOffsetY = this.readByte();
                        ui.sideHeight = this.readByte();
                    }
                    ui.bottomPart = (SceneNode)this.readObject((byte)67, true, false);
                    if (ui.bottomPart != null) {
                        ui.bottomOffsetY = this.readByte();
                        ui.bottomHeight = this.readByte();
                        break;
                    }
                    break;
                }
                case 37: {
                    o = new BlockData();
                    final BlockData blockData = (BlockData)o;
                    // Samples are read with readType false, so their type is fixed to 52 and no
                    // type byte follows the leading 0.
                    blockData.samples = (short[])this.readObject((byte)52, false, false);
                    blockData.image = (ImageSource)this.readObject((byte)21, true, false);
                    break;
                }
                case 43: {
                    o = new StateCopier();
                    ((StateCopier)o).load(this);
                    break;
                }
                case 51: {
                    o = new CharMap().readFrom(this);
                    break;
                }
                case 52: {
                    // The count is the packed value times 8. For example, a packed 2 reads 16
                    // shorts.
                    o = this.readShorts(this.readShort() << 3);
                    break;
                }
                case 53: {
                    o = new FlaggedSprite();
                    ((FlaggedSprite)o).readFrom(this);
                    break;
                }
                case 68: {
                    o = new Group();
                    ((Group)o).readFrom(this);
                    break;
                }
                case 71: {
                    o = new TextRunLayout();
                    ((TextRunLayout)o).readFrom(this);
                    break;
                }
                case 76: {
                    o = new ActorState();
                    ((ActorState)o).readFrom(this);
                    break;
                }
                case 83: {
                    o = new MediaInfoReader();
                    ((MediaInfoReader)o).read(this);
                    break;
                }
                case 85: {
                    o = new GameState();
                    final GameState gameState = (GameState)o;
                    gameState.time = this.readInt();
                    gameState.paused = this.readBoolean();
                    // speed is read straight from the stream as a fixed four-byte int, not as a
                    // packed value.
                    final int value = this.stream.readInt();
                    Guard.check();
                    gameState.speed = value;
                    ItemVectors.readItems(this, gameState.items);
                    gameState.compactPending = false;
                    break;
                }
                case 88: {
                    o = new StreamRecord();
                    ((StreamRecord)o).readFrom(this);
                    break;
                }
                case 89: {
                    o = Interpolator.readShorts(this);
                    break;
                }
                case 90: {
                    o = new AnimatedSprite();
                    ((AnimatedSprite)o).readFrom(this);
                    break;
                }
                case 91: {
                    o = new PngImage();
                    ((PngImage)o).load(this);
                    break;
                }
                case 93: {
                    o = new GrowableIntArray();
                    ((GrowableIntArray)o).readFrom(this);
                    break;
                }
                case 96: {
                    o = new ElementGroup();
                    ((ElementGroup)o).readFrom(this);
                    break;
                }
                case 97: {
                    o = new ToggleWidget();
                    ((ToggleWidget)o).readFrom(this);
                    break;
                }
                case 98: {
                    o = new ListScroller();
                    ((ListScroller)o).readFrom(this);
                    break;
                }
            }
            // extraValues was captured before the switch, and nested reads do not replace that
            // array.
            extraValues[slot] = o;
        }
        else if (ref != 1) {
            final int cacheSize = this.cacheSize;
            int i = 0;
            // The reference index runs through each non-null child's values in turn, then this
            // frame's extras. For example, with children of sizes 3 and 4, k = 9 gives index 7,
            // which is past both children, so it becomes extra index 0.
            short index = (short) (ref - 2);
            // Null child slots are skipped and use up none of the index.
            for (; i < cacheSize; ++i) {
                final StreamFrame streamFrame;
                if ((streamFrame = this.children[i]) != null) {
                    if (index < streamFrame.valueCount) {
                        return streamFrame.values[index];
                    }
                    index -= streamFrame.valueCount;
                }
            }
            // An index past every child and past the extras falls through, and the method returns
            // null.
            if (index < this.extraCount) {
                return this.extraValues[index];
            }
        }
        return o;
    }

    public final boolean readBoolean() {
        Guard.check();
        Guard.check();
        // Any nonzero byte counts as true.
        return this.stream.readByte() != 0;
    }

    /**
     * Each byte's low bit says whether another byte follows, and its other bits carry payload. For
     * example, bytes 3 and 4 give 1 from the first byte (3 >> 1) and 256 from the second (4 << 6),
     * so the value is 257. A third byte is shifted by 13 and fills bits 14 and up. The value is
     * signed, since bytes are read signed, and it is truncated to a short.
     */
    private short readPackedInt() {
        int first = this.readByte();
        int value = first >> 1;
        if ((first & 0x1) != 0x0) {
            int second = this.readByte();
            value = ((second << 6) & 0xFFFFFF80) | (value & 0x7F);
            if ((second & 0x1) != 0x0) {
                value = (this.readByte() << 13) & 0xFFFFC000 | (value & 0x3FFF);
            }
        }
        return (short)value;
    }

    static {
        Guard.check();
        // Collection requests are on from class load, and nothing here turns them off.
        StreamFrame.gcEnabled = true;
    }
}
