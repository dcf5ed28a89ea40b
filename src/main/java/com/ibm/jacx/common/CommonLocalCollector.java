package com.ibm.jacx.common;

import com.ibm.jac.JACException;
import com.ibm.jac.Message;
import com.ibm.jacx.local.AbstractLocalCollector;

import java.util.Hashtable;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * A CommonLocalCollector extends the JACX AbstractLocalCollector to add logging capabilities.
 *
 */
public abstract class CommonLocalCollector extends AbstractLocalCollector
{

   protected final static String DASH = " - ";

   protected final static String MSG_END_EXEC = "ending execution";

   protected final static String SPACE = " ";

   
   /*
    * Messages
    */
   protected final static String HCVHC0000E = "HCVHC0000E";

   protected final static String HCVHC0001E = "HCVHC0001E";

   protected final static String HCVHC0002E = "HCVHC0002E";

   protected final static String HCVHC0003E = "HCVHC0003E";

   protected final static String HCVHC0004E = "HCVHC0004E";

   protected final static String HCVHC0005E = "HCVHC0005E";

   protected final static String HCVHC0006E = "HCVHC0006E";

   protected final static String HCVHC0007E = "HCVHC0007E";

   protected final static String HCVHC0008E = "HCVHC0008E";

   protected final static String HCVHC0009E = "HCVHC0009E";

   protected final static String HCVHC0010E = "HCVHC0010E";

   protected final static String HCVHC0012E = "HCVHC0012E";

   protected final static String HCVHC0013E = "HCVHC0013E";

   protected final static String HCVHC0014E = "HCVHC0014E";

   protected final static String HCVHC0018E = "HCVHC0018E";

   protected final static String HCVHC0020E = "HCVHC0020E";

   /**
    * Maps a message ID to its MessageFormat template. The table is null until start() runs, so the
    * table-based logError throws NullPointerException if called earlier.
    */
   protected Hashtable errors;

   
   /**
    * This method is called at the start of the collection process; it loads 
    * error messages in to the internal hashtable for later retrieval.
    * Extending classes must invoke super.start() to load the error messages.
    * 
    * Throws JACException when the super class throws a JACException.
    * 
    */
   public void start() throws JACException {
      // The superclass starts first. If it throws, the table is never built.
      super.start();
      // Replaces the whole table on every start. A subclass adding its own IDs must put them after
      // calling super.start(), or they are lost.
      errors = new Hashtable();
      // Each {n} is filled from theParams[n] by MessageFormat. A single quote in a template would
      // be treated as MessageFormat quoting.
      errors.put(HCVHC0000E, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}");
      errors.put(HCVHC0001E, "An error occurred opening the file {0}");
      errors.put(HCVHC0002E, "An error occurred reading the file {0}");
      errors.put(HCVHC0003E, "File {0} does not exist");
      errors.put(HCVHC0004E, "The {0} command returned the following error message: {1}");
      errors.put(HCVHC0005E, "The {0} command was not found");
      errors.put(HCVHC0006E, "An error occured running the {0} command");
      errors.put(HCVHC0007E, "An error occured while reading the output from the {0} command");
      errors.put(HCVHC0008E, "Required parameter {0} is missing");
      errors.put(HCVHC0009E, "Incorrect values for parameter {0} were specified");
      errors.put(HCVHC0010E, "Parameter {0} cannot have more than one value");
      errors.put(HCVHC0012E, "An error occurred attempting to run the following executable file: {0}");
      errors.put(HCVHC0013E, "An error occurred when attempting to read the output from the following executable file: {0}");
      errors.put(HCVHC0014E, "The {0} executable file returned the following error message: {1}.");
      errors.put(HCVHC0018E, "Unexpected output was returned by the {0} command. The unexpected data was: {1}.");
      errors.put(HCVHC0020E, "Unexpected string format. String: {0}");
      
   }
   
   
   /**
    * Logs a warning message to the specified Log4J Logger, using the method name given by the top of the call stack.
    * 
    * @param anInfo The message to log.
    * @param aLog The Log4J logger. This should be initialized as follows:<br>
    *        <code>private static Logger logger = Logger.getLogger("<i>com.mycompany.package.MyClassName</i>"); //$NON-NLS-1$</code>
    * @param aCallStack A stack trace of the method calls, of which the top element will be logged as the name of the current method. <br>
    *        This stack should be initialized as follows:<br> 
    *        code>private static Stack callStack = new Stack();</code>.
    *        Then each method should log entry and exit as follows:<br> 
    *        <code>public void myMethod() {<br>
    *           <br>logMethodEntry("myMethod," aLog, aCallStack") <br>
    *           ...<br>
    *           ...<br>
    *           logMethodExit(aLog, aCallStack);<br>
    *        }</code> 
    * 
    */
   protected void logWarning(String anInfo, Logger aLog, Stack aCallStack) {
      // Every logging helper reads the method name from the top of the stack. Calling one outside
      // a logMethodEntry/logMethodExit pair, when the stack is empty, throws EmptyStackException.
      aLog.warn((String) aCallStack.peek() + ":" + anInfo);
   }

   /**
    * Logs a message string to the error logger.
    * 
    * @param sMessage The string to log.
    * @param aLog The Log4J logger. This should be initialized as follows:<br>
    *        <code>private static Logger logger = Logger.getLogger("<i>com.mycompany.package.MyClassName</i>"); //$NON-NLS-1$</code>
    * @param aCallStack A stack trace of the method calls, of which the top element will be logged as the name of the current method. <br>
    *        This stack should be initialized as follows:<br> 
    *        code>private static Stack callStack = new Stack();</code>.
    *        Then each method should log entry and exit as follows:<br> 
    *        <code>public void myMethod() {<br>
    *           <br>logMethodEntry("myMethod," aLog, aCallStack") <br>
    *           ...<br>
    *           ...<br>
    *           logMethodExit(aLog, aCallStack);<br>
    *        }</code> 
    * 
    */
   protected void logError(String sMessage, Logger aLog, Stack aCallStack) {
      aLog.error((String) aCallStack.peek() + ":" + sMessage);

   }

   /**
    * Logs an error message, using the message text registered for the given ID in the errors table
    * loaded by start(), and replacing message placeholders with contextual data. 
    * Unknown message IDs are not logged.
    * @param aMessageID The ID of the error message in the errors table.
    * @param theParams Contextual data to map to error message placeholders in the order the placeholders appear in the message.
    * @param aLog The Log4J logger. This should be initialized as follows:<br>
    *        <code>private static Logger logger = Logger.getLogger("<i>com.mycompany.package.MyClassName</i>"); //$NON-NLS-1$</code>
    * @param aCallStack A stack trace of the method calls, of which the top element will be logged as the name of the current method. <br>
    *        This stack should be initialized as follows:<br> 
    *        code>private static Stack callStack = new Stack();</code>.
    *        Then each method should log entry and exit as follows:<br> 
    *        <code>public void myMethod() {<br>
    *           <br>logMethodEntry("myMethod," aLog, aCallStack") <br>
    *           ...<br>
    *           ...<br>
    *           logMethodExit(aLog, aCallStack);<br>
    *        }</code> 
    * @return A Message array containing the error message, or null if the message ID is unknown. 
    * 
    */
   protected Message[] logError(String aMessageID, Object[] theParams, Logger aLog, Stack aCallStack) {
      Message messages[] = null;
      // An ID missing from the table logs nothing and returns null, so callers must check the
      // result before using it.
      if (errors.containsKey(aMessageID)) {
         String text = (String) errors.get(aMessageID);
         // Templates without "{" are used verbatim, so theParams may then be null. When there are
         // too few params, MessageFormat leaves the unmatched {n} in the text unchanged.
         if (text.indexOf("{") != -1)
            text = java.text.MessageFormat.format(text, theParams);
         // For HCVHC0003E with params {"a.txt"}, the message reads "HCVHC0003E: File a.txt does
         // not exist". The log line below adds the "method:" prefix, but the returned Message does
         // not.
         messages = new Message[] { this.errorMessage(aMessageID + ":" + SPACE + text) };
         aLog.error((String) aCallStack.peek() + ":" + aMessageID + ":" + SPACE + text);
      }
      return messages;
   }
   /**
    * Returns the template string with its placeholders replaced. 
    * 
    * @param aInfo A template string.
    * @param theParams Values for the placeholders in the order the placeholders appear in the template.
    * @return A Message string containing the error message. 
    * 
    */

   protected String getMsgErr(String aInfo, Object[] theParams) {
      // Formats only and does not log. It follows the same "{" rule as the logging methods.
      String text = aInfo;
      if (text.indexOf("{") != -1)
         text = java.text.MessageFormat.format(text, theParams);
      return text;
   }
   
  /**
    * Logs an information message, replacing any contextual data within the message. 
   * @param aInfo A message string.
   * @param theParams Contextual data to map to error message placeholders in the order the placeholders appear in the message.
   * @param aLog The Log4J logger. This should be initialized as follows:<br>
   *        <code>private static Logger logger = Logger.getLogger("<i>com.mycompany.package.MyClassName</i>"); //$NON-NLS-1$</code>
   * @param aCallStack A stack trace of the method calls, of which the top element will be logged as the name of the current method. <br>
   *        This stack should be initialized as follows:<br> 
   *        code>private static Stack callStack = new Stack();</code>.
   *        Then each method should log entry and exit as follows:<br> 
   *        <code>public void myMethod() {<br>
   *           <br>logMethodEntry("myMethod," aLog, aCallStack") <br>
   *           ...<br>
   *           ...<br>
   *           logMethodExit(aLog, aCallStack);<br>
   *        }</code> 
   * 
   */
   protected void logInfo(String aInfo, Object[] theParams, Logger aLog, Stack aCallStack) {
      String text = aInfo;
      // Formatting is skipped when the text has no "{", so braces-free text passes through
      // unchanged even if theParams is null.
      if (text.indexOf("{") != -1)
         text = java.text.MessageFormat.format(text, theParams);
      aLog.info((String) aCallStack.peek() + ":" + text);
   }

   /**
    * Logs a debug message to the specified Log4J logger. 
    * @param anInfo A message to write to the logger. 
    * @param aLog The Log4J logger. This should be initialized as follows:<br>
    *        <code>private static Logger logger = Logger.getLogger("<i>com.mycompany.package.MyClassName</i>"); //$NON-NLS-1$</code>
    * @param aCallStack A stack trace of the method calls, of which the top element will be logged as the name of the current method. <br>
    *        This stack should be initialized as follows:<br> 
    *        code>private static Stack callStack = new Stack();</code>.
    *        Then each method should log entry and exit as follows:<br> 
    *        <code>public void myMethod() {<br>
    *           <br>logMethodEntry("myMethod," aLog, aCallStack") <br>
    *           ...<br>
    *           ...<br>
    *           logMethodExit(aLog, aCallStack);<br>
    *        }</code> 
    * 
    */
   protected void logDebug(String anInfo, Logger aLog, Stack aCallStack) {
      aLog.debug((String) aCallStack.peek() + ":" + anInfo);
   }

   /**
    * Logs an information message to the specified Log4J logger. 
    * @param anInfo A message to write to the logger. 
    * @param aLog The Log4J logger. This should be initialized as follows:<br>
    *        <code>private static Logger logger = Logger.getLogger("<i>com.mycompany.package.MyClassName</i>"); //$NON-NLS-1$</code>
    * @param aCallStack A stack trace of the method calls, of which the top element will be logged as the name of the current method. <br>
    *        This stack should be initialized as follows:<br> 
    *        code>private static Stack callStack = new Stack();</code>.
    *        Then each method should log entry and exit as follows:<br> 
    *        <code>public void myMethod() {<br>
    *           <br>logMethodEntry("myMethod," aLog, aCallStack") <br>
    *           ...<br>
    *           ...<br>
    *           logMethodExit(aLog, aCallStack);<br>
    *        }</code> 
    * 
    */
   protected void logInfo(String anInfo, Logger aLog, Stack aCallStack) {
      aLog.info((String) aCallStack.peek() + ":" + anInfo);
   }

   
   /**
    * Logs a standard message to the specified Log4J logger, indicating the end of a method.
    * 
    * @param aLog The Log4J logger. This should be initialized as follows:<br>
    *        <code>private static Logger logger = Logger.getLogger("<i>com.mycompany.package.MyClassName</i>"); //$NON-NLS-1$</code>
    * @param aCallStack A stack trace of the method calls, of which the top element will be logged as the name of the current method. <br>
    *        This stack should be initialized as follows:<br> 
    *        code>private static Stack callStack = new Stack();</code>.
    *        Then each method should log entry and exit as follows:<br> 
    *        <code>public void myMethod() {<br>
    *           <br>logMethodEntry("myMethod," aLog, aCallStack") <br>
    *           ...<br>
    *           ...<br>
    *           logMethodExit(aLog, aCallStack);<br>
    *        }</code> 
    * 
    */
   protected void logMethodExit(Logger aLog, Stack aCallStack) {
      // Pops the name pushed by logMethodEntry. Each entry needs exactly one exit, including on
      // exception paths. Otherwise later lines carry the wrong method name, or pop throws
      // EmptyStackException on an empty stack.
      aLog.info((String) aCallStack.pop() + DASH + MSG_END_EXEC);
   }

   
   /**
    * Logs a standard message to the specified Log4J logger, indicating the start of a method.
    *
    * @param aMethodName The name of the method to log. 
    * @param aLog The Log4J logger. This should be initialized as follows:<br>
    *        <code>private static Logger logger = Logger.getLogger("<i>com.mycompany.package.MyClassName</i>"); //$NON-NLS-1$</code>
    * @param aCallStack A stack trace of the method calls, of which the top element will be logged as the name of the current method. <br>
    *        This stack should be initialized as follows:<br> 
    *        code>private static Stack callStack = new Stack();</code>.
    *        Then each method should log entry and exit as follows:<br> 
    *        <code>public void myMethod() {<br>
    *           <br>logMethodEntry("myMethod," aLog, aCallStack") <br>
    *           ...<br>
    *           ...<br>
    *           logMethodExit(aLog, aCallStack);<br>
    *        }</code> 
    * 
    */
   protected void logMethodEntry(String aMethodName, Logger aLog, Stack aCallStack) {
      // Pushes before logging so that helpers called inside the method see this name on top. The
      // entry line itself uses aMethodName directly and does not read the stack.
      aCallStack.push(aMethodName);
      aLog.info(aMethodName + DASH + "starting execution");
   }

   /**
    * Logs an error message to the specified Log4J logger. 
    * @param sMessage The message to log.
    * @param t The throwable to log with the message.
    * @param aLog The Log4J logger. This should be initialized as follows:<br>
    *        <code>private static Logger logger = Logger.getLogger("<i>com.mycompany.package.MyClassName</i>"); //$NON-NLS-1$</code>
    * @param aCallStack A stack trace of the method calls, of which the top element will be logged as the name of the current method. <br>
    *        This stack should be initialized as follows:<br> 
    *        code>private static Stack callStack = new Stack();</code>.
    *        Then each method should log entry and exit as follows:<br> 
    *        <code>public void myMethod() {<br>
    *           <br>logMethodEntry("myMethod," aLog, aCallStack") <br>
    *           ...<br>
    *           ...<br>
    *           logMethodExit(aLog, aCallStack);<br>
    *        }</code> 
    * 
    */
   protected void logError(String sMessage, Throwable t, Logger aLog, Stack aCallStack) {
      // The throwable is passed to log4j separately, so its stack trace is written along with the
      // message.
      aLog.error((String) aCallStack.peek() + ":" + sMessage, t);
   }

   
   /**
    * Logs an error message, using the specified default message text and replacing any message parameters.
    * 
    * @param aMessageID The ID of the error message.
    * @param defMessage A template of the error message to be associated with the message ID.
    * @param theParams Contextual data to map to error message placeholders in the order the placeholders appear in the message.
    * @param aLog The Log4J logger. This should be initialized as follows:<br>
    *        <code>private static Logger logger = Logger.getLogger("<i>com.mycompany.package.MyClassName</i>"); //$NON-NLS-1$</code>
    * @param aCallStack A stack trace of the method calls, of which the top element will be logged as the name of the current method. <br>
    *        This stack should be initialized as follows:<br> 
    *        code>private static Stack callStack = new Stack();</code>.
    *        Then each method should log entry and exit as follows:<br> 
    *        <code>public void myMethod() {<br>
    *           <br>logMethodEntry("myMethod," aLog, aCallStack") <br>
    *           ...<br>
    *           ...<br>
    *           logMethodExit(aLog, aCallStack);<br>
    *        }</code> 
    *        
    */
   protected Message[] logError(String aMessageID, String defMessage, Object[] theParams, Logger aLog, Stack aCallStack) {
      // Unlike the table-based overload, the ID is not looked up. The given template is always
      // used, and a one-element array is always returned.
      Message messages[] = null;
      String text = defMessage;
      if (text.indexOf("{") != -1)
         text = java.text.MessageFormat.format(text, theParams);
      messages = new Message[] { this.errorMessage(aMessageID + ":" + SPACE + text) };
      // Same format as the table-based overload: "method:ID: text".
      aLog.error((String) aCallStack.peek() + ":" + aMessageID + ":" + SPACE + text);
      return messages;
   }

   
}
