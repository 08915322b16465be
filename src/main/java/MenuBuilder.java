/**
 * Static helpers that build and fill menu text from three string tables and a session table, each
 * reached by fetching a handle, reading one value and releasing the handle. Templates carry
 * single-byte markers and a "[NB]" token. The replace methods find a marker in a CString and
 * insert a looked-up label or number there, either once through replaceInto or in a loop until no
 * marker is left. Around this sit fixed id tables, a stat distributor that reports non-empty
 * KeyStats slots to the stage's action list, sprite row layout for a Group, and hit-testing and
 * drag-scroll for list areas.
 */
public final class MenuBuilder {
   /**
    * Visits every EntryTable in the list and flags each of its entries; both counts are read once
    * before their loops, so entries added meanwhile are not visited.
    */
   public static void markItems(PlaceList list) {
      int count = list.items.size();
      for (int i = 0; i < count; i++) {
         EntryTable entries = list.itemAt(i);
         PlaceEntryList items = entries.entries;
         int innerCount = items.items.size();
         for (int j = 0; j < innerCount; j++) {
            items.itemAt(j).flagged = true;
         }
         // Only currentIndex 1 and 2 change limit, to 3 and 1; any other value keeps the limit
         // already set.
         if (entries.currentIndex == 1) {
            entries.limit = 3;
         } else if (entries.currentIndex == 2) {
            entries.limit = 1;
         }
      }
   }

   // index 7 has its own entry in the label table
   private static int labelId(int index) {
      // Every other index is offset by 22 into the table, so index 3 reads entry 25.
      return index == 7?28:index + 22;
   }

   /**
    * Fills only the first occurrence of the marker with the table label for index and reports
    * whether a marker was found; describeSlots ignores that result.
    */
   private static boolean appendSlot(CString text, CString tag, int index) {
      return replaceInto(text, tag, textFromTable(labelId(index)));
   }

   /**
    * The message box mode that shows the stage's active panel, by its priority: 0 the case log, 1 a
    * step of the case's script, 2 the case's time (modes 8, 9 and 10, each with its own heading).
    */
   public static int labelFor(int action) {
      return action + 8;
   }

   public static CString labelOf(int index) {
      return textFromTable(labelId(index));
   }

   public static CString altLabelOf(int index) {
      return textFromTable(labelId(index));
   }

   /**
    * Plain lookups read cache entry index + 26 and alternate ones index + 34, so index 2 reads 28
    * or 36.
    */
   private static CString offsetLabel(int index, boolean alternate) {
      return textFromCache(alternate?index + 34:index + 26);
   }

   /**
    * Same scheme with offsets 183 and 192: index 2 gives 185, or 194 when alternate.
    */
   private static CString altOffsetLabel(int index, boolean alternate) {
      return textFromCache(alternate?index + 192:index + 183);
   }

   /**
    * Reads entry index + 38 from a third table and releases the handle before returning, like the
    * other lookups.
    */
   public static CString resourceOf(int index) {
      int id = index + 38;
      ButtonState handle = ResourceCache.fetch(5341347);
      CString text = (CString) handle.state.getValue(id);
      ResourceCache.release(handle);
      return text;
   }

   /**
    * Prefix labels start at cache entry 67, so index 0 reads 67.
    */
   public static CString prefixLabel(int index) {
      return textFromCache(index + 67);
   }

   /**
    * Suffix labels start at cache entry 100.
    */
   public static CString suffixLabel(int index) {
      return textFromCache(index + 100);
   }

   /**
    * Modes 0 and 5 read the fixed entries 59 and 62, while modes 1 to 4 add offset to a per-mode
    * base minus one, so mode 1 with offset 2 reads 65. Any other mode leaves id at -1 and passes
    * it to textFromCache.
    */
   public static CString switchLabel(int mode, int offset) {
      int id = -1;
      switch (mode) {
         case 0:
            id = 59;
            break;
         case 1:
            id = offset + 64 - 1;
            break;
         case 2:
            id = offset + 63 - 1;
            break;
         case 3:
            id = offset + 61 - 1;
            break;
         case 4:
            id = offset + 60 - 1;
            break;
         case 5:
            id = 62;
      }

      return textFromCache(id);
   }

   /**
    * Starts from an empty buffer and appends the heading chosen by slots[0], from entry 91 for
    * type 0 up to 97 for type 6. It then fills that heading's markers. Types 0, 1 and 3 put the
    * label of slots[1] at the -74 marker, type 2 puts the prefix label of slots[3] at the -77
    * marker, and type 4 fills -74 and -73 from slots[1] and slots[2]. Types 5 and 6 are left as
    * read. A slots[0] outside 0 to 6, such as the -1 of a reset SlotTable3, passes -1 to
    * textFromCache.
    */
   public static CString describeSlots(SlotTable3 table) {
      CString text = ByteUtils.toByteBuffer("");
      int id = -1;
      switch (table.slots[0]) {
         case 0:
            id = 91;
            break;
         case 1:
            id = 92;
            break;
         case 2:
            id = 93;
            break;
         case 3:
            id = 94;
            break;
         case 4:
            id = 95;
            break;
         case 5:
            id = 96;
            break;
         case 6:
            id = 97;
            break;
      }
      text.append(textFromCache(id));

      switch (table.slots[0]) {
         case 0:
         case 1:
         case 3:
            appendSlot(text, new CString(CString.fromByte((byte) -74)), table.slots[1]);
            break;
         case 2:
            appendSlotById(text, table.slots[3]);
            break;
         case 4:
            appendSlot(text, new CString(CString.fromByte((byte) -74)), table.slots[1]);
            appendSlot(text, new CString(CString.fromByte((byte) -73)), table.slots[2]);
            break;
      }
      return text;
   }

   /**
    * Replaces only the first marker; indexOf returning -1 reaches insert unchecked.
    */
   public static void appendSlotById(CString text, int index) {
      CString tag = new CString(CString.fromByte((byte) -77));
      int position = text.indexOf(tag);
      CString label = prefixLabel(index);
      // The last argument is the marker's length up to its zero byte, the same span every replace
      // method here passes to insert.
      text.insert(position, label, ByteUtils.lengthUntilZero(tag.bytes));
   }

   /**
    * Repeats the search after each insertion, so every -79 marker gets the table label for index;
    * the loop stops on the first pass that finds none.
    */
   public static void replaceSlotA(CString text, int index) {
      boolean found;
      do {
         CString tag = new CString(CString.fromByte((byte) -79));
         int position = text.indexOf(tag);
         if(position != -1) {
            CString label;
            label = textFromTable(labelId(index));
            text.insert(position, label, ByteUtils.lengthUntilZero(tag.bytes));
         }

         found = position != -1;
      } while(found);

   }

   /**
    * Each pass first tries the single -76 marker, filled with the plain altOffsetLabel, and only
    * when that is absent tries the two-byte -76, -70 marker with the alternate label. The loop
    * ends on the first pass where both searches fail.
    */
   public static void replaceSlotB(CString text, int index) {
      boolean found;
      do {
         CString tag = new CString(CString.fromByte((byte) -76));
         int position = text.indexOf(tag);
         if(position != -1) {
            CString label;
            label = altOffsetLabel(index, false);
            text.insert(position, label, ByteUtils.lengthUntilZero(tag.bytes));
         } else {
            tag.append(CString.fromByte((byte) -70));
            position = text.indexOf(tag);
            if(position != -1) {
               CString altLabel = altOffsetLabel(index, true);
               text.insert(position, altLabel, ByteUtils.lengthUntilZero(tag.bytes));
            }
         }

         found = position != -1;
      } while(found);

   }

   /**
    * Same two-step search as replaceSlotB, using the -81 marker and the -81, -80 pair, filled from
    * offsetLabel instead.
    */
   public static void replaceSlotC(CString text, int index) {
      boolean found;
      do {
         CString tag = new CString(CString.fromByte((byte) -81));
         int position = text.indexOf(tag);
         if(position != -1) {
            CString label = offsetLabel(index, false);
            text.insert(position, label, ByteUtils.lengthUntilZero(tag.bytes));
         } else {
            tag.append(CString.fromByte((byte) -80));
            position = text.indexOf(tag);
            if(position != -1) {
               CString altLabel = offsetLabel(index, true);
               text.insert(position, altLabel, ByteUtils.lengthUntilZero(tag.bytes));
            }
         }

         found = position != -1;
      } while(found);

   }

   /**
    * Fills every -75 marker with the table label for index.
    */
   public static void replaceSlotD(CString text, int index) {
      boolean found;
      do {
         CString tag = new CString(CString.fromByte((byte) -75));
         int position = text.indexOf(tag);
         if(position != -1) {
            CString label;
            label = textFromTable(labelId(index));
            text.insert(position, label, ByteUtils.lengthUntilZero(tag.bytes));
         }

         found = position != -1;
      } while(found);

   }

   /**
    * Uses the same -75 marker as replaceSlotD but fills it with the alternate altOffsetLabel,
    * entry index + 192. Whichever of the two runs first on a text consumes all such markers.
    */
   public static void replaceSlotE(CString text, int index) {
      boolean found;
      do {
         CString tag = new CString(CString.fromByte((byte) -75));
         int position = text.indexOf(tag);
         if(position != -1) {
            CString label = altOffsetLabel(index, true);
            text.insert(position, label, ByteUtils.lengthUntilZero(tag.bytes));
         }

         found = position != -1;
      } while(found);

   }

   /**
    * Replaces each "[NB]" token with count, built as a CString by its int constructor, and repeats
    * until no token is left.
    */
   public static void replaceCount(CString text, int count) {
      boolean found;
      do {
         CString tag = new CString(ByteUtils.toByteBuffer("[NB]"));
         int position = text.indexOf(tag);
         if(position != -1) {
            CString number = new CString(count);
            text.insert(position, number, ByteUtils.lengthUntilZero(tag.bytes));
         }

         found = position != -1;
      } while(found);

   }

   /**
    * Looks for the table label for index followed by ": " and inserts an empty string over it.
    * Only the first such prefix is removed, and the result tells whether it was there.
    */
   public static boolean removeLabel(CString text, int index) {
      CString label = textFromTable(labelId(index));
      CString pattern = new CString(label);
      pattern.concat(ByteUtils.toByteBuffer(": "));
      int position = text.indexOf(pattern);
      if(position != -1) {
         CString empty = new CString(ByteUtils.toByteBuffer(""));
         text.insert(position, empty, ByteUtils.lengthUntilZero(pattern.bytes));
      }

      return position != -1;
   }

   /**
    * Fills only the first -78 marker with replacement and reports whether one was found.
    */
   public static boolean replaceText(CString text, CString replacement) {
      CString tag = new CString(CString.fromByte((byte) -78));
      return replaceInto(text, tag, replacement);
   }

   /**
    * Each call fetches the table handle, reads one entry and releases it, so no handle is held
    * between lookups.
    */
   public static CString textFromTable(int index) {
      ButtonState handle = ResourceCache.fetch(5308578);
      CString text = (CString) handle.state.getValue(index);
      ResourceCache.release(handle);
      return text;
   }

   public static CString textFromCache(int index) {
      ButtonState handle = ResourceCache.fetch(5374116);
      CString text = (CString) handle.state.getValue(index);
      ResourceCache.release(handle);
      return text;
   }

   /**
    * The handle here comes from the session's clock-state snapshot instead of ResourceCache.fetch,
    * but it is still released through ResourceCache.
    */
   public static CString textFromSession(int index) {
      ButtonState handle = ClueSession.instance().state.clockState.getSnapshot();
      CString text = (CString) handle.state.getValue(index);
      ResourceCache.release(handle);
      return text;
   }

   /**
    * For kinds 0 to 5, variant 1 picks the first id of the pair and any other variant picks the
    * second. For example, kind 2 gives 983070 for variant 1 and 655380 otherwise. An unknown kind
    * returns 181.
    */
   public static int idFor(int kind, int variant) {
      switch (kind) {
         case 0:
            return variant == 1?884763:589842;
         case 1:
            return variant == 1?950301:622611;
         case 2:
            return variant == 1?983070:655380;
         case 3:
            return variant == 1?819225:688149;
         case 4:
            return variant == 1?851994:720918;
         case 5:
            return variant == 1?917532:753687;
         default:
            return 181;
      }
   }

   /**
    * Indexes 0 to 7 each map to one id; any other index returns 181, the same fallback as idFor.
    */
   public static int idForIndex(int index) {
      switch (index) {
         case 0:
            return 1114146;
         case 1:
            return 1179684;
         case 2:
            return 1245222;
         case 3:
            return 1310760;
         case 4:
            return 1376298;
         case 5:
            return 1441836;
         case 6:
            return 1507374;
         case 7:
            return 1572912;
         default:
            return 181;
      }
   }

   /**
    * Modes 0 to 8 map to ids that do not rise with the mode; other modes return 181.
    */
   public static int idForMode(int mode) {
      switch (mode) {
         case 0:
            return 1671219;
         case 1:
            return 1802295;
         case 2:
            return 1867833;
         case 3:
            return 1703988;
         case 4:
            return 1933371;
         case 5:
            return 1736757;
         case 6:
            return 1835064;
         case 7:
            return 1900602;
         case 8:
            return 1769526;
         default:
            return 181;
      }
   }

   /**
    * Shared single-shot replacement: only the first tag occurrence is filled, and the boolean
    * tells callers whether the text held the tag at all.
    */
   private static boolean replaceInto(CString text, CString tag, CString replacement) {
      int position = text.indexOf(tag);
      if(position != -1) {
         text.insert(position, replacement, ByteUtils.lengthUntilZero(tag.bytes));
      }

      return position != -1;
   }

   /**
    * Passes value + 1 to the stage's action list, so value 0 sends 1.
    */
   public static void showStat(int item, int value) {
      (ClueSession.instance()).state.stage.actions.addToItem(item, value + 1);
   }

   /**
    * Kind 0 and any unknown kind give 0. Kinds 2, 3 and 4 share a count of 2, kind 5 gives 3 and
    * kind 6 gives 4.
    */
   public static int slotCount(int kind) {
      int count = 0;
      switch (kind) {
         case 0:
            count = 0;
            break;
         case 1:
            count = 1;
            break;
         case 2:
         case 3:
         case 4:
            count = 2;
            break;
         case 5:
            count = 3;
            break;
         case 6:
            count = 4;
      }

      return count;
   }

   /**
    * Copies cache entry 128 into a new CString, sets a second buffer to count with setInt and puts
    * it at the first -72 marker.
    */
   public static CString countLabel(int count) {
      CString text = new CString(textFromCache(128));
      CString tag = new CString(CString.fromByte((byte) -72));
      CString number = new CString(ByteUtils.toByteBuffer(""));
      number.setInt(count);
      replaceInto(text, tag, number);
      return text;
   }

   /**
    * Records amount under the session label statId, then reports each non-empty KeyStats slot from
    * selected up to 6 as an item to the stage's action list. Progress comes only from advancing
    * selected, not from clearing counts. With selected 0 and non-zero counts at slots 2 and 6, it
    * sends items 2 and 7 and leaves selected at 7.
    */
   public static void distributeStats(int amount, int statId) {
      ClueSession screen = ClueSession.instance();
      KeyStats keyStats = screen.state.keyStats;
      keyStats.tally(textFromSession(statId), amount);

      while (true) {
         boolean hasPending = false;

         for (int slot = keyStats.selected; slot < 7; ++slot) {
            if (keyStats.counts[slot] != 0) {
               hasPending = true;
               break;
            }
         }

         if (!hasPending) {
            return;
         }

         // take the next non-empty slot; slot 6 is reported as item 7
         int item = -1;
         int slot = keyStats.selected;
         // The scan above guarantees a non-empty slot from selected onward, so this loop always
         // sets item before addToItem.
         while (slot < 7) {
            if (keyStats.counts[slot] == 0) {
               slot++;
               continue;
            }
            item = slot == 6 ? 7 : slot;
            // Moving selected past the reported slot is what lets the outer loop end, after at
            // most 7 - selected passes.
            keyStats.selected = slot + 1;
            break;
         }

         screen.state.stage.actions.addToItem(item, statId);
      }
   }

   /**
    * Takes six consecutive children from start as three left/right pairs, in the order leftA,
    * rightA, leftB, rightB, leftC, rightC; each must be an AnimatedSprite. A positive width
    * resizes the group, keeping its height, and moves each pair. For example, with width 100 and
    * rightA at x 20, leftA goes to x 80 and rightA is then set to leftA's new x, 80. A width of
    * zero or less leaves positions alone, and a non-null block gives all six children the same
    * animation.
    */
   private static void reconstructRow(Group group, int width, int start, BlockData block) {
      int index = start + 1;
      AnimatedSprite leftA = (AnimatedSprite) group.childAt(start);
      int index2 = index + 1;
      AnimatedSprite rightA = (AnimatedSprite) group.childAt(index);
      int index3 = index2 + 1;
      AnimatedSprite leftB = (AnimatedSprite) group.childAt(index2);
      int index4 = index3 + 1;
      AnimatedSprite rightB = (AnimatedSprite) group.childAt(index3);
      AnimatedSprite leftC = (AnimatedSprite) group.childAt(index4);
      AnimatedSprite rightC = (AnimatedSprite) group.childAt(index4 + 1);
      if (width > 0) {
         group.setSize((short) width, group.getSize()[1]);
         leftA.setPosition((short) (width - rightA.getPosition()[0]), leftA.getPosition()[1]);
         rightA.setPosition(leftA.getPosition()[0], rightA.getPosition()[1]);
         leftB.setPosition((short) (width - rightB.getPosition()[0]), leftB.getPosition()[1]);
         rightB.setPosition(leftB.getPosition()[0], rightB.getPosition()[1]);
         leftC.setPosition((short) (width - rightC.getPosition()[0]), leftC.getPosition()[1]);
         rightC.setPosition(leftC.getPosition()[0], rightC.getPosition()[1]);
      }

      if (block != null) {
         leftA.setAnimation(block);
         rightA.setAnimation(block);
         leftB.setAnimation(block);
         rightB.setAnimation(block);
         leftC.setAnimation(block);
         rightC.setAnimation(block);
      }

   }

   /**
    * Resizes the row and applies block; the third parameter is not read.
    */
   public static void attachA(Group group, int width, int unused, BlockData block) {
      reconstructRow(group, width, 0, block);
   }

   /**
    * Passes width 0 whatever is given, so only the animation changes and the layout stays.
    */
   public static void attachB(Group group, int width, BlockData block) {
      reconstructRow(group, 0, 0, block);
   }

   /**
    * Resizes the row with a null block, so the current animations stay.
    */
   public static void attachC(Group group, int width, int unused) {
      reconstructRow(group, width, 0, null);
   }

   /**
    * Level 0 gives 9, 2 gives 7, 4 gives 10 and any other level gives 8.
    */
   public static int difficultyId(int level) {
      int id = 8;
      if (level == 0) {
         id = 9;
      }

      if (level == 2) {
         id = 7;
      }

      if (level == 4) {
         id = 10;
      }

      return id;
   }

   /**
    * Groups 0 to 6 read cache entries 142 to 148; any other value passes -1 to textFromCache.
    */
   public static CString groupLabel(int i) {
      int id = -1;
      switch (i) {
         case 0:
            id = 142;
            break;
         case 1:
            id = 143;
            break;
         case 2:
            id = 144;
            break;
         case 3:
            id = 145;
            break;
         case 4:
            id = 146;
            break;
         case 5:
            id = 147;
            break;
         case 6:
            id = 148;
            break;
      }
      return textFromCache(id);
   }

   /**
    * Tiers 0 to 8 read entries 160 to 168; any other value passes -1.
    */
   public static CString tierLabel(int i) {
      int id = -1;
      switch (i) {
         case 0:
            id = 160;
            break;
         case 1:
            id = 161;
            break;
         case 2:
            id = 162;
            break;
         case 3:
            id = 163;
            break;
         case 4:
            id = 164;
            break;
         case 5:
            id = 165;
            break;
         case 6:
            id = 166;
            break;
         case 7:
            id = 167;
            break;
         case 8:
            id = 168;
            break;
      }
      return textFromCache(id);
   }

   /**
    * Non-alternate offset label, read from entry index + 26.
    */
   public static CString baseOffsetLabel(int i) {
      return offsetLabel(i, false);
   }

   /**
    * Non-alternate label, read from entry index + 183.
    */
   public static CString baseAltOffsetLabel(int i) {
      return altOffsetLabel(i, false);
   }

   /**
    * Strict comparisons make the border count as outside: for a node at x 10 with width 20, only x
    * 11 to 29 hits.
    */
   public static boolean containsPoint(SceneNode sprite, short[] point) {
      short x = point[0];
      short y = point[1];
      return sprite.getAbsoluteX() < x && x < sprite.getAbsoluteX() + sprite.width && sprite.getAbsoluteY() < y && y < sprite.getAbsoluteY() + sprite.height;
   }

   /**
    * Only vertical movement counts, and the drag must start inside area. An upward drag, with
    * negative deltaY, has the scroller handle the -125 message for the secondary bar, and a
    * downward one uses the primary bar. No vertical movement or a start outside returns false
    * without a message.
    */
   public static boolean scrollByDrag(ListScroller scroller, SceneNode area, short[] start, short[] current) {
      boolean handled = false;
      int deltaY = current[1] - start[1];
      if(deltaY != 0 && containsPoint((area), start)) {
         ToggleWidget bar;
         if(deltaY < 0) {
            bar = scroller.secondaryBar;
         } else {
            bar = scroller.primaryBar;
         }

         handled = scroller.handleMessage((bar), -125, 1);
      }

      return handled;
   }
}
