package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Logging facade; all level methods have empty bodies, so messages passed to them are dropped.
 */
public class Logger
{
	private CollectorV2 collector;
	private static final String COLUMN_SEPARATOR = " | ";
	private boolean appendToStdOut;
	private static SimpleDateFormat dateFormat = 
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,S");
	
	private static Logger staticLoggerInstance;
	
	/**
	 * Instantiate a Logger.
	 * The first created instance becomes the shared one returned by {@link #getInstance()}.
	 * 
	 * @param caller an instance of the collector which creates the logger.
	 */
	public Logger(CollectorV2 caller)
	{
		this.collector = caller;
		this.appendToStdOut = false;
		// Only the first constructed instance becomes shared; later ones never replace it.
		if(staticLoggerInstance == null)
		{
			staticLoggerInstance = this;
		}
	}

    private Logger()
    {
        this.appendToStdOut = false;
    }
	
    public static Logger getInstance()
    {
        // Unsynchronized lazy creation: two threads racing here can each make an instance.
        if (staticLoggerInstance == null)
        {
            staticLoggerInstance = new Logger();
        }
        
        return staticLoggerInstance;
    }
	
	public void debug(Object message)
	{
	}

	public void info(Object message)
	{
	}

	public void warn(Object message)
	{
	}

	public void error(Object message)
	{
	}

	public void fatal(Object message)
	{
	}

	public void logResultMessages(Message[] result)
	{

	}

	/**
	 * Sets whether messages should also be written to <tt>System.out</tt>.
	 * It only takes effect when the <tt>collector.debug</tt> system property is true.
	 * 
	 * @param toBeAppended the boolean value driving the trace log
	 */
	public void setAppendToStdout(boolean toBeAppended)
	{
		// Boolean.getBoolean reads a system property and is true only for the text "true",
		// ignoring case.
		boolean collectorDebug = Boolean.getBoolean("collector.debug");
		this.appendToStdOut = collectorDebug && toBeAppended;
	}

    public void logCollectorEntryInformation()
    {
    }
	
	/**
	 * Returns a concise backtrace associated with log entries
	 * 
	 * @param loggerDepth if this method is delegated to in a call chain, specify 
	 * how deep in the stack the caller is
	 */
	private String getLogCallerTrace(int loggerDepth)
	{
		Throwable th = new Throwable();
		CharArrayWriter caw = new CharArrayWriter();
		th.printStackTrace(new PrintWriter(caw));
		String printedStack = new String(caw.toCharArray());
		String[] lines = splitString(printedStack, System.getProperty("line.separator"));
		// Index 0 is the Throwable line and index 1 this method, so depth 1 picks the direct
		// caller's frame.
		String line = lines[loggerDepth+1];
		String[] splitted = splitString(line, " ");
		if(splitted.length>1)
		{
			// A frame line looks like "at pkg.Class.method(File.java:N)"; the second token is the
			// location.
			return splitted[1];
		}
		else
		{
			return line;
		}
	}

	/*
	 * Splits a string into array element(s) delimited by any of the 
	 * given delimiter characters.
	 */
	private static String[] splitString(String s, String delimiter)
	{
		// Each character of delimiter separates tokens, and empty tokens are dropped.
		StringTokenizer st = new StringTokenizer(s, delimiter);
		ArrayList tokens = new ArrayList();
		while (st.hasMoreTokens())
		{
			tokens.add(st.nextToken());
		}

		String[] result = new String[tokens.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = (String) tokens.get(i);
		}

		return result;
	}

}
