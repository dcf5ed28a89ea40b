package any.utils.DB2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Finds users and groups from the /etc/passwd and /etc/group files
 */

public class FindAndSortUsersAndGroups {

    /** Constant used to define default users file name */
    private static final String DEFAULT_USERS_FILENAME = "/etc/passwd";

    /** Constant used to define default groups file name */
    private static final String DEFAULT_GROUPS_FILENAME = "/etc/group";

    /** comment character */
    private static final String COMMENT_CHAR = "#";

    /** field separator character for the /etc/passwd and etc/group */
    private static final char FIELD_SEPARATOR = ':';

    /** Used for issues related to NIS or NIS+ */
    private static final String MINUS_CHAR = "-";

    /** Used for issues related to NIS or NIS+ */
    private static final String PLUS_CHAR = "+";

    /** Hashtable storing group for each user */
    public Hashtable theGroupIdPerUserName = new Hashtable();

    /** Hashtable storing groupName for each groupId */
    public Hashtable theGroupIdPerGroupName = new Hashtable();

    /** The logger to which messages will be logged */
    private static Logger theLog = null;

    public FindAndSortUsersAndGroups(Logger aLog) {
        // theLog is static, so every new instance replaces the logger used by all instances.
        theLog = aLog;
    }

    /**
     * Parses the /etc/passwd file for the user names.
     * 
     * @throws IOException  I/O error occured while opening or reading from in
     *                      the file
     */
    public ArrayList findUsers() throws IOException {
        InputStreamReader theInputStreamReader = null;
        BufferedReader inFile = null;
        String line = null;
        ArrayList usersList = new ArrayList();
        Vector userTokens = null;
        Vector groupTokens = null;

        File usersFile = new File(DEFAULT_USERS_FILENAME);

        // Put the file's content into a BufferedReader object;
        try {
            theInputStreamReader = new InputStreamReader(new FileInputStream(usersFile));
            inFile = new BufferedReader(theInputStreamReader);
            // This pass only reads the file through once; parsing starts again from a second
            // reader opened below.
            while ((line = inFile.readLine()) != null)
                ;

            inFile.close();

            theLog.debug("Reading users file \"" + usersFile + "\" using default encoding");

            // The file is read with the platform default encoding.
            theInputStreamReader = new InputStreamReader(new FileInputStream(usersFile));
            inFile = new BufferedReader(theInputStreamReader);
        } catch (FileNotFoundException fnfe) {
            theLog.error(fnfe.getMessage());
            throw fnfe;
        }

        // Read and parse the file line by line
        while ((line = inFile.readLine()) != null) {
            // trim line
            line = line.trim();

            logDebug("Line read: '" + line + "'", theLog);

            if (line.startsWith(COMMENT_CHAR)    // Skip comments
                    || line.startsWith(PLUS_CHAR)// Skip NIS entries
                    || line.startsWith(MINUS_CHAR) // Skip NIS entries
                    || (line.length() == 0))     // Skip empty lines
                continue;

            logDebug("Splitting line into tokens.", theLog);

            // Empty fields count as tokens, e.g. "u:x:1:1::/h:" gives 7 tokens, so valid lines
            // with empty trailing fields pass the check.
            userTokens = getAllTokens(line, FIELD_SEPARATOR);

            int count = userTokens.size();
            logDebug("Number of parsed tokens: " + count, theLog);

            //Each /etc/passwd line should have 7 user parameters, separated by ':'
            if (count != 7) {
                theLog.info("HCVHC0028W: An entry that is not valid was found in the file /etc/passwd. The unrecognized entry is: "
                        + line + ".");
                continue;
            }

            // Add user
            usersList.add(userTokens.firstElement());

            //Map the group ID for each user
            if (userTokens.size() != 0 && userTokens.elementAt(3) != null) {
                theLog.debug("userTokens.elementAt(3) = " + (userTokens.elementAt(3)).toString().toLowerCase());
                // Map the user name to its group ID
                theGroupIdPerUserName.put((userTokens.firstElement()).toString().toLowerCase(), (userTokens
                        .elementAt(3)).toString().toLowerCase());
            } //if
        } //while
        inFile.close();

        if (usersList.isEmpty()) {
            theLog.info("HCVHC0029W: The file /etc/passwd exists but does not contain any valid data.");
        }

        return usersList;
    }

    /**
     * Parses the /etc/group file for the group names.
     * 
     * @throws IOException  I/O error occured while opening or reading from in
     *                      the file
     */
    public ArrayList findGroups() throws IOException {
        InputStreamReader theInputStreamReader = null;
        BufferedReader inFile = null;
        String line = null;
        ArrayList groupList = new ArrayList();
        Vector userTokens = null;
        Vector groupTokens = null;

        File groupsFile = new File(DEFAULT_GROUPS_FILENAME);

        // Put the file's content into a BufferedReader object;
        try {
            theInputStreamReader = new InputStreamReader(new FileInputStream(groupsFile));
            inFile = new BufferedReader(theInputStreamReader);
            while ((line = inFile.readLine()) != null)
                ;

            inFile.close();

            theLog.debug("Reading groups file \"" + groupsFile + "\" using default encoding");

            theInputStreamReader = new InputStreamReader(new FileInputStream(groupsFile));
            inFile = new BufferedReader(theInputStreamReader);
        } catch (FileNotFoundException fnfe) {
            theLog.error(fnfe.getMessage());
            throw fnfe;
        }

        // Read and parse the file line by line
        while ((line = inFile.readLine()) != null) {
            // trim line
            line = line.trim();

            logDebug("Line read: " + line, theLog);

            if (line.startsWith(COMMENT_CHAR)    // Skip comments
                    || line.startsWith(PLUS_CHAR)// Skip NIS entries
                    || line.startsWith(MINUS_CHAR) // Skip NIS entries
                    || (line.length() == 0))     // Skip empty lines
                continue;

            logDebug("Splitting line into tokens.", theLog);

            groupTokens = getAllTokens(line, FIELD_SEPARATOR);

            int count = groupTokens.size();
            logDebug("Number of parsed tokens: " + count, theLog);

            //Each /etc/group line contains 4 fields
            if (count != 4) {
                theLog.info("HCVHC0028W: An entry that is not valid was found in the file /etc/group. The unrecognized entry is: "
                        + line + ".");
                continue;
            }

            //Add group
            groupList.add(groupTokens.firstElement());

            //Map the group name for each group ID, if it exists
            if (groupTokens.size() != 0 && groupTokens.elementAt(2) != null) {
                theLog.debug("groupTokens.elementAt(2) = " + (groupTokens.elementAt(2)).toString().toLowerCase());
                // Map the group ID to its group name
                theGroupIdPerGroupName.put((groupTokens.elementAt(2)).toString().toLowerCase(), (groupTokens
                        .firstElement()).toString().toLowerCase());
            } //if

        } //while
        inFile.close();

        if (groupList.isEmpty()) {
            theLog.info("HCVHC0029W: The file /etc/group exists but does not contain any valid data.");
        }

        return groupList;
    }

    /**
	 * Takes a string that contains a list of tokens separated by a separator character 
	 * and returns each token from the input string. A Vector object is returned. This 
	 * Vector object contains the substring between each occurrence of the separator character
	 * For example, if the input string is "Hello,world", then the returned Vector object 
	 * would contain the strings "Hello" and "world". An empty token is returned for a
	 * trailing separator (for example, for the string "Hello," with the separator ',', the
	 * method returns "Hello" and "")
	 * 
	 * @param s   the line containing the tokens
	 * @param ch  the separator character
	 * @return a  Vector object containing the tokens 
	 */
    private Vector getAllTokens(String s, char ch) {
        theLog.debug("Method getAllTokens(String, char). Start.");

        Vector v = new Vector();
        String str = null;
        int bIdx = 0;
        int idx = 0;

        for (;;) {
            // There is always at least one token, so an empty string gives one empty token.
            if ((idx = s.indexOf(ch, bIdx)) < 0) {
                str = s.substring(bIdx);
                logDebug("Token parsed: '" + str + "'", theLog);
                v.add(str);
                break;
            }
            str = s.substring(bIdx, idx);
            logDebug("Token parsed: '" + str + "'", theLog);
            v.add(str);
            bIdx = idx + 1;
        } //for

        theLog.debug("Method getAllTokens(String, char). End.");
        return v;
    } //getAllTokens

    /**
	 * Gets the string anInfo and logs it as a debug message. The
	 * logger is given as the parameter aLog.
	 * 
	 * @param anInfo
	 * @param aLog
	 */
    protected void logDebug(String anInfo, Logger aLog) {
        aLog.debug(anInfo);
    }

}
