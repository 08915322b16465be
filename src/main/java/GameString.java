/**
 * Holds text in one of two forms: a Java String, or an engine Text once isNative is set. Most
 * queries (compare, search, parse, substring, hash) work only on the String form; in the Text form
 * they call Engine.fatal and return a neutral value. Conversion goes one way: toNative,
 * appendNative and the formatWith methods move the value into a Text, and only setText, readFrom
 * or copying from a String-form instance bring it back. Concatenation in the Text form goes
 * through one static scratch Text shared by every instance.
 */
final class GameString {
	
	/**
	 * Static, so all instances share it; its contents only matter between the setLength(0) and
	 * copy() calls in appendNative.
	 */
	private static Text scratch = new Text(2048, 0);
	
    private Text nativeText;
    private String text;
    /**
     * When true, nativeText holds the value and text is null; when false, text holds it and
     * nativeText is null.
     */
    private boolean isNative;

    public GameString() {
    	// A default instance starts as an empty String in String form.
    	text = "";
        reset();
    }

    public GameString(String text) {
        setText(text);
    }

    public GameString(GameString other) {
        copyFrom(other);
    }

    private void reset() {
        isNative = false;
        nativeText = null;
    }

    /**
     * Converting a second time returns early, so an existing Text is never rebuilt.
     */
    public final void toNative() {
        if (isNative) {
            return;
        }

        nativeText = new Text(this.text);
        isNative = true;

        // The String is dropped, so from here on the String-only queries hit their isNative guard
        // instead of reading stale text.
        text = null;
    }

    public final void setText(String s) {
        this.text = s;
        reset();
    }

    public final void copyFrom(GameString other) {
        if (other.isNative) {
            // Stores the other instance's Text reference directly through setNativeText, so both
            // instances refer to the same Text object.
            setNativeText(other.nativeText);
        } else {
            setText(other.text);
        }
    }

    public final void readFrom(ByteBuf buffer) {
        try {
            // ISO-8859-1 maps each byte to one char, so only the first buffer.length bytes are
            // read and the result has that many chars.
            text = new String(buffer.bytes, 0, buffer.length, "ISO-8859-1");
        } catch (Exception ex) {
            Engine.fatal("could not encode string with ISO-8859-1");
        }

        // Runs after decoding so the instance ends in String form and any earlier Text is dropped.
        reset();
    }

    public final void setNativeText(Text text) {
        this.text = null;
        this.nativeText = text;
        this.isNative = true;
    }

    public final boolean equalsText(String s) {
        if (isNative) {
            Engine.fatal("Invalid state FGString.equals2");
            return false;
        }

        return getNativeString().equals(s);
    }

    final boolean startsWithText(String prefix) {
        if (isNative) {
            Engine.fatal("Invalid state FGString.startsWith");
            return false;
        }

        return getNativeString().startsWith(prefix);
    }

    /**
     * Unparsable input returns 0, the same as "0"; use canParseInt to tell the two apart.
     */
    public final int toInt() {
        if (isNative) {
            Engine.fatal("Invalid state FGString.toInt");
            return 0;
        }

        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }

    public final boolean canParseInt() {
        if (isNative) {
            Engine.fatal("Invalid state FGString.canParseToInt");
            return false;
        }

        try {
            Integer.parseInt(text);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parses base 16 without a prefix: "ff" gives 255, while "0x10" fails to parse and gives 0.
     */
    public final int toIntFromHex() {
        if (isNative) {
            Engine.fatal("Invalid state FGString.toIntFromHex");
            return 0;
        }

        try {
            return Integer.parseInt(text, 16);
        } catch (Exception e) {
            return 0;
        }
    }

    public final void appendFrom(GameString other) {
        if (other.isNative) {
            // A Text-form argument forces this instance into Text form, even if it was a String
            // before.
            appendNative(other.nativeText);
        } else {
            append2(other.getNativeString());
        }
    }

    public final void appendNative(Text other) {
        if (!isNative) {
            // The concatenation below reads nativeText, so this instance must be converted first.
            toNative();
        }

        // Concatenate through the shared scratch buffer.
        scratch.setLength(0);
        scratch.append(nativeText);
        scratch.append(other);
        nativeText = scratch.copy();
    }

	/**
	 * Appends the decimal digits, for example -5 as "-5".
	 */
	public final void appendInt(int i) {
        append2("" + i);
    }

    public final void append2(String s) {
        if (isNative) {
            // Once in Text form, a String argument is wrapped in a new Text rather than turning
            // this instance back into a String.
            appendNative(new Text(s));
            return;
        }

        text = text + s;
    }

    /**
     * Works in both forms, unlike the other queries.
     */
    public final int length() {
        if (isNative) {
            return nativeText.length();
        }

        return text.length();
    }

    public final int indexOfChar(char c) {
        if (isNative) {
            Engine.fatal("Invalid state FGString.indexOf1");
            return -1;
        }

        return indexOfCharFrom(c, 0);
    }

    public final int indexOfCharFrom(char c, int fromIndex) {
        if (isNative) {
            Engine.fatal("Invalid state FGString.indexOf2");
            return -1;
        }

        return text.indexOf(c, fromIndex);
    }

    public final int indexOfText(String s) {
        if (isNative) {
            Engine.fatal("Invalid state FGString.indexOf5");
            return -1;
        }

        return indexOfTextFrom(s, 0);
    }

    public final int indexOfTextFrom(String s, int fromIndex) {
        if (isNative) {
            Engine.fatal("Invalid state FGString.indexOf6");
            return -1;
        }

        return text.indexOf(s, fromIndex);
    }

    public final GameString substringFrom(int start) {
        if (isNative) {
            Engine.fatal("Invalid state FGString.substring1");
            return null;
        }

        // Runs to the current end, so substringFrom(2) on "abcde" gives "cde".
        return substring(start, length());
    }

    public final GameString substring(int start, int end) {
        if (isNative) {
            Engine.fatal("Invalid state FGString.substring2");
            return null;
        }

        String substr = text.substring(start, end);

        // Returns a new instance in String form and leaves this one unchanged.
        return new GameString(substr);
    }

    /**
     * Each formatWith variant packs its arguments in order into an array, formats the template
     * with them and replaces this value, leaving the instance in Text form.
     */
    public final void formatWith1(Text template, Text arg0) {
        Text[] args = new Text[1];
        args[0] = arg0;

        setNativeText(template.format(args));
    }

    public final void formatWith2(Text template, Text arg0, Text arg1) {
        Text[] args = new Text[2];
        args[0] = arg0;
        args[1] = arg1;

        setNativeText(template.format(args));
    }

    public final void formatWith3(Text template, Text arg0, Text arg1, Text arg2) {
        Text[] args = new Text[3];
        args[0] = arg0;
        args[1] = arg1;
        args[2] = arg2;

        setNativeText(template.format(args));
    }

    public final void formatWith4(Text template, Text arg0, Text arg1, Text arg2, Text arg3) {
        Text[] args = new Text[4];
        args[0] = arg0;
        args[1] = arg1;
        args[2] = arg2;
        args[3] = arg3;

        setNativeText(template.format(args));
    }

    public final String getNativeString() {
        if (isNative) {
            Engine.fatal("getNativeString called on sdk string");
            return "";
        }

        return text;
    }

    public final Text toSdkString() {
        if (isNative) {
            // In Text form this returns the stored Text itself, so changes made through it show in
            // this instance; in String form it returns a new Text.
            return nativeText;
        }

        return new Text(text);
    }

    public final int getHash() {
        if (isNative) {
            Engine.fatal("Invalid state FGString.getHash");
            return 0;
        }

        return computeHash(text);
    }

    /**
     * Adds up the char codes, so the order of characters does not matter: "ab" and "ba" both give
     * 97 + 98 = 195.
     */
    public static int computeHash(String s) {
        int sum = 0;
        int length = s.length();

        for (int i = 0; i < length; i++) {
            int value = s.charAt(i);

            if (value < 0) {
                value += 256;
            }

            sum += value;
        }

        return sum;
    }
}
