/**
 * The native string that Strings reads, measures and draws: a growable run of chars. The char
 * '|' (124) is a line break and is never drawn. Templates hold the placeholders %0..%9, which
 * format(Text[]) replaces with its arguments; "%%" stands for one '%'.
 */
final class Text {
    /**
     * Only the first length chars are the text; the chars past it are spare room or old contents.
     */
    char[] chars;
    int length;

    public Text(String s) {
        chars = s.toCharArray();
        length = chars.length;
    }

    /** An empty text with room for capacity chars; encoding 0 (16-bit chars) is the only one. */
    public Text(int capacity, int encoding) {
        chars = new char[capacity];
        length = 0;
    }

    public Text(char[] source, int offset, int count) {
        chars = new char[count];
        System.arraycopy(source, offset, chars, 0, count);
        length = count;
    }

    public final int length() {
        return length;
    }

    /** Shortens the text, or pads it with zero chars up to n. */
    public final void setLength(int n) {
        // Padding only fills from the old length up to n. Shortening leaves the old chars in the
        // array past the new length.
        ensureCapacity(n);
        for (int i = length; i < n; i++) {
            chars[i] = 0;
        }
        length = n;
    }

    public final void append(Text other) {
        append(other.chars, 0, other.length);
    }

    private void append(char[] source, int offset, int count) {
        ensureCapacity(length + count);
        System.arraycopy(source, offset, chars, length, count);
        length += count;
    }

    private void ensureCapacity(int n) {
        if (n > chars.length) {
            // The buffer at least doubles, so a run of appends copies each char a bounded number
            // of times. For example, 10 chars grown to 11 gives room for 20. A request above
            // double is taken as asked.
            char[] grown = new char[Math.max(n, chars.length * 2)];
            // Only the used chars are copied, and the rest of the new array starts as zero chars.
            System.arraycopy(chars, 0, grown, 0, length);
            chars = grown;
        }
    }

    public final Text copy() {
        return new Text(chars, 0, length);
    }

    /** The chars from start up to, not including, end. */
    public final Text substring(int start, int end) {
        return new Text(chars, start, end - start);
    }

    /** The index of the first occurrence of other at or after from, or -1. */
    public final int indexOf(Text other, int from) {
        // This is the last start index where other still fits. If other is longer than this text,
        // last is negative and the result is -1. An empty other matches at from, or at 0 when from
        // is negative.
        int last = length - other.length;
        for (int i = from < 0 ? 0 : from; i <= last; i++) {
            int j = 0;
            while (j < other.length && chars[i + j] == other.chars[j]) {
                j++;
            }
            if (j == other.length) {
                return i;
            }
        }
        return -1;
    }

    /** A new text: this template with each %n replaced by args[n]. */
    public final Text format(Text[] args) {
        // The 16 spare chars are only a first guess at growth; append grows the result past it
        // when needed.
        Text result = new Text(length + 16, 0);
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            // A '%' as the last char has no next char and is copied as it stands.
            if (c == '%' && i + 1 < length) {
                char next = chars[i + 1];
                if (next >= '0' && next <= '9') {
                    // args must hold an entry for every digit the template uses: "%3" reads
                    // args[3].
                    result.append(args[next - '0']);
                    i++;
                    continue;
                }
                if (next == '%') {
                    // The first '%' is skipped and the second is copied below, so "50%%" gives
                    // "50%". A '%' before any other char, as in "%x", is kept with that char.
                    i++;
                }
            }
            result.append(chars, i, 1);
        }
        return result;
    }

    public final String toString() {
        return new String(chars, 0, length);
    }
}
