/**
 * Keeps reference-counted StreamFrame handles in a table of 181 ButtonState slots, each paired
 * with the list of dependency keys its frame was built from. load builds a frame for a key by
 * first loading every dependency that fillChildIds names, recursively, and attaching their frames
 * as children; it then schedules the frame unless it is already loaded or active. Each load of a
 * key loads its whole dependency tree again, so a slot's refCount counts its direct acquisitions
 * plus those made through its parents. release walks the same recorded tree downward, drops one
 * count per slot, and releases a frame once its count reaches zero. The static entry points reach
 * the instance through the current ClueSession's state.
 */
public final class ResourceCache {
   /**
    * load reads this flag and passes its negation to StreamFrame.schedule; setEnabled swaps it.
    */
   private boolean enabled;
   /**
    * Filled lazily by load. A slot object, once created, stays in place and is reused when its
    * frame is rebuilt.
    */
   private ButtonState[] entries = null;
   // The dependency keys each slot's frame was built with, by slot index, for its later loads and
   // releases: some keys' dependencies follow the board or header state, which changes meanwhile.
   private int[][] childIds = new int[181][];
   /**
    * Shared as the context of every frame that load creates.
    */
   private TableLoader fileStore = new TableLoader(new CString().copy(ByteUtils.toByteBuffer("gamelib")));

   /**
    * Gives a key's position in both entries and childIds. Every key that reaches load must map
    * into 0 to 180, the range of both arrays, or the indexing throws
    * ArrayIndexOutOfBoundsException.
    */
   private static int hashIndex(int key) {
      return BitOps.extractBits(key, 32767, 0);
   }

   /**
    * childIds is sized where it is declared; entries gets the same length here so both tables
    * share one index space.
    */
   public ResourceCache() {
      this.entries = new ButtonState[181];
   }

   /**
    * Acquires the slot for key, adding one reference to it and one to each slot in its dependency
    * tree; pair every call with exactly one release.
    */
   public static ButtonState fetch(int key) {
      ClueSession screen = (ClueSession)clue.appState.session;
      return screen.state.resourceCache.load(key, (short)12, 0);
   }

   /**
    * Precondition: slot came from load, so childIds holds an array for its key; otherwise ids is
    * null and ids.length throws NullPointerException.
    */
   public static void release(ButtonState slot) {
      ClueSession screen = (ClueSession)clue.appState.session;
      ResourceCache cache = screen.state.resourceCache;
      // Only the last reference tears down the frame; earlier releases just lower the count.
      slot.refCount--;
      if (slot.refCount == 0) {
         StreamFrame frame;
         if ((frame = slot.state) != null) {
            // A frame that was neither loaded nor active is not released, but state is cleared
            // either way, so the next load of this key builds a fresh frame.
            if (frame.isLoaded() || frame.isActive()) {
               frame.release();
            }

            slot.state = null;
         }

         slot.refCount = 0;
      }

      // Children are released on every call, not only when the count reaches zero, because load
      // acquires each dependency once per load of its parent. For example, two fetches of a key
      // with one dependency leave both slots at refCount 2, and two releases bring both back to 0.
      int[] ids = cache.childIds[hashIndex(slot.key)];
      int n = ids.length;

      for(int i = 0; i < n; ++i) {
         release(cache.getCached(ids[i]));
      }

   }

   /**
    * A null-safe readiness test, so callers can pass a slot variable that may still be unset.
    */
   public static boolean isLoaded(ButtonState slot) {
      if (slot != null && slot.isReady()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the previous value, so a caller can change the flag for a while and then restore it.
    */
   public final boolean setEnabled(boolean enabled) {
      boolean previous = this.enabled;
      this.enabled = enabled;
      return previous;
   }

   // Writes the keys the given resource depends on into out and returns how many were written.
   private static int fillChildIds(int key, int[] out, short mode) {
      int count = 0;
      // Results must fit the 15-element buffer that load passes in; the largest case here writes
      // 14 entries. Unknown keys hit default and return 0, which makes a leaf frame. The
      // dependency graph must stay acyclic, because load recurses into children even on a cache
      // hit.
      switch (key) {
         case 65538:
         case 425997:
            out[0] = 5308578;
            out[1] = 5439654;
            out[2] = 557073;
            count = 4;
            out[3] = 458766;
            break;
         case 163845:
            out[0] = 5439654;
            out[1] = 5374116;
            count = 3;
            out[2] = 524304;
            break;
         case 196614:
            count = 1;
            out[0] = 5439654;
            break;
         case 229383:
            out[0] = 5439654;
            count = 2;
            out[1] = 5374116;
            break;
         case 294921:
            out[0] = 131076;
            out[1] = 5439654;
            out[2] = 393228;
            out[3] = 5374116;
            count = 5;
            out[4] = 65538;
            break;
         case 327690:
            count = 1;
            out[0] = 294921;
            break;
         case 360459:
            out[0] = 5439654;
            count = 2;
            out[1] = 5374116;
            break;
         case 491535:
            out[0] = 5308578;
            count = 2;
            out[1] = 5439654;
            break;
         case 786456:
            out[0] = 819225;
            out[1] = 851994;
            out[2] = 884763;
            out[3] = 917532;
            out[4] = 950301;
            count = 6;
            out[5] = 983070;
            break;
         case 819225:
         case 851994:
         case 884763:
         case 917532:
         case 950301:
         case 983070:
            count = 1;
            out[0] = 131076;
            break;
         case 1081377:
            out[0] = 131076;
            out[1] = 1114146;
            count = 3;
            out[2] = 2031678;
            break;
         case 1146915:
            out[0] = 131076;
            out[1] = 1179684;
            count = 3;
            out[2] = 2064447;
            break;
         case 1212453:
            out[0] = 131076;
            out[1] = 1245222;
            count = 3;
            out[2] = 2097216;
            break;
         case 1277991:
            out[0] = 131076;
            out[1] = 1310760;
            count = 3;
            out[2] = 2129985;
            break;
         case 1343529:
            out[0] = 131076;
            out[1] = 1376298;
            count = 3;
            out[2] = 2162754;
            break;
         case 1409067:
            out[0] = 131076;
            out[1] = 1441836;
            count = 3;
            out[2] = 2195523;
            break;
         case 1474605:
            out[0] = 131076;
            out[1] = 1507374;
            count = 3;
            out[2] = 2228292;
            break;
         case 1540143:
            out[0] = 131076;
            out[1] = 1572912;
            count = 3;
            out[2] = 2261061;
            break;
         case 1605681:
            out[0] = 524304;
            count = 2;
            out[1] = 393228;
            break;
         case 1638450:
            out[0] = 1671219;
            out[1] = 1703988;
            out[2] = 1736757;
            out[3] = 1769526;
            out[4] = 1802295;
            out[5] = 1835064;
            out[6] = 1867833;
            out[7] = 1900602;
            count = 9;
            out[8] = 1933371;
            break;
         case 2293830:
            out[0] = 557073;
            out[1] = 5439654;
            out[2] = 5308578;
            out[3] = 5341347;
            out[4] = 65538;
            out[5] = 2818134;
            out[6] = 458766;
            // These seven keys come from the current playerState lanes, colors and level at build
            // time, for 14 entries in all.
            out[7] = MenuBuilder.idForIndex(((ClueSession)clue.appState.session).state.playerState.lanes[0]);
            out[8] = MenuBuilder.idForIndex(((ClueSession)clue.appState.session).state.playerState.lanes[1]);
            out[9] = MenuBuilder.idForIndex(((ClueSession)clue.appState.session).state.playerState.lanes[2]);
            out[10] = MenuBuilder.idFor(((ClueSession)clue.appState.session).state.playerState.colors[0], 0);
            out[11] = MenuBuilder.idFor(((ClueSession)clue.appState.session).state.playerState.colors[1], 0);
            out[12] = MenuBuilder.idFor(((ClueSession)clue.appState.session).state.playerState.colors[2], 0);
            count = 14;
            out[13] = MenuBuilder.idForMode(((ClueSession)clue.appState.session).state.playerState.level);
            break;
         case 5275809:
            count = 1;
            out[0] = 524304;
            // falls through: the common set is appended after the first entry
         case 2326599:
         case 2359368:
         case 2392137:
         case 2424906:
         case 2457675:
         case 2490444:
         case 2523213:
         case 2555982:
         case 2588751:
         case 2621520:
         case 2654289:
         case 2687058:
         case 2719827:
         case 2752596:
         case 2785365:
         case 2850903:
            // Appends from the current count, so a direct entry starts at index 0 and 5275809
            // starts at 1. 5275809 yields 524304 followed by these seven keys, count 8, while
            // 2326599 yields only the seven.
            int pos = count;
            ++count;
            out[pos] = 557073;
            pos = count;
            ++count;
            out[pos] = 5439654;
            pos = count;
            ++count;
            out[pos] = 5308578;
            pos = count;
            ++count;
            out[pos] = 5341347;
            pos = count;
            ++count;
            out[pos] = 65538;
            pos = count;
            ++count;
            out[pos] = 2818134;
            pos = count;
            ++count;
            out[pos] = 458766;
            break;
         case 2818134:
            out[0] = 5439654;
            count = 2;
            out[1] = 5406885;
            break;
         case 2883672:
            count = 1;
            out[0] = 557073;
            // falls through: the common set is appended after the first entry
         case 2949210:
         case 2981979:
         case 3014748:
         case 3047517:
         case 3080286:
            // pos is reused from the earlier shared block. Here 2883672 ends with count 5, and the
            // other five keys end with count 4.
            pos = count;
            ++count;
            out[pos] = 5439654;
            pos = count;
            ++count;
            out[pos] = 5308578;
            pos = count;
            ++count;
            out[pos] = 5374116;
            pos = count;
            ++count;
            out[pos] = 2818134;
            break;
         case 2916441:
            out[0] = 131076;
            out[1] = 5439654;
            out[2] = 5308578;
            out[3] = 5374116;
            out[4] = 2818134;
            out[5] = 557073;
            out[6] = 524304;
            count = 8;
            out[7] = 65538;
            break;
         case 3113055:
            out[0] = 557073;
            out[1] = 5439654;
            out[2] = 5308578;
            out[3] = 5374116;
            out[4] = 2818134;
            out[5] = 458766;
            count = 7;
            out[6] = 65538;
            break;
         case 3145824:
            out[0] = 5439654;
            out[1] = 5308578;
            out[2] = 5374116;
            out[3] = 2818134;
            out[4] = 5898420;
            out[5] = 1998909;
            // The last three entries depend on the stage cursor values at build time, giving 9
            // entries.
            out[6] = MenuBuilder.idFor(((ClueSession)clue.appState.session).state.stage.cursor.values[0], 1);
            out[7] = MenuBuilder.idForIndex(((ClueSession)clue.appState.session).state.stage.cursor.values[2]);
            count = 9;
            out[8] = MenuBuilder.idForMode(((ClueSession)clue.appState.session).state.stage.cursor.values[1]);
            break;
         case 3178593:
            count = 1;
            out[0] = 3211362;
            break;
         case 3211362:
            out[0] = 5472423;
            count = 2;
            out[1] = 5505192;
            break;
         case 3244131:
            count = 1;
            out[0] = 3276900;
            break;
         case 3276900:
            out[0] = 5472423;
            count = 2;
            out[1] = 5537961;
            break;
         case 3309669:
            count = 1;
            out[0] = 3342438;
            break;
         case 3342438:
         case 3407976:
         case 3473514:
            out[0] = 5472423;
            count = 2;
            out[1] = 5570730;
            break;
         case 3375207:
            count = 1;
            out[0] = 3407976;
            break;
         case 3440745:
            count = 1;
            out[0] = 3473514;
            break;
         case 3506283:
            count = 1;
            out[0] = 3539052;
            break;
         case 3539052:
         case 3604590:
         case 3670128:
            out[0] = 5472423;
            count = 2;
            out[1] = 5603499;
            break;
         case 3571821:
            count = 1;
            out[0] = 3604590;
            break;
         case 3637359:
            count = 1;
            out[0] = 3670128;
            break;
         case 3702897:
            count = 1;
            out[0] = 3735666;
            break;
         case 3735666:
         case 3801204:
         case 3866742:
            out[0] = 5472423;
            count = 2;
            out[1] = 5636268;
            break;
         case 3768435:
            count = 1;
            out[0] = 3801204;
            break;
         case 3833973:
            count = 1;
            out[0] = 3866742;
            break;
         case 3899511:
            count = 1;
            out[0] = 3932280;
            break;
         case 3932280:
         case 3997818:
         case 4063356:
            out[0] = 5472423;
            count = 2;
            out[1] = 5669037;
            break;
         case 3965049:
            count = 1;
            out[0] = 3997818;
            break;
         case 4030587:
            count = 1;
            out[0] = 4063356;
            break;
         case 4096125:
            count = 1;
            out[0] = 4128894;
            break;
         case 4128894:
         case 4194432:
         case 4259970:
            out[0] = 5472423;
            count = 2;
            out[1] = 5701806;
            break;
         case 4161663:
            count = 1;
            out[0] = 4194432;
            break;
         case 4227201:
            count = 1;
            out[0] = 4259970;
            break;
         case 4292739:
            count = 1;
            out[0] = 4325508;
            break;
         case 4325508:
         case 4391046:
         case 4456584:
            out[0] = 5472423;
            count = 2;
            out[1] = 5734575;
            break;
         case 4358277:
            count = 1;
            out[0] = 4391046;
            break;
         case 4423815:
            count = 1;
            out[0] = 4456584;
            break;
         case 4489353:
            count = 1;
            out[0] = 4522122;
            break;
         case 4522122:
         case 4587660:
         case 4653198:
            out[0] = 5472423;
            count = 2;
            out[1] = 5767344;
            break;
         case 4554891:
            count = 1;
            out[0] = 4587660;
            break;
         case 4620429:
            count = 1;
            out[0] = 4653198;
            break;
         case 4685967:
            count = 1;
            out[0] = 4718736;
            break;
         case 4718736:
         case 4784274:
         case 4849812:
            out[0] = 5472423;
            count = 2;
            out[1] = 5800113;
            break;
         case 4751505:
            count = 1;
            out[0] = 4784274;
            break;
         case 4817043:
            count = 1;
            out[0] = 4849812;
            break;
         case 4882581:
            count = 1;
            out[0] = 4915350;
            break;
         case 4915350:
         case 4980888:
         case 5046426:
            out[0] = 5472423;
            count = 2;
            out[1] = 5832882;
            break;
         case 4948119:
            count = 1;
            out[0] = 4980888;
            break;
         case 5013657:
            count = 1;
            out[0] = 5046426;
            break;
         case 5079195:
            count = 1;
            out[0] = 5111964;
            break;
         case 5111964:
         case 5177502:
         case 5243040:
            out[0] = 5472423;
            count = 2;
            out[1] = 5865651;
            break;
         case 5144733:
            count = 1;
            out[0] = 5177502;
            break;
         case 5210271:
            count = 1;
            out[0] = 5243040;
            break;
         case 5308578:
            count = 1;
            out[0] = 5406885;
            break;
         case 5341347:
         case 5374116:
            count = 1;
            out[0] = 5308578;
            break;
         case 5439654:
            count = 1;
            out[0] = 1966140;
            break;
         default:
            break;
      }

      return count;
   }

   /**
    * Returns the slot for key with one more reference. It builds and schedules a new frame when
    * the slot is missing or was emptied by release.
    */
   private ButtonState load(int key, short mode, int extra) {
      // Fifteen elements hold the largest fillChildIds result; on a hit this buffer is replaced by
      // the stored array.
      int[] ids = new int[15];
      int count;
      ButtonState slot;
      int cachedFlag;
      if ((slot = this.getCached(key)) != null) {
         // A slot whose state was nulled by release counts as a miss and gets a new frame.
         if (slot.state != null) {
            cachedFlag = 1;
         } else {
            cachedFlag = 0;
         }
      } else {
         cachedFlag = 0;
      }
      // A hit takes the keys its frame was built with; only a new frame looks them up.
      if (cachedFlag == 1) {
         ids = this.childIds[hashIndex(key)];
         count = ids.length;
      } else {
         count = fillChildIds(key, ids, mode);
      }

      StreamFrame frame;
      // Only a new frame needs its context, short value and child count set; a hit reuses
      // slot.state as it was built.
      if (cachedFlag == 0) {
         int bits = BitOps.extractBits(key, 1073709056, 15);
         StreamFrame created = new StreamFrame();
         created.context = this.fileStore;
         created.shortValue = (short)bits;
         frame = created;
         created.setChildCount(count);
      } else {
         frame = slot.state;
      }

      // Children are loaded on every call, hit or miss, which adds the per-parent reference that
      // release later removes. Only a new frame wires in the child frames, in the order of ids.
      for(int k = 0; k < count; ++k) {
         ButtonState child = this.load(ids[k], mode, extra);
         if (cachedFlag == 0) {
            frame.setChild(k, child.state);
         }
      }

      // Scheduling is skipped for a frame that is already loaded or active, so repeated loads of a
      // ready resource do not schedule it again.
      if (!frame.isLoaded() && !frame.isActive()) {
         boolean enable;
         if (!this.enabled) {
            enable = true;
         } else {
            enable = false;
         }

         frame.schedule(enable);
      }

      if (cachedFlag == 0) {
         int index = hashIndex(key);
         ButtonState existing;
         // A released slot keeps its ButtonState object, so it is reused here and its refCount, 0
         // after the last release, continues from there.
         if ((existing = this.entries[index]) == null) {
            ButtonState created = new ButtonState();
            existing = created;
            this.entries[index] = created;
         }

         existing.state = frame;
         existing.key = key;
         // Stores a copy trimmed to count, so release and later hits see exactly the dependencies
         // this frame was built with.
         this.childIds[index] = new int[count];
         System.arraycopy(ids, 0, this.childIds[index], 0, count);
         slot = existing;
      }

      // Incremented on hits and misses alike, so a newly created slot starts at 1.
      slot.refCount++;
      return slot;
   }

   /**
    * Looks up by index alone and returns null for an index that load has never filled.
    */
   private ButtonState getCached(int key) {
      return this.entries[hashIndex(key)];
   }
}
