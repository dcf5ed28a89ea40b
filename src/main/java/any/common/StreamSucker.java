package any.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;

/**
 * Makes a thread that suck a stream (i.e. eats its output)
 * 
 *
 */
public class StreamSucker extends Thread
{
	private Reader streamToEat;
	private PrintStream outStream;
	private String linePrefix;

	private StreamSucker()
	{
	}
	
	
	/**
	 * Eats the standard error stream of a running process
	 * 
	 * @param pid the process
	 * @throws IOException
	 */
	public static void eatErrorStream(Process pid) throws IOException
	{
		// Errors are decoded leniently, so bad bytes do not stop draining; each line gets the
		// prefix "exeErr: ".
		eat(new InputFixableStreamReader(pid.getErrorStream()), System.err, "exeErr: ");
	}

	/**
	 * Eats the standard error stream of a running process
	 * 
	 * @param pid the process
	 * @throws IOException
	 */
	public static void eatErrorStream(Process pid, String linePrefix) throws IOException
	{
		eat(new InputFixableStreamReader(pid.getErrorStream()), System.err, linePrefix);
	}
	
	/**
	 * Eats a stream without printing, literally swallowing all passing bytes
	 * 
	 * @param streamToEat the stream to eat
	 */
	public static void eat(Reader streamToEat)
	{
		// Without an output stream, lines are read and discarded; this keeps a child process from
		// blocking on a full pipe.
		StreamSucker se = new StreamSucker();
		se.streamToEat = streamToEat;
		se.start();
	}
	
	/**
	 * Eats a stream and echoes the stream to a Print stream
	 * 
	 * @param streamToEat the stream to eat
	 * @param outStream the stream to print on
	 */
	public static void eat(Reader streamToEat, PrintStream outStream)
	{
		StreamSucker se = new StreamSucker();
		se.streamToEat = streamToEat;
		se.outStream = outStream;
		se.start();
	}

	/**
	 * Eats a stream and echoes the stream to a Print stream
	 * 
	 * @param streamToEat the stream to eat
	 * @param outStream the stream to print on
	 * @param linePrefix prints a prefix before each line
	 */
	public static void eat(Reader streamToEat, PrintStream outStream, String linePrefix)
	{
		StreamSucker se = new StreamSucker();
		se.streamToEat = streamToEat;
		se.outStream = outStream;
		se.linePrefix = linePrefix;
		se.start();
	}

	/**
	 * Runs until end of stream; the reader is never closed here.
	 */
	public void run()
	{
		String line = null;
		try
		{
			BufferedReader br = new BufferedReader(streamToEat);
			while((line = br.readLine()) != null)
			{
				if(outStream != null)
				{
					if(linePrefix!=null)
					{
						outStream.println(linePrefix + line);
					}
					else
					{
						outStream.println(line);
					}
				}
			}
			if(outStream != null)
			{
				// Flushed only after a normal end; an IOException ends the thread with no output
				// flush.
				outStream.flush();
			}
		}
		catch(IOException iox)
		{
			// Die silently
		}
	}
}
