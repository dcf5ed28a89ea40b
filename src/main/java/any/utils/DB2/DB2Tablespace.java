package any.utils.DB2;

import com.ibm.jac.LocalizedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * A DB2 tablespace.
 * <br>
 **/
public class DB2Tablespace {

    // UNIX command to be used for retrieving the container info for the database tablespaces
    private static String DB2_UNIX_CMD = "/bin/sh";

    /**
     * Joins the db2 steps so that each runs only if the previous one succeeded.
     */
    private static final String DB2_CMD_SEPARATOR = " && ";

    private static final String DB2_CMD_PREFIX = "db2 ";

    private static final String DB2_SET_INSTANCE_CMD = "setlocal && set \\\"DB2INSTANCE=";

    private static final String DB2_SWITCH_INSTANCE_CMD = "su - ";

    private static final String DB2_CONNECT_DB_CMD = "connect to ";

    private static final String DB2_CONTAINER_CMD = "list tablespace containers for ";

    /**
     * Not used when building the command below.
     */
    private static final String BIN_DIR = " -c \"sqllib/bin/";

    private static final String RESET_CONNECTION = " db2 connect reset ";

    /**
     * Ends the chain with a command that always succeeds.
     */
    private static final String DUMMY_CMD = " true ";

    private String systemOS = null;

    private String productDirectory = null;

    private String instanceName = null;

    private String databaseName = null;

    /**
	 * database tablespace ID
     */
    private String tablespaceID = null;

    /**
	 * database tablespace name.
	 * Can be:'USERSPACE1', 'SYSCATSPACE', 'TEMPSPACE1', 'SYSTOOLSPACE' etc.
     */
    private String tablespaceName = null;

    /**
	 * DB2 tablespace containers.
     */
    private Hashtable containers = null;

    /**
	 * Logger used to store the messages into log file
	 * of the same name.
	 */
    private Logger logger = null;

    /**
	 * Creates a tablespace of the given database and DB2 instance.
     */
    public DB2Tablespace(String tablespaceID, String tablespaceName, String databaseName, String instanceName,
            String systemOS, String productDirectory, Logger forcedLog) {
        this.tablespaceID = tablespaceID;
        this.tablespaceName = tablespaceName;
        this.databaseName = databaseName;
        this.instanceName = instanceName;
        this.systemOS = systemOS;
        this.productDirectory = productDirectory;
        this.logger = forcedLog;
    }

    /**
	 * Gets the tablespace id.
	 *
	 * @return tablespace id
     */
    public String getTablespaceID() {
        return tablespaceID;
    }

    /**
	 * Gets the tablespace name.
	 *
	 * @return tablespace name
     */
    public String getTablespaceName() {
        return tablespaceName;
    }

    /**
     * Gets the tablespace containers object.
     * 
     * @param aLog logger used to store the messages into log file
     *             of the same name
     * @param anInstHomeDirPerInstance home directories of the DB2 instances
     * @param aShell shell used to run the DB2 commands
     * @return Hashtable  tablespace containers objects
     */
    public Hashtable getContainers(Logger aLog, Hashtable anInstHomeDirPerInstance, String aShell)
            throws LocalizedException, InterruptedException, IOException {
        aLog.debug("getContainers(). Start.");

        // Built with the logger given to the constructor; aLog is used only for the start and end
        // messages.
        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(this.logger);
        // Output lines returned by the executed UNIX command
        ArrayList cmdOutputLines = null;

        // UNIX command to be run
        String[] unixCommand = null;

        // DB2 instance home path
        String theInstancePath = null;

        // Retrieve the containers only once
        if (containers != null) {
            // Cached result. A failed run is not cached, so the command is tried again.
            return containers;
        }

        // Initialize table containers for each tablespace
        containers = new Hashtable();

        // Switch to the instance owner and run: connect, list tablespace containers, connect reset
        String db2Cmds = "LANG=C " + DB2_CMD_PREFIX + DB2_CONNECT_DB_CMD + shellQuote(databaseName)
                + DB2_CMD_SEPARATOR + DB2_CMD_PREFIX + DB2_CONTAINER_CMD + shellQuote(tablespaceID)
                + DB2_CMD_SEPARATOR + RESET_CONNECTION + DB2_CMD_SEPARATOR + DUMMY_CMD;
        String instanceCmd = DB2_UNIX_CMD + " -c " + shellQuote(db2Cmds);
        // Each nesting level is quoted again, so quotes added for the inner shell reach it as
        // literal text.
        unixCommand = new String[] { aShell, "-c", "su - " + shellQuote(instanceName) + " -c " + shellQuote(instanceCmd) };

        // All failures but an interrupt are only logged and leave the output null, which returns
        // the empty table below.
        try {
            cmdOutputLines = db2CmdExecutor.executeCmd(unixCommand, instanceName, databaseName, tablespaceName, null);
        } catch (DB2Exception dbe) {
            logger.debug(dbe.getMessage());
        } catch (SystemException se) {
            logger.debug(se.getMessage());
        } catch (InterruptedException ie) {
            containers = null;
            throw ie;
        } catch (Exception e) {
            logger.debug(e.getMessage());
        }

        if (cmdOutputLines == null)
        // If the execution returns null <=> it fails: return empty table containers, not cached
        {
            logger.debug("The executed command returned empty output.");
            Hashtable none = containers;
            containers = null;
            return none;
        } else
            // Execution succeeded, parse the output
        {
            parseContainersOutput(cmdOutputLines);
        }

        aLog.debug("getContainers(). End.");
        return containers;
    }

    /**
     * Parses the table containers output.
     * 
     * For each container found, adds a new DB2Container object
     * for the current DB2 tablespace.
     * 
     * @param cmdOutputLines output of the executed DB2 command
     */
    void parseContainersOutput(ArrayList cmdOutputLines) {
        logger.debug("parseContainersOutput(). Start.");

        // Number of output lines
        int size = -1;

        // Current output line
        String line = null;

        size = cmdOutputLines.size();

        logger.debug("Number of the returned output lines: " + size);

        String containerID = null;
        String containerName = null;

        // The db2 output shows the database alias in upper case after "= ", e.g. "Database alias =
        // SAMPLE".
        String startParse = "= " + databaseName.toUpperCase();
        logger.debug("Looking for line containing database alias: '" + startParse + "'");

        //Look for the exact line containing the database alias
        int count = size - 1;

        // Scans backwards and stops at the first alias line whose next line has no '='. If none
        // matches, count ends at 0.
        for (; count > 0; --count) {
            line = (String) cmdOutputLines.get(count);
            logger.debug(line);

            if (line.indexOf(startParse) != -1) {
                logger.debug("database alias found at line " + count + "!");

                //Check that this is not a bad found line (one of the original lines of the output
                //is also containing this identifier, but we need the second one)
                if (((String) cmdOutputLines.get(count + 1)).indexOf("=") == -1) {
                    logger.debug("Found correct line " + count + "!");
                    break;
                } else {
                    logger.debug("This is not the line we need: " + count + "!");
                }
            } //if
        } //for

        //Start searching for container ID-s and container names
        count += 2;

        // Stops two lines before the end so that count + 1 always has a line to read.
        while (count < size - 2) {
            line = (String) cmdOutputLines.get(count);
            logger.debug("Searching for container ID in the line: " + line);
            containerID = getParamValue(line);

            logger.debug("Found container ID: " + containerID);

            line = (String) cmdOutputLines.get(count + 1);
            logger.debug("Searching for container name in the line: " + line);
            containerName = getParamValue(line);

            logger.debug("Found container name: " + containerName);

            //Jump to the next container ID, if any
            count += 3;

            // A line without '=' gives a null ID; that entry is logged and skipped, and the parse
            // goes on with the next block.
            if (containerID != null) {
                //Add the newly found container to the rest
                containers.put(containerID, new DB2Container(this.instanceName, this.databaseName, this.tablespaceID,
                        this.tablespaceName, containerID, containerName));
            } else {
                logger.error("Found empty container ID, something went wrong.");
            } //else
        } //while

        logger.debug("parseContainersOutput(). End.");
        return;
    } //parseContainersOutput( ArrayList cmdOutputLines )

    /**
	 * Gets a value from the input line.
	 * The value is located after the '=' sign.
	 * 
	 * @param line 		input line
	 * @return		the trimmed value, or null if the line has no '='
	 */
    private String getParamValue(String line) {
        String paramValue = null;

        if (line.indexOf("=") == -1)
            return null;

        // Everything after the first '=' is kept, so a value that contains '=' is returned whole.
        paramValue = line.substring(line.indexOf("=") + 1, line.length());
        return paramValue.trim();
    } //getParamValue( String line ) 

    /**
	 * Encloses the value in single quotes so that a POSIX shell passes it
	 * on as one literal word.
	 *
	 * @param value 	the value to quote
	 * @return		the quoted value
	 */
    private static String shellQuote(String value) {
        // A null value turns into the word "null".
        String text = String.valueOf(value);
        StringBuffer quoted = new StringBuffer("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                // A single quote cannot occur inside single quotes, so it is written as: close the
                // quote, an escaped quote, reopen. Example: it's becomes 'it'\''s'.
                quoted.append("'\\''");
            } else {
                quoted.append(c);
            }
        }
        quoted.append("'");
        return quoted.toString();
    }

}
