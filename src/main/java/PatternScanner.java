/**
 * Splits the text of a CString into tokens separated by a byte pattern, keeping a read position
 * between calls; ByteUtils.lengthUntilZero sets both lengths, so the first zero byte ends the text
 * and the pattern. next skips any run of separators at the position and scans on to the next
 * separator or the end of the text. It returns the bytes between and leaves the position on that
 * separator for the following call to skip. hasMoreTokens and countTokens look ahead from the same
 * position without moving it, and all three compare bytes through matchesAt. For example, text
 * "a,,b" with pattern "," gives "a" and then "b".
 */
public final class PatternScanner
{
  private CString text;
  private CString pattern;
  private int position;
  private boolean overlapping;

  //##################################################
  //# CONSTRUCTORS
  //##################################################
  
  public PatternScanner(CString source, CString pat) {this(source,pat,false);}
  
  private PatternScanner(CString source , CString pat, boolean overlapping)
  {
    this.text        = new CString(source);
    this.pattern     = new CString(pat);
    this.overlapping = false;
  }

  //##################################################
  //# GET NEXT
  //##################################################
  
  public final CString next()
  {
    int end;
    
    byte[] text = this.text.bytes;
    int psize = ByteUtils.lengthUntilZero(this.pattern.bytes);
    int size = ByteUtils.lengthUntilZero(this.text.bytes);
    
    boolean placingLast = true;
    
    end = position-1;
    while ( end < size )
    {
      end++;
      if ( !matchesAt(text,end,psize) )
        continue;
      if ( position != end || !placingLast )
        break; // dont include it, its a rest between many points
      placingLast = !overlapping;
      position += psize;
      end += (psize-1); // skip a full < pattern -1 > lengths ahead
    }
    
    CString up = new CString(this.text,position,end-position);
    position = end; // not include the end thing...
    return up;
  }
  
  public final boolean hasMoreTokens()
  {
    byte[] text = this.text.bytes;
    int position = this.position;

    int size = ByteUtils.lengthUntilZero(text);
    int psize = ByteUtils.lengthUntilZero(pattern.bytes);

    boolean contains = false, placingLast = true;

    for ( ; 
          position < size && !contains; 
          position += psize )
      if ( matchesAt(text,position,psize) )
        if ( placingLast )
          if ( !overlapping )
          {  
            placingLast = true;
          }
          else
            placingLast = false; // skip this one.. 
        else
          contains = true; // dont include it, its a rest between many points
      else
        contains = true;

    return contains;
  }

  //##################################################
  //# COUNT MATCHES
  //##################################################
  
  public final int countTokens()
  {
    int length;
    
    byte[] text = this.text.bytes;
    int size = ByteUtils.lengthUntilZero(text);
    int psize = ByteUtils.lengthUntilZero(pattern.bytes);
    
    boolean placingLast = false;
    int matches = 0;
    
    for ( length = 1; length < size+1; length++ )
    {
      if ( this.text.bytes[ position+length ] == 0
        && !placingLast )
      {
        matches++;
        break;
      }
      if ( matchesAt(text,position+length,psize) )
      {
        if ( placingLast && !overlapping )
          {  
          }
        else
          matches++; // these do count
        placingLast = true;
        length += (psize-1); // skip a full < pattern -1 > lengths ahead
      }
      else
      {
        placingLast = false; // bad char, nevermind
      }
    }
    
    return matches;
  }
  
  private boolean matchesAt(byte[] text, int index, int length)
  {
    byte[] pat = pattern.bytes;
    for (int i=0; i < length; i++)
      if ( text[index + i] != pat[i] )
        return false;
    return true;
  }
}
