/*
 * Helpers for Vectors of Observer objects: they create them, read items by index with a cast, and
 * refill them from a stream.
 */
import java.util.Vector;

public final class ItemVectors {
	
	public static Vector newItemVector() {
		// Starts with no capacity and grows by 32 elements at a time.
		return new Vector(0, 32);
	}

	public static Observer getItem(int index, Vector items) {
		return (Observer) items.elementAt(index);
	}
	
	public static void readItems(StreamFrame inputStream, Vector outputVector) {
        int count = inputStream.readInt();
        // Existing contents are dropped, so the Vector ends with exactly count items read from the
        // stream.
        outputVector.removeAllElements();
        outputVector.ensureCapacity(count);
        
        for (int i = 0; i < count; i++) {
            Observer listener = (Observer) inputStream
                    .readObject((byte) 0, true, false);
            
            outputVector.addElement(listener);
        }		
	}


}
