import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The text engine: the localized string table, read by number, and the bitmap-font renderer that
 * BitmapFont drives.
 *
 * String tables: one UTF-8 resource per language, /lang0.txt .. /lang4.txt. One entry a line:
 * "id=text" is string id of the table, "Hid=text" is header string id (header 0 is the
 * language's own name, header 1 its locale code such as "en"). The text runs to the end of the
 * line; '|' in it is a line break, %0..%9 are placeholders (see Text.format). Empty lines and
 * lines starting with '#' are skipped. Ids that no line gives read as empty texts.
 *
 * Font maps (the byte[] of createFont): ASCII, one directive a line, numbers in decimal, '#'
 * starts a comment line:
 *   height h      the height of every glyph box in the image
 *   baseline b    the baseline offset from the top of a glyph box
 *   spacing s     the line pitch
 *   missing c     the char code drawn for chars that have no glyph
 *   c x y w       one glyph: char code c (0..255) is the w by h box at x,y of the image; w is also
 *                 its advance
 * The line break char '|' is neither drawn nor measured.
 */
final class Strings {
    private static final char NEWLINE = '|';

    private static Text[][] headers = new Text[5][];
    private static Text[] table;
    /**
     * -1 matches no language, so the first get loads the table.
     */
    private static int tableLanguage = -1;
    private static int language = 0;

    private static Font font;
    private static Graphics target;

    private static final class Font {
        Image image;
        int height;
        int baseline;
        int spacing;
        int missing;
        short[] x = new short[256];
        short[] y = new short[256];
        short[] w = new short[256];
    }

    /** Selects the language whose table get(int,Text) reads. */
    static void setLanguage(int lang) {
        language = lang;
    }

    /** String id of the current language, written into into (or a new text when into is null). */
    static Text get(int id, Text into) {
        // Only one table is cached; switching languages reads the file again each time.
        if (tableLanguage != language) {
            table = readTable(language, false);
            tableLanguage = language;
        }
        // Ids past the table read as empty; a negative id throws.
        return copy(id < table.length ? table[id] : null, into);
    }

    /** Header string id of language lang: 0 is the language's name, 1 its locale code. */
    static Text get(int lang, int id, Text into) {
        // lang must be 0 to 4, the size of headers; each language's headers load once.
        if (headers[lang] == null) {
            headers[lang] = readTable(lang, true);
        }
        Text[] h = headers[lang];
        return copy(id < h.length ? h[id] : null, into);
    }

    /**
     * The language of the device: the index of the language whose locale code matches the start
     * of the microedition.locale property, or fallback when none does.
     */
    static int findLanguage(int fallback) {
        String locale = System.getProperty("microedition.locale");
        if (locale == null || locale.length() < 2) {
            return fallback;
        }
        // Only the first two letters are compared, lower-cased: "en-US" gives "en", so header 1
        // must be lower case to match.
        String code = locale.substring(0, 2).toLowerCase();
        for (int i = 0; i < 5; i++) {
            // Reads each language's headers until one matches, so a missing language file throws
            // here.
            if (get(i, 1, null).toString().equals(code)) {
                return i;
            }
        }
        return fallback;
    }

    private static Text copy(Text entry, Text into) {
        if (into == null) {
            // With no into, a missing entry gives a new empty text.
            return entry == null ? new Text(0, 0) : entry.copy();
        }
        // into is cleared first, so a missing entry leaves it empty.
        into.setLength(0);
        if (entry != null) {
            into.append(entry);
        }
        return into;
    }

    /** Reads the header strings or the table strings of /lang<lang>.txt. */
    private static Text[] readTable(int lang, boolean header) {
        String source = "";
        try {
            // A missing resource leaves in null; the read then throws and is reported as the
            // RuntimeException below.
            InputStream in = Strings.class.getResourceAsStream("/lang" + lang + ".txt");
            byte[] data = new byte[4096];
            int size = 0;
            int n;
            // The buffer doubles whenever it fills (4096 to 8192), so the length asked for is
            // never 0 and only end of stream stops the loop.
            while ((n = in.read(data, size, data.length - size)) > 0) {
                size += n;
                if (size == data.length) {
                    byte[] grown = new byte[size * 2];
                    System.arraycopy(data, 0, grown, 0, size);
                    data = grown;
                }
            }
            in.close();
            // Decoding after the whole read keeps multi-byte UTF-8 chars whole across read
            // boundaries.
            source = new String(data, 0, size, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException("could not load string table " + lang);
        }

        Vector ids = new Vector();
        Vector texts = new Vector();
        int count = 0;
        int start = 0;
        while (start < source.length()) {
            int end = source.indexOf('\n', start);
            if (end < 0) {
                end = source.length();
            }
            String line = source.substring(start, end);
            start = end + 1;
            // Lines ending in CRLF lose their CR.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            int eq = line.indexOf('=');
            // Lines without '=', empty lines included, are skipped.
            if (eq < 0 || line.startsWith("#")) {
                continue;
            }
            boolean isHeader = line.charAt(0) == 'H';
            if (isHeader != header) {
                continue;
            }
            // An id that is not a number throws NumberFormatException, which is not caught here.
            int id = Integer.parseInt(line.substring(isHeader ? 1 : 0, eq));
            ids.addElement(new Integer(id));
            // The text starts after the first '=', so later '=' signs stay in the text.
            texts.addElement(new Text(line.substring(eq + 1)));
            // The table is sized to the highest id plus 1: ids 0 and 3 give 4 slots, with 1 and 2
            // null and read as empty.
            if (id >= count) {
                count = id + 1;
            }
        }
        Text[] result = new Text[count];
        for (int i = 0; i < ids.size(); i++) {
            // When two lines give one id, the later line wins.
            result[((Integer) ids.elementAt(i)).intValue()] = (Text) texts.elementAt(i);
        }
        return result;
    }

    /** Parses a font map (see the class comment) for glyphs in img. */
    static Object createFont(Image img, byte[] map) {
        Font f = new Font();
        f.image = img;
        for (int i = 0; i < 256; i++) {
            // A width of -1 marks a char with no glyph; glyph() tests for it.
            f.w[i] = -1;
        }
        String source = new String(map);
        int start = 0;
        while (start < source.length()) {
            int end = source.indexOf('\n', start);
            if (end < 0) {
                end = source.length();
            }
            // trim also drops a trailing CR.
            String line = source.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            Vector words = new Vector();
            int p = 0;
            while (p < line.length()) {
                int q = line.indexOf(' ', p);
                if (q < 0) {
                    q = line.length();
                }
                // Runs of spaces give no empty words.
                if (q > p) {
                    words.addElement(line.substring(p, q));
                }
                p = q + 1;
            }
            String key = (String) words.elementAt(0);
            // Every directive needs a number after it; a line with one word throws.
            int value = Integer.parseInt((String) words.elementAt(1));
            if (key.equals("height")) {
                f.height = value;
            } else if (key.equals("baseline")) {
                f.baseline = value;
            } else if (key.equals("spacing")) {
                f.spacing = value;
            } else if (key.equals("missing")) {
                f.missing = value;
            } else {
                // A glyph char code outside 0 to 255 throws on the arrays.
                int c = Integer.parseInt(key);
                f.x[c] = (short) value;
                f.y[c] = (short) Integer.parseInt((String) words.elementAt(2));
                f.w[c] = (short) Integer.parseInt((String) words.elementAt(3));
            }
        }
        return f;
    }

    static void setFont(Object f) {
        font = (Font) f;
    }

    static int getBaseline() {
        return font.baseline;
    }

    static int getCharSpacing() {
        return font.spacing;
    }

    static int getHeight() {
        return font.height;
    }

    static void setTarget(Graphics g) {
        target = g;
    }

    /** The glyph of c in the current font: c itself, or the missing glyph. */
    private static int glyph(char c) {
        if (c < 256 && font.w[c] >= 0) {
            return c;
        }
        // The missing char needs its own glyph line, or its width reads -1.
        return font.missing;
    }

    private static int advance(char c) {
        return c == NEWLINE ? 0 : font.w[glyph(c)];
    }

    static int getSubstringWidth(Text t, short start, int len) {
        int width = 0;
        for (int i = start; i < start + len; i++) {
            width += advance(t.chars[i]);
        }
        return width;
    }

    static int measure(Text t) {
        return getSubstringWidth(t, (short) 0, t.length);
    }

    /**
     * Breaks t into lines no wider than maxWidth, at newline chars, after spaces, or inside a word
     * that is wider than a line. The result is {line count, the start of each line, the end of the
     * text}; it goes into into, or into a new array of that size when into is null.
     */
    static short[] getLineBreaks(Text t, short[] into, int maxWidth, short newline) {
        if (into == null) {
            // First pass only counts lines: 3 lines need 5 shorts (count, 3 starts, end).
            into = new short[breakLines(t, null, maxWidth, newline) + 2];
        }
        breakLines(t, into, maxWidth, newline);
        return into;
    }

    private static int breakLines(Text t, short[] out, int maxWidth, short newline) {
        int lines = 1;
        int start = 0;
        int width = 0;
        int lastSpace = -1;
        if (out != null) {
            out[1] = 0;
        }
        for (int i = 0; i < t.length; i++) {
            char c = t.chars[i];
            int next = -1;
            if (c == newline) {
                next = i + 1;
            } else if (width + advance(c) > maxWidth && i > start) {
                // A space that overflows ends the line and the next one starts after it.
                if (c == ' ') {
                    next = i + 1;
                } else if (lastSpace >= start) {
                    // Breaks after the last space on this line, carrying the partial word over.
                    next = lastSpace + 1;
                } else {
                    // A word longer than a line is cut at the overflowing char.
                    next = i;
                }
            }
            if (next >= 0) {
                lines++;
                if (out != null) {
                    out[lines] = (short) next;
                }
                start = next;
                lastSpace = -1;
                // The new line starts after c, so c is not counted in its width.
                if (next > i) {
                    width = 0;
                    continue;
                }
                // the chars of the word carried over to the new line
                width = getSubstringWidth(t, (short) start, i - start);
            }
            if (c == ' ') {
                lastSpace = i;
            }
            width += advance(c);
        }
        if (out != null) {
            out[0] = (short) lines;
            // The end entry lets the last line be read as breaks[k] to breaks[k + 1].
            out[lines + 1] = (short) t.length;
        }
        return lines;
    }

    static void drawString(Text t, int x, int y, int anchor) {
        drawRange(t, 0, t.length, x, y, anchor);
    }

    /**
     * Draws count lines of t, the first being the one that starts at breaks[firstEntry], one
     * line pitch apart; trailing spaces and line breaks do not count for the alignment.
     */
    static void drawLines(Text t, short[] breaks, int firstEntry, int count, int x, int y, int anchor) {
        for (int k = firstEntry; k < firstEntry + count; k++) {
            int start = breaks[k];
            int end = breaks[k + 1];
            // Trailing spaces and '|' are left out so they do not shift centred or right-aligned
            // lines.
            while (end > start && (t.chars[end - 1] == ' ' || t.chars[end - 1] == NEWLINE)) {
                end--;
            }
            drawRange(t, start, end, x, y, anchor);
            y += font.spacing;
        }
    }

    /** Draws chars start..end-1 of t on one line; the anchor's HCENTER or RIGHT shifts x. */
    private static void drawRange(Text t, int start, int end, int x, int y, int anchor) {
        if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
            int width = getSubstringWidth(t, (short) start, end - start);
            // A width of 60 moves x left by 30 for HCENTER and by 60 for RIGHT.
            x -= (anchor & Graphics.HCENTER) != 0 ? width / 2 : width;
        }
        for (int i = start; i < end; i++) {
            char c = t.chars[i];
            if (c == NEWLINE) {
                continue;
            }
            int g = glyph(c);
            int w = font.w[g];
            // Glyphs of width 0 are not drawn.
            if (w > 0) {
                target.drawRegion(font.image, font.x[g], font.y[g], w, font.height, Sprite.TRANS_NONE,
                        x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += w;
        }
    }
}
