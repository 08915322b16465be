/**
 * Common base of the two byte streams: ChunkedResourceStream (the /gamelib.N pack) and
 * RecordBuffer (one record store entry).
 */
public abstract class ResourceStreamBase {
}
