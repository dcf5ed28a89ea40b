package unix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;
import com.ibm.jacx.AbstractCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * UNIX script Collector.
 */
public abstract class UnixCollector extends AbstractCollector
{

	protected static final String SPACE = " ";
	protected static final String EQUAL = "=";
	protected static final String QUOTE = "\"";
	protected static final String SINGLE_QUOTE = "'";
	protected static final String DOLLAR = "$";
	protected static final String UNIX_SHELL = "/bin/sh";
	protected static final String SHELL_FLAG = "-c";
	protected static final String SHELL_LOCALE = "LANG=";
	protected static final String UNIX95_LOCALE = "UNIX95=y LANG=C";
	protected static final String UNIX_LOCALE = "LANG=C";
	protected static final String C_LOCALE = "C";
	protected static final String UNIX_LS_COMMAND = "/bin/ls";
	protected static final int NORMAL_EXIT_CODE = 0;

	// Collector method names

	protected static final String EXECUTE_METHOD_NAME = "executeV2()";
	protected static final String CHECK_PARAMETERS_METHOD_NAME = "checkParameters()";
	private static final String PREPARE_MESSAGES_METHOD_NAME = "prepareReturnMessages()";
	private static final String FORM_EMPTY_RUN_CONTEXT_METHOD_NAME = "formEmptyRunContext()";
	private static final String REMOVE_VALUE_METHOD_NAME = "removeNullOrEmptyValues()";
	private static final String GET_UNIX_COMMAND_METHOD_NAME = "getUnixCommand()";
	private static final String GET_OUTPUT_FROM_COMMAND_METHOD_NAME = "getOutputFromCommand()";
	private static final String READ_FILE_METHOD_NAME = "readFile()";

	// Collector common message strings

	protected static final String RELEASE_MSG = "Release: ";

	// Constants used for formatting log messages

	protected static final String END_EXEC_MSG = "ending execution";
	protected static final String DASH_MSG = " - ";
	protected static final String EXCEPTION_MSG = "Exception during collector instance execution: ";
	protected static final String RUN_COMMAND_MSG="Running command: ";
	protected static final String READ_FILE_MSG="Reading file: ";
	protected static final String READ_LINE_MSG="Read line: ";
	protected static final String READ_ERROR_LINE_MSG="Read error line: ";
	protected static final String PROCESS_LINE_MSG="Process line: ";
	protected static final String SKIP_LINE_MSG="Skip line: ";
	protected static final String PARAM_FOUND_MSG="Parameter: {0}. Value: {1}";

	// Collector common message codes

		protected static final String HCVHC0000E = "HCVHC0000E";
		protected static final String HCVHC0002E = "HCVHC0002E";
		protected static final String HCVHC0004E = "HCVHC0004E";
		protected static final String HCVHC0006E = "HCVHC0006E";
		protected static final String HCVHC0007E = "HCVHC0007E";
		protected static final String HCVHC0008E = "HCVHC0008E";
		protected static final String HCVHC0010E = "HCVHC0010E";
		protected static final String HCVHC0030E = "HCVHC0030E";

	private static Logger log = Logger.getLogger(UnixCollector.class);
	/**
	 * The message table is static and shared by every collector instance, so addMessage in one
	 * subclass changes the text seen by all.
	 */
	private static Hashtable messages = new Hashtable();
	protected final String COLLECTOR_NAME = getClass().getName();
	protected static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private String osName = null;
	static
	{
		messages.put(HCVHC0000E, "The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}.");
		messages.put(HCVHC0002E, "An error occurred reading the file {0}");
		messages.put(HCVHC0004E, "The {0} command returned the following error message: {1}.");
		messages.put(HCVHC0006E, "An error occurred running the {0} command");
		messages.put(HCVHC0007E, "An error occurred while reading the output from the {0} command");
		messages.put(HCVHC0008E, "Required parameter {0} is missing.");
		messages.put(HCVHC0010E, "Parameter {0} cannot have more than one value.");
		messages.put(HCVHC0030E, "An incorrect value {0} for parameter {1} was specified.");
	}

	/**
	 * Constructor.
	 */
	 public UnixCollector()
	 {
		 // Read once at construction; getUnixCommand compares it exactly with "HP-UX".
		 osName = System.getProperty("os.name");
	 }

	// start

	   /**
	    * Initializes the UnixCollector input data.
	    *
	    * @throws JACException If this UnixCollector encounters errors.
	    */
	   public void start() throws JACException 
       {
	    	 super.start();
   }
   
  /**
   * Return the OS type of the script collector
   */
  protected String getOsName()
  {
  	return osName;
  }


	/**
	* Shared methods
	*/

	//
	// prepareReturnMessages
	//

	/**
	 * Prepares messages representation.
	 *
	 * @param theTableNames - Names of the tables.
	 * @return messages representation.
	 */
	protected Message[] prepareReturnMessages(String[] theTableNames)
	{
		logMethodEntry(log,PREPARE_MESSAGES_METHOD_NAME);
		Message[] returnMessages = null;
		returnMessages = new Message[theTableNames.length];

		String[] headers = null;
		Vector[] columns =
			new Vector[theTableNames.length];
		CollectorV2.CollectorTable[] tables = getTables();

		for (int i = 0; i < theTableNames.length; i++)
		{
			returnMessages[i] = new Message(theTableNames[i]);
			// Tables are matched by position, not by name: theTableNames[i] must name
			// getTables()[i], and there must be at least as many tables as names.
			columns[i] = tables[i].getColumns();

			headers = new String[columns[i].size()];
			for (int j = 0; j < columns[i].size(); j++)
			{
				// The first data row of each message is its column-name header, which
				// formEmptyRunContext relies on.
				headers[j] = ((CollectorV2.CollectorTable.Column) columns[i].elementAt(j)).getName();
			}
			returnMessages[i].getDataVector().addElement(headers);
		}
		logMethodExit(log,PREPARE_MESSAGES_METHOD_NAME);
		return returnMessages;
	}

	//
	// removeNullOrEmptyValues
	//

	/**
	 * This method removes null or empty values from the list of values.
	 *
	 * @param List - values
	 */
	protected void removeNullOrEmptyValues(List theValues)
	{

		logMethodEntry(log,REMOVE_VALUE_METHOD_NAME);

		String s = null;
		// Stepping the index back after a removal keeps the loop from skipping the element that
		// shifts into the removed slot; the list must support remove(int).
		for (int i = 0; i < theValues.size(); i++)
		{
			s = (String) theValues.get(i);
			// Whitespace-only strings count as empty, so "  " is removed as well as null and "".
			if (s == null || s.trim().length() == 0)
			{
				theValues.remove(i);
				i--;
			}
		}
		logMethodExit(log,REMOVE_VALUE_METHOD_NAME);
	}

	//
	// formEmptyRunContext
	//

	   /**
	    * This method forms context of the Messages.
	    *
	    * @param Messages[] theMessages
	    */
	protected Message[] formEmptyRunContext(Message[] theMessages)
	{
		logMethodEntry(log,FORM_EMPTY_RUN_CONTEXT_METHOD_NAME);
		Object[] row = null;

		CollectorV2.CollectorTable[] tables = getTables();

		for(int i = 0; i < theMessages.length; i++)
		{
			// A size of 1 means only the header row added by prepareReturnMessages is present; one
			// all-null row is then added so every table returns at least one data row.
			if (theMessages[i].getDataVector().size() == 1)
			{
				// The row width follows the column count of the table at the same index, so
				// theMessages must be in the same order as getTables().
				row = new Object[tables[i].getColumns().size()];
				theMessages[i].getDataVector().add(row);
			}
		}
		logMethodExit(log,FORM_EMPTY_RUN_CONTEXT_METHOD_NAME);
		return theMessages;
	}

	//
	// getUnixCommand
	//

	/**
	* This method returns command for sh to be run
	*
	* @param String aCommand (i.e. "ls")
	* @param String aParam  (e.g. "-l")
	* @return String[] (i.e. { "/bin/sh", "-c", "ls -l"})
	*/
	protected String[] getUnixCommand(String aCommand, String aParam)
	{
		logMethodEntry(log,GET_UNIX_COMMAND_METHOD_NAME);
		String[] cmdArr = null;

		// aCommand and aParam are joined into one sh -c string, so shell metacharacters in either
		// are interpreted by the shell.
		if (aParam != null)
		{
			// On HP-UX, UNIX95=y is set together with LANG=C; every other system gets only LANG=C,
			// so output is parsed in the C locale. osName must not be null here.
			if (osName.equals("HP-UX"))
			{
				cmdArr = new String[]
				{	UNIX_SHELL, SHELL_FLAG,
					UNIX95_LOCALE + SPACE +
					aCommand + SPACE + aParam};
			}
			else
			{
				cmdArr = new String[]
				{	UNIX_SHELL, SHELL_FLAG,
					UNIX_LOCALE + SPACE +
					aCommand + SPACE + aParam};
			}
		}
		else
		{
			if (osName.equals("HP-UX"))
			{
				cmdArr = new String[]
				{	UNIX_SHELL, SHELL_FLAG,
					UNIX95_LOCALE + SPACE + aCommand};
			}
			else
			{
				cmdArr = new String[]
				{	UNIX_SHELL, SHELL_FLAG,
					UNIX_LOCALE + SPACE + aCommand};
			}
		}
		logMethodExit(log,GET_UNIX_COMMAND_METHOD_NAME);
		return cmdArr;
	}

	/**
	* This method returns command for sh to be run
	*
	* @param String aLang
	* @param String aCommand (i.e. "ls")
	* @param String aParam  (e.g. "-l")
	* @return String[] (i.e. { "/bin/sh", "-c", "LANG=C ls -l"})
	*/
	protected String[] getUnixCommand(String aLang, String aCommand,
	 String aParam)
	{
		logMethodEntry(log,GET_UNIX_COMMAND_METHOD_NAME);
		String[] cmdArr = null;

		// Unlike the two-argument form, no locale is forced when aLang is null, and the HP-UX
		// UNIX95 setting is never added; "en_US" gives "LANG=en_US ls -l".
		if (aLang != null)
		{
			if (aParam != null)
			{
				cmdArr = new String[]
				{	UNIX_SHELL, SHELL_FLAG,
					SHELL_LOCALE + aLang + SPACE +
					aCommand + SPACE + aParam};
			}
			else
			{
				cmdArr = new String[]
				{	UNIX_SHELL, SHELL_FLAG,
					SHELL_LOCALE + aLang + SPACE +
					aCommand };
			}
		}
		else
		{
			if (aParam != null)
			{
				cmdArr = new String[]
				{	UNIX_SHELL, SHELL_FLAG,
					aCommand + SPACE + aParam};
			}
			else
			{
				cmdArr = new String[]
				{	UNIX_SHELL, SHELL_FLAG,
					aCommand};
			}
		}
		logMethodExit(log,GET_UNIX_COMMAND_METHOD_NAME);
		return cmdArr;
	}

	//
	// getOutputFromCommand
	//

	/**
	* This method runs command received as the param.
	* Output lines are added to theLines; on a non-zero exit code
	* error lines are added to theErrors.
	*
	* @param String[] anCmdArr
	* @return int exit code of the command
	*/

	protected final int getOutputFromCommand(String[] anCmdArr, List theLines, List theErrors) throws LocalizedException
	{

		logMethodEntry(log,GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
		int exitCode = NORMAL_EXIT_CODE;
		String cmd = "";
		Process process = null;
		BufferedReader br = null;
		BufferedReader er = null;
		InputStreamReader isr = null;
		InputStreamReader esr = null;
		InputStream is = null;
		InputStream es = null;
		String line = null;
		final List errorLines = new Vector();
		Thread errorReader = null;

		// Builds a space-joined copy of the command only for logging and error messages, e.g.
		// {"/bin/sh","-c","LANG=C ls"} becomes "/bin/sh -c LANG=C ls " with a trailing space.
		for (int i = 0; i < anCmdArr.length; i++)
		{
			cmd +=  anCmdArr[i] + SPACE;
		}

		logDebug(log,RUN_COMMAND_MSG + cmd);

		try
		{
			// A single-element array goes through exec(String), which splits the string on
			// whitespace without shell quoting; longer arrays are passed as separate arguments
			// unchanged.
			if (anCmdArr.length == 1)
			{
				process = Runtime.getRuntime().exec(anCmdArr[0]);
			}
			else
			{
				process = Runtime.getRuntime().exec(anCmdArr);
			}

			is = process.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			// Standard error is drained while the command runs, so a full error pipe can't block it.
			es = process.getErrorStream();
			esr = new InputStreamReader(es);
			er = new BufferedReader(esr);
			final BufferedReader errors = er;
			errorReader = new Thread(() -> {
				try
				{
					for (String errorLine; (errorLine = errors.readLine()) != null;)
						errorLines.add(errorLine);
				}
				catch (IOException e){}
			});
			errorReader.start();
		}
		catch (IOException e)
		{
			String msg = e.getMessage();
			// The exec failure text is added to theErrors before the exception is thrown, so
			// callers that catch the exception can still inspect it.
			if (theErrors!=null)
			{
				theErrors.add(msg);
			}
			logException(log, e, GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
			logMethodExit(log,GET_OUTPUT_FROM_COMMAND_METHOD_NAME);

			throw new LocalizedException(HCVHC0006E, COMMON_MESSAGE_CATALOG,
				getMessageText(HCVHC0006E), new Object[] {new String(cmd)} );
		}
		
		try
		{
			// Standard output is drained even when theLines is null, so a command that writes
			// more than the pipe buffer holds can't block.
			while ((line = br.readLine()) != null)
			{
				logDebug(log,READ_LINE_MSG + line);
				if (theLines != null)
					theLines.add(line);
			}
			exitCode = process.waitFor();
			errorReader.join();
			// On a zero exit code, error-stream output is discarded even when theErrors is given.
			if (exitCode != NORMAL_EXIT_CODE && theErrors != null)
			{
				for (int i = 0; i < errorLines.size(); i++)
				{
					line = (String) errorLines.get(i);
					logDebug(log,READ_ERROR_LINE_MSG + line);
					theErrors.add(line);
				}
			}
		}
		catch (IOException e)
		{
			logException(log, e, GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
			logMethodExit(log,GET_OUTPUT_FROM_COMMAND_METHOD_NAME);

			throw new LocalizedException(HCVHC0007E, COMMON_MESSAGE_CATALOG,
				getMessageText(HCVHC0007E), new Object[] {new String(cmd)} );
		}
		catch (Exception e)
		{
			logException(log, e, GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
			logMethodExit(log,GET_OUTPUT_FROM_COMMAND_METHOD_NAME);

			throw new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG,
				getMessageText(HCVHC0000E), new Object[]
				{ COLLECTOR_NAME, GET_OUTPUT_FROM_COMMAND_METHOD_NAME, e.getClass().getName() } );

		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception e){}
			}

			if (isr != null)
			{
				try
				{
					isr.close();
				}
				catch (Exception e){}
			}

			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception e){}
			}

			if (er != null)
			{
				try
				{
					er.close();
				}
				catch (Exception e){}
			}

			if (esr != null)
			{
				try
				{
					esr.close();
				}
				catch (Exception e){}
			}

			if (es != null)
			{
				try
				{
					es.close();
				}
				catch (Exception e){}
			}
			
			// Closes the child's standard input so a command waiting for input sees end of file;
			// this runs after the read streams are closed.
			try
			{
				process.getOutputStream().close();
			}
			catch (Exception e){}
						
			// destroy() runs on every path, including after a normal exit, so no child process
			// outlives this call.
			if (process != null)
			{
				process.destroy();
			}
			
		}
		logMethodExit(log,GET_OUTPUT_FROM_COMMAND_METHOD_NAME);
		return exitCode;
	}

	//
	// readFile
	//

	/**
	* This method reads file and returns the lines.
	*
	* @param String aFileName
	* @param boolean anIgnoreComments 	can ignore lines starting with #
	* @throws LocalizedException
	* @return List
	*/

	protected List readFile(String aFileName, boolean anIgnoreComments) throws LocalizedException
	{

		logMethodEntry(log,READ_FILE_METHOD_NAME);
		List lines = new Vector();
		BufferedReader br = null;
		FileReader fr = null;
		File file = null;

		file = new File(aFileName);

		// A missing or unreadable file throws instead of returning null; null is returned only
		// when the file yields no lines to keep.
		if (file.exists() && file.canRead())
		{
			logDebug(log,READ_FILE_MSG + aFileName);
			try
			{
				String line = null;
				fr = new FileReader(aFileName);
				br = new BufferedReader(fr);

				while ((line = br.readLine()) != null)
				{
					logDebug(log,READ_LINE_MSG + line);
					//
					// If the line is a comment, and anIgnoreComments is false, then add
					// to the list. Otherwise, do not add to the list.
					//
					if (line.trim().startsWith("#"))
					{
						if (anIgnoreComments == false)
						{
							lines.add(line);
						}
					}
					else
					{
						lines.add(line);
					}
				}
			}
			catch (IOException e)
			{
				logException(log, e, READ_FILE_METHOD_NAME);
				logMethodExit(log,READ_FILE_METHOD_NAME);
				//
				// The file cannot be read.  Throw an error, and quit processing.
				//
				throw new LocalizedException(HCVHC0002E, COMMON_MESSAGE_CATALOG,
						getMessageText(HCVHC0002E), new Object[] {new String(aFileName)} );

			}
			catch (Exception e)
			{
				logException(log, e, READ_FILE_METHOD_NAME);
				logMethodExit(log,READ_FILE_METHOD_NAME);

				throw new LocalizedException(HCVHC0000E, COMMON_MESSAGE_CATALOG,
					getMessageText(HCVHC0000E), new Object[]
					{ COLLECTOR_NAME, READ_FILE_METHOD_NAME, e.getClass().getName() } );

			}
			finally
			{
				if (fr != null)
				{
					try
					{
						fr.close();
					}
					catch (Exception e){}
				}

				if (br != null)
				{
					try
					{
						br.close();
					}
					catch (Exception e){}
				}
			}

			//
			// If the List is empty, then return a null object instead
			//
			if (lines.size() == 0)
			{
				lines = null;
			}
		}
		else
		{
			// file not found or cannot be read
			logMethodExit(log,READ_FILE_METHOD_NAME);
			//
			// The file cannot be read.  Throw an error, and quit processing.
			//
			throw new LocalizedException(HCVHC0002E, COMMON_MESSAGE_CATALOG,
					getMessageText(HCVHC0002E), new Object[] {new String(aFileName)} );

		}

		logMethodExit(log,READ_FILE_METHOD_NAME);
		return lines;
	}

	/**
	 * This method adds message info to a Hashtable.
	 */
	protected void addMessage(String aMessageID, String aMessageText)
	{
		messages.put(aMessageID, aMessageText);
	}

	/**
	 * Log message when method is entered.
	 */
	public void logMethodEntry(Logger aLogger, String aMethodName)
	{
		  entry(this, aMethodName);
		  if (aLogger.isDebugEnabled())
		  {
			 aLogger.debug(aMethodName + DASH_MSG + "starting execution");
		  }
	}

	/**
	 * Log message when method is exited.
	 */
	public void logMethodExit(Logger aLogger, String aMethodName)
	{
		  exit(this, aMethodName);
		  if (aLogger.isDebugEnabled())
		  {
			 aLogger.debug(aMethodName + DASH_MSG + END_EXEC_MSG);
		  }
	}

	/**
	   * This utility logs exception stack trace if the log level is set appropriately.
	   *
	   * @param aLogger logger instance
	   * @param anException - exception
	   */
	  public void logException(Logger aLogger, Throwable anException, String aMethodName )
	  {
		 stackTrace(anException,this,aMethodName);
		 if (aLogger.isEnabledFor(Priority.ERROR))
		 {
			aLogger.error(EXCEPTION_MSG + anException);

			StringWriter sw = new StringWriter();
			PrintWriter pw = null;

			try
			{
			   pw = new PrintWriter(sw);
			   anException.printStackTrace(pw);
			   aLogger.error(sw.toString());
			   pw.close();
			}
			catch (Exception ex){}
		 }
	  }

	  protected void logLocalizedException( Logger aLogger, LocalizedException anException, String aMethodName )
	  {
			 stackTrace(anException,this,aMethodName);
			 if (aLogger.isEnabledFor(Priority.ERROR))
			 {
				String msgKey = anException.getMessageKey();
				String msg = anException.getDefaultMessage();
				Object[] params = anException.getMessageParameters();

				// Text is formatted only when it holds a placeholder; otherwise the default
				// message is used as it stands.
				if (msg.indexOf("{") != -1)
				{
				   msg = MessageFormat.format(msg, params);
				}
				msg = msgKey + SPACE + msg;

				aLogger.error(EXCEPTION_MSG + msg);

			 }
	  }

	  /**
	   * This utility logs a specific message as fatal and returns it as an error message.
	   *
	   * @param aLogger logger instance
	   * @param aMessageID - message ID
	   * @param theParams - parameters associated with the message
      * @return the message array
	   */
	  protected Message[] logFatal(Logger aLogger, String aMessageID, Object[] theParams)
	  {
		Message[] message = null;
		String text = "";

		// An unknown message ID still logs a fatal line with empty text, but the method returns
		// null instead of a message array.
		if (messages.containsKey(aMessageID))
		{
			text = (String) messages.get(aMessageID);
			if (text.indexOf("{") != -1)
			{
				text = MessageFormat.format(text, theParams);
			}
			// The returned text is the ID, a colon and the formatted text, e.g. "HCVHC0008E:
			// Required parameter X is missing."
			message = new Message[]{errorMessage(aMessageID + ":" + SPACE + text)};
		}
		aLogger.fatal("Execution of collector instance has failed: " + aMessageID + SPACE + text);
		return message;
	}

	 /**
	   * This utility logs a specific exception as fatal and returns it as an error message.
	   *
	   * @param aLogger logger instance
	   * @param anException - exception
     * @return the message array
	   */
	  protected Message[] logFatal(Logger aLogger, LocalizedException anException)
	  {
		 Message[] message = null;
		 String msgKey = anException.getMessageKey();
		 String msg = anException.getDefaultMessage();
		 Object[] params = anException.getMessageParameters();

		if (msg.indexOf("{") != -1)
		{
			msg = MessageFormat.format(msg, params);
		}
		msg = msgKey + SPACE + msg;
		// The returned message is built from the exception itself; the formatted msg is used only
		// for the log line.
		message = new Message[]{errorMessage(anException)};

		aLogger.fatal("Execution of collector instance has failed: " + msg);
		return message;
	}

	  
	/**
	 * This utility logs a specific message if the log level is set appropriately.
	 *
	 * @param aLogger logger instance
	 * @param aMessageID - message ID
	 * @param theParams - parameters associated with the message
	 * @param aPriority - priority of the message
	 */
 	protected void logMessage(Logger aLogger, String aMessageID, Object[] theParams, Priority aPriority)
 	{
 		String text = "";
 
 		if (messages.containsKey(aMessageID))
 		{
 			text = (String) messages.get(aMessageID);
 			if (text.indexOf("{") != -1)
 			{
 				text = MessageFormat.format(text, theParams);
 			}
 		}
 		
 		// The unformatted parameters are passed on along with the already formatted text; an
 		// unknown ID passes empty text.
 		super.logMessage(aMessageID, COMMON_MESSAGE_CATALOG, text, theParams);
 		aLogger.log(aPriority, aMessageID + SPACE + text);
 	}	   
	  
	  /**
	   * This utility logs a specific message if the log level is set appropriately.
	   *
	   * @param aLogger logger instance
	   * @param aMessage - text of the message
	   */
	  public void logMessage(Logger aLogger, String aMessage, Priority aPriority)
	  {
		if (aLogger.isEnabledFor(aPriority))
		{
			aLogger.log(aPriority, aMessage);
		}
	  }


	  /**
		* This utility logs a specific message if the log level is set appropriately.
		*
		* @param aLogger logger instance
		* @param aMessage - text of the message
		*/
	 public void logDebug(Logger aLogger, String aMessage)
	 {
		 if (aLogger.isDebugEnabled())
		 {
				aLogger.debug(aMessage);
		 }
	 }

	 protected void logDebug(Logger aLogger, Object[] theInfo)
	 {
		if (aLogger.isDebugEnabled())
		{
			String msg = new String();
			for (int i=0; i< theInfo.length; i++)
			{
				// Every element must be a String, or the cast fails; each one is followed by " :
				// ", including the last.
				msg += ((String) theInfo[i]+" : ");
			}
			
			aLogger.debug(msg);
		}
	 }

	protected String getMessageText(String aMessageID)
	{
		String text = "";

		// An unknown ID gives an empty string, never null.
		if (messages.containsKey(aMessageID))
		{
			text = (String) messages.get(aMessageID);
		}
		return text;
	}

}
