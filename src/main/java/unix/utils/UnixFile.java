package unix.utils;

import any.common.InputFixableStreamReader;
import any.common.StreamSucker;
import any.utils.DB2.DB2CmdExecutor;
import any.utils.DB2.DB2Exception;
import any.utils.DB2.SystemException;

import com.ibm.jac.LocalizedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

//=========================================================
// Module Description
//
/**
 * This class is a unix file utility.  It will return
 * a number of objects describing file statistics.
 **/
//=========================================================


public class UnixFile {

	private static final String UNIX_SHELL    = "/bin/sh";
	/**
	 * This prefix keeps command output in the default locale for parsing.
	 */
	private static final String UNIX_LOCALE   = "LANG=C";

	private static final String LS_LOCATION   = "/bin/ls";

	/**
	 * The -d flag lists a directory itself. The "-la" flags list directory contents, including dot
	 * entries.
	 */
	private static final String LS_FLAGS      = "-ldA";
	private static final String LS_FLAGS_FILES = "-la";
	/**
	 * This flag is appended only on AIX.
	 */
	private static final String LS_ACL_AIX_FLAG = "e";

	// This class just describes the attributes of the LS
	// command, how it gets called, and then parses its output,
	// it is possible that this could be made more configurable.

	// Public final static variables which describe the object vector
	// elements.
	public static final String TYPE_UNKNOWN = "unknown";
	public static final String TYPE_SEMAPHORE = "sem";
	public static final String TYPE_SHARED_MEM = "shm";
	public static final String TYPE_FIFO = "pipe";
	public static final String TYPE_CHAR = "char";
	public static final String TYPE_DIRECTORY = "dir";
	public static final String TYPE_BLOCK = "block";
	public static final String TYPE_FILE = "file";
	public static final String TYPE_HP_NET = "hp/net";
	public static final String TYPE_SYMLINK = "symlink";
	public static final String TYPE_SOCKET = "socket";
	public static final String TYPE_DOOR = "door";

	/**
	 * These are the index positions of the fields in each record array.
	 */
	public static final int FILENAME = 0;
	public static final int PERMISSIONS_TEXT = 1;
	public static final int PERMISSIONS_OCTAL = 2;
	public static final int OWNER = 3;
	public static final int GROUP = 4;
	public static final int SIZE = 5;
	/**
	 * This slot exists only in the limit marker records added by FilteredCollection.
	 */
	public static final int FILE_EXISTS = 6;

	/**
	 * This value marks a record as a limit marker rather than a real file.
	 */
	public static final Short FILE_EXISTS_FALSE = new Short((short) 0);
	public static final Short FILE_EXISTS_TRUE = new Short((short) 1);

	private static final short LOCAL = 1;
	private static final short REMOTE = 2;

	/**
	 * These are the cached remote mount points. A null value forces a new lookup.
	 */
	private static Vector allRemoteFileSystems = null;
	private static long last_time_fs_checked = 0;

	/**
	 * 1800000 ms is 30 minutes.
	 */
	private static final long FS_CHECK_INTERVAL = 1800000;    // 30 minutes

	
	/**
	 * This map holds the canonical paths visited during the current crawl.
	 */
	private static Hashtable scannedDirectories = new Hashtable();
	
	/**
	 * These are the shared scan counters and the stop flag, reset per collection-based scan.
	 */
	private static boolean scan_Stop = false;
	private static int scan_ProcessedFiles = 0;
	private static int scan_ProcessedDirs = 0;
	private static int scan_FilesReturn = 0;
	/**
	 * This flag makes sure the "." entry is reported only once per scan.
	 */
	private static boolean scan_runAndParse_Dot = true;

	/**
	 * The property is lower-cased once, so isAIX matches "AIX" exactly.
	 */
	private static final String os_name = System.getProperty("os.name").toLowerCase();  

	private static Logger log = Logger.getLogger(UnixFile.class);

	/**
	 * All methods are static, and the logger is a static field replaced by the entry points that
	 * take a logger. It is therefore shared by every caller.
	 */
	private UnixFile(Logger forcedLog) {
		log = forcedLog;
	}

	//=========================================================
	// Method Description
	//
	/**
	 * Will convert alpha-type permission strings returned from 
	 * the ls -l unix command and other text based permission
	 * strings to octal.
	 * <p>
	 * For example a permission string of "-rwsr-xr-x" would be 
	 * converted to an octal string of "4755".
	 *
	 * @param perm_line The alpha-type permission string to be converted.
	 *
	 * @return The octal version of the permission string.
	 *
	 * @exception LocalizedException The localized exception
	 * thrown if an error occurs.
	 **/
	//=========================================================

	public static String getOctalPerms(String perm_line)
		throws LocalizedException {

		int special_bits = 0;
		int owner_bits = 0;
		int group_bits = 0;
		int other_bits = 0;
		// Any character outside the expected set throws HCVUU0003E, naming the class and the
		// permission.
		char bit;
		String octal_perms = null;

		// A null input returns null rather than throwing. A trimmed string shorter than 10
		// characters throws HCVUU0001E.
		if (perm_line == null)
			return (octal_perms);

		// Leading and trailing spaces are removed before the length check.
		String perms = perm_line.trim();

		// A string shorter than 10 characters cannot hold the type plus nine permission letters.
		if (perms.length() < 10)
			throw new LocalizedException("HCVUU0001E", "unix.utils.unixFileMessages", "The permission string specified, [{0}], is not the correct length.", new Object[] { perms });

		// Positions 1 to 9 are read as three rwx triplets. Position 0, the file type, and any
		// character after position 9 are ignored. Set-id and sticky bits go into the leading
		// digit. For example, "-rwxr-sr-T" gives special 2+1=3, owner 7, group 5 and other 4, so
		// the result is "3754".
		bit = perms.charAt(1);
		if (bit == 'r')
			owner_bits += 4;
		else if (bit != '-')
			throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "owner", "read", "" + bit });

		bit = perms.charAt(2);
		if (bit == 'w')
			owner_bits += 2;
		else if (bit != '-')
			throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "owner", "write", "" + bit });

		bit = perms.charAt(3);
		// 's' sets both execute and set-user-id, while 'S' sets set-user-id only.
		switch (bit) {
			case 's':
				owner_bits += 1;
				special_bits += 4;
				break;
			case 'S':
				special_bits += 4;
				break;
			case 'x':
				owner_bits += 1;
				break;
			case '-':
				break;
			default:
				throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "owner", "execute", "" + bit });
		}

		bit = perms.charAt(4);
		if (bit == 'r')
			group_bits += 4;
		else if (bit != '-')
			throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "group", "read", "" + bit });

		bit = perms.charAt(5);
		if (bit == 'w')
			group_bits += 2;
		else if (bit != '-')
			throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "group", "write", "" + bit });

		bit = perms.charAt(6);
		// 's' sets both execute and set-group-id.
		switch (bit) {
			case 's':
				group_bits += 1;
				special_bits += 2;
				break;
			// An 'l' in the group execute position counts like 'S': the special bit is set without
			// group execute.
			case 'l':
			case 'S':
				special_bits += 2;
				break;
			case 'x':
				group_bits += 1;
				break;
			case '-':
				break;
			default:
				throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "group", "execute", "" + bit });
		}

		bit = perms.charAt(7);
		if (bit == 'r')
			other_bits += 4;
		else if (bit != '-')
			throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "other", "read", "" + bit });

		bit = perms.charAt(8);
		if (bit == 'w')
			other_bits += 2;
		else if (bit != '-')
			throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "other", "write", "" + bit });

		bit = perms.charAt(9);
		// 't' sets both execute and sticky, while 'T' sets sticky only.
		switch (bit) {
			case 't':
				other_bits += 1;
				special_bits += 1;
				break;
			case 'T':
				special_bits += 1;
				break;
			case 'x':
				other_bits += 1;
				break;
			case '-':
				break;
			default:
				throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "other", "execute", "" + bit });
		}

		// Each digit is between 0 and 7, so the result is always four characters.
		octal_perms = (String.valueOf(special_bits) + String.valueOf(owner_bits) + String.valueOf(group_bits) + String.valueOf(other_bits));

		return (octal_perms);
	} // End Of getOctalPerms


	//=========================================================
	// Method Description
	//
	/**
	 * This method is used to determine if a specified unix file object
	 * is a match based on parameters supplied by the invoking method. A
	 * boolean value is returned indicating if the file object matches
	 * at least one of the specified search parameters.
	 *
	 * The permission filter can contain special types of search criteria.
	 *
	 * 1. A specific permission is used to find file with exact same values
	 * 2. A "?" can be used in place of one of the characters in the permission string (i.e. --?, ...)
	 * 3. A combination of the "?" pattern and list of patterns formated like: "???w, r??x, -w-"
	 * 4. A list of values separated by "," and list can have:
	 *      a. A list of patterns only formated like: "-rwx, --r-"
	 *      b. A list of negative values only formated like: "!-rwx, !--r-"
	 *      c. A combination of positive and negative values; then only the negative ones are used
	 *
	 * @param input The file object array.
	 * @param perm_filter The permission filter.
	 * @param owner_filter The owner filter.
	 * @param group_filter The group filter.
	 *
	 * @return true if the file object matches, false otherwise.
	 **/
	//=========================================================	

	private static boolean fileAttributeMatch(Object[] input,
	                                          String perm_filter,
	                                          String owner_filter,
	                                          String group_filter)
		throws LocalizedException {

		Object[] record = input;
		boolean selected = false;

		// Perform each specified filter if matches break out and return selected else continue to compare
		// at least one filter need to match.

		// loop through permission filter(s)
		if (!selected && perm_filter != null) {

			Vector perm_vector = new Vector();

			// This tokenizer separates attributes on the comma character
			StringTokenizer perm_list = new StringTokenizer(perm_filter, ",", false);

			boolean hasNotValue = false;

			// loop through permissions pattern list
			while (perm_list.hasMoreTokens()) {

				String perm_pattern = perm_list.nextToken().trim();
				String perm;

				// 4.b. Check for negative value
				if (perm_pattern.startsWith("!")) {
					// The "!" is removed before the length and character checks.
					perm = perm_pattern.substring(1);
					hasNotValue = true;
				} else {
					perm = perm_pattern;
				}

				// Each pattern holds 10 or 11 characters after removing "!". An 11th character is
				// matched against the space, '+' or '.' that ends the text built by parseLsLine.
				if (perm.length() < 10 || perm.length() > 11) {
					throw new LocalizedException("HCVUU0001E", "unix.utils.unixFileMessages", "The permission string specified, [{0}], is not the correct length.", new Object[] { perm_pattern });
				}

				char bit;

				// Validate file type bit
				bit = perm.charAt(0);
				// Only these characters are accepted as the file type in a filter pattern.
				if (new String("-d/l@cbmsp|=nD>?").indexOf(bit) == -1) {
					throw new LocalizedException("HCVUU0002E", "unix.utils.unixFileMessages", "The value specified in the permission string for the file type, [{0}], is not valid.", new Object[] { "" + bit });
				}

				bit = perm.charAt(1);
				// Each position accepts only its own permission letter, "-" or "?".
				if (bit != '-' && bit != 'r' && bit != '?') {
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "owner", "read", "" + bit });
				}

				bit = perm.charAt(2);
				if (bit != '-' && bit != 'w' && bit != '?') {
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "owner", "write", "" + bit });
				}

				bit = perm.charAt(3);
				// Owner execute also accepts the set-id letters.
				if (bit != '-' && bit != 'x' && bit != 's' && bit != 'S' && bit != '?') {
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "owner", "execute", "" + bit });
				}

				bit = perm.charAt(4);
				if (bit != '-' && bit != 'r' && bit != '?') {
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "group", "read", "" + bit });
				}

				bit = perm.charAt(5);
				if (bit != '-' && bit != 'w' && bit != '?') {
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "group", "write", "" + bit });
				}

				bit = perm.charAt(6);
				// Group execute also accepts 'l' and the set-id letters.
				if (bit != '-' && bit != 'x' && bit != 's' && bit != 'S' && bit != '?' && bit != 'l') {
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "group", "execute", "" + bit });
				}

				bit = perm.charAt(7);
				if (bit != '-' && bit != 'r' && bit != '?') {
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "other", "read", "" + bit });
				}

				bit = perm.charAt(8);
				if (bit != '-' && bit != 'w' && bit != '?') {
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "other", "write", "" + bit });
				}

				bit = perm.charAt(9);
				// Other execute also accepts the sticky letters.
				if (bit != '-' && bit != 'x' && bit != 't' && bit != 'T' && bit != '?') {
					throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0} " + " {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "other", "execute", "" + bit });
				}

				// The pattern is stored with its "!" so the second pass can tell negated patterns
				// from plain ones.
				perm_vector.add(perm_pattern);
			} // end of loop through permissions

			boolean local_selected = false;

			// When any pattern is negated, plain patterns are ignored and the result is inverted.
			// "!-rwxrwxrwx ,!drwxrwxrwx " selects every record matching neither. Without negation,
			// any single matching pattern selects. A "?" matches any character in its position.
			for (int i = 0; i < perm_vector.size(); i++) {
				String perm_pattern = (String) perm_vector.elementAt(i);

				// 4.b. check for negative value
				String perm;
				// Negated patterns are compared without their "!".
				if (perm_pattern.startsWith("!")) {
					perm = perm_pattern.substring(1);
				} else {
					perm = perm_pattern;
					// When any negation is present, plain patterns are skipped.
					if (hasNotValue) continue;
				}

				int j = 0;
				for (; j < perm.length(); j++) {
					// Only as many positions as the pattern holds, 10 or 11, are compared, and a
					// "?" in the pattern matches any character.
					if (((String) record[PERMISSIONS_TEXT]).charAt(j) != perm.charAt(j)
						&& perm.charAt(j) != '?') {
						break;
					}
				}

				if (j == perm.length()) {
					local_selected = true;
					break;
				}
			}

			// With negation, the result is true only when no negated pattern matched.
			if (hasNotValue) {
				local_selected = !local_selected;
			}

			// The permission result is ORed into the selection, so the owner and group filters run
			// only when it did not select.
			selected |= local_selected;
		}


		// loop through owner filter(s)
		if (!selected && owner_filter != null) {

			Vector owner_vector = new Vector();

			// This tokenizer separates attributes on the comma character
			StringTokenizer owner_list = new StringTokenizer(owner_filter, ",", false);

			boolean hasNotValue = false;

			// loop through owner pattern list
			while (owner_list.hasMoreTokens()) {

				// Entries are trimmed, so spaces around commas are ignored.
				String owner = owner_list.nextToken().trim();

				// 4.b. check for negative value
				if (!hasNotValue && owner.startsWith("!"))
					hasNotValue = true;

				owner_vector.add(owner);
			}

			boolean local_selected = false;

			for (int i = 0; i < owner_vector.size(); i++) {

				String owner = (String) owner_vector.elementAt(i);

				// 4.b. check for negative value
				if (owner.startsWith("!"))
					owner = owner.substring(1);
				else if (hasNotValue)
					continue;

				// Owner names are compared exactly, including case.
				if (record[OWNER].equals(owner)) {
					local_selected = true;
					break;
				}
			}

			if (hasNotValue)
				local_selected = !local_selected;

			selected |= local_selected;
		}


		// loop through group filter(s)
		if (!selected && group_filter != null) {

			Vector group_vector = new Vector();

			// This tokenizer separates attributes on the comma character
			StringTokenizer group_list = new StringTokenizer(group_filter, ",", false);

			boolean hasNotValue = false;

			// loop through group pattern list
			while (group_list.hasMoreTokens()) {

				// Entries are trimmed, so spaces around commas are ignored.
				String group = group_list.nextToken().trim();

				// 4.b. check for negative value
				if (!hasNotValue && group.startsWith("!"))
					hasNotValue = true;

				group_vector.add(group);
			}

			boolean local_selected = false;

			for (int i = 0; i < group_vector.size(); i++) {

				String group = (String) group_vector.elementAt(i);

				// 4.b. check for negative value
				if (group.startsWith("!"))
					group = group.substring(1);
				else if (hasNotValue)
					continue;

				// Group names are compared exactly, including case.
				if (record[GROUP].equals(group)) {
					local_selected = true;
					break;
				}
			}

			if (hasNotValue)
				local_selected = !local_selected;

			selected |= local_selected;
		}


		// A record matching no applied filter is rejected. With all three filters null, this
		// method is not called.
		if (selected)
			return (true);

		return (false);
	}


	//=========================================================
	// Method Description
	//
	/**
	 * This method will list the attributes of the specified
	 * file in an associative array.
	 *
	 * @param file File object, ignored files may have a null string pointer returned. 
	 *
	 * @return An object array from getAttributesInternal method.
	 */
	//=========================================================

	public static Object[] getAttributes(File file)
		throws Exception {

		// The parsing path logs through the shared logger.
		return (getAttributesInternal(file.toString(), null, null, null, false, true, true));
	}

	//=========================================================
	// Method Description
	//
	/**
	 * This method will list the attributes of the specified
	 * file in an associative array.
	 *
	 * @param file File object, ignored files may have a null string pointer returned. 
	 * @param fLog The logger to be used by this file
	 *
	 * @return An object array from getAttributesInternal method.
	 */
	//=========================================================

	public static Object[] getAttributes(File file, Logger fLog)
		throws Exception {

		// The given logger replaces the shared static one for all later calls, not just this one.
		log = fLog;
		return (getAttributesInternal(file.toString(), null, null, null, false, true, true));
	}

        /**
         * The given logger replaces the shared static one for all later calls.
         */
        public static Object[] getAttributes2(File file, Logger fLog, String anInstName)
                throws Exception {

                log = fLog;
                // The listing runs as the user anInstName.
                return (getAttributesInternal2(file.toString(), null, null, null, false, true, true, anInstName));
	}

	//=========================================================
	// Method Description
	//
	/**
	 * This method will list the attributes of the specified
	 * file in an associative array.
	 *
	 * @param file File object, ignored files may have a null string pointer returned.
	 * @param perm_filter The permission filter. [Optional]
	 * @param owner_filter The owner filter. [Optional]
	 * @param group_filter The group filter. [Optional]
	 * @param scanLocal Indicates whether local files systems should be probed or ignored.
	 * @param scanRemote Indicates whether remote files systems should be probed or ignored.
	 *
	 * @return An object array from getAttributesInternal method.
	 **/
	//=========================================================	
	public static Object[] getAttributes(File file,
	                                     String perm_filter,
	                                     String owner_filter,
	                                     String group_filter,
	                                     boolean scanLocal,
	                                     boolean scanRemote)
		throws Exception {

		// Size is not included on this path.
		return (getAttributesInternal(file.toString(), perm_filter, owner_filter, 
		                              group_filter, false, scanLocal, scanRemote));

	}

	//=========================================================
	// Method Description
	//
	/**
	 * This method will list the attributes of the specified
	 * file in an associative array.
	 *
	 * @param file File object, ignored files may have a null string pointer returned.
	 * @param perm_filter The permission filter. [Optional]
	 * @param owner_filter The owner filter. [Optional]
	 * @param group_filter The group filter. [Optional]
	 * @param scanLocal Indicates whether local files systems should be probed or ignored.
	 * @param scanRemote Indicates whether remote files systems should be probed or ignored.
	 *
	 * @return An object array from getAttributesInternal method.
	 **/
	//=========================================================	
	public static Object[] getAttributesWithSize(File file,
	                                             String perm_filter,
	                                             String owner_filter,
	                                             String group_filter,
	                                             boolean scanLocal,
	                                             boolean scanRemote)
		throws Exception {

		// Size is included on this path.
		return (getAttributesInternal(file.toString(), perm_filter, owner_filter,
		                              group_filter, true, scanLocal, scanRemote));
	}

	//=========================================================
	// Method Description
	//
	/**
	 * This method will list the attributes of the specified
	 * file in an associative array.
	 *
	 * @param fileName File name, ignored files may have a null string pointer returned.
	 * @param perm_filter The permission filter. [Optional]
	 * @param owner_filter The owner filter. [Optional]
	 * @param group_filter The group filter. [Optional]
	 * @param scanLocal Indicates whether local files systems should be probed or ignored.
	 * @param scanRemote Indicates whether remote files systems should be probed or ignored.
	 *
	 * @return An object array from getAttributesInternal method.
	 **/
	//=========================================================	
	public static Object[] getAttributesWithSize(String fileName,
	                                             String perm_filter,
	                                             String owner_filter,
	                                             String group_filter,
	                                             boolean scanLocal,
	                                             boolean scanRemote)
		throws Exception {

		// Size is included on this path.
		return (getAttributesInternal(fileName, perm_filter, owner_filter,
		                              group_filter, true, scanLocal, scanRemote));
	}

	//=========================================================
	// Method Description
	//
	/**
	 * This method will list the attributes of the specified
	 * file in an associative array. If screening parameters
	 * have been specified this method will return attributes
	 * if the specified filter criteria matches; if not null 
	 * is returned.
	 *
	 * @param fileName File name, ignored files may have a null string pointer returned. 
	 *
	 * @return An array of file object attributes [filename, permissions, octal
	 * permissions, owner, group] or null if attributes do not match filter.
	 **/
	//=========================================================	
	public static Object[] getAttributesInternal(String fileName,
	                                             String perm_filter,
	                                             String owner_filter,
	                                             String group_filter,
	                                             boolean isSize,
	                                             boolean scanLocal,
	                                             boolean scanRemote)
		throws Exception {

		Process pid = null;
		BufferedReader pid_output = null;
		String line = null;

		Object[] record = null;

		// An empty or null name, an ignored file system and a missing file all return null without
		// running ls.
		if (fileName == null || fileName.equals("")) {
			return (null);
		}

		try {

			// Remote mount points are looked up only when one of the two scan kinds is disabled,
			// because with both enabled every path is accepted.
			if (!scanLocal || !scanRemote) {

				String[] remoteSystems = null;

				remoteSystems = getMountedRemoteFileSystems();

				if (shouldIgnoreFile(new File(fileName).getAbsolutePath(), remoteSystems, scanLocal, scanRemote)) {
					return (null);
				}

			}

			// This File is used only for the existence check and the absolute path.
			File file = new File(fileName);

			// A missing file returns null before ls is run.
			if (file == null || !file.exists()) {
				return (null);
			}

			// Execute /bin/ls to obtain file information.
			String ls_flags = LS_FLAGS + (isAIX() ? LS_ACL_AIX_FLAG : "");
			String[] command = {
					   UNIX_SHELL,
			                   "-c",
			                   UNIX_LOCALE + " " + LS_LOCATION + " " + ls_flags + " " + shellQuote(file.getAbsolutePath())
			};

			// No environment is passed, so the child inherits this process's environment apart
			// from the LANG=C prefix.
			pid = Runtime.getRuntime().exec(command, null);
			pid_output = createProcessReader(pid);

			while ((line = pid_output.readLine()) != null) {
				// Only lines starting with a permission string, set-id and sticky bits included,
				// are parsed.
				if (!line.matches("\\S[-r][-w][-xsS][-r][-w][-xsSl][-r][-w][-xtT].*")) {
					log.debug("skipping the line: '" + line + "'");
					continue;
				}
				log.debug("reading the line: '" + line + "'");
				// Initialize record array to hold file information.
				if (isSize) {
					// A sixth slot is added for the size only when it was requested.
					record = new Object[6];
				} else {
					record = new Object[5];
				}

				try {
					// The file name is taken from the requested path, not from the ls line. So a
					// name containing spaces or a link target cannot corrupt it.
					record[FILENAME] = file.getAbsolutePath();

					// Each qualifying line produces a fresh record from parseLsLine.
					Object[] ret_val = parseLsLine(line);

					record[PERMISSIONS_TEXT] = ret_val[PERMISSIONS_TEXT];

					// convert the text based permissions to octal format
					record[PERMISSIONS_OCTAL] = getOctalPerms((String) ret_val[PERMISSIONS_TEXT]);

					record[OWNER] = ret_val[OWNER];
					record[GROUP] = ret_val[GROUP];

					if (isSize) {
						record[SIZE] = ret_val[SIZE];
					}

				} catch (NoSuchElementException ex) {

					// An unparsable line is logged and leaves no record, and the loop continues.
					record = null;
					log.error(ex + " on line " + line + "\n");
					// a ls line that doesn't match our expectations, it is really unexpected!
					StringBuffer sb = new StringBuffer();
					for (int a = 0; a < command.length; a++) {
						sb.append(command[a]).append(" ");
					}
					logError("HCVHC0018E: Unexpected output was returned by the "
					         + "{0} command. The unexpected data was: {1}."
					         , new Object[] { sb.toString(), line });
				}

			} // End of while loop reading File Info

			// A non-zero exit only logs a warning. A record parsed before the exit is still
			// returned.
			int rc = pid.waitFor();
			if (rc != 0) {
				logError("HCVUU0005W: Unable to run the {0} command."
				         , new Object[] { LS_LOCATION });
			}

		} catch (SecurityException ex) {

			log.debug("Collector is not have permission to check " + fileName);

		}  catch(IOException e) {

			log.debug("Problem with file: " + fileName);
			log.debug(e.getMessage());

		} finally {

			// The reader is closed and the process destroyed on every path, including early
			// returns.
			if (pid_output != null) {
				pid_output.close();
			}
			if (pid != null) {
				pid.destroy();
			}

		}

		// With no filters, the record is returned as parsed, or null when nothing was parsed.
		if (perm_filter == null && owner_filter == null && group_filter == null)
			return (record);
		else {
			// Filters are applied after parsing, and a record that does not match yields null.
			if (record != null && fileAttributeMatch(record, perm_filter, owner_filter, group_filter))
				return (record);
			else
				return (null);
		}
	} // End of getAttributesInternal

        public static Object[] getAttributesInternal2(String fileName,
						      String perm_filter,
						      String owner_filter,
						      String group_filter,
						      boolean isSize,
						      boolean scanLocal,
						      boolean scanRemote,
						      String anInstName)
                throws Exception {

                log.debug("getAttributesInternal2(String, String, String, String, boolean, boolean) method. Start.");

		Process pid = null;
		BufferedReader pid_output = null;
		String line = null;

		Object[] record = null;

		// An empty or null name returns null without running any command.
		if (fileName == null || fileName.equals("")) {
			return (null);
		}

		try {

			// Mounts are looked up only when one scan kind is disabled.
			if (!scanLocal || !scanRemote) {

				String[] remoteSystems = null;

				remoteSystems = getMountedRemoteFileSystems();

				if (shouldIgnoreFile(new File(fileName).getAbsolutePath(), remoteSystems, scanLocal, scanRemote)) {
					return (null);
				}

			}

			// Execute /bin/ls as the instance owner to obtain file information.
			String ls_flags = LS_FLAGS + (isAIX() ? LS_ACL_AIX_FLAG : "");
			// The listing runs through su as the user anInstName, and each level of shell nesting
			// gets its own quoting. No LANG=C prefix is added on this path.
			String[] command = {
					UNIX_SHELL,
					"-c",
					"su - " + shellQuote(anInstName) + " -c "
					+ shellQuote(LS_LOCATION + " " + ls_flags + " " + shellQuote(fileName))
			};

			// Each command part is logged at info level.
			for (int a = 0; a < command.length; a++)
		        {
                           log.info("Calling " + command[a] + " in GAI");
	                }

			log.info("filters to apply: p '" +perm_filter + "', o '" +owner_filter + "', g '" +group_filter + "', size '" +isSize + "', local '" +scanLocal + "', remote '" +scanRemote);

			// The command runs through /bin/sh with su.
			pid = Runtime.getRuntime().exec(command, null);
			pid_output = createProcessReader(pid);

			// This logs only the reader object, not the command output.
			log.debug(pid_output.toString());

			// rc here only records whether any output line was read, not the exit code of the
			// process. With no output at all, the same command is retried through DB2CmdExecutor
			// as anInstName.
			int rc = 1;

			while ((line = pid_output.readLine()) != null) {

				// Any output line at all counts as success, whether or not it can be parsed.
				rc = 0;

				log.debug("reading the line: '" + line + "'");

				// Only lines carrying a permission string (including special bits) are parsed.

				if (line.indexOf("rwx") == -1 &&
				    line.indexOf("rw-") == -1 &&
				    line.indexOf("r--") == -1 &&
				    line.indexOf("---") == -1 &&
				    line.indexOf("-wx") == -1 &&
				    line.indexOf("--x") == -1 &&
				    line.indexOf("r-x") == -1 &&
				    line.indexOf("-w-") == -1 &&
				    
				    line.indexOf("-ws") == -1 &&
				    line.indexOf("rws") == -1 &&
				    line.indexOf("--s") == -1 &&
				    line.indexOf("r-s") == -1 &&
				    
				    line.indexOf("-wt") == -1 &&
				    line.indexOf("rwt") == -1 &&
				    line.indexOf("--t") == -1 &&
				    line.indexOf("r-t") == -1 &&
				    
				    line.indexOf("-wT") == -1 &&
				    line.indexOf("rwT") == -1 &&
				    line.indexOf("--T") == -1 &&
				    line.indexOf("r-T") == -1 &&
				    
				    line.indexOf("-wS") == -1 &&
				    line.indexOf("rwS") == -1 &&
				    line.indexOf("--S") == -1 &&
				    line.indexOf("r-S") == -1 

				    ) {

					log.debug("skipping the line: '" + line + "'");
					continue;
				}

				// A line that cannot be parsed leaves the earlier record, if any.
				try {

					Object[] ret_val = parseLsLine(line);
					// The record is made only once a line is parsed, so a file that the user
					// can't see gives null.
					record = new Object[isSize ? 6 : 5];

					// On this path, the name comes from the ls line rather than from the requested
					// path.
					record[FILENAME] = ret_val[FILENAME];

					record[PERMISSIONS_TEXT] = ret_val[PERMISSIONS_TEXT];

					// convert the text based permissions to octal format
					record[PERMISSIONS_OCTAL] = getOctalPerms((String) ret_val[PERMISSIONS_TEXT]);

					record[OWNER] = ret_val[OWNER];
					record[GROUP] = ret_val[GROUP];

					if (isSize) {
						record[SIZE] = ret_val[SIZE];
					}

				} catch (NoSuchElementException ex) {

					log.error(ex + " on line " + line + "\n");
					// a ls line that doesn't match our expectations, it is really unexpected!
					StringBuffer sb = new StringBuffer();
					for (int a = 0; a < command.length; a++) {
						sb.append(command[a]).append(" ");
					}
					logError("HCVHC0018E: Unexpected output was returned by the "
					         + "{0} command. The unexpected data was: {1}."
					         , new Object[] { sb.toString(), line });
				}

			} // End of while loop reading File Info


		        ArrayList cmdOutputLines = null;
		        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(log);
			
			// The fallback result overwrites the same record, so the last parsed output line wins.
			if (rc  != 0) {
			   log.debug("HCVUU0005W: Unable to run the '" + LS_LOCATION + "' command.");

			   log.debug("Trying to run command again by another way ..");

			   try
			   {
			      // Any failure in the fallback run is only logged, and the record keeps whatever
			      // was parsed before.
			      cmdOutputLines = db2CmdExecutor.executeCmd(command, anInstName, null, null, null);
			   }
			   catch (SystemException sysEx)
			   {
		              logInfo(sysEx.getMessage(), sysEx.getMessageParameters(), log);
		              log.debug(sysEx.getCmdOutput());
			   }
			   catch (DB2Exception dbe)
			   {
		              logInfo(dbe.getMessage(), dbe.getMessageParameters(), log);
			      log.debug(dbe.getCmdOutput());
			   }
			   catch (Exception e)
			   {
		              log.debug(e.getMessage());
			   }

			   String temp_line = null;
			   
			   if (cmdOutputLines != null)
			   {

			      // Every fallback output line is parsed in turn, and later lines overwrite
			      // earlier ones.
			      for (int count = 0; count < cmdOutputLines.size(); count++)
			      {
			         temp_line = (String) cmdOutputLines.get(count);
				 
				 log.debug(temp_line);

                                 try {

                                      // Output from the second run may carry text before the
                                      // permission string, so the line is cut to start at the
                                      // first recognised pattern. Directory patterns are tried
                                      // before regular-file patterns, and the first one found
                                      // wins.
                                      String theTempLine = SubstringAndParsingLine(temp_line);

                                      Object[] ret_val = parseLsLine(theTempLine);
                                      record = new Object[isSize ? 6 : 5];

                                      record[FILENAME] = ret_val[FILENAME];

                                      record[PERMISSIONS_TEXT] = ret_val[PERMISSIONS_TEXT];

                                      //convert the text based permissions to octal format
                                      record[PERMISSIONS_OCTAL] = getOctalPerms((String) ret_val[PERMISSIONS_TEXT]);

                                      record[OWNER] = ret_val[OWNER];
                                      record[GROUP] = ret_val[GROUP];

                                      if (isSize) {
                                         record[SIZE] = ret_val[SIZE];
                                      }

                                  } catch (NoSuchElementException ex) {

                                      log.error(ex + " on line " + temp_line + "\n");
                                      //a ls line that doesn't match our expectations, it is really unexpected!
                                      StringBuffer sb = new StringBuffer();
                                      for (int a = 0; a < command.length; a++) {
                                           sb.append(command[a]).append(" ");
                                      }
                                      logError("HCVHC0018E: Unexpected output was returned by the "
                                      + "{0} command. The unexpected data was: {1}."
                                      , new Object[] { sb.toString(), temp_line });
		                  }

			      }

			   }
			
			}

		   } catch (SystemException sysex) {
				// A SystemException from the main path is logged at debug level only, and the
				// record built so far is still returned.
				log.debug(sysex.getMessage());
			} finally {

		        // The reader is closed and the process destroyed on every path, including early
		        // returns.
		        if (pid_output != null) {
		    		pid_output.close();
		    	}
		        if (pid != null) {
		    		pid.destroy();
		    	}

		}

                // The filters are applied after both the primary and the fallback run.
                log.debug("getAttributesInternal2(String, String, String, String, boolean, boolean) method. End.");

		if (perm_filter == null && owner_filter == null && group_filter == null)
			return (record);
		else {
			// A record not matching the filters yields null, as on the main path.
			if (record != null && fileAttributeMatch(record, perm_filter, owner_filter, group_filter))
				return (record);
			else
				return (null);
		}
	} // End of getAttributesInternal2

	
        /**
         * This cuts the line so it starts at the first permission pattern found, or returns it
         * unchanged if none is found.
         */
        private static String SubstringAndParsingLine(String aLine)
	{
			
	     log.debug("SubstringAndParsingLine(String) method. Start.");
	     String tempLine = null;
	     
	     // The patterns are tried in a fixed order, and the first one found anywhere in the line
	     // decides where the line is cut.
	     if (aLine.indexOf("drwx") != -1)
	     {
                tempLine = aLine.substring(aLine.indexOf("drwx"));
                log.debug("tempLine: " + tempLine);
	     }
	     else if (aLine.indexOf("drw-") != -1)
	     {
                tempLine = aLine.substring(aLine.indexOf("drw-"));
		log.debug("tempLine: " + tempLine);
	     }
	     else if (aLine.indexOf("dr--") != -1)
	     {
                tempLine = aLine.substring(aLine.indexOf("dr--"));
		log.debug("tempLine: " + tempLine);
	     }	
	     else if (aLine.indexOf("d---") != -1)
	     {
                tempLine = aLine.substring(aLine.indexOf("d---"));
		log.debug("tempLine: " + tempLine);
	     }
	     else if (aLine.indexOf("d-wx") != -1)
	     {
                tempLine = aLine.substring(aLine.indexOf("d-wx"));
		log.debug("tempLine: " + tempLine);
	     }

	     else if (aLine.indexOf("d--x") != -1)
	     {
                tempLine = aLine.substring(aLine.indexOf("d--x"));
		log.debug("tempLine: " + tempLine);
	     }
	     else if (aLine.indexOf("dr-x") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("dr-x"));
		log.debug("tempLine: " + tempLine);
	     }
	     else if (aLine.indexOf("d-w-") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("d-w-"));
		log.debug("tempLine: " + tempLine);
	     }
	     
	     else if (aLine.indexOf("d-ws") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("d-ws"));
		log.debug("tempLine: " + tempLine);
	     }
	     else if (aLine.indexOf("drws") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("drws"));
		log.debug("tempLine: " + tempLine);
	     }
	     else if (aLine.indexOf("d--s") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("d--s"));
		log.debug("tempLine: " + tempLine);
	     }
	     else if (aLine.indexOf("dr-s") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("dr-s"));
		log.debug("tempLine: " + tempLine);
	     }
	     
	     else if (aLine.indexOf("d-wt") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("d-wt"));
		log.debug("tempLine: " + tempLine);
	     }
	     else if (aLine.indexOf("drwt") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("drwt"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("d--t") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("d--t"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("dr-t") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("dr-t"));
		log.debug("tempLine: " + tempLine);		
	     }
	     
	     else if (aLine.indexOf("d-wT") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("d-wT"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("drwT") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("drwT"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("d--T") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("d--T"));
		log.debug("tempLine: " + tempLine);	
	     }
	     
	     else if (aLine.indexOf("dr-T") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("dr-T"));
		log.debug("tempLine: " + tempLine);		
	     }
	     
	     else if (aLine.indexOf("d-wS") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("d-wS"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("drwS") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("drwS"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("d--S") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("d--S"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("dr-S") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("dr-S"));
		log.debug("tempLine: " + tempLine);	
	     }
	     
	     else if (aLine.indexOf("-rwx") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("-rwx"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("-rw-") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("-rw-"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("-r--") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("-r--"));
		log.debug("tempLine: " + tempLine);	
	     }
	     
	     else if (aLine.indexOf("----") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("----"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("--wx") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("--wx"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("---x") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("---x"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("-r-x") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("-r-x"));
		log.debug("tempLine: " + tempLine);	
	     }
	     
	     else if (aLine.indexOf("--w-") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("--w-"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("--ws") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("--ws"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("-rws") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("-rws"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("---s") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("---s"));
		log.debug("tempLine: " + tempLine);	
	     }
	     
	     else if (aLine.indexOf("-r-s") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("-r-s"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("--wt") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("--wt"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("-rwt") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("-rwt"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("---t") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("---t"));
		log.debug("tempLine: " + tempLine);	
	     }
	     
	     else if (aLine.indexOf("-r-t") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("-r-t"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("--wT") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("--wT"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("-rwT") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("-rwT"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("---T") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("---T"));
		log.debug("tempLine: " + tempLine);	
	     }
	     
	     else if (aLine.indexOf("-r-T") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("-r-T"));
		log.debug("tempLine: " + tempLine);
	     }
	     else if (aLine.indexOf("--wS") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("--wS"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("-rwS") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("-rwS"));
		log.debug("tempLine: " + tempLine);	
	     }
	     else if (aLine.indexOf("---S") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("---S"));
		log.debug("tempLine: " + tempLine);	
	     }
	     
	     else if (aLine.indexOf("-r-S") != -1)
	     {
		tempLine = aLine.substring(aLine.indexOf("-r-S"));
		log.debug("tempLine: " + tempLine);
	     }
	     else
	     {
                // When no known pattern is found, the whole line is parsed unchanged.
                tempLine = aLine;
		log.debug("==========ERROR==========ERROR==========ERROR==========ERROR==========ERROR==========");
		log.debug("tempLine: " + tempLine);
	     }
	     
	     log.debug("SubstringAndParsingLine(String) method. End.");
	     
	     return tempLine;

        }

	//=========================================================
	// Method Description
	//
	/**
	 * This method will return file attributes
	 * for all files in the directory (and sub dirs)
	 * by running ls on every directory.
	 * The optional filter parameters makes it possible
	 * to select specific files.
	 * 
	 * The permission filter can contain special types of search criteria.
	 * 
	 * 1. A specific permission is used to find file with exact same values
	 * 2. A "?" can be used in place of one of the characters in the permission string (i.e. --?, ...)
	 * 3. A combination of the "?" pattern and list of patterns formated like: "???w, r??x, -w-"
	 * 4. A list of values separated by "," and list can have:
	 *      a. A list of patterns only formated like: "-rwx, --r-"
	 *      b. A list of negative values only formated like: "!-rwx, !--r-"
	 *      c. A combination of positive and negative values; then only the negative ones are used
	 *
	 * @param file The initial file/directory to traverse.
	 * @param perm_filter The permission filter. [Optional] 
	 * @param owner_filter The owner filter. [Optional] 
	 * @param group_filter The group filter. [Optional] 
	 * @param scanLocal Boolean indicates whether local files systems should be probed or ignored.
	 * @param scanRemote Boolean indicates whether remote files systems should be probed or ignored.
	 * @param scanThroughtLinks Whether subdirectories that are links should be scanned.
	 * @param fLog The logger to be used by this file
	 *
	 * @return A vector of arrays from getAttributesRecursiveInternal method.
	 **/
	//=========================================================	

	public static Vector getAttributesWithSizeRecursive(File file,
	                                                    String perm_filter,
	                                                    String owner_filter,
	                                                    String group_filter,	
	                                                    boolean scanLocal,
	                                                    boolean scanRemote,
	                                                    boolean scanThroughtLinks,
	                                                    Logger fLog)
		throws Exception {
		// The shared logger is replaced before the scan, which logs through it throughout.
		log = fLog;
		return (getAttributesRecursiveInternal(file, perm_filter,
		                                       owner_filter, group_filter, true,
		                                       scanLocal, scanRemote, scanThroughtLinks));
	}


	//=========================================================
	// Method Description
	//
	/**
	 * This method will return file attributes
	 * for all files in the directory (and sub dirs)
	 * by running ls on every directory.
	 *
	 * @param file The initial file/directory to traverse.
	 * @param perm_filter The permission filter. [Optional]
	 * @param owner_filter The owner filter. [Optional]
	 * @param group_filter The group filter. [Optional]
	 * @param isSize This flag indicates if the 'file size' should be included in the file attributes.
	 * @param scanLocal Indicates whether local files systems should be probed or ignored.
	 * @param scanRemote Indicates whether remote files systems should be probed or ignored.
	 *
	 * @return A vector of arrays, one for each file with
	 * [absolute_filename, permissions_text, permissions_octal, owner, group, size] elements or
	 * null if directory does not exist.
	 **/
	//=========================================================	

	private static Vector getAttributesRecursiveInternal(File file,
	                                                     String perm_filter,
	                                                     String owner_filter,
	                                                     String group_filter,	
	                                                     boolean isSize,
	                                                     boolean scanLocal,
	                                                     boolean scanRemote,
	                                                     boolean scanThroughtLinks)
		throws Exception {

		// No exclusions are passed. The result holds one record per listed entry, including the
		// start directory itself as ".".
		return (getAttributesRecursiveExceptInternal(file, null, perm_filter,
		                                             owner_filter, group_filter, isSize,
		                                             scanLocal, scanRemote, scanThroughtLinks));
	}


	//=========================================================
	// Method Description
	//
	/**
	 * This method will return file attributes
	 * for all files in the directory (excluding directories
	 * in the except array) by running ls on each directory.
	 *
	 * @param file A file or directory.
	 * @param excluded Files or directories to be excluded.
	 * @param perm_filter The permission filter. [Optional]
	 * @param owner_filter The owner filter. [Optional]
	 * @param group_filter The group filter. [Optional]
	 * @param scanLocal Indicates whether local files systems should be probed or ignored.
	 * @param scanRemote Indicates whether remote files systems should be probed or ignored.
	 *
	 * @return A vector of arrays, one for each file with
	 * [absolute_filename, permissions_text, permissions_octal, owner, group] elements or
	 * null if directory does not exist.
	 **/
	//=========================================================	
	public static Vector getAttributesRecursiveExcept(File file,
	                                                  Vector excluded,
	                                                  String perm_filter,
	                                                  String owner_filter,
	                                                  String group_filter,
	                                                  boolean scanLocal,
	                                                  boolean scanRemote,
	                                                  boolean scanThroughtLinks)
		throws Exception {

		return (getAttributesRecursiveExceptInternal(file, excluded, perm_filter,
		                                             owner_filter, group_filter, false,
		                                             scanLocal, scanRemote, scanThroughtLinks));
	}


	//=========================================================
	// Method Description
	//
	/**
	 * This method will return file attributes
	 * for all files in the directory (excluding directories
	 * in the except array) by running ls on each directory.
	 * If screening parameters have been specified only the
	 * files matching the filter criteria are returned.
	 *
	 * @param file A file or directory.
	 * @param excluded Files or directories to be excluded.
	 * @param perm_filter The permission filter. [Optional]
	 * @param owner_filter The owner filter. [Optional]
	 * @param group_filter The group filter. [Optional]
	 * @param isSize This flag indicates if the 'file size' should be included in the file attributes.
	 * @param scanLocal Indicates whether local files systems should be probed or ignored.
	 * @param scanRemote Indicates whether remote files systems should be probed or ignored.
	 *
	 * @return A vector of arrays, one for each file with
	 * [absolute_filename, permissions_text, permissions_octal, owner, group] elements or
	 * null if directory does not exist.
	 **/
	//=========================================================	
	private static Vector getAttributesRecursiveExceptInternal(File file,
	                                                           Vector excluded,
	                                                           String perm_filter,
	                                                           String owner_filter,
	                                                           String group_filter,
	                                                           boolean isSize,
	                                                           boolean scanLocal,
	                                                           boolean scanRemote,
	                                                           boolean scanThroughtLinks)
		throws Exception {

		// The result vector is shared by all command parts.
		Vector results = new Vector();
		String[] remoteSystems = null;
		boolean ignoreFile = false;
		// Only an existing directory is crawled. For anything else, null is returned, while an
		// ignored start directory returns an empty vector.
		if (file != null && file.exists() && file.isDirectory()) {

			// Mounts are looked up only when one scan kind is disabled.
			if (!scanLocal || !scanRemote) {

				// The mount list is fetched once and reused for every entry of this scan.
				remoteSystems = getMountedRemoteFileSystems();
				if (!scanRemote) {
					// The start directory is tested only when remote scanning is off, so a start
					// directory excluded only as local still has its remote mounts crawled.
					ignoreFile = shouldIgnoreFile(file, remoteSystems, scanLocal, scanRemote);
				}

				if (ignoreFile) {
					return (results);
				}

			}

			// Get all subdirectories to be listed
			LinkedList validFiles = new LinkedList();
			
			// The map of visited directories is reset for every scan, so a new scan may revisit
			// directories seen in an earlier one.
			scannedDirectories = new Hashtable();
			// A limit reached by an earlier collection-based scan does not stop this crawl.
			scan_Stop = false;
			// Valid directories are collected into the list before any ls is run.
			getValidSubdirs(file, remoteSystems, scanLocal, scanRemote, validFiles, scanThroughtLinks);

			StringBuffer dirList = new StringBuffer();

			// No directory passed the crawl, so no ls command is run.
			if (validFiles.size() == 0) {
				return (results);
			}

			// A part holding a single directory produces an ls listing without a header, so its
			// path is handed to runAndParse as the root; partDirs holds it, or null, per part.
			String firstElement = null;
			ArrayList partDirs = new ArrayList();

			//Make buffered dirList in case when length too large (run command in several parts)
			ArrayList partCmd = new ArrayList();

			// Every candidate is checked against every excluded path.
			boolean skip;
			String szFile = null;
			// Directories are joined in crawl order.
			for (int cnt = 0; cnt < validFiles.size(); cnt++) {
				skip = false;
				szFile = (String) validFiles.get(cnt);
				// Exclusions are checked against the canonical paths produced by the crawl.
				if (excluded != null) {
					// loop through excluded files
					for (int i = 0; i < excluded.size(); i++) {
						// A directory is excluded when it equals an excluded path or lies below
						// it. The "/" suffix keeps "/opt/ab" from being excluded by "/opt/a".
						if (szFile.startsWith((String) excluded.get(i) + "/") || szFile.equals((String) excluded.get(i))) {
							skip = true;
							break;
						}
					}
				}

				if (!skip) {
					// tmp is a snapshot of the list taken before the current name is appended. If
					// the append pushes the list past 2000 characters, the snapshot becomes one
					// command part, and the current name starts the next part. For example, with
					// 1990 characters queued and a 20-character name, the 1990 characters run
					// first and the name carries over.
					StringBuffer tmp = new StringBuffer(dirList.toString());
					String tmpFirst = firstElement;
					firstElement = dirList.length() == 0 ? szFile : null;
					// Each name is quoted before joining, so the length count includes the quotes.
					dirList.append(shellQuote(szFile)).append(" ");
					if (dirList.toString().length() > FilteredCollection.MAX_CMD_LEN) {
						// An empty part would run ls with no operand.
						if (tmp.length() > 0) {
							partCmd.add(tmp.toString());
							partDirs.add(tmpFirst);
						}
						dirList = new StringBuffer();
						dirList.append(shellQuote(szFile)).append(" ");
						firstElement = szFile;
					}
				}

			}

			//Add last part
			if (dirList.length() > 0) {
				partCmd.add(dirList.toString());
				partDirs.add(firstElement);
			}

			// The list of names is no longer needed once the command parts are built.
			validFiles = null;

			// Run ls on self to obtain dot character.
			String ls_flags = LS_FLAGS_FILES + (isAIX() ? LS_ACL_AIX_FLAG : "");
			// This makes sure the first "." entry of this scan is reported as the start directory.
			scan_runAndParse_Dot = true;

			Iterator iter = partCmd.iterator();
			Iterator dirs = partDirs.iterator();
			// Each part runs as a separate ls process.
			while (iter.hasNext()) {
				String element = iter.next().toString();

				// These part commands are built before the shell quoting is applied to the whole
				// line, so each name is already quoted. maxScan and maxReturn are passed as 0,
				// which means no limits on this path.
				String[] command = new String[] { UNIX_SHELL, "-c", UNIX_LOCALE + " " + LS_LOCATION + " " + ls_flags + " " + element };
				// Each part is listed separately, so a root header from one part never applies to
				// the next.
				runAndParse(command, file, excluded, perm_filter, owner_filter, group_filter, isSize, scanLocal, scanRemote, results, remoteSystems, (String) dirs.next(), 0, 0);
			}

			// Records from all command parts are gathered in a single vector.
			return (results);
		}

		// A start path that is missing or not a directory gives null.
		return (null);
	} // End of getAttributesRecursiveExceptInternal

	//=========================================================
	// Method Description
	//
	/**
	 * This collection method will return file attributes
	 * for all files in the directory (excluding directories
	 * in the except array) by running ls on each directory.
	 * If screening parameters have been specified only the
	 * files matching the filter criteria are returned.
	 *
	 * @param file A file or directory.
	 * @param excluded Files or directories to be excluded.
	 * @param perm_filter The permission filter. [Optional]
	 * @param owner_filter The owner filter. [Optional]
	 * @param group_filter The group filter. [Optional]
	 * @param isSize This flag indicates if the 'file size' should be included in the file attributes.
	 * @param scanLocal Indicates whether local files systems should be probed or ignored.
	 * @param scanRemote Indicates whether remote files systems should be probed or ignored.
	 *
	 * @return A collection with arrays, one for each file with
	 * [absolute_filename, permissions_text, permissions_octal, owner, group] elements or
	 * null if directory does not exist.
	 **/
	//=========================================================	
	public static Collection getAttributesRecursive(File file,
	                                                Vector excluded,
	                                                String perm_filter,
	                                                String owner_filter,
	                                                String group_filter,
	                                                boolean isSize,
	                                                boolean scanLocal,
	                                                boolean scanRemote,
	                                                boolean scanThroughtLinks,
	                                                int maxScan,
	                                                int maxReturn)
		throws Exception {

	    // The mount list stays null when both scan kinds are enabled, and then every path counts
	    // as local.
	    String[] remoteSystems = null;
		// Ignoring applies to the start directory only when remote scanning is off.
		boolean ignoreFile = false;
		if (file != null && file.exists() && file.isDirectory()) {

			if (!scanLocal || !scanRemote) {

				// The mount list is fetched once and passed on to the crawl and every listing.
				remoteSystems = getMountedRemoteFileSystems();

				// The start directory is tested only when remote scanning is off, so a local start
				// directory is still crawled when only local scanning is off. Its subdirectories
				// are then handled by getValidSubdirs.
				if (!scanRemote) {
					ignoreFile = shouldIgnoreFile(file, remoteSystems, scanLocal, scanRemote);
				}

				if (ignoreFile) {
					// An ignored start directory gives an empty result rather than null.
					return (new Vector());
				}

			}

			// Directories are listed in batches as the crawl finds them, instead of being
			// collected first. This lets maxScan and maxReturn stop the crawl early through
			// scan_Stop.
			FilteredCollection validFiles = new FilteredCollection(file, excluded, perm_filter, owner_filter,
			                                                       group_filter, isSize, scanLocal,
			                                                       scanRemote, maxScan, maxReturn, remoteSystems);

			// The visited map is reset before each crawl.
			scannedDirectories = new Hashtable();
			// The crawl feeds directories straight into the collection, which lists them in
			// batches.
			getValidSubdirs(file, remoteSystems, scanLocal, scanRemote, validFiles, scanThroughtLinks);
			// A failure raised while listing is rethrown only after the crawl ends. The final
			// flush then lists the remaining queued directories and adds the limit markers.
			validFiles.checkDeferredException();
			// The final flush runs the remaining batch and adds the limit markers.
			validFiles.flush(true);

			// These counts cover the whole crawl, including the final flush.
			log.info("=== Processed dirs: " + scan_ProcessedDirs + " files:" + scan_ProcessedFiles
					     + " return: "
					     + scan_FilesReturn);

			// The collection itself holds the file records, not the directory names.
			return (validFiles);
		}

		// A start path that is missing or not a directory gives null.
		return (null);
	} // End of getAttributesRecursive

	
	
	/**
	 * The check reads the cached, lower-cased os.name.
	 */
	private static boolean isAIX() {
		// The match is exact on the lower-cased os.name value.
		return os_name.equals("aix");
	}


	// Wraps a value in single quotes so that the shell takes it literally.
	private static String shellQuote(String value) {
		// Embedded single quotes are closed, escaped and reopened, so "a'b" becomes 'a'\''b' and
		// the shell passes it to ls as one literal argument. A null value becomes the text "null".
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}


	/**
	 * This runs one ls command and adds a record for each accepted entry to results, honouring the
	 * limits and filters.
	 */
	private static void runAndParse(String[] command, File file, Vector excluded, String perm_filter, String owner_filter,
			String group_filter, boolean isSize, boolean scanLocal, boolean scanRemote, Collection results, String[] remoteSystems,
			String firstElement, int maxScan, int maxReturn)
		throws IOException, LocalizedException, InterruptedException {

		// The root starts empty until a header or a fallback sets it.
		String root = new String();
		// The listing runs through the shell, so the quoting in the command string applies.
		Process pid = Runtime.getRuntime().exec(command, null);
		BufferedReader pid_output = createProcessReader(pid);
		// Cleanup in the finally block covers every exit from this method.
		try {
		// Output is read line by line until the stream ends or a limit is reached.
		String line;
		// Each line is handled on its own, so one unparsable line does not affect the others.
		while ((line = pid_output.readLine()) != null) {

			log.debug("readline: '" + line + "'");

			// Blank lines separate the per-directory blocks of a multi-directory listing.
			if (line.length() == 0) {
				continue;
			}

			// If we encounter a line which begins with a "/"
			// we assume that this is the name of the root, otherwise
			// we assume that it contains file info.
			if (line.charAt(0) == File.separatorChar) {
				// A line that starts with "/" is the directory header ls prints when given several
				// directories, for example "/a/b:". The last character, the colon, is dropped, and
				// a separator is added: "/a/b/". Every entry until the next header is resolved
				// against this root.
				root = line.substring(0, line.length() - 1);
				// A separator is added only when the header did not already end with one.
				if (!root.endsWith(File.separator)) root = root + File.separatorChar;
				continue;
			}
			// The "total" summary line is skipped, and ClassCastException and
			// NoSuchElementException from a bad line are logged, so one bad line never aborts the
			// listing.
			if (line.startsWith("total")) continue;

			// A fresh record is built for each line.
			Object[] record = null;
			
			try {
				// A sixth slot is added for the size only when it was requested.
				if (isSize) {
					record = new Object[6];
				} else {
					record = new Object[5];
				}

				// Fields 1, 3, 4 and 5 are copied into the record below.
				Object[] ret_val = parseLsLine(line);

				record[PERMISSIONS_TEXT] = ret_val[PERMISSIONS_TEXT];
			
				// convert the text based permissions to octal format
				record[PERMISSIONS_OCTAL] = getOctalPerms((String) record[PERMISSIONS_TEXT]);

				record[OWNER] = ret_val[OWNER];
				record[GROUP] = ret_val[GROUP];

				if (isSize) record[SIZE] = ret_val[SIZE];

				// This falls back to the start directory when no header has been seen yet.
				if (root.length() == 0) {
					// The fallback root always ends with a separator before names are joined to
					// it.
					root = file.getAbsolutePath();
					if (root.charAt(root.length() - 1) != File.separatorChar) root = root + File.separatorChar;

				}

				// a single listed directory prints no header, so its entries are relative to it
				if (firstElement != null) {
					root = firstElement;
					// The single-directory root gets a separator before names are joined to it.
					root = root + File.separatorChar;
				}

				// The name read from the line may be relative or absolute.
				String temp_file_name = (String) ret_val[FILENAME];

				boolean prepend_root = true;
				// check for a file which has an absolute path
				if (temp_file_name.startsWith(root)
						|| temp_file_name.startsWith("/")) {

					prepend_root = false;
				}

				// Relative names are joined to the current root, except for "." and "..".
				if (prepend_root) {
					// The "." entry stands for the listed directory itself. It is reported only
					// once per scan, for the first listing. scan_runAndParse_Dot is reset to true
					// at the start of each scan. The root's trailing separator is dropped to give
					// the directory path. ".." is always skipped.
					if (temp_file_name.equals(".")) {
						if (!scan_runAndParse_Dot) continue;
						scan_runAndParse_Dot = false;
						// The root minus its trailing separator is the directory's own path.
						record[FILENAME] = root.substring(0, root.length() - 1);
					} else if (temp_file_name.equals("..")) {
						// Parent entries are never reported.
						continue;
					} else {
						// The root already ends with a separator.
						record[FILENAME] = root + temp_file_name;
					}
				} else {
					// The name is kept as it was listed.
					record[FILENAME] = temp_file_name;
				}

				// maxScan counts every parsed entry before the remote, exclusion and filter
				// checks. maxReturn counts only entries actually added. That is why one limit
				// tests with ">" and the other with ">=".
				scan_ProcessedFiles++;

				// Reaching maxScan stops both this listing and the crawl.
				if (maxScan > 0 && scan_ProcessedFiles > maxScan) {
					scan_Stop = true;
					log.info("MAX number of processed files reached (" + scan_ProcessedFiles + "). STOP scanning");
					break;
				}

				// Each entry is checked against the remote mounts again, because a listed
				// directory can hold mount points of the other kind.
				if (!scanLocal || !scanRemote) {
					boolean ignoreFile = shouldIgnoreFile(new File((String) record[FILENAME]), remoteSystems, scanLocal, scanRemote);
					if (ignoreFile) continue;
				}

				// Only directory-like entries are compared with the exclusion list here, and only
				// by exact path. Prefix exclusion of whole subtrees happens earlier, when the
				// directory list is built.
				if (excluded != null) {
					char ch = ((String) record[PERMISSIONS_TEXT]).charAt(0);
					// Directory, link and other special type characters mark entries that can
					// themselves be excluded paths.
					if (ch == 'd' || ch =='/' || ch == 'l' || ch == '@' ) {
						boolean excludeFile = false;
						for (int i = 0; i < excluded.size(); i++) {
							if (((String) record[FILENAME]).equals((String) excluded.get(i))) {
								excludeFile = true;
								break;
							}
						}
						if (excludeFile) continue;
					}
				}


				// Look for filter match on all the fields.
				if (perm_filter != null ||
						owner_filter != null ||
						group_filter != null) {
					// Filtered-out entries still count toward maxScan but not toward maxReturn.
					if (!fileAttributeMatch(record,
							perm_filter, owner_filter, group_filter))
						continue;
				}

				// Only records passing every check are counted and kept.
				results.add(record);
				scan_FilesReturn++;
				// Reaching maxReturn stops both this listing and the crawl feeding it.
				if (maxReturn > 0 && scan_FilesReturn >= maxReturn) {
					scan_Stop = true;
					log.info("MAX number of returned files reached (" + scan_FilesReturn + "). STOP scanning");
					break;
				}

			} catch (ClassCastException ex) {

				log.error(ex + " on line " + line + "\n");
				log.debug("filename/text permissions is not a String\n");
				// a ls line that doesn't match our expectations, it is really unexpected!
				StringBuffer sb = new StringBuffer();
				for (int a = 0; a < command.length; a++) {
					sb.append(command[a]).append(" ");
				}
				logError("HCVHC0018E: Unexpected output was returned by the " + "{0} command. The unexpected data was: {1}.", new Object[] {
						        sb.toString(), line });

			} catch (NoSuchElementException ex) {
				log.error(ex + " on line " + line + "\n");
				// a ls line that doesn't match our expectations, it is really unexpected!
				StringBuffer sb = new StringBuffer();
				for (int a = 0; a < command.length; a++) {
					sb.append(command[a]).append(" ");
				}
				logError("HCVHC0018E: Unexpected output was returned by the " + "{0} command. The unexpected data was: {1}.", new Object[] {
						        sb.toString(), line });
			}
		} // end of file line reading loop
		// After a limit ends the loop early, the remaining output is still read to the end. This
		// lets the ls process finish before waitFor is called.
		while ((line = pid_output.readLine()) != null) {}
		int rc = pid.waitFor();

		// A non-zero exit only logs a warning. Records already added remain.
		if (rc != 0) {
			logError("HCVUU0005W: Unable to run the {0} command.", new Object[] { LS_LOCATION });
		}

		} finally {
			// Cleanup always runs, even after an early break on a limit.
			if (pid_output != null) {
				pid_output.close();
			}
			if (pid != null) {
				pid.destroy();
			}

		}
	}
	//=========================================================
	// Method Description
	//
	/**
	 * This method checks if the file system information has expired
	 * or not (useful if Remote file systems are mounted and unmounted
	 * through the duration of the Collector's execution).
	 *
	 * @return Nothing
	 *
	 **/
	//=========================================================	
	public final static void CheckMountedFileSystems() {

		long current_time = System.currentTimeMillis();
		// The elapsed time is measured from the last time the cache was cleared.
		long elapsed_time = current_time - last_time_fs_checked;

		// The cached remote file system list is dropped on the first call and every 30 minutes
		// after. The next lookup then rereads the mount table, so later mounts and unmounts are
		// picked up.
		if (elapsed_time >= FS_CHECK_INTERVAL || last_time_fs_checked == 0) {

			// Clearing the cache forces the next lookup to reread the mount table.
			allRemoteFileSystems = null;
			// The check time is reset only when the cache is cleared.
			last_time_fs_checked = current_time;
		}

	} // End of CheckMountedFileSystems


	//=========================================================
	// Method Description
	//
	/**
	 * This method returns a list of mounted remote file systems.
	 *
	 * @return A list of mounted remote file systems.
	 *
	 * @exception LocalizedException The file system information
	 * could not be retrieved.
	 *
	 * @exception Exception An unexpected exception occurred.
	 **/
	//=========================================================	
	public final static String[] getMountedRemoteFileSystems()
		throws LocalizedException, Exception {

		// The cache may be cleared on this call.
		CheckMountedFileSystems();

		// An empty cache triggers a new mount lookup.
		if (allRemoteFileSystems == null) {
			getInternalMountedRemoteFileSystems();
		}

		// A fresh array is returned on each call, so callers can keep it across cache refreshes.
		String[] mountedRemoteSystems = new String[allRemoteFileSystems.size()];
		for (int i = 0; i < allRemoteFileSystems.size(); i++) {
			mountedRemoteSystems[i] = (String) allRemoteFileSystems.elementAt(i);
		}
		return mountedRemoteSystems;

	} // End of getMountedRemoteFileSystems


	//=========================================================
	// Method Description
	//
	/**
	 * This method retrieves a list of mounted remote file 
	 * systems. This method uses an instance of the mounted 
	 * file system thread.
	 *
	 * @exception LocalizedException The file system information
	 * could not be retrieved.
	 *
	 * @exception Exception An unexpected exception occurred.
	 **/
	//=========================================================	
	public final static void getInternalMountedRemoteFileSystems()
		throws LocalizedException, Exception {

		// The mount lookup waits 10000 ms before the thread is interrupted.
		int TIME_OUT = 10000;
		MountedFileSystemsThread t = new MountedFileSystemsThread();

		// The thread starts at once, and the caller then waits for it. A thread left blocked on
		// the mount output does not keep the program from ending.
		t.setDaemon(true);
		t.start();

		try {
			// The mount listing runs in its own thread, limited to 10 seconds. If it overruns, the
			// thread is interrupted and waited for once more. Any failure is reported as HCVUU0006E.
			t.join(TIME_OUT);
			// A read blocked on the mount output ignores the interrupt, so the second wait is
			// limited too.
			if (t.isAlive()) {
				t.interrupt();
				t.join(TIME_OUT);
			}
		}
		catch (Exception e) {
			// Being interrupted while waiting is reported as the same lookup error.
			throw new LocalizedException("HCVUU0006E", "unix.utils.unixFileMessages", "An error occurred attempting to retrieve mounted filesystems.");
		}

		// A thread that failed or is still running makes the lookup throw, even if some file
		// systems were already found.
		Exception e = t.hadException();
		if (e != null || t.isAlive()) {
			throw new LocalizedException("HCVUU0006E", "unix.utils.unixFileMessages", "An error occurred attempting to retrieve mounted filesystems.");
		}

		// If the cache is already filled, it is kept, and the thread's result is discarded.
		if (allRemoteFileSystems == null) {
			// The cache is filled from this run's results.
			allRemoteFileSystems = t.getFileSystems();
		}

	} // End of getInternalMountedRemoteFileSystems


	//=========================================================
	// Module Description
	//
	/**
	 * This is a mounted file system thread used to prevent 
	 * blocking on a call to retrieve the mounted file systems
	 * for a node.
	 **/
	//=========================================================
	static class MountedFileSystemsThread extends Thread {

		/**
		 * These constants mirror the outer class settings for the mount command.
		 */
		private static final String UNIX_SHELL    = "/bin/sh";
		private static final String UNIX_LOCALE   = "LANG=C";
		/**
		 * This vector is filled by the worker thread through a synchronized method.
		 */
		private Vector remoteFileSystems = new Vector();
		private Exception exception = null;
		/**
		 * The thread keeps the raw property value and compares it ignoring case.
		 */
		private String os_name = System.getProperty("os.name");


		//=====================================================
		// Method Description
		//
		/** 
		 * This method determines if there were any exceptions 
		 * thrown during execution of the thread.
		 *
		 * @return An exception or null.
		 */
		//=====================================================
		public Exception hadException() {

			// Passing null only reads the stored exception, through the same synchronized accessor
			// the worker thread writes with.
			return (exceptionAccessor(null));

		} // End of hadException


		//=====================================================
		// Method Description
		//
		/** 
		 * This method is used to get or set the exception
		 * thrown during execution of the thread.
		 *
		 * @param e An exception.
		 *
		 * @return An exception or null.
		 */
		//=====================================================
		synchronized private Exception exceptionAccessor(Exception e) {

			// Only a non-null exception is stored, so a later read never clears an earlier
			// failure.
			if (e != null) {
				exception = e;
			}

			return (exception);

		} // End of exceptionAccessor


		//=====================================================
		// Method Description
		//
		/** 
		 * This method returns the file systems found.
		 *
		 * @return The file systems found by the thread.
		 */
		//=====================================================
		public Vector getFileSystems() {

			// The vector is returned as it stands, not as a copy.
			return (remoteFileSystems);

		} // End of getFileSystems


		//=====================================================
		// Method Description
		//
		/** 
		 * This method is used to add a file system to the list
		 * of file systems.
		 *
		 * @param file_system A file system to add.
		 *
		 * @return Nothing
		 */
		//=====================================================
		synchronized private void addFileSystems(String file_system) {

			// This is synchronized because the worker thread fills the vector while the caller may
			// read it after the join times out.
			remoteFileSystems.addElement(file_system);

		} // End of addFileSystems


		//=====================================================
		// Method Description
		//
		/**
		 * This method is used to retrieve the list of remote
		 * filesystems for the node.  We determine this based 
		 * on the presence of a ":/" or a leading "//" in the mounted
		 * filesystem entry, or on an AFS or DFS entry.

		 * @return Nothing
		 */
		//=====================================================	
		public void run() {

			Process pid = null;
			BufferedReader pid_output = null;
			// The -v flag is used on all systems except AIX.
			String mount_command = "mount -v";

			//Special case for AIX, which does not support -v
			if (os_name.equalsIgnoreCase("AIX")) {
				// AIX's mount does not accept -v, so the bare command is used there.
				mount_command = "mount";
			}

			// LANG=C keeps the mount output in its default layout for the field positions used
			// below.
			String[] command = new String[] {UNIX_SHELL, "-c", UNIX_LOCALE + " " + mount_command};

			try {
				// No environment is passed, so the child inherits this process's environment.
				pid = Runtime.getRuntime().exec(command, null);
				pid_output = createProcessReader(pid);

				String line;

				// On AIX, the first two lines of mount output are skipped as headers. When the
				// first field does not start with "/", it is a node name and the mount is remote:
				// its second field is skipped, and the third is kept as the mount point. For AFS
				// and DFS entries, the second field is the mount point.
				if (os_name.equalsIgnoreCase("AIX")) {
					//Skip the first two lines of output
					pid_output.readLine();
					pid_output.readLine();

					// On AIX, every remaining non-blank line is parsed as a mount entry.
					while ((line = pid_output.readLine()) != null) {
						line = line.trim();

						// Blank lines are skipped before tokenizing, since an empty line has no
						// first field.
						if (line.equals("")) continue;

						//The first, second and third fields contain the
						//node name, the mount point, and the FS type
						StringTokenizer st = new StringTokenizer(line, " \t\n\r\f");
						// Fields are split on any whitespace, so column alignment in the mount
						// output does not matter.
						String first_token = st.nextToken().trim();
						//AFS and DFS systems are remote
						if (first_token.startsWith("AFS") || first_token.startsWith("DFS")) {
							// For AFS and DFS entries, the mount point is the second field.
							addFileSystems(st.nextToken().trim());
						}
						else {

							//If the first token does not start with a slash
							//then it is the node name of a remote file
							//system.
							if (!first_token.startsWith("/")) {
								//Remote file system
								st.nextToken();
								// For a remote node entry, the second field is skipped and the
								// mount point is the third.
								addFileSystems(st.nextToken().trim());
							}

						}

					}

				}
				else {

					// Every line is tokenized, and its first field decides whether the entry is
					// remote.
					while ((line = pid_output.readLine()) != null) {

						line = line.trim();

						// Make sure that this is a remote file system of the
						// form /dir@system:/dir or //system/dir, or an AFS or DFS one.
						// All other filesystems have this entry removed.
						StringTokenizer st = new StringTokenizer(line, " \t\n\r\f");
						// A blank line has no first field, so this call would throw for it.
						String first_token = st.nextToken().trim();
						// Outside AIX, an entry counts as remote when its first field contains
						// ":/", starts with "//", or starts with AFS or DFS. The second field is
						// skipped, and the third is kept as the mount point.
						if (first_token.indexOf(":/") == -1 && !first_token.startsWith("//")
								&& !first_token.startsWith("AFS") && !first_token.startsWith("DFS")) {
							// Entries that do not look remote are skipped.
							continue;
						}

						// this is a special remote filesystem, so add the
						// remote filesystem into the list of remote mounted systems
						st.nextToken();
						// The second field is skipped, and the mount point is the third.
						addFileSystems(st.nextToken().trim());

					}

				}

				// A non-zero exit only logs a warning. File systems already parsed are kept.
				int rc = pid.waitFor();

				if (rc != 0){
					logError("HCVUU0005W: Unable to run the {0} command."
					         , new Object[] { mount_command });
				}

			}
			catch (Exception e) {
				// Any failure is logged and stored for the caller to rethrow.
				logError("HCVUU0005W: Unable to run the {0} command."
				         , new Object[] { mount_command });

				// store away the exception
				exceptionAccessor(e);

			}
			finally {
				// Closing errors are ignored, so a cleanup failure cannot replace the stored
				// exception.
				try {
					if (pid_output != null)
						pid_output.close();
					// The process is destroyed after its output has been read.
					if (pid != null)
						pid.destroy();
				}
				catch (Exception e) { }
			}

		} // End of run

	} // End of MountedFileSystemsThread class


	//=========================================================
	// Method Description
	//
	/**
	 * This method tests to determine if the specified file is 
	 * located on a file system that should be ignored. 
	 *
	 * @param fName A file name to check.
	 * @param remoteSystems A list of remote file systems.
	 * @param scanLocal Whether the collector should scan local files systems
	 * @param scanRemote Whether the collector should scan remote file systems
	 *
	 * @return A boolean value indicating if the file should be ignored.
	 **/
	//=========================================================

	private static boolean shouldIgnoreFile(String fName, String[] remoteSystems, boolean scanLocal, boolean scanRemote) {

		boolean remote_file = false;

		// A file is remote when it is a remote mount point or lies below one.
		for (int i = 0; remoteSystems != null && i < remoteSystems.length; i++) {
			if ((fName + "/").startsWith(remoteSystems[i] + "/")) {
				remote_file = true;
			}
		}

		// Remote not desired and its a remote file.
		if (!scanRemote && remote_file) {

			// A remote file with remote scanning off is ignored.
			return (true);
		}
		// Local not desired and it is not a remote file.
		else if (!scanLocal && !remote_file) {

			// A local file with local scanning off is ignored.
			return (true);
		}

		return (false);
	}


	//=========================================================
	// Method Description
	//
	/**
	 * This method tests to determine if the specified file is 
	 * located on a file system that should be ignored. 
	 *
	 * @param file A file to check.
	 * @param remoteSystems A list of remote file systems.
	 * @param scanLocal Whether the collector should scan local files systems
	 * @param scanRemote Whether the collector should scan remote file systems
	 *
	 * @return A boolean value indicating if the file should be ignored.
	 **/
	//=========================================================

	private static boolean shouldIgnoreFile(File file, String[] remoteSystems, boolean scanLocal, boolean scanRemote) {

		// Each ignored path is logged, unlike the String overload, which only returns the result.
		boolean ignoreFile = false;
		boolean foundRemote = false;

		if (remoteSystems != null) {
			// The first mount point that matches ends the search.
			for (int i = 0; i < remoteSystems.length; i++) {
				if ((file.toString() + "/").startsWith(remoteSystems[i] + "/")) {
					foundRemote = true;
					break;
				}
			}
		}
		// Ignoring a file also logs a warning naming its file system kind.
		if (foundRemote) {
			if (!scanRemote) {
				log.warn(file.getAbsolutePath() + " directory is on remote file system and hence will be ignored.");
				logError("HCVUU0004W: Unable to process the specified file: "
				         + "{0}. The file is located on a {1} file system "
				         + "and processing for that type of file system is not enabled."
				         , new Object[] {file.getAbsolutePath(), "Remote"});
				ignoreFile = true;
			}
		} else {
			if (!scanLocal) {
				log.warn(file.getAbsolutePath() + " directory is on local file system and hence will be ignored.");
				logError("HCVUU0004W: Unable to process the specified file: "
				         + "{0}. The file is located on a {1} file system "
				         + "and processing for that type of file system is not enabled."
				         , new Object[] {file.getAbsolutePath(), "Local"});
				ignoreFile = true;
			}
		}
		// A file is ignored only when its file system kind is disabled.
		return ignoreFile;
	}


	//=========================================================
	// Method Description
	//
	/**
	 * This method tests to determine if the specified file is 
	 * located on a remote or a local file system.
	 *
	 * @param file A file to check.
	 * @param remoteSystems A list of remote file systems.
	 *
	 * @return REMOTE if this is a mapped file system, else 
	 * LOCAL.
	 **/
	//=========================================================

	private static short getFileLocation(File file, String[] remoteSystems)
		throws Exception {

		// With no remote list, every file counts as local.
		short fileLocation = LOCAL;

		if (remoteSystems != null) {
			// The first mount point that matches ends the search.
			for (int i = 0; i < remoteSystems.length; i++) {
				if ((file.toString() + "/").startsWith(remoteSystems[i] + "/")) {

					fileLocation = REMOTE;
					break;
				}
			}
		} else {
			return LOCAL;
		}

		// The result is REMOTE when the path is a mount point or lies below one.
		return fileLocation;

	} // End of getFileLocation


	//=========================================================
	// Method Description
	//
	/**
	 * This method collects the specified directory and its
	 * subdirectories that should be listed, descending
	 * recursively into the subdirectories.
	 *
	 * @param dir The directory to crawl.
	 * @param remoteSystems A list of remote file systems.
	 * @param scanLocal Whether the collector should scan local files systems
	 * @param scanRemote Whether the collector should scan remote file systems
	 * @param validFiles A collection receiving the valid directories.
	 * @param scanThroughtLinks Whether subdirectories that are links should be scanned or skipped.
	 * 
	 * @return Nothing.
	 **/
	//=========================================================

	private static void getValidSubdirs(File dir, String[] remoteSystems, boolean scanLocal, boolean scanRemote, Collection validFiles, boolean scanThroughtLinks)
		throws Exception {

		// dir.list() returns null when the path is not a readable directory. Such a directory is
		// neither listed nor crawled.
		String[] children = dir.list();

		if (children == null) {

			return;
		}

		short dirLocation = LOCAL;

		// The directory's location decides whether it is queued at all.
		dirLocation = getFileLocation(dir, remoteSystems);

		// local file system
		if (dirLocation == LOCAL) {

			// When links are followed, the start directory is recorded first. This keeps links
			// inside it from walking back into it.
			if (scanThroughtLinks) {
				
				if (scanLocal) {

					// An absolute path that equals the canonical path means no link was followed
					// to reach the directory.
					if (dir.getAbsolutePath().equals(dir.getCanonicalPath())) {						
						// The start directory is marked as visited before its children are
						// examined.
						scannedDirectories.put(dir.getCanonicalPath(), new String("directory"));
					}
					else {
						// A linked start directory is marked as a link but is still queued under
						// its canonical path.
						scannedDirectories.put(dir.getCanonicalPath(), new String("link"));
					}

					// The canonical path is queued, so a linked start directory is listed under
					// its real location.
					validFiles.add(dir.getCanonicalPath());
				}
				else {
					// With local scanning off, a local start directory is reported, not listed,
					// though its children are still examined.
					logError("HCVUU0004W: Unable to process the specified file: "
						+ "{0}. The file is located on a {1} file system "
						+ "and processing for that type of file system is not enabled."
						, new Object[] {dir.getAbsolutePath(), "Local"});
				}
			} else {
				
				if (scanLocal) {
					// Without link following, nothing is recorded, and repeats are avoided only by
					// not entering links.
					validFiles.add(dir.getCanonicalPath());
				} else {
					logError("HCVUU0004W: Unable to process the specified file: "
						+ "{0}. The file is located on a {1} file system "
						+ "and processing for that type of file system is not enabled."
						, new Object[] {dir.getAbsolutePath(), "Local"});
				}

			}
			

		} else if (scanRemote) {	// remote File originally selected for processing
			// A remote directory is queued only when remote scanning is on, but its children are
			// still examined either way.
			validFiles.add(dir.getCanonicalPath());
		}


		// Children are examined in the order dir.list() returns them.
		File child = null;
		// Children are built under dir's canonical path, so a child's path passes through a link
		// only when the child itself is one.
		File canonicalDir = dir.getCanonicalFile();
		boolean ignoreChild = false;
	
		short childLocation = LOCAL;
		
		for (int i = 0; i < children.length; i++) {

			// The crawl stops as soon as a listing has reached a limit.
			if (scan_Stop) return;

			// Empty or null child names are skipped before any File is built from them.
			if (children[i] == null ||
				children[i].length() == 0) {

				continue;
			}

			child = new File (canonicalDir, children[i]);

			// Each child's location is computed before its type is checked.
			childLocation = getFileLocation(child, remoteSystems);
		
			// Remote subdirectories are skipped only when remote scanning is off. Local ones are
			// still crawled when local scanning is off, so that remote mounts below them are
			// found.
			if (child.isDirectory()) {

				ignoreChild = false;
				// A remote subdirectory is skipped when remote scanning is off.
				if (!scanRemote) {
					if (childLocation == REMOTE) {
						ignoreChild = true;
					}
				}

				if (!ignoreChild) {

					// scannedDirectories is keyed by canonical path. A directory reached again,
					// through a link or a cycle, is not crawled twice. The map is recreated at the
					// start of every recursive scan.
					if (scanThroughtLinks && !scannedDirectories.containsKey(child.getCanonicalPath())) {
					
						
						// An absolute path that equals the canonical path means the child is not a
						// link.
						if (child.getAbsolutePath().equals(child.getCanonicalPath())) {
							scannedDirectories.put(child.getCanonicalPath(), new String("directory"));
							// The child is marked as visited before descending, which prevents
							// loops.
							getValidSubdirs(child, remoteSystems, scanLocal, scanRemote, validFiles, scanThroughtLinks);
						}
						else {
							// A linked child is marked and crawled once under its canonical path.
							scannedDirectories.put(child.getCanonicalPath(), new String("link"));
							getValidSubdirs(child, remoteSystems, scanLocal, scanRemote, validFiles, scanThroughtLinks);
						}
						
					}
					else {
						// When links are not followed, the crawl only descends into children whose
						// absolute and canonical paths agree. Children reached through a symbolic
						// link are not descended into.
						if (!scanThroughtLinks) {
							if (child.getAbsolutePath().equals(child.getCanonicalPath())) {					
								// Only children that are not links are descended into when links
								// are not followed.
								getValidSubdirs(child, remoteSystems, scanLocal, scanRemote, validFiles, scanThroughtLinks);
							}
							else {
								// When local scanning is off, a linked subdirectory is not
								// crawled, but its parent directory is queued for listing.
								if (!scanLocal && !validFiles.contains(canonicalDir.getPath())) {
									// The parent is queued once so that, with local scanning off,
									// entries found below it are still listed.
									validFiles.add(dir.getCanonicalPath());
								}
							}
						}
					}
				}

			} else {

                if (scanRemote) {
	                // When only remote scanning is enabled, a local directory is still listed if
	                // it directly holds a remote entry, so that entry gets reported.
	                if (childLocation == REMOTE
		                && (!scanLocal) 
		                && dirLocation == LOCAL && !validFiles.contains(canonicalDir.getPath())) {
		                // The parent is listed so that the remote entry inside it appears in the
		                // results.
		                validFiles.add(dir.getCanonicalPath());
	                }
                }
			}
		}

	} // End of getValidSubdirs


	
	/**
	 * This formats the message with its parameters and logs it at error level.
	 */
	private static final void logError(String defMsg, Object[] theParams)
	{
		String text = "";

		// MessageFormat is applied only when the text holds a placeholder.
		if (defMsg.indexOf("{") != -1) {
			text = MessageFormat.format(defMsg, theParams);
		}

		// The message is logged at error level.
		log.error(text);
	}


	
	/**
	 * This formats the text with its parameters and logs it at info level to the given logger.
	 */
	private static final void logInfo(String aInfo, Object[] theParams, Logger aLog)
	{
		String text = aInfo;

		// Texts without a placeholder are logged unchanged.
		if (text.indexOf("{") != -1) {
			text = MessageFormat.format(text, theParams);
		}

		// The message is logged at info level.
		aLog.info(text);
	}
	
	

	/**
	 * This method parses attributes in a ls line and return a array with values:
	 * 0: file name
	 * 1: unix rights
	 * 3: owner name
	 * 4: group name
	 * 5: size
	 *
	 * @return Array with attributes
	 */
	private static Object[] parseLsLine(String line)
	    throws NoSuchElementException {
	    
	    // Slot 2 is never filled here. Callers compute the octal form from slot 1 themselves. A
	    // missing field makes a nextToken call throw NoSuchElementException, which callers catch
	    // per line.
	    Object[] ret_val = new Object[6];
	    
            StringTokenizer st = new StringTokenizer(line);

            // The first token holds the rights, possibly with the link count attached.
            String rights = st.nextToken();

            // the link count may directly follow the rights; strip the trailing digits
            if (rights.length() > 11) {
                int idx;
                for (idx = rights.length() - 1; idx >= 0; idx--) {
                        char ch = rights.charAt(idx);
                        if (ch < '0' || ch > '9') break;
                }
                rights = rights.substring(0, idx + 1);
            } else {
                // When rights and link count are separate tokens, the link count token is skipped.
                st.nextToken();  // Skip: number of links
            }

            // Rights are padded to exactly 11 characters, so a 10-character string such as
            // "-rw-r--r--" becomes "-rw-r--r-- ". fileAttributeMatch compares a filter pattern of
            // 10 or 11 characters with it position by position.
            ret_val[PERMISSIONS_TEXT] = rights.length() == 10 ? rights + " " : rights;

            // The owner and group follow the link count.
            ret_val[OWNER] = st.nextToken();
            ret_val[GROUP] = st.nextToken();

            // the size may be preceded by non numerical fields
            int count = 0;
            // The size is the first token that parses as a number, and at most 50 tokens are
            // tried. A token containing a comma is a device number, which leaves the size null. If
            // such a token ends with the comma, the minor number follows as a separate token and
            // is consumed too.
            while (st.hasMoreTokens() && ++count <= 50) {
                String szSize = st.nextToken();
                try {
                    ret_val[SIZE] = new Long(szSize);
                } catch (NumberFormatException ex) {

                    // skip device no for char and block devices (file size for such file is absent)
                    if (szSize.indexOf(",") >= 0) {
                        // Character and block devices show a device number where the size would
                        // be.
                        log.debug("size: dev no (skip): '" + szSize + "'");
                        // minor device may be separate by space, try to skip
                        if (szSize.endsWith(",")) {
                            String temp = st.nextToken();
                            log.debug("size: minor dev no (skip): '" + temp + "'");
                        }
                        ret_val[SIZE] = null;
                        break;
                    } else {
                        // Non-numeric columns before the size are skipped.
                        log.debug("size: non numerical val skip '" + szSize + "'");
                        continue;
                    }
                }
                // The first numeric token ends the size search.
                break;
            }
            
            // The month and day tokens are read only to move past them.
            String temp = st.nextToken(); // date, month
            
            temp = st.nextToken();  // date, day
            // The name starts empty until it is read below.
            String temp_file_name = "";
            
            // After the month and day tokens comes either a time or year token, or, when it starts
            // with "/", the file name itself. Only in the first case is the next token read as the
            // name.
            temp = st.nextToken(); // may be time or filename
            if (!temp.startsWith("/")) {
                // The next token is taken as the start of the file name.
                temp_file_name = st.nextToken(); //file name
            } else {
                temp_file_name = temp;
            }

            // check remain part for space separated file name, cut a link target
             int count2 = 0;
             // Remaining tokens are appended, up to 50, and this normally runs once because the
             // delimiters change.
             while (st.hasMoreTokens() && ++count2 <= 50) {
                 // Switching the delimiters to line breaks only returns the whole rest of the
                 // line, leading space included, as one token. This keeps names that contain
                 // spaces. For a symbolic link, everything from " ->" onwards is cut off, so only
                 // the link name remains.
                 temp_file_name += st.nextToken("\n\r");
                 // Only the first " ->" is used as the cut point.
                 int linkIndex = temp_file_name.indexOf(" ->");
                 if (linkIndex != -1) {
                    temp_file_name = temp_file_name.substring(0, linkIndex);
                 }
             }

            // Slot 0 may still be relative, and callers resolve it against the listing root.
            ret_val[FILENAME] = temp_file_name;            
            return ret_val;
	}



	/**
	 * Error output is consumed in the background so a full error pipe cannot stall the process.
	 * Only standard output is returned.
	 */
	private static BufferedReader createProcessReader(Process pid) throws IOException {
		StreamSucker.eatErrorStream(pid, "/bin/ls: ");

		return new BufferedReader(new InputFixableStreamReader(pid.getInputStream()));
	}
	
	/**
	 * These names appear as FILENAME in the limit marker records.
	 */
	private static final String WARN_MAX_SCAN_EXCEED = "MAX_SCAN exceeded";
	private static final String WARN_MAX_RETURN_EXCEED = "MAX_RETURN exceeded";


	/**
	 * This collection runs ls on directories in batches as they are added, and holds the parsed
	 * file records.
	 */
	static class FilteredCollection extends AbstractCollection
	{
		/**
		 * Max length cmd line, for run in one part
		 */
		final static int MAX_CMD_LEN = 2000;
		/**
		 * This is the number of characters reserved per name for the quotes and the trailing
		 * space.
		 */
		final static int ADDCHARLEN = "\"\" ".length();

		/**
		 * The ls options are fixed once when the class loads, including the AIX "e" flag.
		 */
		static String LS_OPTIONS = UNIX_LOCALE + " " + LS_LOCATION + " " + LS_FLAGS_FILES + (isAIX() ? LS_ACL_AIX_FLAG : "") + " ";

	    /**
	     * Parsed records accumulate here in order.
	     */
	    private LinkedList results = new LinkedList();
	    /**
	     * The first exception thrown during add is kept here.
	     */
	    private Exception deferredException;

	    /**
	     * The start directory is the fallback root for a headerless listing.
	     */
	    private File startDir;
	    /**
	     * The path of the single pending directory, or null when there are several.
	     */
	    private String firstElem;
	    /**
	     * This buffer holds the quoted directory names waiting for the next ls run.
	     */
	    private StringBuffer dirListLine = new StringBuffer(MAX_CMD_LEN + 100);
	    private Vector excluded;
		private String perm_filter;
		private String owner_filter;
		private String group_filter;
		private boolean isSize;
		private boolean scanLocal;
		private boolean scanRemote;
		private int maxScan;
		private int maxReturn;
		private String[] remoteSystems;

	    /**
	     * The filters and limits are stored once and applied to every batch.
	     */
	    FilteredCollection(File dir, Vector excluded, String perm_filter, String owner_filter, String group_filter, 	boolean isSize, boolean scanLocal, boolean scanRemote, int maxScan, int maxReturn, String[] remoteSystems)
				throws IOException
	    {
	        startDir = dir;
	        this.excluded = excluded;
			this.perm_filter = perm_filter;
			this.owner_filter = owner_filter;
			this.group_filter = group_filter;
			this.isSize = isSize;
			this.scanLocal = scanLocal;
			this.scanRemote = scanRemote;
			this.maxScan = maxScan;
			this.maxReturn = maxReturn;
			this.remoteSystems = remoteSystems;

			// The scan counters and the stop flag are static and shared, so each new collection
			// resets them. scan_ProcessedDirs is not reset here.
			scan_Stop = false;
			scan_ProcessedFiles = 0;
			scan_FilesReturn = 0;
			scan_runAndParse_Dot = true;
	    }

	    public Iterator iterator()
	    {
	        // Only parsed records and limit markers are iterated, never the queued directory
	        // names.
	        return results.iterator();
	    }

	    /**
	     * The size counts parsed records and limit markers only.
	     */
	    public int size()
	    {
	        return results.size();
	    }

	    /**
	     * getValidSubdirs feeds directory names through this method. Each name is queued for an ls
	     * call, not stored, so the collection's contents are the parsed file records. The method
	     * therefore always returns false. Once a limit has stopped the scan, further directories
	     * are refused.
	     */
	    public boolean add(Object dir)
	    {
	    	// Once the scan has stopped, further directories are refused and not queued.
	    	if (scan_Stop) return false;

	    	try {
				// Every directory offered counts, even if it is later excluded.
				scan_ProcessedDirs++;
	    		return add((String) dir);

	    	} catch (Exception ex) {
	    		// deferred exception throw behaviour
	    		if (deferredException == null) {
	    			deferredException = ex;
	    		} else {
	    			// nothing more can be done here, so print stack trace and go on.
	    			ex.printStackTrace();
	    		}
	    	}
	    	return false;
	    }


	    /**
	     * Checked exceptions from running a batch propagate to the public add, which defers them.
	     */
	    private boolean add(String dirName) throws IOException, LocalizedException, InterruptedException {

	        // Empty names are dropped here rather than passed to ls.
	        if (dirName == null || dirName.length() == 0) return false;

	    	if (excluded != null) {
	    	// loop through excluded files
		    	for (int i = 0; i < excluded.size(); i++) {
		    		// A queued directory equal to or below an excluded path is dropped before it
		    		// reaches the ls command line.
		    		String exName = (String) excluded.get(i);
		    		// An exact match with an excluded path drops the directory.
		    		if (dirName.equals(exName)) return false;
		    		// A directory below an excluded path is dropped.
		    		if (dirName.startsWith(exName) &&  (dirName.startsWith((exName + "/")))) return false;
		    	} // end for loop through excluded files
	    	}

	    	// Each queued name costs its length plus about three characters for the quotes and the
	    	// separating space. The pending list is run before it would pass MAX_CMD_LEN, which
	    	// keeps every shell command line near 2000 characters or less.
	    	if (dirListLine.length() + ADDCHARLEN + dirName.length() > MAX_CMD_LEN) flush();

	    	// firstElem is kept only while the pending list holds a single directory. Once a
	    	// second directory joins, ls prints headers, and the single-directory root must no
	    	// longer be used.
	    	if (dirListLine.length() == 0) {
	    		firstElem = dirName;
	    	} else {
	    		firstElem = null;
	    	}
			// Names are quoted so that spaces or quotes in a path reach ls as a single argument.
			dirListLine.append(shellQuote(dirName)).append(" ");

	    	// Each queued directory is logged at debug level.
	    	log.debug("Scan dir: " + dirName);
	    	// No element is stored here, so size counts only parsed records.
	    	return false;
	    }

	    /**
	     * This builds a marker record whose size holds the limit that was reached.
	     */
	    private void addSpecialFile(String name, int size) {
			Object[] record = new Object[7];
			record[PERMISSIONS_TEXT] = "";
			record[PERMISSIONS_OCTAL] = "";
			record[OWNER] = "";
			record[GROUP] = "";
			// The size slot holds the limit that was reached.
			record[SIZE] = new Long(size);
			record[FILENAME] = name;
			// A marker record is the only kind with seven slots, and FILE_EXISTS sets it apart
			// from real entries.
			record[FILE_EXISTS] = FILE_EXISTS_FALSE;
			results.add(record);
	    }


		/**
		 * This final flush is skipped once a limit has stopped the scan. Marker records are added
		 * when maxReturn or maxScan was reached. Each marker has 7 slots: FILE_EXISTS is
		 * FILE_EXISTS_FALSE, SIZE holds the limit, and FILENAME holds the warning text.
		 */
		public void flush(boolean addSpecialFiles) throws IOException, LocalizedException, InterruptedException
		{
			// The pending list is not run again once a limit has stopped the scan.
			if (!scan_Stop) flush();

			// These checks use the same comparisons as runAndParse, so a marker appears exactly
			// when that limit ended the scan.
			if (maxReturn > 0 && scan_FilesReturn >= maxReturn) {
				// This marker is added when maxReturn was reached.
				addSpecialFile(WARN_MAX_RETURN_EXCEED , maxReturn);
			}
			if (maxScan > 0 && scan_ProcessedFiles > maxScan) {
				// This marker is added when maxScan was exceeded.
				addSpecialFile(WARN_MAX_SCAN_EXCEED, maxScan);
			}
		}

	    /**
	     * Running the pending list and then clearing it keeps every directory listed exactly once,
	     * and firstElem is cleared with it.
	     */
	    public void flush() throws IOException, LocalizedException, InterruptedException {
			if (dirListLine.length() > 0) {
			    // The command string combines the fixed options with the quoted directory names.
			    String[] command = {UNIX_SHELL, "-c", LS_OPTIONS + " " + dirListLine.toString() };
				runAndParse(command, startDir, excluded, perm_filter, owner_filter, group_filter,
				            isSize, scanLocal, scanRemote, results, remoteSystems, firstElem, maxScan, maxReturn);
			}
			// The buffer is cleared even when it was already empty.
			dirListLine.setLength(0);
			// After a flush, the single-directory root no longer applies.
			firstElem = null;

			// Progress is logged after every flush.
			log.debug("FLUSH " + scan_FilesReturn + "/" + scan_ProcessedFiles + "(" + scan_ProcessedDirs + ")");
		}

	    public void checkDeferredException() throws Exception
	    {
	        // The first exception from the crawl surfaces here, after the crawl has finished.
	        if (deferredException != null) throw deferredException;
	    }
	}


	/**
	 * These counters reflect the most recent collection-based scan. scan_ProcessedDirs keeps
	 * growing across scans, because only the other counters are reset.
	 */
	public static int getProcessedFiles() {
		return scan_ProcessedFiles;
	}

	/**
	 * This counter is never reset.
	 */
	public static int getProcessedDirs() {
		return scan_ProcessedDirs;
	}

	/**
	 * This counter is reset per collection-based scan.
	 */
	public static int getFilesReturn() {
		return scan_FilesReturn;
	}
	
}
