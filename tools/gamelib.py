#!/usr/bin/env python3
"""Writes clue's resource pack src/main/resources/gamelib.0, .1, ... from src/main/pack/gamelib.txt.

    python3 tools/gamelib.py [source] [output directory]

THE FORMAT (as ChunkedResourceStream, TableLoader, ResourceCache and StreamFrame read it)

Chunking. The pack is one byte stream cut into files "/gamelib.<i>" of chunkSize bytes each (the last
one holds the rest). The stream starts with two big-endian ints, chunkSize and totalLength (the length of
the whole stream, these 8 bytes included). All positions below are absolute stream positions.

Table. TableLoader reads the same two ints again, then a packed short frameCount and frameCount ints:
the position of each frame. The id equal to frameCount reads position 0 and larger ids fail, so the table
covers every id the code asks for (0..180 here; ids not in the source share one empty frame).

Keys. ResourceCache keys are (frameId << 15) | slot, decoded as frame = (key >> 15) & 0x7FFF and slot =
key & 0x7FFF (slot < 181, the cache size). ResourceCache.fillChildIds lists the DEPENDENCIES of a key: those
frames are loaded first and the frame's references can point at their values ("deps" in the source must
repeat that list in the same order).

Frame. bool flag (always 0: a 1 leaves the frame unloaded for good), int n followed by n packed shorts
(skipped by the reader; n = 0 here), int valueCount, int extraCount (the number of inline objects the
frame decodes, nested ones included), then valueCount objects. StreamFrame.getValue(i) returns value i;
getValue(-1) returns them in order.

Object. A packed short ref: 0 = an inline object follows, 1 = null, k >= 2 = an earlier object k - 2,
counted through the dependency frames' values (in deps order) and then this frame's inline objects (in the
order their refs were read). For an inline object the type byte follows only where the reader asks for it
(top-level values, and fields such as a group's children, read with readObject(t, true, ..)); elsewhere the
type is implied by the field.

Packed short (StreamFrame.readPackedInt): 1 to 3 bytes, 7 bits each, low bits first; bit 0 of a byte says
another byte follows; the value is signed (-64..63 in one byte, -8192..8191 in two).

Type codes and the fields each reader reads (short = packed short, int = 4 bytes big-endian):
  1 Boolean: byte.  2 Byte: byte.  3 Short: short.  5 Integer: int.
  20 short[3]: 3 unsigned bytes (ShortParams.readParams).
  33 DataBlock: short n, then 4 + 3n bytes (as a palette: n RGB entries, then the palette chunk's CRC).
  35 CString: short length (the terminating 0 included), then the bytes.
  36 PanelFrame (a font/text style): renderer (ref, typed: 51 CharMap), layout (ref, typed: 37 BlockData),
     topPart, sidePart (+ byte offsetY, byte height when present), bottomPart (+ 2 bytes when present):
     each a ref, typed SceneNode. A CharMap renderer hands its glyphSamples to the layout as its samples.
  37 BlockData: samples (ref, implied 52), image (ref, typed ImageSource: 91 PngImage).
  51 CharMap: glyphSamples (ref, implied 52: one 8-short glyph record per character: source x, source y,
     width, height, x offset, y offset, advance, character code, codes rising), int lookup size
     (2 + code range), 17 header bytes ([0] <= 3: no kerning table follows; [1], [2], [3]: see the font).
  52 short[8n]: short n, then 8n shorts.
  53 FlaggedSprite: SceneNode fields, image (ref, typed ImageSource), byte flags (1 tiledX, 2 tiledY,
     4 flipX, 8 flipY).
  68 Group: SceneNode fields, short originX, short originY, bool clip, byte depth, short n, n children
     (ref, typed SceneNode: 53, 68, 71, 76, 90, 96, 97, 98).
  71 TextRunLayout: SceneNode fields, text (ref, implied 35), style (ref, implied 36), byte direction,
     short styleCount (further styles follow when > 1), bool password, short (unused), bool wrap.
  76 ActorState (a flat rectangle): SceneNode fields, 3 unsigned bytes RGB.
  83 MediaInfoReader (a sound clip): int format code (0 audio/x-wav, 1 audio/midi, ...), int n, n bytes.
  85 GameState (an animation clock): int time, bool paused, int speed (16.16: 65536 = normal), int n,
     n items (ref, typed: 88 animation tracks).
  90 AnimatedSprite: FlaggedSprite fields, animation (ref, typed 37 BlockData), int frame.
  91 PngImage: int length, short paletteCount, short transparencyLength, bool keepData, then the image
     bytes, then a DataBlock (ref, implied 33). The reader hides the PNG constants (its strings are blank);
     with paletteCount 0 and transparencyLength 0 it copies `length` stream bytes verbatim into the
     buffer it hands to Image.createImage, so each placeholder here is a complete flat-colour PNG.
  97 ToggleWidget: Group fields, target (ref, typed SceneNode), bool enabled, byte kind, short value,
     bool active.
  98 ListScroller: Group fields, primaryBar, secondaryBar (ref, typed 97), layout (ref, typed 68),
     bool horizontal, bool adjustToEdge, int visibleCount, int totalCount, short maxStep, visibleCount
     items (ref, typed SceneNode).
  96 ElementGroup: ListScroller fields (ElementGroup reads nothing more).
  SceneNode fields (the base every scene node reads first): short x, short y, short width, short height,
  bool visible.
  43 StateCopier: image (ref, typed ImageSource: a kept palette PngImage), DataBlock (ref, implied 33):
     the image is built again with that palette (PngImage.buildPng writes it over the palette chunk that
     follows the PNG header at byte 33).
  93 GrowableIntArray: int n, n ints.
  88 StreamRecord (an animation track): parent (ref, typed), int index, bool ring, keys (ref, implied 89:
     short n, n shorts: the Interpolator's header and keys).
  Types the screens here do not use (89 alone) are not written by this tool.

THE SOURCE (src/main/pack/gamelib.txt). One statement a line; '#' starts a comment; a line indented more
than the one before it belongs to that object (a group's children).
  chunk N                      chunk size in bytes
  frames N                     the table covers frame ids 0..N-1
  image NAME W H RRGGBB        a flat-colour placeholder PNG
  pimage NAME W H RRGGBB       the same as a one-colour palette PNG (for StateCopier re-palettes)
  frame ID [deps ID ...]       starts a frame; the lines below it are its values, in order
  frame ID [deps ID ...] like OTHER    a frame with the same values as frame OTHER (its references are
                               resolved in its own deps)
  <Type> [name=N] [attr=value ...] ["text"]     one object; @N refers to an earlier named object
Types and attributes (x y w h visible are the SceneNode fields; defaults 0 0 0 0 true):
  Text "s" | Int v | Bool v | Byte v | Short v      (in a text, \\xNN is the byte NN: the placeholder bytes)
  Sprite image=IMAGE flags=0                        (FlaggedSprite)
  Rect color=RRGGBB                                 (ActorState)
  Group ox=0 oy=0 clip=false depth=0                children: its child nodes
  Label font=@F dir=0 wrap=false "s"                (TextRunLayout)
  Clock time=0 paused=false speed=65536              (GameState)
  Font glyph=IMAGE cell=W line=H gh=H-4 first=32 last=126 header=b0,b1,..   (PanelFrame + CharMap + BlockData)
       every character is a gh-high box of the glyph image, cell-1 wide (a space: none), advancing cell;
       header: [0] 3 (no kerning), [1] line height, [2] leading, [3] baseline (how TextRunLayout reads them)
  Toggle value=CODE enabled=true kind=0 active=false target=@N|null    children: its group's children
  Menu view=@N items=@A,@B,.. bar1=null bar2=null horizontal=true edge=false step=0 total=N
                                                    children: its group's children (the view among them)
  Skin image=IMAGE frames=x,y,w,h,ox,oy,fw,fh;...    (BlockData: frames over the image; default the whole image)
  Anim skin=@N|null frame=0 flags=0 [image=IMAGE]   (AnimatedSprite: a frame of a Skin)
  Sound ms=100                                      a silent WAV placeholder clip (MediaInfoReader)
  Png image=IMAGE keep=false                        (PngImage, as a value)
  Palette color=RRGGBB                              (DataBlock: a one-entry palette for a pimage)
  Color color=RRGGBB                                (short[3]: an RGB colour, as a value)
  Copier image=PIMAGE color=RRGGBB                  (StateCopier: a pimage shown with that palette)
  List view=@N items=.. bar1=@B bar2=@B ...         (ListScroller; attributes as Menu)
  Label ... style2=@F                               a second style (TextRunLayout styleCount 2)
  null                                              a null value (a slot no boot screen reads)
  Ints v1 v2 ...                                    several Int values, one after another (a frame's values only)
  Nulls N                                           N null values (a frame's values only)
  IntArray values=v1,v2,...                         (GrowableIntArray)
  Track index=N                                     (StreamRecord, 88: an animation track that moves nothing)
"""

import os
import struct
import sys
import zlib

ROOT = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))


# ---------------------------------------------------------------- low-level encoders

def packed_short(v):
    if not -32768 <= v <= 32767:
        raise ValueError('packed short out of range: %d' % v)
    if -64 <= v <= 63:
        return bytes([(v << 1) & 0xFF])
    if -8192 <= v <= 8191:
        return bytes([((v & 0x7F) << 1) | 1, ((v >> 7) << 1) & 0xFF])
    return bytes([((v & 0x7F) << 1) | 1, (((v >> 7) & 0x7F) << 1) | 1, ((v >> 14) << 1) & 0xFF])


def int32(v):
    return struct.pack('>i', v)


def flat_png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)
    row = b'\x00' + bytes(rgb) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def palette_png(w, h, rgb):
    """A one-colour palette PNG whose palette chunk follows the header at byte 33 (where
    PngImage.buildPng puts a replacement palette)."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)
    row = b'\x00' + b'\x00' * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(rgb)) + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def palette_block(rgb):
    """DataBlock body for a one-entry palette: the entries, then the palette chunk's CRC."""
    data = bytes(rgb)
    return data + struct.pack('>I', zlib.crc32(b'PLTE' + data) & 0xFFFFFFFF)


def silent_wav(ms):
    samples = b'\x80' * (8 * ms)  # 8 kHz, 8-bit unsigned mono: 0x80 is silence
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    body = b'WAVE' + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(samples)) + samples
    return b'RIFF' + struct.pack('<I', len(body)) + body


def rgb_of(text):
    v = int(text, 16)
    return ((v >> 16) & 0xFF, (v >> 8) & 0xFF, v & 0xFF)


# ---------------------------------------------------------------- source parsing

class Node:
    def __init__(self, kind, attrs, text, line):
        self.kind, self.attrs, self.text, self.line = kind, attrs, text, line
        self.children = []

    def get(self, key, default=None):
        return self.attrs.get(key, default)

    def num(self, key, default=0):
        return int(str(self.attrs.get(key, default)), 0)

    def flag(self, key, default=False):
        v = self.attrs.get(key)
        return default if v is None else v == 'true'


def tokens(line, where):
    out, i = [], 0
    while i < len(line):
        c = line[i]
        if c.isspace():
            i += 1
        elif c == '#':
            break
        elif c == '"':
            j, s = i + 1, ''
            while j < len(line) and line[j] != '"':
                if line[j:j + 2] == '\\x' and j + 3 < len(line):
                    s += chr(int(line[j + 2:j + 4], 16))  # \xNN: one byte (the texts' placeholder bytes)
                    j += 4
                    continue
                if line[j] == '\\' and j + 1 < len(line):
                    j += 1
                s += line[j]
                j += 1
            if j >= len(line):
                raise SyntaxError('%s: unclosed quote' % where)
            out.append(('str', s))
            i = j + 1
        else:
            j = i
            while j < len(line) and not line[j].isspace():
                j += 1
            out.append(('word', line[i:j]))
            i = j
    return out


def parse(path):
    pack = {'chunk': 4096, 'frames': 181, 'images': {}, 'frames_list': []}
    stack = []  # (indent, node)
    frame = None
    with open(path, encoding='utf-8') as f:
        for n, raw in enumerate(f, 1):
            where = '%s:%d' % (path, n)
            toks = tokens(raw, where)
            if not toks:
                continue
            indent = len(raw) - len(raw.lstrip(' '))
            head = toks[0][1]
            if indent == 0:
                stack = []
                if head == 'chunk':
                    pack['chunk'] = int(toks[1][1])
                elif head == 'frames':
                    pack['frames'] = int(toks[1][1])
                elif head == 'image':
                    pack['images'][toks[1][1]] = flat_png(int(toks[2][1]), int(toks[3][1]), rgb_of(toks[4][1]))
                elif head == 'pimage':
                    pack['images'][toks[1][1]] = palette_png(int(toks[2][1]), int(toks[3][1]), rgb_of(toks[4][1]))
                elif head == 'frame':
                    deps, like = [], None
                    words = [t[1] for t in toks[2:]]
                    if 'like' in words:
                        like = int(words[words.index('like') + 1])
                        words = words[:words.index('like')]
                    if words:
                        if words[0] != 'deps':
                            raise SyntaxError('%s: expected deps' % where)
                        deps = [int(t) for t in words[1:]]
                    frame = {'id': int(toks[1][1]), 'deps': deps, 'values': [], 'line': where, 'like': like}
                    pack['frames_list'].append(frame)
                else:
                    raise SyntaxError('%s: unknown statement %s' % (where, head))
                continue
            top = frame is not None and not [i for i, _ in stack if i < indent]
            if head == 'Ints' and top:
                frame['values'].extend(Node('Int', {'_': t}, None, where) for k, t in toks[1:])
                continue
            if head == 'Nulls' and top:
                frame['values'].extend(Node('null', {}, None, where) for i in range(int(toks[1][1])))
                continue
            attrs, text = {}, None
            for kind, t in toks[1:]:
                if kind == 'str':
                    text = t
                elif '=' in t:
                    k, v = t.split('=', 1)
                    attrs[k] = v
                else:
                    attrs['_'] = t
            node = Node(head, attrs, text, where)
            while stack and stack[-1][0] >= indent:
                stack.pop()
            if stack:
                stack[-1][1].children.append(node)
            elif frame is not None:
                frame['values'].append(node)
            else:
                raise SyntaxError('%s: object outside a frame' % where)
            stack.append((indent, node))
    return pack


# ---------------------------------------------------------------- frame encoding

class FrameWriter:
    """Encodes one frame; tracks inline objects (extraCount) and named objects for references."""

    def __init__(self, pack, frame, tops):
        self.pack, self.frame, self.out, self.inline = pack, frame, bytearray(), 0
        self.names = {}  # name -> ref value
        base = 2
        for dep in frame['deps']:
            values = tops.get(dep, [])  # a frame not in the source is empty
            for i, name in enumerate(values):
                if name:
                    self.names[name] = base + i
            base += len(values)
        self.own_base = base

    def b(self, v):
        self.out += bytes([v & 0xFF])

    def bool(self, v):
        self.b(1 if v else 0)

    def short(self, v):
        self.out += packed_short(v)

    def int(self, v):
        self.out += int32(v)

    def null(self):
        self.short(1)

    def ref(self, name, where):
        if name not in self.names:
            raise ValueError('%s: @%s is not an earlier named object of this frame or of its deps' % (where, name))
        self.short(self.names[name])

    def begin_inline(self, node, type_code):
        """Writes ref 0 (+ the type byte when type_code is not None) and reserves the inline slot."""
        self.short(0)
        if type_code is not None:
            self.b(type_code)
        slot = self.inline
        self.inline += 1
        if node is not None and node.get('name'):
            self.names[node.get('name')] = self.own_base + slot
        return slot

    # --- objects

    def obj(self, node, typed):
        """One object field: a reference when the node is '@name', else the inline object."""
        if node.kind.startswith('@'):
            self.ref(node.kind[1:], node.line)
            return
        if node.kind == 'null':
            self.null()
            return
        code, body = TYPES.get(node.kind, (None, None))
        if body is None:
            raise ValueError('%s: unknown type %s' % (node.line, node.kind))
        self.begin_inline(node, code if typed else None)
        body(self, node)

    def sprite_fields(self, node):
        for k in ('x', 'y', 'w', 'h'):
            self.short(node.num(k))
        self.bool(node.flag('visible', True))

    def image(self, name, where, typed=True, keep=False):
        if name.startswith('@'):
            self.ref(name[1:], where)
            return
        png = self.pack['images'].get(name)
        if png is None:
            raise ValueError('%s: unknown image %s' % (where, name))
        self.begin_inline(None, 91 if typed else None)
        self.int(len(png))
        self.short(0)  # palette entries: none, so the reader copies the bytes verbatim
        self.short(0)  # transparency chunk length: none
        self.bool(keep)
        self.out += png
        self.null()  # no palette DataBlock

    def text_body(self, s):
        data = s.encode('latin-1') + b'\x00'
        self.short(len(data))
        self.out += data

    def group_fields(self, node, children):
        self.sprite_fields(node)
        self.short(node.num('ox'))
        self.short(node.num('oy'))
        self.bool(node.flag('clip'))
        self.b(node.num('depth'))
        self.short(len(children))
        for child in children:
            self.obj(child, True)


def w_text(w, n):
    w.text_body(n.text or '')


def w_int(w, n):
    w.int(int(n.get('_', '0'), 0))


def w_bool(w, n):
    w.bool(n.get('_', 'false') == 'true')


def w_byte(w, n):
    w.b(int(n.get('_', '0'), 0))


def w_short(w, n):
    w.short(int(n.get('_', '0'), 0))


def w_sprite(w, n):
    w.sprite_fields(n)
    w.image(n.get('image'), n.line)
    w.b(n.num('flags'))


def w_rect(w, n):
    w.sprite_fields(n)
    for c in rgb_of(n.get('color', '000000')):
        w.b(c)


def w_color(w, n):
    for c in rgb_of(n.get('color', '000000')):
        w.b(c)


def w_sound(w, n):
    w.int(0)  # MediaInfoReader code 0: audio/x-wav
    data = silent_wav(n.num('ms', 100))
    w.int(len(data))
    w.out += data


def w_skin(w, n):
    # frames: "x,y,w,h,ox,oy,fw,fh;..." over the image (default: one frame, the whole image)
    png = w.pack['images'].get(n.get('image'))
    if png is None:
        raise ValueError('%s: unknown image %s' % (n.line, n.get('image')))
    iw, ih = struct.unpack('>II', png[16:24])
    frames = n.get('frames', '0,0,%d,%d,0,0,%d,%d' % (iw, ih, iw, ih))
    values = [[int(v, 0) for v in f.split(',')] for f in frames.split(';')]
    w.begin_inline(None, None)  # samples (implied 52)
    w.short(len(values))
    for f in values:
        if len(f) != 8:
            raise ValueError('%s: a frame has 8 numbers' % n.line)
        for v in f:
            w.short(v)
    w.image(n.get('image'), n.line)


def w_anim(w, n):
    w.sprite_fields(n)
    img = n.get('image')
    if img is None:
        w.null()
    else:
        w.image(img, n.line)
    w.b(n.num('flags'))
    ref_or_null(w, n, 'skin')
    w.int(n.num('frame'))


def w_png(w, n):
    png = w.pack['images'].get(n.get('image'))
    if png is None:
        raise ValueError('%s: unknown image %s' % (n.line, n.get('image')))
    w.int(len(png))
    w.short(0)
    w.short(0)
    w.bool(n.flag('keep'))
    w.out += png
    w.null()


def palette_body(w, color):
    data = palette_block(rgb_of(color))
    w.short((len(data) - 4) // 3)
    w.out += data


def w_palette(w, n):
    palette_body(w, n.get('color', '000000'))


def w_copier(w, n):
    w.image(n.get('image'), n.line, True, True)  # the palette image, kept for re-palettes
    w.begin_inline(None, None)  # its first palette (implied 33)
    palette_body(w, n.get('color', '000000'))


def w_list(w, n):  # also Menu (96): ElementGroup reads what ListScroller reads
    w.group_fields(n, n.children)
    ref_or_null(w, n, 'bar1')
    ref_or_null(w, n, 'bar2')
    ref_or_null(w, n, 'view')
    items = [v for v in n.get('items', '').split(',') if v]
    w.bool(n.flag('horizontal', True))
    w.bool(n.flag('edge'))
    w.int(len(items))
    w.int(max(n.num('total', len(items)), len(items)))
    w.short(n.num('step'))
    for item in items:
        if not item.startswith('@'):
            raise ValueError('%s: items are @names' % n.line)
        w.ref(item[1:], n.line)


def w_track(w, n):
    # Sprite fields (parent: none here, index: the property it drives, ring), then its keys (implied 89):
    # one key at time 0 that animates no channel.
    w.null()
    w.int(n.num('index'))
    w.bool(False)
    keys = [1, 0, 2, 0, 0, 0, 0, -1, 0]
    w.begin_inline(None, None)
    w.short(len(keys))
    for v in keys:
        w.short(v)


def w_intarray(w, n):
    values = [int(v, 0) for v in n.get('values', '').split(',') if v]
    w.int(len(values))
    for v in values:
        w.int(v)


def w_group(w, n):
    w.group_fields(n, n.children)


def w_label(w, n):
    w.sprite_fields(n)
    w.begin_inline(None, None)
    w.text_body(n.text or '')
    font = n.get('font')
    if not font or not font.startswith('@'):
        raise ValueError('%s: Label needs font=@name' % n.line)
    w.ref(font[1:], n.line)
    w.b(n.num('dir'))
    style2 = n.get('style2')
    if style2:
        w.short(2)  # a second style (for marked-up runs)
        w.ref(style2[1:], n.line)
    else:
        w.short(1)  # one style
    w.bool(False)  # not a password field
    w.short(0)
    w.bool(n.flag('wrap'))


def w_clock(w, n):
    w.int(n.num('time'))
    w.bool(n.flag('paused'))
    w.int(n.num('speed', 65536))
    w.int(0)  # no animation items


def w_font(w, n):
    first, last = n.num('first', 32), n.num('last', 126)
    cell, line = n.num('cell', 8), n.num('line', 16)
    height = n.num('gh', line - 4)
    glyph = n.get('glyph')
    # renderer: CharMap (typed)
    w.begin_inline(None, 51)
    w.begin_inline(None, None)  # its short table (implied 52)
    count = last - first + 1
    w.short(count)
    for code in range(first, last + 1):
        width = 0 if code == 32 else cell - 1  # a space draws nothing
        for v in (0, 0, width, height, 0, 0, cell, code):
            w.short(v)
    w.int(2 + count)  # lookup: first code, code count, one slot per code
    header = [int(v, 0) for v in n.get('header', '0').split(',')]
    header += [0] * (17 - len(header))
    for v in header[:17]:
        w.b(v)
    # layout: BlockData (typed); its samples are replaced by the CharMap's table
    w.begin_inline(None, 37)
    w.begin_inline(None, None)
    w.short(0)  # no samples of its own
    w.image(glyph, n.line)
    w.null()  # top part
    w.null()  # side part
    w.null()  # bottom part


def w_toggle(w, n):
    w.group_fields(n, n.children)
    ref_or_null(w, n, 'target')
    w.bool(n.flag('enabled', True))
    w.b(n.num('kind'))
    w.short(n.num('value'))
    w.bool(n.flag('active'))


def ref_or_null(w, n, key):
    v = n.get(key)
    if v is None or v == 'null':
        w.null()
    elif v.startswith('@'):
        w.ref(v[1:], n.line)
    else:
        raise ValueError('%s: %s must be @name or null' % (n.line, key))


TYPES = {
    'Text': (35, w_text), 'Int': (5, w_int), 'Bool': (1, w_bool), 'Byte': (2, w_byte), 'Short': (3, w_short),
    'Sprite': (53, w_sprite), 'Skin': (37, w_skin), 'Anim': (90, w_anim), 'Group': (68, w_group), 'Label': (71, w_label), 'Rect': (76, w_rect),
    'Sound': (83, w_sound), 'Png': (91, w_png), 'Palette': (33, w_palette), 'Color': (20, w_color), 'Copier': (43, w_copier),
    'List': (98, w_list), 'Clock': (85, w_clock), 'Font': (36, w_font), 'Toggle': (97, w_toggle), 'Menu': (96, w_list),
    'IntArray': (93, w_intarray), 'Track': (88, w_track),
}


def build(pack):
    frames = {}
    by_id = dict((fr['id'], fr) for fr in pack['frames_list'])
    for fr in pack['frames_list']:
        if fr.get('like') is not None:
            if fr['values']:
                raise ValueError('%s: a frame "like" another has no values of its own' % fr['line'])
            fr['values'] = by_id[fr['like']]['values']
    tops = dict((fr['id'], [v.get('name') for v in fr['values']]) for fr in pack['frames_list'])
    for fr in pack['frames_list']:
        if fr['id'] in frames:
            raise ValueError('%s: frame %d defined twice' % (fr['line'], fr['id']))
        if not 0 <= fr['id'] < pack['frames']:
            raise ValueError('%s: frame id outside the table' % fr['line'])
        w = FrameWriter(pack, fr, tops)
        for v in fr['values']:
            w.obj(v, True)
        body = bytes([0]) + int32(0) + int32(len(fr['values'])) + int32(w.inline) + bytes(w.out)
        frames[fr['id']] = body
    empty = bytes([0]) + int32(0) + int32(0) + int32(0)
    count = pack['frames']
    table = int32(0) + int32(0) + packed_short(count)  # the two header ints are patched below
    pos = 8 + len(packed_short(count)) + 4 * count
    offsets, blobs = [], []
    empty_at = None
    for fid in range(count):
        if fid in frames:
            offsets.append(pos)
            blobs.append(frames[fid])
            pos += len(frames[fid])
        else:
            if empty_at is None:
                empty_at = pos
                blobs.append(empty)
                pos += len(empty)
            offsets.append(empty_at)
    stream = bytearray(table + b''.join(int32(o) for o in offsets) + b''.join(blobs))
    stream[0:8] = int32(pack['chunk']) + int32(len(stream))
    return bytes(stream)


def main(argv):
    source = argv[1] if len(argv) > 1 else os.path.join(ROOT, 'src', 'main', 'pack', 'gamelib.txt')
    outdir = argv[2] if len(argv) > 2 else os.path.join(ROOT, 'src', 'main', 'resources')
    pack = parse(source)
    stream = build(pack)
    size = pack['chunk']
    for name in os.listdir(outdir):
        if name.startswith('gamelib.') and name[8:].isdigit():
            os.remove(os.path.join(outdir, name))
    n = 0
    for start in range(0, len(stream), size):
        with open(os.path.join(outdir, 'gamelib.%d' % n), 'wb') as f:
            f.write(stream[start:start + size])
        n += 1
    print('gamelib: %d bytes, %d chunk(s) of %d, %d frames defined' % (len(stream), n, size, len(pack['frames_list'])))


if __name__ == '__main__':
    main(sys.argv)
