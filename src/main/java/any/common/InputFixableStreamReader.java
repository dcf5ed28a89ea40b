package any.common;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * A <code>Reader</code> which is able to skip wrong encoded chars.
 * <p>
 * This feature is useful when the real encoding of the stream is unknown.<br>
 * This class uses the <code>InputStreamReader</code> internally but the constructors
 * are the same.
 * <p>
 * The <code>read</code> methods will never raise any CharConversionException.<br>
 * It replaces the wrong bytes with the replacement character. 
 */
public class InputFixableStreamReader extends Reader 
{

	private InputStreamReader internalReader;
	private PushbackInputStream inStream;
	private RegenerationBuf regenerationBuf = new RegenerationBuf();
	private char badCharReplecement; 
	private String encoding;
	private static final char DEFAULT_BAD_CHAR_REPLACEMENT = '#';

	private static Logger log = Logger.getInstance();
	
	private boolean streamLogger = false;
	private RawStreamLogger rawStreamLogger = new RawStreamLogger();

	/**
	 * Creates a new instance of InputFixableStreamReader 
	 * @param in the stream to decode.
	 * @throws IOException 
	 */
	public InputFixableStreamReader(InputStream in) throws IOException
	{
		this( in, DEFAULT_BAD_CHAR_REPLACEMENT );
	}
	
	/**
     * Creates a new instance of InputFixableStreamReader 
     * that uses the specified replacement character 
	 * @param in the stream to decode.
	 * @throws IOException 
     */
    public InputFixableStreamReader(InputStream in, char replacementChar) throws IOException
    {
		this.badCharReplecement=replacementChar;
		this.inStream=new PushbackInputStream(in, REGENERATE_BUFLEN);
		try 
		{
			recreateReader();
		}
		catch (UnsupportedEncodingException ex) 
		{
			System.out.println("Unexpected exception: ");
			ex.printStackTrace();
		}
	}
    
	
	/**
     * Creates a new instance of InputFixableStreamReader with the specified encoding 
	 * @param in the stream to decode.
	 * @throws IOException 
	 * @throws UnsupportedEncodingException 
     */
	public InputFixableStreamReader(InputStream in, String enc) throws UnsupportedEncodingException, IOException
	{
		this( in, enc, DEFAULT_BAD_CHAR_REPLACEMENT);
	}

	
	/**
     * Creates a new instance of InputFixableStreamReader with the specified encoding
     * that uses the specified replacement character 
	 * @param in the stream to decode.
	 * @throws IOException 
	 * @throws UnsupportedEncodingException 
     */
	public InputFixableStreamReader(InputStream in, String enc, char replacementChar) throws UnsupportedEncodingException, IOException
	{
		this.badCharReplecement=replacementChar;
		this.inStream=new PushbackInputStream(in, REGENERATE_BUFLEN);
		this.encoding=enc;
		recreateReader();
	}

        
	/**
	 * (Re)Creates the reader using the same encoding passed to the 
	 * custom constructor<br>
	 * (If no encoding was passed the default one will be used) 
	 */
	private void recreateReader() throws UnsupportedEncodingException, IOException
	{
		// Captured in a final local so the anonymous stream below can read from it.
		final PushbackInputStream myStr=inStream;
        log.debug("recreateReader: " + regenerationBuf.toString());
		// A non-empty buffer means a decode failure just happened: the bytes consumed since the
		// last good char are still recorded here.
		if (!regenerationBuf.isEmpty())
		{
			// drop the first byte of the bad sequence and push back the rest
			regenerationBuf.pop();
			// Pushback capacity is REGENERATE_BUFLEN (32), the same as the buffer size, so every
			// recorded byte can be unread.
			regenerationBuf.unread(myStr); 	//myStr could be closed
		}			
		// Single-byte reads let every byte pass through read(), so each one is recorded in
		// regenerationBuf and can be pushed back after a failure.
		InputStream ins = new InputStream()
		{
			public int read(byte[] b, int off, int len) throws IOException 
			{
				// A request for zero bytes returns 0 without touching the stream.
				if (len > 0) {
					int c = read();
					if (c == -1) {
						return -1;
					}
					b[off] = (byte)c;
					return 1;
				}
				return 0;
			}

			public int read() throws IOException
			{
				int ch = myStr.read();
				// End of stream (-1) is not recorded, so it is never unread as a byte.
				if (ch >= 0)
					regenerationBuf.push(ch);
				if(streamLogger && (ch >= 0))
				{
					rawStreamLogger.save((byte)ch);
				}
				return ch;
			}
			
			public void close() throws IOException
			{
				myStr.close();
			}
		};
		// The decoders report bad input instead of replacing it, so that read() can repair it.
		if (encoding != null && !Charset.isSupported(encoding))
			throw new UnsupportedEncodingException(encoding);
		Charset charset = (encoding != null) ? Charset.forName(encoding) : Charset.defaultCharset();
		internalReader = new InputStreamReader(ins, charset.newDecoder());
	}
	
	
	/**
	 * Read characters into a portion of an array.  
	 * 
	 * @param cbuf Destination buffer
	 * @param off Offset at which to start storing characters
	 * @param len Maximum number of characters to read
	 * @return The number of characters read, or -1 if the end of the stream has been reached
	 */ 
	public int read(char[] cbuf, int off, int len) throws IOException 
	{
		// Zero-length requests return 0 before any read, which the Reader contract requires.
		if (len == 0)
			return 0;
		int c = read();
		if (c == -1)
		return -1;
		cbuf[off++] = (char)c;
		int read=1;
		
		// Stops early at end of stream or when no more input has arrived, so the count can be
		// below len but is always at least 1 here.
		for (; read < len; read++) 
		{
			if (inStream.available() <= 0)
			break;
			c = read();
			if (c == -1)
			break;
			cbuf[off++] = (char)c;
		}
		return read;
	}

	
	/**
	 * Reads a single character. 
	 * @return The character read, or -1 if the end of the stream has been reached
	 * 
	 * @throws IOException 
	 */ 
	public int read() throws IOException 
	{
		try
		{
			int ret =  internalReader.read();
			// A successful decode clears the record, so only bytes of the char being decoded can
			// be replayed.
			regenerationBuf.reset();
			return ret;
		}
		catch (CharConversionException | CharacterCodingException ex)
		{
			log.debug("Fixable stream error: " + ex.toString());
			// The old reader may hold a half-decoded state, so a new one is built over the
			// replayed bytes minus the first bad byte.
			recreateReader();
			// One replacement char is returned per dropped byte; a 3-byte bad sequence can yield
			// several replacements.
			return badCharReplecement;
		}
	}

	/**
	 * Returns the name of the character encoding being used by this stream. <br>
	 * Delegates to the internal reader.
	 * @return The historical name of this encoding, or possibly null if the 
	 * encoding has no historical name 
	 */
	public String getEncoding() 
	{
		return internalReader.getEncoding();
	}

	/**
	 * Tells that a call to <code>read</code> won't block because the stream 
	 * is ready to be read. <br>
	 * Delegates to the internal reader.
	 * @return True if the next read() is guaranteed not to block for input
	 */
	public boolean ready() throws IOException {
		return internalReader.ready();
	}

	/**
	 * Closes the stream and releases any system resources associated with it. <br>
	 * Delegates to the internal reader.
	 * @throws IOException 
	 */
	public void close() throws IOException {
		internalReader.close();
		if(streamLogger)
			rawStreamLogger.close();
	}
	
	/**
	 * Byte window over [start, end) holding the bytes read since the last successfully decoded
	 * char.
	 */
	static class RegenerationBuf
	{
		private int BUFLEN = REGENERATE_BUFLEN;   
		private byte[] tempStreamBuf = new byte[BUFLEN];  
		private int tempStreamBufEnd = 0;
		private int tempStreamBufStart = 0;
		
		public void unread(PushbackInputStream is) throws IOException
		{
			if(!isEmpty())
			{
				is.unread(tempStreamBuf, tempStreamBufStart, tempStreamBufEnd-tempStreamBufStart);
				log.debug("UNREAD " + (tempStreamBufEnd-tempStreamBufStart) + " bytes");
				reset();
			}
		}
		
		public void push(int chr)
		{
			// When the end reaches 32, consumed bytes at the front are compacted away; a full
			// window with nothing consumed throws.
			if(tempStreamBufEnd >= BUFLEN)
			{ // Full buffer ? 
				if(tempStreamBufStart == 0)
					throw new RuntimeException("Exceed buffer length");
				System.arraycopy(tempStreamBuf, tempStreamBufStart, tempStreamBuf, 0, tempStreamBufEnd-tempStreamBufStart);
				tempStreamBufEnd -= tempStreamBufStart;
				tempStreamBufStart = 0;
			}
			tempStreamBuf[tempStreamBufEnd++] = (byte)chr;				
		}
		
		public int pop()
		{
		
			if(isEmpty())
				throw new RuntimeException("Empty buffer");
			int ret = tempStreamBuf[tempStreamBufStart++];
			// Once drained, both indices go back to 0 so the full capacity is usable again.
			if(isEmpty())
				tempStreamBufEnd = tempStreamBufStart = 0;
			return ret;
		}
		
		public void reset()
		{
			tempStreamBufEnd = tempStreamBufStart = 0;
		}
		
		public boolean isEmpty()
		{
			return (tempStreamBufStart >= tempStreamBufEnd);
		}
		public String toString()
		{
			return "start=" + tempStreamBufStart + "  end=" + tempStreamBufEnd; 
		}

	};
	/**
	 * Shared limit for the pushback stream and the replay window; the two must stay equal or
	 * unread can overflow.
	 */
	private static final int REGENERATE_BUFLEN = 32;
	
	/**
	 * Collects raw bytes in 1024-byte chunks and writes each chunk to the debug log.
	 */
	static class RawStreamLogger
	{
		private static final int BUFLEN = 1024;

		private byte[] buf = new byte[BUFLEN]; 
		
		private int length;
			
		public void save(byte b)
		{
			if(length >= BUFLEN)
				flush();	
			buf[length++] = b;
			
		}
		
		public void flush()
		{
			if(length > 0)
			{
				// Bytes are turned back into text with the platform default charset, not the
				// reader's encoding.
				log.debug("Input stream \n---\n" + new String(buf,0,length) + "\n---");
				length = 0;
			}
		}
		
		public void close()
		{
			flush();
		}
				
	}
}
