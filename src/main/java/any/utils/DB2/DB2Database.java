/*
 * Runs db2 command-line commands as a database instance owner through a shell and turns their text
 * output into tablespaces, backup locations with the tablespaces backed up there, log and archive
 * directories, the HADR role, and query result tables. Each lookup method builds a three-element
 * shell argument array, passes it to DB2CmdExecutor, logs most failures only at debug level, and
 * parses the returned lines, mostly through package-level parsers that fill instance fields.
 * Tablespaces and backup directories are cached in fields after the first lookup, while log
 * directories accumulate across calls in one shared list. The parsers find values by fixed
 * keywords, separators and line offsets, and getConfigParamValue extracts the text after a
 * separator.
 */
package any.utils.DB2;

import com.ibm.jac.LocalizedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Holds one database's name, location and platform details and caches what its lookups find; the
 * shell and the instance to run as are passed to each lookup call.
 */
public class DB2Database {

    private String DB2_UNIX_CMD = "/bin/sh";
    
    /**
     * Joins shell commands so each one runs only if the one before it exited with status zero; a
     * failed connect therefore skips every command after it in the chain.
     */
    private static final String DB2_CMD_SEPARATOR = " && ";
    
    private static final String DB2_CMD_PREFIX = "db2 ";
    
    /**
     * Supplies su's -c flag and opens the double quote that each command builder closes with a
     * final quote character. The db2 path is relative, so it resolves against the working
     * directory of the login shell that su - starts.
     */
    private static final String BIN_DIR = " -c \"sqllib/bin/";
    
    private static final String DB2_SET_INSTANCE_CMD = "setlocal && set \\\"DB2INSTANCE=";
    
    private static final String DB2_SWITCH_INSTANCE_CMD = "su - ";
    
    private static final String DB2_CONNECT_DB_CMD = "connect to ";
    
    private static final String DB2_DB_CFG_CMD = "get db cfg for ";
    
    private static final String DB2_GET_TABSPACE_CMD = "list tablespaces";
    
    private static final String DB2_LIST_BACKUP_CMD = "list history backup all for ";
    
    private static final String SEPARATOR_EQUAL = "=";
    
    private static final String SEPARATOR_COLON = ":";
    
    private static final String SEPARATOR_SPACE = " ";
    
    /**
     * Carries its own db2 word and spacing because it is appended without DB2_CMD_PREFIX; it comes
     * after the listing or query so the connection opened by connect to is released.
     */
    private static final String RESET_CONNECTION = " db2 connect reset ";
    
    /**
     * Ends every chain built here except the one in getDatabaseStatus; it runs only after all
     * earlier links succeed, and it always exits with status zero.
     */
    private static final String DUMMY_CMD = " true ";
    
    private String systemOS = null;
    
    private String productDirectory = null;
    
    private String instanceName = null;
    
    private String databaseName = null;
    
    private String dbLocation = null;
    
    /**
     * Scratch value written by parseLogDirectoryOutput for each matched line; it holds only the
     * last value parsed.
     */
    private String logDirectory = null;
    
    /**
     * Log and archive directories in first-seen order; created on the first getLogDirectory call
     * and never cleared, so repeated calls add to it, with contains checks keeping duplicates out.
     */
    ArrayList theArrayOfLogDirectories = null;
    
    /**
     * Tablespace ID to DB2Tablespace, filled by parseTablespacesOutput; null means not fetched yet
     * or that the last fetch produced no output.
     */
    private Hashtable db2Tablespaces = null;

    private Hashtable db2configParams = null;
    
    /**
     * Backup location path to a HashSet of tablespace names; once created it is returned as is by
     * later calls, even if the fetch that created it produced nothing.
     */
    private Hashtable backupDirectories = null;
    
    private Logger log = null;
    
    
    /**
     * Only stores the values; no command runs until a lookup method is called. forcedLog is the
     * logger that every method here writes to, and it is also handed to each DB2CmdExecutor they
     * create.
     */
    public DB2Database(String databaseName, 
                                              String dbLocation,
                                              String instanceName,
                                              String systemOS,
                                              String productDirectory,
                                              Logger forcedLog) {
        this.databaseName = databaseName;
        this.dbLocation = dbLocation;
        this.instanceName = instanceName;
        this.systemOS = systemOS;
        this.productDirectory = productDirectory;
        log = forcedLog;
    }
    
    public String getDbName(){
        return databaseName;
    }
    
    public String getDbLocation(){
        return dbLocation;
    }
    
    /**
     * Retrieve database tablespaces
     * @param aLog - log
     * @param anInstHomeDirPerInstance - instance home dir for each instance installed on a box
     * @param aShell - system shell
     * @param anInstanceName - instance name
     * @return tablespaces
     * @throws LocalizedException
     * @throws InterruptedException
     * @throws IOException
     */
    public Hashtable getTablespaces(Logger aLog, Hashtable anInstHomeDirPerInstance,
        String aShell, String anInstanceName)
        throws LocalizedException, InterruptedException, IOException {

        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(log);
        
        ArrayList cmdOutputLines = null;
        
        String[] unixCommand = null;
        
        String theInstancePath = null;
        
        // A non-null table means an earlier call parsed output, so the command is not rerun and
        // the shell and instance passed to later calls have no effect.
        if (db2Tablespaces != null) {
        
            log.info("Tablespace present, just returning");
            return db2Tablespaces;
        }
        
        // Created before the run so the parser can put into it; after a failed run it is returned
        // empty and the field is reset below.
        db2Tablespaces = new Hashtable();
        
        unixCommand = new String[3];
        unixCommand[0] = aShell;
        unixCommand[1] = "-c";
        // Example for instance db2inst1 and database SAMPLE: su - db2inst1 -c "sqllib/bin/db2
        // connect to SAMPLE && db2 list tablespaces &&  db2 connect reset  &&  true ". The listing
        // runs inside the connection opened by the first link.
        unixCommand[2] = new StringBuilder().append("su - ").append(anInstanceName).append(BIN_DIR).append(DB2_CMD_PREFIX).append(DB2_CONNECT_DB_CMD).append(databaseName).append(DB2_CMD_SEPARATOR).append(DB2_CMD_PREFIX).append(DB2_GET_TABSPACE_CMD).append(DB2_CMD_SEPARATOR).append(RESET_CONNECTION).append(DB2_CMD_SEPARATOR).append(DUMMY_CMD).append("\"").toString();
        
        // Each catch only logs at debug level; any failure leaves cmdOutputLines null, which the
        // check below turns into an empty result.
        try {
            cmdOutputLines = db2CmdExecutor.executeCmd(unixCommand, anInstanceName, databaseName, null, null);
        } catch (DB2Exception dbe) {
            log.debug(dbe.getMessage());
        } catch (SystemException se) {
            log.debug(se.getMessage());
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
        
        if (cmdOutputLines == null) {
          log.warn("Unable to get output from command, returning existing tablespace");
          // a failed run is not cached, so a later call tries again
          Hashtable none = db2Tablespaces;
          db2Tablespaces = null;
          return none;
        }
        
        parseTablespacesOutput(cmdOutputLines, anInstanceName);
        
        return db2Tablespaces;
    }
    
    void parseTablespacesOutput(ArrayList cmdOutputLines, String anInstanceName) {
        int size = -1;
        
        String line = null;
        
        int count = -1;
        
        size = cmdOutputLines.size();
        
        String tablespaceID = null;
        
        String tablespaceName = null;
        
        // The alias is matched in upper case with its leading '= ', so a lower-case databaseName
        // still matches an upper-case value in the output.
        String startParse = "= " + databaseName.toUpperCase();
        
        log.debug("Looking for line containing database alias: '" + startParse + "'");
        
        for (count = size - 1; count > 0; count--) {
          line = (String)cmdOutputLines.get(count);
          
          log.debug(line);
          
          if (line.indexOf(startParse) != -1) {
            
              log.debug("database alias found at line " + count + "!");
              
            // An alias line followed by another key = value line is passed over, and the search
            // continues upward.
            if (((String)cmdOutputLines.get(count + 1)).indexOf(SEPARATOR_EQUAL) == -1) {
                
                log.debug("Found correct line " + count + "!");
                
              break;
            }
            
            log.debug("This is not the line we need: " + count + "!");
          }
        }
        
        count += 2;
        
        log.debug("current line (" + count + "): " + (count < size ? cmdOutputLines.get(count) : null));
        
        // A block is read only while the ID line index is below size - 6, that is while its six
        // following lines exist; the count++ inside plus the step of 6 advance seven lines per
        // tablespace block.
        for (; count < size - 6; count += 6) {
            
          line = (String)cmdOutputLines.get(count);
          
            log.debug("looking for a tablespace ID in line " + count + ":" + line);
            
          // Value after the first '=', trimmed, e.g. 'Tablespace ID = 2' gives '2'; null when the
          // line has no '='.
          tablespaceID = getConfigParamValue(line, SEPARATOR_EQUAL);
          
            log.debug("found: " + tablespaceID);
            
          count++;
          
          line = (String)cmdOutputLines.get(count);
          
            log.debug("looking for a tablespace name in line " + count + ":" + line);
            
          tablespaceName = getConfigParamValue(line, SEPARATOR_EQUAL);
          
            log.debug("found: " + tablespaceName);
            
          // A block without an ID is logged and skipped, since Hashtable rejects null keys; a
          // repeated ID replaces the earlier entry.
          if (tablespaceID != null) {
            
            db2Tablespaces.put(
                tablespaceID, 
                new DB2Tablespace(
                    tablespaceID,
                    tablespaceName,
                    databaseName,
                    anInstanceName,
                    systemOS,
                    productDirectory,
                    log));
            
          } else {
            
              log.error("NULL tablespace id!! for " + tablespaceName + "tablespace name");
              
          }
        }
    }
    
    /**
     * Retrieves backup directories for a database.
     * @param aLog - Logger to be used for logging messages
     * @param anInstHomeDirPerInstance - instance home dirs.
     * @param aShell - the shell to be used in executing unix commands
     * @param anInstanceName - instance
     * @param aProd_directory - product directory, in case one is provided
     * @return Hashtable
     * @throws LocalizedException
     * @throws InterruptedException
     * @throws IOException
     */
    public Hashtable getBackupDirectories(Logger aLog, Hashtable anInstHomeDirPerInstance, String aShell,
        String anInstanceName, String aProd_directory)
        throws LocalizedException, InterruptedException, IOException {

        log.debug("getBackupDirectories(Logger, Hashtable, String, String, String) method. Start.");
        
        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(log);
        
        ArrayList cmdOutputLines = null;
        
        String[] unixCommand = null;
        
        String theInstancePath = null;
        
        // The table is created before the command runs, so even a call that found nothing leaves a
        // cached empty table that later calls return.
        if (backupDirectories != null) {
        
            log.debug("Backup dirs present, just returning");
            
            return backupDirectories;
        }
        
        backupDirectories = new Hashtable();

        String[] theUnixCommand = new String[3];
        theUnixCommand[0] = aShell;
        theUnixCommand[1] = "-c";
        // Example: su - db2inst1 -c "sqllib/bin/db2 list history backup all for SAMPLE &&  true ".
        // No connect precedes the history listing here.
        theUnixCommand[2] = new StringBuilder().
          append("su - ").
          append(anInstanceName).
          append(BIN_DIR).
          append(DB2_CMD_PREFIX).
          append(DB2_LIST_BACKUP_CMD).
          append(databaseName).
          append(DB2_CMD_SEPARATOR).
          append(DUMMY_CMD).
          append("\"").toString();
        
        // Up to three attempts run in order: the sqllib path through su, then the product
        // directory, then the instance home from anInstHomeDirPerInstance. Only a SystemException
        // moves on to the next attempt; a DB2Exception or any other exception ends the chain with
        // cmdOutputLines still null.
        try {
            cmdOutputLines = db2CmdExecutor.executeCmd(theUnixCommand, anInstanceName, databaseName, null, null);
            
        } catch (SystemException sysex) {
            log.debug(sysex.getMessage());
            log.debug(sysex.getCmdOutput());
            
            if (aProd_directory != null) {
              // Runs db2 from the product directory's bin directly through aShell instead of su.
              // LANG=C selects the C locale so messages come out in the default form the parsers
              // match. The whole string, outer double quotes and inner single quotes included,
              // becomes the single argument after -c.
              theUnixCommand[2] = new StringBuilder().
                  append("\"").
                  append(aShell).
                  append(" -c 'LANG=C ").
                  append(aProd_directory).
                  append("/bin/").
                  append(DB2_CMD_PREFIX).
                  append(DB2_LIST_BACKUP_CMD).
                  append(databaseName).
                  append(DB2_CMD_SEPARATOR).
                  append(DUMMY_CMD).
                  append("'\"").toString(); 

                try {
                    cmdOutputLines = db2CmdExecutor.executeCmd(theUnixCommand, anInstanceName, databaseName, null, null);
                    
                } catch (SystemException sysex1) {
                    log.debug(sysex1.getMessage());
                    log.debug(sysex1.getCmdOutput());
              
                    // Needs a non-empty map with an entry for this instance; that entry's toString
                    // gives the home directory whose bin directory is tried next.
                    if ( (anInstHomeDirPerInstance != null) && (!anInstHomeDirPerInstance.isEmpty()) && (anInstHomeDirPerInstance.get(anInstanceName) != null) ) {
                      theInstancePath = anInstHomeDirPerInstance.get(anInstanceName).toString();
                      theUnixCommand[2] = new StringBuilder().
                              append("\"").
                              append(aShell).
                              append(" -c 'LANG=C ").
                              append(theInstancePath).
                              append("/bin/").
                              append(DB2_CMD_PREFIX).
                              append(DB2_LIST_BACKUP_CMD).
                              append(databaseName).
                              append(DB2_CMD_SEPARATOR).
                              append(DUMMY_CMD).
                              append("'\"").toString(); 
                
                        try {
                            // This attempt passes null instead of the database name to the
                            // executor.
                            cmdOutputLines = db2CmdExecutor.executeCmd(theUnixCommand, anInstanceName, null, null, null);
                
                        } catch (SystemException sysex2) {
                            log.debug(sysex2.getMessage());
                            log.debug(sysex2.getCmdOutput());
                
                        } catch (DB2Exception dbe2) {
                            log.debug(dbe2.getMessage());
                            log.debug(dbe2.getCmdOutput());
                
                        } catch (Exception e2) {
                            log.debug(e2.getMessage());
                        }
                    }
                    
                } catch (DB2Exception dbe1) {
                    log.debug(dbe1.getMessage());
                    log.debug(dbe1.getCmdOutput());
                    
                } catch (Exception e1) {
                    log.debug(e1.getMessage());
                }
            } else {

              // Without a product directory, the instance home is the only fallback after the su
              // attempt.
              if ( (anInstHomeDirPerInstance != null) && (!anInstHomeDirPerInstance.isEmpty()) && (anInstHomeDirPerInstance.get(anInstanceName) != null) ) {
                  theInstancePath = anInstHomeDirPerInstance.get(anInstanceName).toString();
                  theUnixCommand[2] = new StringBuilder().
                          append("\"").
                          append(aShell).
                          append(" -c 'LANG=C ").
                          append(theInstancePath).
                          append("/bin/").
                          append(DB2_CMD_PREFIX).
                          append(DB2_LIST_BACKUP_CMD).
                          append(databaseName).
                          append(DB2_CMD_SEPARATOR).
                          append(DUMMY_CMD).
                          append("'\"").toString(); 
            
                    try {
                        cmdOutputLines = db2CmdExecutor.executeCmd(theUnixCommand, anInstanceName, null, null, null);
            
                    } catch (SystemException sysex2) {
                        log.debug(sysex2.getMessage());
                        log.debug(sysex2.getCmdOutput());
            
                    } catch (DB2Exception dbe2) {
                        log.debug(dbe2.getMessage());
                        log.debug(dbe2.getCmdOutput());
            
                    } catch (Exception e2) {
                        log.debug(e2.getMessage());
                    }
                }
            }
            
        } catch (DB2Exception dbe) {
            log.debug(dbe.getMessage());
            log.debug(dbe.getCmdOutput());
            
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
        
        // Returns the empty table created above, which stays cached for later calls.
        if (cmdOutputLines == null) {
          
            log.warn("Unable to get output from command, returning existing backup dirs");
            return backupDirectories;
        }
        
        parseBackupDirectories(cmdOutputLines);
        
        log.debug("getBackupDirectories(Logger, Hashtable, String, String, String) method. End.");
        
        return backupDirectories;
    }
    
    /**
     * Parses the CLP command output obtained when listing all databases backups for a given database
     * @param cmdOutputLines 
     */
    void parseBackupDirectories(ArrayList cmdOutputLines){
        int size = -1;
        
        // Set once any line contains EID:, which selects this layout; when no line does, the whole
        // output goes to parseBackupDirectoriesV81 instead.
        boolean isV82 = false;
        
        size = cmdOutputLines.size();
        
        log.debug("Executed command has " + size + " output lines.");
        
        for(int count = 0; count < size; count++){
            
            String line = (String) cmdOutputLines.get(count);
            
            log.debug("current line (" + count + "): " + line + "!");
            
            int eidIdx = line.indexOf("EID:");
            
            if(eidIdx != -1){
                
                isV82 = true;
                
                String location = null;
                
                // Searches for a colon only after the EID: marker, so the EID's own colon is
                // skipped. Example: '  EID: 7 Location: /db2/backup' yields the substring from the
                // Location colon, and getConfigParamValue then returns '/db2/backup'.
                int colonIdx = line.indexOf(SEPARATOR_COLON, eidIdx + 4);
                
                if(colonIdx > -1){
                    
                    log.debug("Retrieving backup directory location from line: " + line + "!");
                    
                    location = getConfigParamValue(line.substring(colonIdx), SEPARATOR_COLON);
                    
                    // Exact device and temporary paths, any value containing one of the two listed
                    // library names, and a missing value are all dropped, so such entries add
                    // nothing to backupDirectories.
                    if(
                        location == null 
                        || (location.equals("/dev/null")) 
                        || (location.equals("/tmp"))
                        || (location.equals("adsm/libtsm.a")) 
                        || (location.indexOf("adsm/libtsm.a") != -1)
                        || (location.equals("/usr/tivoli/tsm/tdp_r3/db264/libtdpdb264.a"))
                        || (location.indexOf("libtdpdb264.a") != -1)
                    ){
                        
                        log.debug("Backup dir location: '" + location + "' (will be \"filtered\")");
                        
                        //we don't accept TSM as a backup directory
                        location = null;
                        
                    }
                    
                    log.debug("Backup directory location: '" + location + "'");
                    
                }
                
                if(location != null && location.length() > 0){
                    
                    boolean finished = false;
                    
                    // An existing set for the same location is extended in place, so several
                    // backups to one location merge their tablespace names.
                    HashSet tableSpaces = (HashSet) backupDirectories.get(location);
                    
                    if(tableSpaces == null){
                        
                        tableSpaces = new HashSet();
                    }
                    
                    log.debug("Scanning output for tablespaces...");
                    
                    // Walks back from six lines above the location line, collecting each
                    // colon-free line as a tablespace name, and stops at the first line with a
                    // colon or after index 1. Only the text after a line's first space is kept,
                    // trimmed: '    USERSPACE1' gives 'USERSPACE1', while a line with no space
                    // gives null and is skipped.
                    for(int lastTableSpaceIdx = count - 6; lastTableSpaceIdx > 0 && !finished; lastTableSpaceIdx--){
                        
                        String tableSpaceLine = (String) cmdOutputLines.get(lastTableSpaceIdx);
                        
                        log.debug("Processing line: " + tableSpaceLine + "!");
                        
                        if(tableSpaceLine.indexOf(SEPARATOR_COLON) != -1){
                            
                            log.debug("Tablespaces scan done, number of tablespaces found: " + tableSpaces.size());
                            
                            finished = true;
                            
                        }else{
                            
                            String tableSpace = getConfigParamValue(tableSpaceLine, SEPARATOR_SPACE);
                            
                            log.debug("Tablespace found: " + tableSpace + "!");
                            
                            if(tableSpace != null && tableSpace.length() > 0){
                                
                                tableSpaces.add(tableSpace);
                            }
                        }
                    }
                    
                    // Stored even when no tablespace was found, so such a location maps to an
                    // empty set.
                    backupDirectories.put(location, tableSpaces);
                }
            }
        }
        
        if(!isV82){
            
            log.debug("Parsing the output of the old syntax (DB2 v8.1 or earlier)");
            
            parseBackupDirectoriesV81(cmdOutputLines);
        }
    }
    
    /**
     * Parses the older history layout: a location line is the first non-dash line after three
     * dash-only lines, and its value is the text after its first colon, with no path filtering.
     * Tablespace names are then gathered from the lines above it in the same way as in
     * parseBackupDirectories and merged per location.
     */
    void parseBackupDirectoriesV81(ArrayList cmdOutputLines){
        
        int size = -1;
        
        size = cmdOutputLines.size();
        
        log.debug("Executed command has " + size + " output lines.");
        
        // Counts dash-only lines since the last location line taken; other lines do not reset it,
        // so a location is taken only when exactly three have been counted at the moment a
        // non-dash line arrives.
        int dashOnlyLines = 0;
        
        for(int count = 0; count < size; count++){
            
            String line = (String) cmdOutputLines.get(count);
            
            log.debug("current line (" + count + "): " + line + "!");
            
            if(isDashOnlyLine(line)){
                
                ++dashOnlyLines;
                
            }else{
                
                if(dashOnlyLines == 3){
                    
                    dashOnlyLines = 0;
                    
                    log.debug("The current line seems to point backup directory.");
                    
                    String location = null;
                    
                    // Uses the first colon of the line, unlike the newer layout, which looks past
                    // EID:.
                    int colonIdx = line.indexOf(SEPARATOR_COLON);
                    
                    if(colonIdx > -1){
                        
                        log.debug("Retrieving backup directory location from line: " + line + "!");
                        
                        location = getConfigParamValue(line.substring(colonIdx), SEPARATOR_COLON);
                        
                        log.debug("Backup directory location: '" + location + "'");
                    }
                    
                    if(location != null && location.length() > 0){
                        
                        boolean finished = false;
                        
                        HashSet tableSpaces = (HashSet) backupDirectories.get(location);
                        
                        if(tableSpaces == null){
                            
                            tableSpaces = new HashSet();
                        }
                        
                        log.debug("Scanning output for tablespaces...");
                        
                        // Same backward scan as in parseBackupDirectories: it stops at a colon
                        // line or after index 1.
                        for(int lastTableSpaceIdx = count - 6; lastTableSpaceIdx > 0 && !finished; lastTableSpaceIdx--){
                            
                            String tableSpaceLine = (String) cmdOutputLines.get(lastTableSpaceIdx);
                            
                            log.debug("Processing line: " + tableSpaceLine + "!");
                            
                            if(tableSpaceLine.indexOf(SEPARATOR_COLON) != -1){
                                
                                log.debug("Tablespaces scan done, number of tablespaces found: " + tableSpaces.size());
                                
                                finished = true;
                                
                            }else{
                                
                                String tableSpace = getConfigParamValue(tableSpaceLine, SEPARATOR_SPACE);
                                
                                log.debug("Tablespace found: " + tableSpace + "!");
                                
                                if(tableSpace != null && tableSpace.length() > 0){
                                    
                                    tableSpaces.add(tableSpace);
                                }
                            }
                        }
                        
                        backupDirectories.put(location, tableSpaces);
                    }
                }
            }
        }
    }

    /**
     * True when the trimmed line is non-empty and made only of '-' characters, e.g. '  -----  '.
     * An empty or blank line gives false, and a null line gives true because otherChar is never
     * set.
     */
    boolean isDashOnlyLine(String line){
        
        boolean otherChar = false;
        
        if(line != null){
            
            line = line.trim();
            
            if(line.length() == 0){
                
                otherChar = true;
            }
            
            for(int i = 0; i < line.length(); i++){
                
                if(line.charAt(i) != '-'){
                    
                    otherChar = true;
                }
            }
        }
        
        return !otherChar;
    }
    
    /**
     * Obtains the Logs directory for a database.
     * @param aLog - Logger to be used for logging messages
     * @param anInstHomeDirPerInstance - instance homes
     * @param aShell - the shell to be used in executing unix commands
     * @param anInstanceName - instance name
     * @return ArrayList
     * @throws LocalizedException
     * @throws InterruptedException
     * @throws IOException
     */
    public ArrayList getLogDirectory(Logger aLog, Hashtable anInstHomeDirPerInstance, String aShell,
        String anInstanceName) throws LocalizedException, InterruptedException,
        IOException {
        
        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(log);
        
        ArrayList cmdOutputLines = null;
        
        String[] unixCommand = null;
        
        String theInstancePath = null;
        
        // The list is created once and kept; unlike the tablespace and backup lookups, this method
        // reruns the command on every call and adds any new directories to the same list.
        if (theArrayOfLogDirectories == null) {
          
            theArrayOfLogDirectories = new ArrayList();
        }
        
        unixCommand = new String[3];
        unixCommand[0] = aShell;
        unixCommand[1] = "-c";
        // Example: su - db2inst1 -c "sqllib/bin/db2 get db cfg for SAMPLE &&  true "; the
        // configuration is read without connecting first.
        unixCommand[2] = new StringBuilder().
            append("su - ").
            append(anInstanceName).
            append(BIN_DIR).
            append(DB2_CMD_PREFIX).
            append(DB2_DB_CFG_CMD).
            append(databaseName).
            append(DB2_CMD_SEPARATOR).
            append(DUMMY_CMD).
            append("\"").toString();
        
        try {
            cmdOutputLines = db2CmdExecutor.executeCmd(unixCommand, anInstanceName, databaseName, null, null);
            
        } catch (DB2Exception dbe) {
            log.debug(dbe.getMessage());
            
        } catch (SystemException se) {
            log.debug(se.getMessage());
            
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
        
        // Returns the list as it stands: empty after a failed first call, or holding the results
        // of earlier calls.
        if (cmdOutputLines == null) {
          
            log.warn("Unable to get output from command, returning existing log dir " + theArrayOfLogDirectories);
            return theArrayOfLogDirectories;
        }
        
        parseLogDirectoryOutput(cmdOutputLines);
        
        return theArrayOfLogDirectories;
    }

    /**
     * Obtains the HADR database role of a database.
     * @param aLog - Logger to be used for logging messages
     * @param anInstHomeDirPerInstance - instance homes
     * @param aShell - the shell to be used in executing unix commands
     * @param anInstanceName - instance name
     * @param aProductDirPerInst - product directory
     * @return String
     * @throws LocalizedException
     * @throws InterruptedException
     * @throws IOException
     */
    public String getDatabaseStatus(Logger aLog, Hashtable anInstHomeDirPerInstance, String aShell,
            String anInstanceName, String aProductDirPerInst) throws LocalizedException, InterruptedException,
            IOException {
        log.debug("getDatabaseStatus(). Start.");

        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(log);

        ArrayList cmdOutputLines = null;

        String[] unixCommand = null;

        String theInstancePath = null;
        // Starts empty, so a failed run or output with no recognized role returns an empty string
        // rather than null.
        String theHadrDbRole = "";
        String theHadrDbRoleTemp = null;

        String line = null;

        // create a command string
        unixCommand = new String[3];
        unixCommand[0] = aShell;
        unixCommand[1] = "-c";
        // Same get db cfg command as getLogDirectory, but without the trailing true.
        unixCommand[2] = new StringBuilder().append("su - ").append(anInstanceName).append(BIN_DIR)
                .append(DB2_CMD_PREFIX).append(DB2_DB_CFG_CMD).append(databaseName).append("\"").toString();

        try {
            cmdOutputLines = db2CmdExecutor.executeCmd(unixCommand, anInstanceName, databaseName, null, null);

        } catch (DB2Exception dbe) {
            log.debug(dbe.getMessage());

        } catch (SystemException se) {
            log.debug(se.getMessage());

        } catch (Exception e) {
            log.debug(e.getMessage());
        }

        if (cmdOutputLines == null) {

            log.warn("Unable to get output from command, returning the HADR database role " + theHadrDbRole);
            return theHadrDbRole;
        }

        // scan the output of the executed command
        for (int count = 0; count < cmdOutputLines.size(); count++) {
            line = (String) cmdOutputLines.get(count);
            log.debug(line);

            // First pass takes the first line naming 'HADR database role'; the start offset is one
            // past the '=' found in the trimmed line, applied to the line as given, and the result
            // is trimmed.
            if (line.indexOf("HADR database role") > -1) {
                int nextLineIdx = line.trim().indexOf("=") + 1;
                theHadrDbRole = line.substring(nextLineIdx).trim();
                break;
            }
        }

        // check explicitly if the database is in STANDARD, STANDBY or PRIMARY state
        if (theHadrDbRole == null || theHadrDbRole.equals("")) {
            log.debug("HADR_db_role finding ... second way ..");

            // scan the output of the executed command
            for (int count = 0; count < cmdOutputLines.size(); count++) {
                line = (String) cmdOutputLines.get(count);
                if (line.indexOf("HADR") > -1) {
                    int nextLineIdx = line.trim().indexOf("=") + 1;
                    theHadrDbRoleTemp = line.substring(nextLineIdx).trim();

                    log.debug("theHadrDbRoleTemp = " + theHadrDbRoleTemp);

                    if (theHadrDbRoleTemp.equals("STANDARD") || theHadrDbRoleTemp.equals("STANDBY")
                            || theHadrDbRoleTemp.equals("PRIMARY")) {
                        theHadrDbRole = theHadrDbRoleTemp;
                        break;
                    }
                }
            }
        }

        log.debug("The HADR database role is: " + theHadrDbRole + ".");
        log.debug("getDatabaseStatus(). End.");

        return theHadrDbRole;
    }

    /*
     * Parses the commands output lines for the retrieved log directory
     */
    void parseLogDirectoryOutput(ArrayList cmdOutputLines){
        int size = -1;
        
        String line = null;
        
        size = cmdOutputLines.size();
        
        log.debug("The executed command returned " + size + " output lines.");
        
        for (int count = 0; count < size; count++) {
            
            line = (String)cmdOutputLines.get(count);
            
            log.debug("line (" + count + "): " + line + "!");
            
            //look for new log path
            if (line.indexOf("(NEWLOGPATH)") > -1) {
                
                // The NEWLOGPATH value is read from the line after the keyword, so the parameter
                // name and its '= value' part must sit on consecutive lines.
                int nextLineIdx = count + 1;
                
                log.debug("About to search for log dir in the line " + nextLineIdx + ": " + cmdOutputLines.get(nextLineIdx) + "!");
                
                logDirectory = getConfigParamValue((String)cmdOutputLines.get(nextLineIdx),SEPARATOR_EQUAL);
                
                log.debug("found log dir: " + logDirectory);
                
                // Added only if not empty and not already listed, so repeated calls and duplicate
                // matches add nothing twice.
                if (!"".equals(logDirectory) && (!theArrayOfLogDirectories.contains(logDirectory))) {
                    theArrayOfLogDirectories.add(logDirectory);
                }
            }
            
            //look for archival log path
            if (line.indexOf("(LOGARCHMETH") > -1) {
                
                // '(LOGARCHMETH' has no closing parenthesis, so it matches each numbered archive
                // method parameter, e.g. both LOGARCHMETH1 and LOGARCHMETH2.
                logDirectory = getConfigParamValue(line,SEPARATOR_EQUAL);
                
                // A value with a method prefix is cut to start at its first '/', so
                // 'DISK:/db2/archive/' becomes '/db2/archive/'. A value with no '/', such as OFF,
                // is dropped, and a value already starting with '/' is added as is.
                if ((!"".equals(logDirectory)) && (!logDirectory.startsWith("/"))) {
                    
                    if (logDirectory.indexOf("/") > -1) {
                        
                        logDirectory = logDirectory.substring(logDirectory.indexOf("/"));
                        
                        if (!theArrayOfLogDirectories.contains(logDirectory)) {
                            theArrayOfLogDirectories.add(logDirectory);
                        }
                    }
                } else if (!"".equals(logDirectory) && (!theArrayOfLogDirectories.contains(logDirectory))) {
                    theArrayOfLogDirectories.add(logDirectory);
                }
                
                log.debug("archival log path: '" + logDirectory + "'");
            }
            
            //look for fail archival log path
            if (line.indexOf("(FAILARCHPATH)") > -1) {
                
                // Handled like the archive methods: a prefixed value is cut at its first '/', and
                // a value without any '/' is dropped.
                logDirectory = getConfigParamValue(line,SEPARATOR_EQUAL);
                
                if ((!"".equals(logDirectory)) && (!logDirectory.startsWith("/"))) {
                    
                    if (logDirectory.indexOf("/") > -1) {
                        
                        logDirectory = logDirectory.substring(logDirectory.indexOf("/"));
                        
                        if (!theArrayOfLogDirectories.contains(logDirectory)) {
                            theArrayOfLogDirectories.add(logDirectory);
                        }
                    }
                } else if (!"".equals(logDirectory) && (!theArrayOfLogDirectories.contains(logDirectory))) {
                    theArrayOfLogDirectories.add(logDirectory);
                }
                
                log.debug("fail archival log path: '" + logDirectory + "'");
            }
        }
    }
    
    /**
     * Executes a query against the database
     * @throws LocalizedException
     * @throws InterruptedException
     * @throws IOException
     */
    public String[][] executeQuery(String query, String firstColumnValue, Logger aLog, Hashtable anInstHomeDirPerInstance, String aShell,
        String anInstanceName)
        throws LocalizedException, InterruptedException, IOException {
        
        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(log);
        
        ArrayList cmdOutputLines = null;
        
        String[][] resultSet = null;
        
        String[] unixCommand = null;
        
        String theInstancePath = null;
        
        try {
            unixCommand = new String[3];
            unixCommand[0] = aShell;
            unixCommand[1] = "-c";
            // The query is inserted as given after db2, between connect and connect reset, e.g.
            // ... db2 connect to SAMPLE && db2 select tabname from syscat.tables &&  db2 connect
            // reset  &&  true ".
            unixCommand[2] = new StringBuilder().
                append("su - ").
                append(anInstanceName).
                append(BIN_DIR).
                append(DB2_CMD_PREFIX).
                append(DB2_CONNECT_DB_CMD).
                append(databaseName).
                append(DB2_CMD_SEPARATOR).
                append(DB2_CMD_PREFIX).
                append(query).
                append(DB2_CMD_SEPARATOR).
                append(RESET_CONNECTION).
                append(DB2_CMD_SEPARATOR).
                append(DUMMY_CMD).
                append("\"").toString();
            
            cmdOutputLines = db2CmdExecutor.executeCmd(unixCommand, anInstanceName, databaseName, null, null);
        
        } catch (LocalizedException le) {
            
            // A return code of 1 is taken as a query that matched no rows, and the output the
            // executor kept is parsed instead; any other code rethrows.
            if (db2CmdExecutor.getReturnCode() != 1) {
              throw le;
            }
            
            log.debug("The executed query returned 0 rows.");
            
            cmdOutputLines = db2CmdExecutor.getDB2CmdOutputLines();
        
        } catch (Exception e) {
            // Other exceptions are only logged, leaving cmdOutputLines null so that null is
            // returned.
            log.debug(e.getMessage());
        }
        
        // Null here means no output; parseQueryOutput can also return null, for output too short
        // to hold a layout line.
        if (cmdOutputLines == null) {
            return null;
        }
        
        resultSet = parseQueryOutput(firstColumnValue, cmdOutputLines);
        
        log.debug("Exit executeQuery(String, String)");
        
        return resultSet;
    }
    
    /**
     * Parses the result of a query.<br>
     * The column layout is taken from the second line after the last line
     * which contains an equal sign.
     * @param firstColumnValue - the expected value for the first column. Only lines which
     * have this value for the first column will be processed; the others will be skipped.
     * @param cmdOutputLines
     * @return String[][] - record set
     */
    String[][] parseQueryOutput(String firstColumnValue, ArrayList cmdOutputLines) {
        int size = -1;
        
        String line = null;
        
        int count = -1;
        
        int nRows = -1;
        
        int nCols = -1;
        
        size = cmdOutputLines.size();
        
        log.debug("Query ouput has " + size + " lines");
        
        String temp = null;
        
        // Holds the widths of up to 128 columns, taken from the layout line.
        int[] columnLengths = new int[128];
        
        //the output is parsed relative to the last line containing this
        String startParse = "=";
        
        int index = 0;
        
        // Keeps the index of the last line containing '=' anywhere in the output; with no such
        // line, index stays 0.
        for ( count = 0; count < size; count++ ) {
            
            line = (String)cmdOutputLines.get(count);
            
            log.debug("line (" + count + "): " + line);
            
            if ( line.indexOf(startParse) != -1 ) {
                index = count;
            }
        }
        
        //the rows end before the "record(s) selected." line, which connect reset may follow
        for ( count = index; count < size; count++ ) {
            if ( ((String)cmdOutputLines.get(count)).indexOf("record(s) selected.") != -1 ) {
                // The 'record(s) selected.' line becomes the last line considered, and size now
                // counts lines up to and including it; without it, size stays the full output
                // length.
                size = count + 1;
                break;
            }
        }
        
        // The layout line sits two lines after the last '=' line; the line between them, count -
        // 1, is read below as the header row.
        count = index + 2;
        
        if ( count >= cmdOutputLines.size() ) {
            
            log.warn("Returned output from query does not contain at least expected number of lines: " + count);
            return null;
        }
        
        line = (String)cmdOutputLines.get(count);
        
        log.debug("Parsing line (" + count + "): " + line);
        
        StringTokenizer strTok = new StringTokenizer(line);
        
        nCols = 0;
        
        // Counts the lines after the layout line up to size - 1; with the header row added, these
        // fit in nRows + 1 result rows.
        nRows = size - (count + 1);
        
        log.debug("Number of lines returned by the query: " + nRows);
        
        //find out the number of columns and their lengths
        while ( strTok.hasMoreTokens() ) {
            
            temp = strTok.nextToken();
            
            // Each whitespace-separated token's length is one column width, e.g. layout '-------
            // ----' gives widths 7 and 4.
            columnLengths[nCols] = temp.length();
            
            nCols ++;
        }
        
        log.debug("Number of columns returned by the query: " + nCols);
        
        //allocate memory for the result
        String[][] resultSet = new String[nRows+1][nCols];
        
        // Row k holds output line count - 1 + k: row 0 is the header line, row 1 stays null for
        // the layout line, and filtered-out rows also stay null.
        int i = count - 1;
        
        int k = 0;
        
        //parse all the output lines
        while (i < size - 1) {
            
            // Parsing runs from the header line up to size - 2, so the last line in range (the
            // 'record(s) selected.' line when present) is never read; k advances with i even for
            // skipped lines, tying row positions to line positions.
            if ( i != count ) {
                line = (String)cmdOutputLines.get(i);
                
                log.debug("Parsing line (" + i + "): " + line);
                
                // The filter is checked on every line read, the header line included.
                if ( (firstColumnValue != null) && ( !line.startsWith(firstColumnValue) ) ) {
                    
                    log.debug("Skipping the line because if does not have the first column value of: " + firstColumnValue);
                    
                } else {
                    
                    int colStart = 0;
                    
                    //extract the first one
                    int colEnd = columnLengths[0];
                    
                    for ( int j = 0; j < nCols; j++ ) {
                        
                        log.debug("Processing column " + j);
                        
                        // These clamps keep substring inside short lines; a column that lies past
                        // the end of a line gets an empty value.
                        if ( colStart < 0 ) {
                            colStart = 0;
                        }
                        
                        if ( colStart > line.length() ) {
                            colStart = line.length();
                        }
                        
                        if ( colEnd > line.length() ) {
                            colEnd = line.length();
                        }
                        
                        if ( j == nCols - 1 ) {
                            // The last column takes the rest of the line, so a value wider than
                            // its layout width is not cut.
                            resultSet[k][j] = line.substring(colStart, line.length()).trim();
                        } else {
                            resultSet[k][j] = line.substring(colStart, colEnd).trim();
                        }
                        
                        log.debug("Extracted value[" + k + "][" + j + "]: '" + resultSet[k][j] + "'");
                        
                        // Skips the single separator space between columns. Example with widths 4
                        // and 6: line 'ABCD XYZ' gives column 0 from 0 to 4 as 'ABCD', then
                        // colStart 5 and colEnd 11, and the last column is 'XYZ'.
                        colStart = colEnd + 1;
                        
                        colEnd = colEnd + columnLengths[j+1] + 1;
                    }
                }
            }
            
            i++;
            
            k++;
        }
        
        log.debug("Exit parseQueryOutput()");
        
        return resultSet;
    }
    
    /**
     * Parses a db2 cfg
     * @param line - line to parse
     * @param separator - separator to use in parsing
     * @return String
     */
    private String getConfigParamValue(String line, String separator){
        String paramValue = null;
        
        // Returns null when the separator does not occur in the line.
        if(line.indexOf(separator) == -1){
            return null;
        }
        
        // Takes everything after the first occurrence and skips exactly one character, which fits
        // the single-character separators used here; e.g. 'Tablespace ID = 2' with '=' gives '2'
        // after trimming.
        paramValue = line.substring(line.indexOf(separator) + 1);
        
        //db2 cfg puts additional spaces
        return paramValue.trim();
    }

}
