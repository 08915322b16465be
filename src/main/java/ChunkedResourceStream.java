/*
 * Reads one logical byte stream stored as numbered resource chunks, each named from '/', the path,
 * '.' and the chunk index. Chunk 0 starts with two big-endian ints, chunk size then total length,
 * which the constructor reads. read and readByte advance chunkPos and, once it reaches chunkLimit,
 * close the current chunk and open the next; seek maps a position to a chunk and offset, then
 * skips forward. The stream, chunkIndex, chunkPos and chunkLimit are shared state these methods
 * keep in step.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ChunkedResourceStream extends ResourceStreamBase
{

	public final int read( final byte[] buffer, final int offset, final int length )
	{
		InputStream stream;
		final int res = length;
		int remaining = length;
		// pos - remaining is offset plus bytes already copied: offset 10, length 6 and 4 bytes
		// from the first chunk put the next bytes at index 14.
		int pos = offset + length;
		do
		{
			// Ensure we have data to read
			int bytesLeft = chunkLimit - chunkPos;
			stream = this.stream;
			if ( bytesLeft <= 0 )
			{
				closeStream();
				++chunkIndex;
				openChunk( chunkIndex );
				bytesLeft = chunkLimit;
				stream = this.stream;
			}
			final int count = MathUtil.min( remaining, bytesLeft );
			try
			{
				int length2 = 0;
				// Reads are summed until this chunk's share arrives; an exception leaves the loop,
				// yet chunkPos and remaining still advance by count.
				while ( ( length2 += stream.read( buffer, ( pos - remaining ) + length2, count - length2 ) ) != count )
				{
					if ( length2 < 0 )
					{
						throw new IOException();
					}
				}
			}
			catch ( final Exception exception )
			{
			}
			chunkPos += count;
			remaining -= count;
		}
		while ( remaining > 0 );
		return res;
	}

	public final void seek( int position )
	{
		int targetChunk;
		int targetOffset;
		if ( position >= totalLength )
		{
			// Clamp to the end of the last chunk
			targetChunk = ( totalLength - 1 ) / chunkSize;
			// Total 10000 with chunk size 4096 gives chunk 2, offset 1808, the end of the last
			// chunk.
			targetOffset = totalLength - targetChunk * chunkSize;
		}
		else
		{
			targetChunk = position / chunkSize;
			targetOffset = position % chunkSize;
		}
		// A forward move inside the open chunk skips only the gap; anything else reopens the
		// chunk, which resets chunkPos to 0.
		if ( targetChunk == chunkIndex && targetOffset >= chunkPos )
		{
			targetOffset -= chunkPos;
		}
		else
		{
			chunkIndex = targetChunk;
			closeStream();
			openChunk( chunkIndex );
		}
		int bytesSkipped = 0;
		int skipped = -1;
		try
		{
			for ( ; bytesSkipped < targetOffset && skipped != 0; bytesSkipped += skipped )
			{
				skipped = ( int )stream.skip( targetOffset - bytesSkipped );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		chunkPos += bytesSkipped;
	}

	public ChunkedResourceStream( CString path )
	{
		super();
		this.scratch = new byte[ 4 ];
		this.pathBuilder = new CString();
		CString prefix = CString.fromByte( ( byte )'/' );
		CString suffix = CString.fromByte( ( byte )'.' );
		pathBuilder.append( prefix.copy( path ).copy( suffix ) );
		openChunk( 0 );
		if ( stream != null )
		{
			// Provisional limit so the two header reads stay in chunk 0 instead of rolling over.
			totalLength = 4096;
			chunkLimit = totalLength;
			// Header: chunk size followed by total length
			int firstVal = readInt();
			int secondVal = readInt();
			chunkPos += 8;
			int effectiveChunkSize = firstVal;
			int totalLen = secondVal;
			// A zero chunk size, or one larger than the total, makes the whole stream a single
			// chunk.
			if ( effectiveChunkSize == 0 || totalLen < effectiveChunkSize )
			{
				effectiveChunkSize = totalLen;
			}
			chunkLimit = effectiveChunkSize;
			totalLength = totalLen;
			chunkSize = effectiveChunkSize;
			// The header reads have already moved chunkPos past 0, so this always reopens chunk 0
			// at its first byte.
			seek( 0 );
		}
	}

	public final int readInt()
	{
		byte[] buffer = this.scratch;
		read( buffer, 0, 4 );
		// Big-endian: bytes 00 00 10 00 give 4096.
		return ( buffer[ 0 ] & 0xFF ) << 24 | ( buffer[ 1 ] & 0xFF ) << 16
				| ( buffer[ 2 ] & 0xFF ) << 8 | buffer[ 3 ] & 0xFF;
	}

	public final byte readByte()
	{
		if ( chunkPos >= chunkLimit )
		{
			closeStream();
			++chunkIndex;
			openChunk( chunkIndex );
		}
		byte[] buffer = this.scratch;
		try
		{
			int read;
			while ( ( read = stream.read( buffer, 0, 1 ) ) < 1 )
			{
				if ( read < 0 )
				{
					throw new IOException();
				}
			}
		}
		catch ( Exception e )
		{
		}
		chunkPos++;
		return buffer[ 0 ];
	}

	private void closeStream()
	{
		try
		{
			stream.close();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		stream = null;
	}

	private void openChunk( int index )
	{
		int effectiveChunkSize = chunkSize;
		if ( effectiveChunkSize > 0 )
		{
			int fullChunks = totalLength / effectiveChunkSize;
			int currentChunkSize;
			if ( index < fullChunks )
			{
				currentChunkSize = effectiveChunkSize;
			}
			else
			{
				// The last, partial chunk: total 10000 and size 4096 give two full chunks and a
				// third of 1808 bytes.
				currentChunkSize = totalLength - fullChunks * effectiveChunkSize;
			}
			chunkLimit = currentChunkSize;
		}
		chunkPos = 0;
		CString fileName = pathBuilder.copy( new CString( index ) );
		String javaName = ByteUtils.toJavaString( fileName );
		// Looked up through this class: on the phone any class finds the suite's resources, but a
		// desktop JVM finds none through a system class such as System.out's.
		InputStream result = getClass().getResourceAsStream( javaName );
		if ( result == null )
		{
			stream = null;
		}
		else
		{
			stream = result;
		}
	}

	private InputStream stream;

	private int totalLength;

	private int chunkSize;

	private int chunkLimit;

	private int chunkPos;

	private int chunkIndex;

	private byte[] scratch;

	private CString pathBuilder;
}
