/*
 * Keeps one byte buffer per named record store through the MIDP RMS API, always in record 1.
 * saveRecord opens the store, creating it when absent, and either adds the first record or
 * overwrites record 1. loadRecord reads record 1 into a new ByteBuf and returns an empty one when
 * the store or record cannot be read. Each method that opens a store closes it in finally, and
 * errors are printed or swallowed rather than thrown.
 */
import javax.microedition.rms.RecordStore;

public final class RmsStorage {
   public static void deleteStore(String name) {
      try {
         RecordStore.deleteRecordStore(name);
      } catch (Exception e) {
      }

   }

   public static void saveRecord(String name, ByteBuf buffer) {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(name, true);
         int recordCount = store.getNumRecords();
         // In a new store the first added record gets id 1, the id that later saves overwrite and
         // loadRecord reads.
         if(recordCount == 0) {
            store.addRecord(buffer.bytes, 0, buffer.bytes.length);
         } else {
            store.setRecord(1, buffer.bytes, 0, buffer.bytes.length);
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("EXCEPTIE SALVARE ").append(name).append(" ").append(e.toString()).toString());
      } finally {
         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }

      }

   }

   public static ByteBuf loadRecord(String name) {
      System.out.println(new StringBuffer().append("LOAD RMS ").append(name).toString());
      RecordStore store = null;
      byte[] data = null;

      try {
         // Opening without create throws when the store does not exist; the catch leaves data
         // null, so the caller gets a zero-length buffer.
         store = RecordStore.openRecordStore(name, false);
         data = store.getRecord(1);
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("EXCEPTIE ").append(name).append(" ").append(e.toString()).toString());
      } finally {
         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception e) {
            }
         }

      }

      ByteBuf buffer = new ByteBuf();
      if(data != null) {
         buffer.allocate(data.length);
         System.arraycopy(data, 0, buffer.bytes, 0, data.length);
      } else {
         buffer = new ByteBuf();
         buffer.allocate(0);
      }

      return buffer;
   }

   public static boolean storeExists(String name) {
      String[] names = RecordStore.listRecordStores();
      if(names == null) {
         return false;
      } else {
         for(int i = 0; i < names.length; ++i) {
            if((name).equals(names[i])) {
               return true;
            }
         }

         return false;
      }
   }
}
