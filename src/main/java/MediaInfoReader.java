/**
 * Reads audio metadata from a stream frame into a SoundClip object.
 * <p>
 * Maps numeric MIME type codes to MIME type strings
 * (e.g. "audio/x-wav", "audio/midi") and reads the audio data
 * bytes into the SoundClip's DataBlock.
 * </p>
 */
public final class MediaInfoReader {
    public SoundClip mediaInfo =
            new SoundClip();

    /**
     * Reads a type code and then a length-prefixed byte block from the stream, in that order.
     * Codes 2, 9, 11, 12 and any unknown code map to "Undefined", and the bytes are still read.
     */
    public final void read(StreamFrame stream) {
        String mime;
        switch (stream.readInt()) {
            case 0:
                mime = "audio/x-wav";
                break;
            case 1:
                mime = "audio/midi";
                break;
            case 3:
                mime = "audio/vnd.qcelp";
                break;
            case 4:
                mime = "audio/aac";
                break;
            case 5:
                mime = "audio/x-tone-seq";
                break;
            case 6:
                mime = "application/x-smaf";
                break;
            case 7:
                mime = "text/x-imelody";
                break;
            case 8:
                mime = "audio/mpeg";
                break;
            case 10:
                mime = "audio/amr";
                break;
            case 2:
            case 9:
            case 11:
            case 12:
            default:
                mime = "Undefined";
                break;
        }
        // A new SoundClip replaces the old one on each call, so earlier results are not
        // changed.
        mediaInfo = new SoundClip();
        mediaInfo.mimeType = mime;
        DataBlock dat = mediaInfo.buffer;
        dat.data = stream.readBytes(stream.readInt());
        mediaInfo.buffer = dat;
    }
}
