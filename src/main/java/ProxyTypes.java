/**
 * Builds four CString constants from byte buffers of the names static, wap, wapstatic and NULL,
 * held in public fields.
 */
public final class ProxyTypes
{
	public ProxyTypes()
	{
		this.staticType = new CString(ByteUtils.toByteBuffer("static"));
		this.wapType = new CString(ByteUtils.toByteBuffer("wap"));
		this.wapStaticType = new CString(ByteUtils.toByteBuffer("wapstatic"));
		new CString(ByteUtils.toByteBuffer(""));
		this.nullType = new CString(ByteUtils.toByteBuffer("NULL"));
	}

	public CString staticType;
	public CString wapType;
	public CString wapStaticType;
	public CString nullType;
}
