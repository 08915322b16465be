/**
 * Keeps a purchase state from 0 to 3, where 0 is inactive and 2 or 3 count as paid. detectRegion
 * lower-cases the encoded MG_Impl setting and maps it to a state through the ProxyTypes strings.
 * Entering an active state parses the comma lists of products and categories once and keeps them.
 * If no category equals any product, the state falls back to 0. validateBuy and validateCat return
 * error codes when, in a paid state, the encoded per-item URI setting has a value.
 */
public final class PurchaseManager {
	public ButtonState store;
	private ProxyTypes proxyTypes;
	/**
	 * Reset to 0 by setStateInternal when no category matches a product.
	 */
	private int state;
	public int buyStatus;
	public int purchaseMode;
	private int categoryTotal;
	public CString[] productNames;
	private CString[] categoryNames;
	public int productLimit;
	public int productTotal;
	public CString buffer;

	public PurchaseManager() {
		this.productNames = null;
		this.categoryNames = null;
		this.state = 0;
		this.proxyTypes = new ProxyTypes();
		this.buffer = new CString();
	}

	/**
	 * Any MG_Impl value that matches none of the four types maps to state 0.
	 */
	public final void detectRegion() {
		ProxyTypes types = this.proxyTypes;
		CString impl = new CString(GameSession.encodeText(ByteUtils.toByteBuffer("MG_Impl")));

		new CString(GameSession.encodeText(ByteUtils.toByteBuffer("MG_Impl")));

		impl.trim();
		// lower-case ASCII and Latin-1 capitals in place
		for (int i = 0; i < ByteUtils.lengthUntilZero(impl.bytes); i++) {
			byte ch = impl.bytes[i];
			// Example: 65 becomes 97, 0xC0 becomes 0xE0, and 0xD7 is kept because it falls between
			// the two ranges.
			if ((ch >= 65) && (ch <= 90)) {
				impl.bytes[i] = ((byte) ((ch - 65) + 97));
			} else {
				if (((ch & 0xFF) >= 192) && ((ch
						& 0xFF) <= 214)) {
					impl.bytes[i] = ((byte) (224 + ((ch & 0xFF) - 192)));
				} else {
					if (((ch & 0xFF) >= 216) && ((ch
							& 0xFF) <= 222)) {
						impl.bytes[i] = ((byte) (248 + ((ch & 0xFF) - 216)));
					}
				}
			}
		}
		int mode;
		if (impl.contentEquals(types.nullType)) {
			mode = 0;
		} else {
			if (impl.contentEquals(types.staticType)) {
				mode = 1;
			} else {
				if (impl.contentEquals(types.wapType)) {
					mode = 2;
				} else {
					if (impl.contentEquals(types.wapStaticType)) {
						mode = 3;
					} else {
						mode = 0;
					}
				}
			}
		}
		setStateInternal(mode);
	}

	/**
	 * Returns -38 in a paid state when the MG_BUYURI_ entry for t has a value and purchaseMode is
	 * not 2; otherwise it returns 0.
	 */
	public final int validateBuy(CString t) {
		int r;
		boolean found = false;
		if (isActive()) {
			if (isPaidState()) {
				found = hasValue(GameSession.encodeText(buildBuyUri(t)));
				if (2 == this.purchaseMode) {
					found = false;
				}
				if (found) {
					RegistryAccess.getSharedHolder();
					return -38;
				}
			}
			r = 0;
		} else {
			r = 0;
		}
		return r;
	}

	/**
	 * Returns -39 in a paid state when the MG_CATURI_ entry has a value and buyStatus is not 2;
	 * otherwise 0 when inactive or in state 2, and -34 in states 1 and 3.
	 */
	public final int validateCat(CString t) {
		int r;
		boolean found = false;
		if (isActive()) {
			if (isPaidState()) {
				found = hasValue(GameSession.encodeText(buildCatUri(t)));
				if (2 == this.buyStatus) {
					found = false;
				}
				if (found) {
					RegistryAccess.getSharedHolder();
					return -39;
				}
			}
			if (2 == this.state) {
				r = 0;
			} else {
				r = -34;
			}
		} else {
			r = 0;
		}
		return r;
	}

	public static CString buildBuyUri(CString t) {
		return ByteUtils.toByteBuffer("MG_BUYURI_").concat(t);
	}

	public static CString buildCatUri(CString t) {
		return ByteUtils.toByteBuffer("MG_CATURI_").concat(t);
	}

	/**
	 * Values outside 0 to 3, and the current state, are ignored, so setStateInternal never reruns
	 * for the same state.
	 */
	public final void setState(int s) {
		if (((0 == s) || (1 == s) || (2 == s) || (3 == s)) && (this.state != s)) {
			setStateInternal(s);
		}
	}

	private void setStateInternal(int s) {
		this.state = s;
		if (isActive()) {
			// Product names are parsed once and kept across state changes; a missing MG_PRODUCTS
			// leaves cnt at 0 and productNames null.
			if (this.productNames == null) {
				int cnt = 0;

				CString products = new CString(GameSession.encodeText(ByteUtils.toByteBuffer("MG_PRODUCTS")));
				if (hasValue(products)) {
					CString separator = new CString(ByteUtils.toByteBuffer(","));

					PatternScanner scanner = new PatternScanner(products, separator);

					cnt = scanner.countTokens();
					this.productNames = readProducts(scanner, cnt);
				}
				// In state 2 the list is copied into a new array of the same length; j advances
				// with i, so cnt is unchanged.
				if (this.state == 2) {
					CString[] tmp = new CString[cnt];
					int j = 0;
					for (int i = 0; i < cnt; i++) {
						tmp[i] = null;
						tmp[(j++)] = this.productNames[i];
					}
					this.productNames = null;
					this.productNames = tmp;
					cnt = j;
				}
				this.productLimit = cnt;
				this.productTotal = cnt;
			}
			if (this.categoryNames == null) {
				// Categories come from the first value of store.state, so store must be set before
				// an active state is entered.
				CString categories = (CString) this.store.state.getValue(0);
				CString separator = new CString(ByteUtils.toByteBuffer(","));

				PatternScanner scanner = new PatternScanner(categories, separator);

				this.categoryTotal = scanner.countTokens();
				this.categoryNames = readProducts(scanner, this.categoryTotal);
			}
			// With productLimit at 0 nothing can match, so the state drops to 0.
			boolean matched = false;
			if (this.productLimit > 0) {
				for (int i = 0; i < this.categoryTotal; i++) {
					CString category = this.categoryNames[i];
					for (int j = 0; j < this.productLimit; j++) {
						if (category.contentEquals(this.productNames[j])) {
							matched = true;
							break;
						}
					}
					if (matched) {
						break;
					}
				}
			}
			if (!matched) {
				this.state = 0;
			}
		}
	}

	private boolean isPaidState() {
		return (this.state == 2) || (this.state == 3);
	}

	public final boolean isActive() {
		boolean active;
		if (this.state != 0) {
			active = true;
		} else {
			active = false;
		}
		return active;
	}

	/**
	 * Returns null when total is not positive; otherwise it stores a trimmed copy of each token.
	 */
	private CString[] readProducts(PatternScanner scanner, int total) {
		CString[] list = null;
		if (total > 0) {
			list = new CString[total];
			int idx = 0;
			while (scanner.hasMoreTokens()) {
				CString item = new CString(scanner.next());

				item.trim();
				list[(idx++)] = new CString(item);
			}
		}
		return list;
	}

	/**
	 * A value counts as missing when it is empty or is the literal NULL or null.
	 */
	private static boolean hasValue(CString s) {
		boolean present = false;
		if ((ByteUtils.lengthUntilZero(s.bytes) <= 0) || (s.contentEquals(ByteUtils.toByteBuffer("NULL"))) || (s
				.contentEquals(ByteUtils.toByteBuffer("null")))) {
			present = false;
		} else {
			present = true;
		}
		return present;
	}
}
