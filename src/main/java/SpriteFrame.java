/**
 * One product of the shop (PlayScreen): its name, the two lines of text shown for it, the colour
 * of its panel and its icon. The two empty texts the shop passes are not kept.
 */
public final class SpriteFrame {
    public CString productName;
    public CString primaryText;
    public CString secondaryText;
    public short[] coords;
    public ImageSource icon;

    /**
     * Argument order differs from field order: secondaryText is the third argument and primaryText
     * the sixth.
     */
    public SpriteFrame(CString productName, CString unusedA, CString secondaryText, CString unusedB, short[] coords, CString primaryText, ImageSource icon) {
        this.productName = productName;
        this.secondaryText = secondaryText;
        this.coords = coords;
        this.primaryText = primaryText;
        this.icon = icon;
    }
}
