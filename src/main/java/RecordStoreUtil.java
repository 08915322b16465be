/*
 * Keeps one byte array per name in an RMS record store, whose name is the CString converted to a
 * Java string. A write deletes the whole store first and adds a single record. Reads take record
 * ID getNextRecordID()-1, the last one added. Every call opens and closes the store itself,
 * ignoring close failures.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil
{ 
  public static int writeRecord(CString name, byte[] value, int length)
  {
    byte[] stored;
    if ( (stored = accessRecord(name,value,length,true)) == null )
      return -1;
    else
      return stored.length;
  }

  /**
   * Returns null when the store is missing or the read fails, since value starts as null here.
   */
  public static byte[] readRecord(CString name)
  {
    return accessRecord(name,null,0,false);
  }
  
  /**
   * Opens with create true, so a missing name leaves behind an empty store, whose size lookup
   * throws and yields 0.
   */
  public static int recordSize(CString name)
  {
    RecordStore rs = null;
    int ret = 0;
    try
    {
      rs = RecordStore.openRecordStore( ByteUtils.toJavaString(name), true );
      ret = rs.getRecordSize( rs.getNextRecordID()-1 );
    }
    catch ( Exception e ) { }
    try { if ( rs != null ) rs.closeRecordStore(); } catch ( Exception e ) { }
    return ret;
  }
  
  private static byte[] accessRecord(CString name, byte[] value, int length, boolean store)
  {
    String storeName = ByteUtils.toJavaString(name);
    RecordStore rs = null;
    // DELETE OLD...
    if ( store )
    {
      try { RecordStore.deleteRecordStore( storeName ); } catch ( Exception e ) { }
    }
    try
    {
      rs = RecordStore.openRecordStore( storeName, store );
      if ( store )
      {
        if ( length == -1 ) length = value.length;
        rs.addRecord(value, 0, length);
      }
      else
      {
        int last = rs.getNextRecordID()-1;
        value = rs.getRecord( last );
      }
    }
    catch ( Exception e ) 
    { 
      if ( store )
        value = null;
    }
    try { if ( rs != null ) rs.closeRecordStore(); } catch ( Exception e ) { }
    return value;
  }
  
  public static boolean exists(CString name)
  {
    RecordStore rs = null;
    try
    {
      rs = RecordStore.openRecordStore( ByteUtils.toJavaString(name), false );
    }
    catch ( Exception e ) 
    { 
      return false;
    }
    try { if ( rs != null ) rs.closeRecordStore(); } catch ( Exception e ) { return false; }
    return true;
  }
}
