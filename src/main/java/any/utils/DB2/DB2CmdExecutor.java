/*
 * Runs a DB2 command line as a child process, optionally wrapping it in 'su - <instance> -c' so
 * that it runs as that instance's user, and collects its stdout and stderr on two reader threads.
 * A failed run is turned into a typed exception. executeCmd stores the instance, database,
 * tablespace and container names and the output lines in fields, and getException later reads
 * those fields, so it only gives meaningful results after executeCmd has run. getErrorCodes pulls
 * an SQL code and SQLSTATE out of the stdout lines. The static errCodeExceptions table maps them
 * to a message key and one of four exception kinds, with a generic message when no mapping exists.
 */
package any.utils.DB2;

import com.ibm.jac.LocalizedException;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DB2CmdExecutor    {
    
    
	/**
	 * Exception kinds stored in each table entry; getException compares an entry's type against
	 * these to choose between DB2Exception, DB2InstanceException, DB2DatabaseException and
	 * DB2TableSpaceException.
	 */
	private static int DB2_EXCEPTION                    = 1;
    private static int DB2_INSTANCE_EXCEPTION           = 2;
    private static int DB2_DATABASE_EXCEPTION           = 3;
    private static int DB2_TABLESPACE_EXCEPTION         = 4;
    
    
    /**
     * Marker values placed in a table entry's parameter array; getException swaps each marker for
     * the matching field of the last executeCmd call, so PARAM_DB2_DATABASE in a message's {0}
     * becomes the databaseName of that run.
     */
    private static final String PARAM_DB2_INSTANCE      = "DB2_INSTANCE";
	private static final String PARAM_DB2_DATABASE      = "DB2_DATABASE";
	private static final String PARAM_DB2_TABLESPACE    = "DB2_TABLESPACE";
	private static final String PARAM_DB2_CONTAINER     = "DB2_CONTAINER";
    
    
    /**
     * Prefix that wraps the command to run as the instance owner; its presence anywhere in the
     * command text is also how executeCmd detects a command that is already wrapped.
     */
    private static final String DB2_SWITCH_INSTANCE_CMD = "su - ";
    private static final String systemOS                = System.getProperty("os.name");
    private static final String COMMON_MESSAGE_CATALOG  = "com.ibm.jac.msg.CollectorMessages";
    private static final String DB2_MESSAGE_CATALOG     = "any.utils.DB2.DB2Messages";
    
    /**
     * Limit in milliseconds for each reader thread's join; the two joins run one after the other,
     * so a run can wait up to 30 seconds before the readers are interrupted.
     */
    private static final int TIME_OUT                   = 15000;
    
    // command parameters
    String databaseName     = null;
	/**
	 * Set by every executeCmd call and read by getException to fill message parameters, so they
	 * always describe the most recent run on this instance.
	 */
	String instanceName     = null;
	String tablespaceName   = null;
	String containerName    = null;
    
    
    //command info
    private String db2Cmd           = null;
    /**
     * The same array object the caller passed to executeCmd; element 2 is treated as the command
     * text throughout, both for instance wrapping and in error reports.
     */
    private String[] db2Cmdarray    = null;

    /**
     * Reset to null before each run and filled from the reader threads afterwards; getErrorCodes,
     * getSystemErr and getException all parse these lists.
     */
    private ArrayList cmdOutputLines= null;
    private ArrayList cmdErrorLines = null;
    private int returnCode          = 0;

    /**
     * Child process of the current run; the finally block of executeCmd destroys it whichever way
     * that method ends.
     */
    private Process temp_process    = null;
    
	/**
	 * Shared by all instances and filled once in the static block; keys are the SQL code alone or
	 * the code and SQLSTATE joined by a colon, matching the key getException builds.
	 */
	private static Hashtable errCodeExceptions = new Hashtable();
    private Logger log  = null;
	
    static { //errCodeExceptions

        //An error occurred while accessing a configuration file.
        errCodeExceptions.put( "SQL5005C", new ErrorMessagesUtility( "HCVNU0000E", DB2_EXCEPTION,"An error occurred while accessing a configuration file."));

        //An I/O error occurred while accessing the database directory.
        errCodeExceptions.put( "SQL1039C:58031", new ErrorMessagesUtility( "HCVNU0002E", DB2_EXCEPTION,"An I/O error occurred while accessing the database directory."));

        //The environment variable DB2INSTANCE is not defined or DB2Instance is not a valid DB2 instance.
        errCodeExceptions.put( "SQL1390C", new ErrorMessagesUtility( "HCVNU0020E", DB2_INSTANCE_EXCEPTION, "The environment variable DB2INSTANCE is not defined or {0} is not a valid DB2 instance.", new Object[] {PARAM_DB2_INSTANCE} ));
        
        //Message "-1390" could not be retrieved. Reason code: "1".
        errCodeExceptions.put( "SQL10007N", new ErrorMessagesUtility( "HCVNU0021E", DB2_INSTANCE_EXCEPTION, "Message '-1390' could not be retrieved. Reason code: '1'."));
        
        //No start database manager command was issued.
        errCodeExceptions.put( "SQL1032N:57019", new ErrorMessagesUtility( "HCVNU0022E", DB2_INSTANCE_EXCEPTION, "No start database manager command was issued."));
        
        //The system database directory is empty.
        errCodeExceptions.put( "SQL1057W:01606", new ErrorMessagesUtility( "HCVNU0023E", DB2_INSTANCE_EXCEPTION, "The system database directory is empty."));
        
        //"The database directory cannot be found on the indicated file system", {0} database has not been created or it was not cataloged correctly.
         errCodeExceptions.put( "SQL1031N:58031", new ErrorMessagesUtility( "HCVNU0024E", DB2_INSTANCE_EXCEPTION, "The database directory cannot be found on the indicated file system, {0} database has not been created or it was not cataloged correctly.", new Object[] {PARAM_DB2_DATABASE} ));
        
        // A later put with this same key replaces this entry in the Hashtable, so a lookup of
        // SQL1224N:55032 yields the database-level mapping rather than this instance-level one.
        errCodeExceptions.put( "SQL1224N:55032", new ErrorMessagesUtility( "HCVNU0025E", DB2_INSTANCE_EXCEPTION, "A database agent could not be started to service a request, or it was " +
 					   										"terminated as a result of a database system shutdown or a force command."));
        
        //********************************* DB2 DATABASE EXCEPTIONS *******************
        
     	/**Error Code:SQL1024N
        	SQL1024N -A connection to the database does not exists.*/
        
        errCodeExceptions.put( "SQL1024N:08003", new ErrorMessagesUtility( "HCVNU0040E", DB2_DATABASE_EXCEPTION, "A connection to the database {0} does not exist.", new Object[] {PARAM_DB2_DATABASE} ));
        
         //** Error Code SQL1013N:42705
        //The database name in the context of the db2 database manager could not be found
        errCodeExceptions.put( "SQL1013N:42705", new ErrorMessagesUtility( "HCVNU0042E", DB2_DATABASE_EXCEPTION, "The database name or alias {0} could not be found in the database directories.", new Object[] {PARAM_DB2_DATABASE} ));
        
         //** Error Code SQL1035N:57019
        //The database is currently in use.
        errCodeExceptions.put( "SQL1035N:57019", new ErrorMessagesUtility( "HCVNU0043E", DB2_DATABASE_EXCEPTION, "Database {0} is currently in use.", new Object[] {PARAM_DB2_DATABASE} ));
        
         //** Error Code SQL0969N
        //There is no message text corresponding to the SQL error in the message file on this workstation
        errCodeExceptions.put( "SQL0969N", new ErrorMessagesUtility( "HCVNU0044E", DB2_DATABASE_EXCEPTION, "There is no message text corresponding to the SQL error in the message file on this workstation."));
		
		//A database agent could not be started to service a request, or it was terminated as a result of a database system shutdown or a force command.
        errCodeExceptions.put( "SQL1224N:55032", new ErrorMessagesUtility( "HCVNU0045E", DB2_DATABASE_EXCEPTION, "A database agent could not be started to service a request, or it was " +
								 "terminated as a result of a database system shutdown or a force command."));
        
        
        //********************************* DB2 TABLESPACE EXCEPTIONS *******************
        
        /**Error Code:SQL1008N
        	The table space ID is not a valid table space id in the database.  */
        
        errCodeExceptions.put( "SQL1008N:58036", new ErrorMessagesUtility( "HCVNU0061E", DB2_TABLESPACE_EXCEPTION, "The {0} table space ID is not a valid table space id in the {1} database. The database belongs to {2} instance.", new Object[] {PARAM_DB2_TABLESPACE, PARAM_DB2_DATABASE, PARAM_DB2_INSTANCE}));
        
        
    } //end of Static initialisor
    
    
    
    /**
     * executeCmd, getException and getErrorCodes all write to this logger without a null check, so
     * a non-null logger is needed.
     */
    public DB2CmdExecutor(Logger forcedLog) {       
        this.log    = forcedLog;
    }

    
    	
    /**
     * Returns the stdout lines when the exit code is zero. A nonzero exit throws the exception
     * built by getException, and a failure to start the process or read its output throws
     * SystemException. Element 2 of cmdArray must hold the command text, since it is used for
     * wrapping and in every error message.
     */
    public ArrayList executeCmd( String[] cmdArray, String db2Instance, String db2Database, String db2TableSpace, String db2Container) throws LocalizedException, InterruptedException , IOException, SystemException 
	{
		
        log.debug("executeCmd(String[],String,String,String,String). Start.");
		this.db2Cmdarray = cmdArray; //just save cmd[] for getDB2Command call
		this.instanceName   = db2Instance;

		this.databaseName   = db2Database;

		this.tablespaceName = db2TableSpace;

		this.containerName  = db2Container;
	
		// When an instance name is given, the db2 command is run in that
		// instance's context through 'su - ', unless the command already has it.
        
	    if( (instanceName != null) && (db2Cmdarray[2] != null)) {

			// Skipped when the text already contains 'su - ', so a pre-wrapped command is not
			// wrapped twice. Because db2Cmdarray is the caller's array, the rewrite edits the very
			// array later passed to exec; element 2 'db2 list db directory' with instance db2inst1
			// becomes su - 'db2inst1' -c db2 list db directory.
			if(db2Cmdarray[2].indexOf(DB2_SWITCH_INSTANCE_CMD) == -1) {
				// there is no su - instance in the db2 command, so have to add it
		
				db2Cmdarray[2] = DB2_SWITCH_INSTANCE_CMD + shellQuote(db2Instance) + " -c " + db2Cmdarray[2];
			}		
			
		}
       
        
        // Cleared before the run so that the getters and getException show no lines from an
        // earlier call if this one fails to start.
        cmdOutputLines = null;
        cmdErrorLines = null;
        
        log.debug("About to execute DB2 command: " + getDB2Command() );
        
		try {
			// exec receives cmdArray as possibly rewritten above, since the instance wrapping
			// edited it in place.
			temp_process = Runtime.getRuntime().exec(cmdArray);
		} catch( IOException e ) {
            
            logError(e);
			SystemException sysex = new SystemException("HCVHC0006E", COMMON_MESSAGE_CATALOG,
                "An error occurred running the {0} command.", new Object[] { cmdArray[2] });
            sysex.setRootCause(e);
            throw sysex;
		} catch( Exception e ) {
            logError(e);  
            
		}
		
		// Both pipes are drained at the same time on separate threads, which keeps the child from
		// blocking on a full stderr pipe while stdout is still being read.
		StreamManager errstream =  new StreamManager(temp_process.getErrorStream(), "ERR");
		StreamManager outstream =  new StreamManager(temp_process.getInputStream(), "OUT");
		
		errstream.start();
		outstream.start();
        try {       
	        
	    	// Each join waits at most TIME_OUT; a reader still alive afterwards is interrupted and
	    	// then joined without a limit, so the lists below are read only once both threads have
	    	// ended.
	    	outstream.join(TIME_OUT);
	    	errstream.join(TIME_OUT);
	        if (outstream.isAlive()) {
	            outstream.interrupt();
	            outstream.join();
	            
	        }  
	        if (errstream.isAlive()) {
	            errstream.interrupt();
	            errstream.join();
	            
	        }  
		
			cmdOutputLines = outstream.getOutputLines();
			cmdErrorLines = errstream.getOutputLines();
			log.debug("cmdOutputLines: " + cmdOutputLines);
			log.debug("cmdErrorLines: " + cmdErrorLines);
			// The streams can end before the child is reaped, so wait for it before its exit code
			// is read.
			returnCode = temp_process.waitFor();
			log.debug("returnCode is " + returnCode);	
			Exception ioe;
		
	        // A reader failure is checked before the exit code, so it is reported as
	        // SystemException HCVHC0007E even when the command also exited nonzero.
	        if ( (ioe = outstream.getException()) != null ||
	            (ioe = errstream.getException()) != null) {
	            
	            SystemException sysex = new SystemException("HCVHC0007E", COMMON_MESSAGE_CATALOG,
	                "An error occurred while reading the output from the {0} command.", new Object[] { cmdArray[2] });
	            sysex.setRootCause(ioe);
	            sysex.setCommand(cmdArray[2]);
	            sysex.setCmdOutput(outstream.getOutputLines(), errstream.getOutputLines());
	            sysex.setCmdReturnCode(returnCode);
	            throw sysex;
	        }
	                
	        log.debug( "****************************************" );
	        
	        
	        //error if return code is non-zero
	 	    if (returnCode != 0) { 
	 	        log.debug( "executeCmd(String[],String,String,String,String). returnCode is "+returnCode );
	 	        
	 	        // getException relies on the output lists and returnCode set just above; the
	 	        // exception it returns already carries the command, exit code and both output
	 	        // streams.
	 	        throw this.getException();
	            
		    }            
			
	    	
	    	temp_process.destroy();
			log.debug("executeCmd(String[],String,String,String,String). End.");
	    } catch( IllegalThreadStateException itse ) {
	        // exitValue() throws this while the process has not terminated yet
	        log.debug( itse.getMessage() );
	        // Returns whatever stdout lines were collected so far; the finally block below still
	        // destroys the process.
	        return cmdOutputLines;
	    } finally {
	    	// we will try to destroy the process anyway  	
	    	if (temp_process != null) {
	    		temp_process.destroy();	   	    		
	    	}	         
	    }	  
        
		log.debug("executeCmd(String[],String,String,String,String). End..");
	    return cmdOutputLines;
	}
    
    
    /**
     * Wraps a value in single quotes for the shell and turns each embedded quote into '\'' (close,
     * escaped quote, reopen), so ab'c becomes 'ab'\''c' and the instance name reaches su as one
     * word.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }
    
    
    /**
     * Prints the full stack trace into an in-memory writer so it is logged as a single error
     * entry.
     */
    private void logError(Throwable t) {
        
        CharArrayWriter caw = new CharArrayWriter();
        
        t.printStackTrace(new PrintWriter(caw));
        
        String printedStack = new String(caw.toCharArray());
       	
       	//Collects exception stack trace
   	    log.error(printedStack);
    }
    
    
    /**
     * This is the limit for each reader join, not for the whole run.
     */
    public int getCommandTimeoutPeriod()  {
        return TIME_OUT;
    }
    
    public String[] getDB2CmdArray()  {
        return db2Cmdarray;
    }
    
    /**
     * Element 2 of the saved command array, or the db2Cmd field when no array has been saved yet.
     */
    public String getDB2Command()  {
        return db2Cmdarray == null ? db2Cmd : db2Cmdarray[2];
    }
    
    public ArrayList getDB2CmdOutputLines()  {
        return cmdOutputLines;
    }
    
    public ArrayList getDB2CmdErrorLines()  {
        return cmdErrorLines;
    }
    
    public int getReturnCode()  {
        return returnCode;
    }
    
    /**
     * Builds, but does not throw, the exception for the last run. With no SQL code in stdout it
     * returns a SystemException. Otherwise it looks up the code in errCodeExceptions and returns
     * the mapped exception subtype, or a generic DB2Exception when no mapping exists. executeCmd
     * must have run first, because the result is built from its fields.
     */
    public LocalizedException getException() {
        
		log.info("getException(). Start");
        
        String SQLCode          = null;
        String SQLState         = null;
        ErrorMessagesUtility errMsgUtility = null;
        int exType              = 0;            
        Object[] msgParam       = null;
        String SQLError[]       = getErrorCodes();
        
        SQLCode                 = SQLError[0];
        
        SQLState                = SQLError[1];
               
		//intercept to check if System error has occured
		if (SQLCode == null) { //A SystemError has Occured
			
            log.debug( "getException(). A system error has occurred" );
				      
			SystemException sysex = null;
			String command        = getDB2Command();
			// All stderr lines are joined with no separator between them.
			String system_error   = getSystemErr();
            
			// When stderr has no text, the last stdout line is used instead; when stdout is empty
			// too, the message gets an empty string.
			if (system_error.length() < 1) {
				// If Sys error is empty then get last line of SysOut
				if (cmdOutputLines != null && cmdOutputLines.size() > 0) {
					
					system_error = (String) cmdOutputLines.get( cmdOutputLines.size()-1 );
					
				}
				else {
					system_error = "";
				}
			} 
       
            sysex = new SystemException("HCVHC0004E", COMMON_MESSAGE_CATALOG,
                "The {0} command returned the following error message: {1}.", 
                new Object[] { command, system_error });
            
            sysex.setCommand(command);
            sysex.setCmdOutput(cmdOutputLines, cmdErrorLines);
            sysex.setCmdReturnCode(returnCode);
            
            log.info( "getException(). Return SystemException." );
            return sysex;
		} //end if(SystemError)
		
        
        // After passed the SystemException logic that means DB2 error.
        
		log.debug("getException(). A DB2 error error has occurred");
        
        String errorKey = null;
        errorKey = SQLCode;
        // Without a SQLSTATE the key is the code alone: output holding only SQL5005C gives key
        // SQL5005C, while SQL1024N with SQLSTATE=08003 gives SQL1024N:08003. A code seen with a
        // state that has no entry goes to the unmapped branch.
        if( SQLState != null ) {
            errorKey += ":"+SQLState;
        }
        
        errMsgUtility = (ErrorMessagesUtility)(errCodeExceptions.get( errorKey ) ); 
		//If particular error code particular to DB2 is having corresponding exception
		if(errMsgUtility != null)
		{    
            //get the messageParams and compute the string replacement
			//All the parameters to the MessageKey of the DB2 Exception
            msgParam = errMsgUtility.getMessageParameters();
			
            
			// Each marker is replaced in the array returned by the entry; the SQL1008N:58036
			// entry's tablespace, database and instance markers become this run's tablespaceName,
			// databaseName and instanceName, and any other value is left unchanged.
			if ( msgParam != null) {
                int len = msgParam.length;
                for( int i=0; i<len; ++i) { 
                    if( msgParam[i] != null ) {
    					if (msgParam[i].equals(PARAM_DB2_DATABASE)) {
    						msgParam[i] = this.databaseName;
    					}
    					else if (msgParam[i].equals(PARAM_DB2_INSTANCE)) {
    						msgParam[i] = this.instanceName;
    					}
    					else if (msgParam[i].equals(PARAM_DB2_TABLESPACE)) {
    						msgParam[i] = this.tablespaceName;
    					}
    					else if (msgParam[i].equals(PARAM_DB2_CONTAINER)) {
    						msgParam[i] = this.containerName;
    					}
                    }
                }
            }
           
            DB2Exception db2ex = null;
            
			// The four branches differ only in the subclass created; the constructor taking
			// parameters is chosen when the entry has a parameter array.
			exType = errMsgUtility.getExceptionType();
             
            
			if (exType == DB2_EXCEPTION)
			{
				if (msgParam != null)
					db2ex = new DB2Exception(SQLCode, SQLState, errMsgUtility.getMessageKey(), DB2_MESSAGE_CATALOG, errMsgUtility.getDefaultMessage(), msgParam);
				else
					db2ex = new DB2Exception(SQLCode, SQLState, errMsgUtility.getMessageKey(), DB2_MESSAGE_CATALOG, errMsgUtility.getDefaultMessage());					
			}	
			else if (exType == DB2_INSTANCE_EXCEPTION)
			{
				if (msgParam != null)
					db2ex = new DB2InstanceException(SQLCode, SQLState, errMsgUtility.getMessageKey(), DB2_MESSAGE_CATALOG, errMsgUtility.getDefaultMessage(), msgParam);
				else
					db2ex = new DB2InstanceException(SQLCode, SQLState, errMsgUtility.getMessageKey(), DB2_MESSAGE_CATALOG, errMsgUtility.getDefaultMessage());
			}		 
			else if (exType == DB2_DATABASE_EXCEPTION)
			{
				if (msgParam != null)
					db2ex = new DB2DatabaseException(SQLCode, SQLState, errMsgUtility.getMessageKey(), DB2_MESSAGE_CATALOG, errMsgUtility.getDefaultMessage(), msgParam);
				else
					db2ex = new DB2DatabaseException(SQLCode, SQLState, errMsgUtility.getMessageKey(), DB2_MESSAGE_CATALOG, errMsgUtility.getDefaultMessage());					
			}		 
			else if (exType == DB2_TABLESPACE_EXCEPTION)
			{
				if (msgParam != null)
					db2ex = new DB2TableSpaceException(SQLCode, SQLState, errMsgUtility.getMessageKey(), DB2_MESSAGE_CATALOG, errMsgUtility.getDefaultMessage(), msgParam);
				else
					db2ex = new DB2TableSpaceException(SQLCode, SQLState, errMsgUtility.getMessageKey(), DB2_MESSAGE_CATALOG, errMsgUtility.getDefaultMessage());
			}        
            
            // The command, exit code and both output streams are attached so the caller can report
            // the whole run from the exception alone.
            db2ex.setCommand(db2Cmdarray[2]);
            db2ex.setCmdReturnCode(returnCode);
            db2ex.setCmdOutput(cmdOutputLines, cmdErrorLines);
			log.info( "getException(). Return DB2Exception." );
            
			return  db2ex;
		}	
		else 
		{   
            log.debug( "getException(). Mapping has not been defined in the DB2 utility" );
            
            DB2Exception db2ex = null;
            
            // For an unmapped code the message carries the last stdout line followed directly by
            // the last stderr line, with no separator; either part is left out when its list is
            // null or empty.
            String command = db2Cmdarray[2];
            StringBuffer outerr_buffer = new StringBuffer();
            
            if( cmdOutputLines != null ) {
                int count = cmdOutputLines.size();
                if( count > 0 ) {
                    outerr_buffer.append( (String)cmdOutputLines.get( count-1 ) );
                }
            }
            if( cmdErrorLines != null ) {
                int count = cmdErrorLines.size();
                if( count > 0 ) {
                    outerr_buffer.append( (String)cmdErrorLines.get( count-1 ) );
                }
            }
            
            
            log.debug( "getException(). Create DB2Exception" );
            
            // The SQL code and state are passed as null here even though a code was found, so
            // getSQLCode and getSQLState on this exception return null.
            db2ex = new DB2Exception(null, null, "HCVHC0004E", COMMON_MESSAGE_CATALOG,
                "The {0} command returned the following error message: {1}.", 
                new Object[] { command, outerr_buffer.toString() });
            
            db2ex.setCommand(db2Cmdarray[2]);
            db2ex.setCmdReturnCode(returnCode);
            db2ex.setCmdOutput(cmdOutputLines, cmdErrorLines);
            log.info( "getException(). Return DB2Exception." );
            
            return db2ex;
		}
	}
    
    
    /**
    * Method getSystemErr.
    * @return String The error at system level.
    */
    private String getSystemErr()   {
                
        // Appends every non-null stderr line with no separator; a null list gives an empty string,
        // which getException treats as having no stderr.
        StringBuffer errString = new StringBuffer();
                
        String szErr;
        int size = cmdErrorLines == null ? 0 : cmdErrorLines.size();  
            
        for(int i = 0; i < size; i++)            
        {            

            szErr = (String)cmdErrorLines.get(i);                
            if(szErr != null) {
                errString.append(szErr);
            }

        }
                    
        return errString.toString();
            
    }
    
	/**
	 * Scans every token of every stdout line, and later matches overwrite earlier ones, so the
	 * last SQL code and the last SQLSTATE in the output win. Element 0 holds the code and element
	 * 1 the state; either stays null when not found.
	 */
	private String [] getErrorCodes() {
        
		String[] errorCodes = new String[2];
        String temp         = null;
        int index           = -1;
        
        errorCodes[0]       = null;
        errorCodes[1]       = null;
        
        log.info( "getErrorCodes(). Start." );
        
		if(cmdOutputLines != null && cmdOutputLines.size() != 0)	{
        
	        log.debug( "getErrorCodes(). Parsing cmdOutputLines." );
	        
			int count = cmdOutputLines.size();
			for (int i = 0; i < count; i++) {
	            log.debug( "getErrorCodes(). Parsing line #"+i );
				StringTokenizer st = new StringTokenizer((String) cmdOutputLines.get(i));
				while ((st.hasMoreTokens())) {
					temp = st.nextToken();
					// This test runs before the general SQL prefix test, so a token like
					// SQLSTATE=08003 sets the state to 08003 and is never taken as a code. A token
					// with no '=' gives index -1, and the whole token is kept.
					if (temp.startsWith("SQLSTATE")) {
						index = temp.indexOf("=");
						
						errorCodes[1] = temp.substring(index + 1);
	                    
					}else if (temp.startsWith("SQL") && (temp.length() > 7)) { 
	                    // Only tokens longer than 7 characters count as codes, so SQL1024N (8
	                    // characters) qualifies while a bare SQL does not.
	                    errorCodes[0] = temp;
	                }
				}
			}
		}
        
        log.info( "getErrorCodes(). Ending Execution." );
        
		return errorCodes;
	}
	
    
}
