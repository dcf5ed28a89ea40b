/*
 * Discovers DB2 installations, instances, versions, audit settings and fenced user IDs on
 * Unix-like hosts. It runs shell commands and collector scripts through DB2CmdExecutor and parses
 * their text output. Product directories come from the registry dump, db2ls, the Linux or AIX
 * helper scripts, or fixed candidate paths. They feed db2greg and db2ilist runs that map instances
 * to product directories and home paths, and those maps in turn supply the escalating command
 * paths used for db2audit and db2level. Results live in Hashtable fields that later calls read,
 * reuse or add to, and getScannedShellCmdOutput changes the shell used by later product-directory
 * commands, so the order of calls matters. Version strings are split into DB2Server objects made
 * by the five-argument constructor, which only hold version parts and have no logger.
 */
package any.utils.DB2;

import com.ibm.jac.LocalizedException;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The class has two roles. Built with a logger, it runs the discovery commands and keeps their
 * results in its fields. Built with five version parts, it only holds one parsed version: its
 * logger stays null, so none of the command methods may be called on such an object.
 */
public class DB2Server {

    /**
     * Run as <product dir>/bin/db2ilist in the fallback of getAllInstances and in
     * getProductDirPerInstance. Each output line that has no inner space after trimming is taken
     * as an instance name, and the line is stored as printed.
     */
    private static final String DB2_INSTANCES_CMD = "db2ilist";

    /**
     * Shell used for the product-directory commands and the scan scripts. getScannedShellCmdOutput
     * overwrites it with the first line that scan_shell.sh prints, so calling that method first
     * changes the shell of every later such command on this object.
     */
    private String DB2_UNIX_CMD = "/bin/sh";

    /**
     * Prefix that getFencedIDs joins directly with the instance name, so the trailing space is
     * what separates the two words of the resulting command.
     */
    private String DB2_SWITCH_INSTANCE_CMD = "su - ";

    /**
     * Run once per instance. Any output line holding a quoted "DB2 v..." token supplies that
     * instance's version.
     */
    private static final String DB2_DBLEVEL_CMD = "db2level";

    /**
     * Absolute path that getDB2LSCmdOutput checks with File.exists before running anything, so
     * hosts without this file skip db2ls entirely and get a null result.
     */
    private static final String DB2_DBLS_CMD = "/usr/local/bin/db2ls";

    /**
     * Base name of the audit tool. The audit fallbacks either prefix it with <instance home>/adm/
     * or <product dir>/adm/, or run it bare without the shell wrapper.
     */
    private static final String DB2_DBAUDIT_CMD = "db2audit";

    private static final String COMMON_MESSAGE_CATALOG =
        "com.ibm.jac.msg.CollectorMessages";

    /**
     * Set only by the logger constructor. Every discovery method logs through it without a null
     * check, so the five-argument version holders, which leave it null, must never reach those
     * methods.
     */
    public Logger theLog = null;

    /**
     * Filled once from the os.name property by the static initializer. Methods choose between
     * Linux, AIX and other-system branches by comparing its start with "Linux" and "AIX".
     */
    private static String systemOS = null;

    public String[] theProductDir = null;

    /**
     * Maps instance name to DB2Instance. The first getAllInstances call creates it, and it stays
     * non-null afterwards, even when no instance was found.
     */
    private Hashtable db2Instances = null;

    /**
     * Recreated by every getProductDirPerInstance call. It maps each db2ilist output line to the
     * product directory whose db2ilist printed it.
     */
    private Hashtable db2InstPerProdDir = null;

    /**
     * Maps instance name to a table of audit parameter name and value. parseDB2AuditOutput fills
     * it and getAuditSettings returns it.
     */
    private Hashtable db2Audit = null;

    /**
     * Covers the same instances as db2Audit, but the inner keys are "0", "1", ... in the order the
     * colon-bearing lines appeared. getAuditSettings2 returns it.
     */
    private Hashtable db2AuditNumbered = null;

    private DB2Version version = new DB2Version();

    /**
     * Holds "major.minor.modification.build" for version holders only. The fix pack is left out of
     * it and kept in fPack.
     */
    private String versionString = null;

    /**
     * Maps instance name to a version-holder DB2Server. Every parse in
     * parseDB2VersionForGetProductVersion writes here, and getVersionHash and getVersionHashtable
     * read it.
     */
    private Hashtable versionHash = null;

    /**
     * Receives exactly the same entries as versionHash, since both maps are written together for
     * each parsed instance.
     */
    private Hashtable versionHashForDump = null;

    private static String CHAR_QUOTE = "\"";

    private static String CHAR_BSLASH = "\\";

    /**
     * Maps instance name to a five-part version string. getProductVersion replaces it with a fresh
     * map, while getDB2LevelCmdOutputForDump creates it only when it is null and otherwise adds to
     * it.
     */
    private Hashtable theDB2VersionPerInstance = null;

    /**
     * Collects raw db2level versions (the reported version plus ".0") across calls of
     * getProdVersPerInstIfDb2gregNotFindsIt, so each call re-parses every instance seen so far.
     */
    private Hashtable theDB2VersPerInstIfDb2gregNotFindsIt =
        new Hashtable();

    /**
     * Holds the parsed version holders built from the map above. It is the value
     * getProdVersPerInstIfDb2gregNotFindsIt returns.
     */
    private Hashtable theDB2VersPerInstIfDb2gregNotFindsItHash =
        new Hashtable();

    /**
     * Separator that getFencedIDs searches for; the fenced user ID starts right after the first
     * one.
     */
    protected static final String COLON = ":";

    /**
     * This field and the next four are set only by the five-argument constructor and are read
     * through the getters. Objects built with a logger leave all of them null.
     */
    private String majorVersion;

    private String minorVersion;

    private String fPack;

    private String modificationLevel;

    private String buildNumber;

    /*--------------------------------*
     * Constructor(s)                 *
     *--------------------------------*/
    public DB2Server(Logger forcedLog) {
        // Discovery objects are built here. Every command method logs through this logger, so the
        // argument must not be null.
        this.theLog = forcedLog;
    }

    public DB2Server(String aMajorVersion, String aMinorVersion,
        String aModificationLevel, String aBuildNumber, String aFixPack) {
        this.majorVersion = aMajorVersion;
        this.minorVersion = aMinorVersion;
        this.fPack = aFixPack;
        this.modificationLevel = aModificationLevel;
        this.buildNumber = aBuildNumber;
        // The version string leaves out the fix pack. It reads the buildNumber field, which is
        // assigned just above, so moving this statement before that assignment would put "null"
        // into the string.
        versionString =
            aMajorVersion + "." + aMinorVersion + "." + aModificationLevel
                + "." + buildNumber;
    }

    static {
        // Runs when the class loads, so systemOS is set before any method compares it. Those
        // methods read the field directly rather than calling getSystemOS.
        getSystemOS();
    }

    /**
     * Method used to identify the OS type.
     * @return The OS type.
     */
    public static String getSystemOS() {
        // Lazy fallback. Once the static initializer has stored the property, this only returns
        // the cached value.
        if (systemOS == null) {
            systemOS = System.getProperty("os.name");
        }
        return systemOS;
    }

    /**
     * Method used to get the product installation directory on AIX/Linux/Unix
     * systems.
     *
     * @param aDB2InstanceNamesHigherV8
     * @param anInstHomeDirPerInstance
     * @param aShell
     * @param aCollectorName
     * @return The product installation directory on supported systems
     *         (AIX/Linux/Unix).
     * @throws InterruptedException
     * @throws IOException
     * @throws LocalizedException
     */
    public String[] getProductDirectory(
        ArrayList aDB2InstanceNamesHigherV8,
        Hashtable anInstHomeDirPerInstance,
        String aShell,
        String aCollectorName)
        throws InterruptedException, IOException, LocalizedException {
        // Collects distinct product directories in two stages. First it parses the registry dump
        // of the first listed instance whose dump command produces output. Only when that yields
        // no I,DB2 line does it fall back to db2ls, then the Linux or AIX script, or the fixed
        // candidate paths on other systems. It returns null, not an empty array, when neither
        // stage finds anything.
        theLog.debug("getProductDirectory(). Start.");

        int count2 = -1;

        int theUnixProd9DirLength = 0;

        int theUnixProd8DirLength = 0;

        int theAIXProdDirLength = 0;

        int theUnixProdDirLength = 0;

        String[] theUnixProdDir = null;

        String[] theUnixProdDir2 = null;

        // Ordered list without duplicates: every add below is guarded by contains, so a path
        // reported by two sources appears once, in the order it was first found.
        ArrayList theUnixProdDirTemp =
            new ArrayList();

        ArrayList theUnixProdDirTemp2 =
            new ArrayList();

        ArrayList cmdOutputLines = null;

        // Receives the dump lines that start with "I,DB2,", with that six-character prefix
        // removed.
        ArrayList cmdOutputLinesF =
            new ArrayList();

        // Becomes non-zero once a dump yields any I,DB2 line. While it is still 0 after the
        // instance loop, the fallback sources are consulted.
        int theFlagCount = 0;

        String theInstanceName = null;

        String theInstancePath = null;

        ArrayList theInstancesHigherDB2V8 = aDB2InstanceNamesHigherV8;

        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);

        if ((theInstancesHigherDB2V8 != null)
            && (theInstancesHigherDB2V8.size() > 0)) {
            for (int j = 0; j < theInstancesHigherDB2V8.size(); j++) {
                String theInstName = null;
                if (theInstancesHigherDB2V8.get(j) != null)
                    theInstName = theInstancesHigherDB2V8.get(j).toString();
                // A fresh command array per instance, so the fallback path written into element 2
                // for one instance does not carry over to the next.
                String[] theUnixCommand2 = new String[3];
                theUnixCommand2[0] = aShell;
                theUnixCommand2[1] = "-c";
                // The first form leaves db2greg to be found on the search path. LANG=C fixes the
                // output locale so the comma parsing below sees a predictable format.
                theUnixCommand2[2] =
                    "\"" + aShell + " -c 'LANG=C db2greg -dump" + "'\"";

                try {
                    cmdOutputLines =
                        db2CmdExecutor.executeCmd(
                            theUnixCommand2,
                            theInstName,
                            null,
                            null,
                            null);
                } catch (SystemException sysEx) {
                    logInfo(
                        sysEx.getMessage(),
                        sysEx.getMessageParameters(),
                        theLog);
                    theLog.debug(sysEx.getCmdOutput());

                    // Only a SystemException leads to this retry with <instance home>/bin/db2greg,
                    // and only when the home map has an entry for the instance. A DB2Exception or
                    // any other exception is just logged, and cmdOutputLines keeps its previous
                    // value.
                    if ((anInstHomeDirPerInstance != null)
                        && (!anInstHomeDirPerInstance.isEmpty())) {
                        if (anInstHomeDirPerInstance.get(theInstName) != null) {
                            theInstancePath =
                                anInstHomeDirPerInstance
                                    .get(theInstName)
                                    .toString();
                            theUnixCommand2[2] =
                                "\""
                                    + aShell
                                    + " -c 'LANG=C "
                                    + theInstancePath
                                    + "/bin/db2greg -dump" + "'\"";
                            try {
                                cmdOutputLines =
                                 db2CmdExecutor.executeCmd(
                                    theUnixCommand2,
                                    theInstName,
                                    null,
                                    null,
                                    null);
                            } catch (SystemException sysEx1) {
                                logInfo(
                                    sysEx1.getMessage(),
                                    sysEx1.getMessageParameters(),
                                    theLog);
                                theLog.debug(sysEx1.getCmdOutput());
                            } catch (DB2Exception dbe1) {
                                logInfo(
                                    dbe1.getMessage(),
                                    dbe1.getMessageParameters(),
                                    theLog);
                                theLog.debug(dbe1.getCmdOutput());
                            } catch (Exception e1) {
                                theLog.debug(e1.getMessage());
                            }
                        }
                    }
                } catch (DB2Exception dbe) {
                    logInfo(
                        dbe.getMessage(),
                        dbe.getMessageParameters(),
                        theLog);
                    theLog.debug(dbe.getCmdOutput());
                } catch (Exception e) {
                    theLog.debug(e.getMessage());
                }

                // Any non-empty output ends the instance loop through the assignment to j below,
                // even if it contains no I,DB2 line. In that case theFlagCount stays 0 and the
                // fallback stage runs.
                if ((cmdOutputLines != null)
                    && (cmdOutputLines.size() > 0)) {
                    String theProductDirectory = null;

                    String theInstN = null;

                    String theStr = null;

                    for (int i = 0; i < cmdOutputLines.size(); i++) {
                        theStr = (String) cmdOutputLines.get(i);
                        theLog.debug(theStr);
                        // Only registry lines of kind I,DB2 are kept; substring(6) removes exactly
                        // the "I,DB2," prefix.
                        if (theStr.startsWith("I,DB2,"))
                            cmdOutputLinesF.add(theStr.substring(6));
                        theLog.debug("cmdOutputLinesF : " + cmdOutputLinesF);
                    }

                    if ((cmdOutputLinesF != null)
                        && (cmdOutputLinesF.size() > 0)) {
                        for (int i = 0; i < cmdOutputLinesF.size(); i++) {
                            int theSybmolsLength = 0;
                            // Each kept line needs at least six commas. With fewer, an indexOf
                            // returns -1 and substring throws, and because this parse is not
                            // inside a try, the exception leaves getProductDirectory.
                            theInstN =
                                ((String) cmdOutputLinesF.get(i))
                                    .trim()
                                    .substring(
                                        0,
                                        ((String) cmdOutputLinesF.get(i)).indexOf(
                                            ","));
                            theLog.debug("theInstN : " + theInstN);
                            theSybmolsLength = theInstN.length() + 1;
                            theInstN =
                                ((String) cmdOutputLinesF.get(i))
                                    .substring(theSybmolsLength);
                            theInstanceName =
                                theInstN.substring(0, theInstN.indexOf(","));
                            theLog.debug(
                                "theInstanceName : " + theInstanceName);
                            theSybmolsLength =
                                theSybmolsLength + theInstanceName.length() + 1;
                            theInstN =
                                ((String) cmdOutputLinesF.get(i))
                                    .substring(theSybmolsLength);
                            theLog.debug("theInstN : " + theInstN);
                            theInstN =
                                theInstN.substring(0, theInstN.indexOf(","));
                            theLog.debug("theInstN : " + theInstN);
                            theSybmolsLength =
                                theSybmolsLength + theInstN.length() + 1;
                            theInstN =
                                ((String) cmdOutputLinesF.get(i))
                                    .substring(theSybmolsLength);
                            theLog.debug("theInstN : " + theInstN);
                            theInstN =
                                theInstN.substring(0, theInstN.indexOf(","));
                            theLog.debug("theInstN : " + theInstN);
                            theSybmolsLength =
                                theSybmolsLength + theInstN.length() + 1;
                            theInstN =
                                ((String) cmdOutputLinesF.get(i))
                                    .substring(theSybmolsLength);
                            theLog.debug("theInstN : " + theInstN);
                            theInstN =
                                theInstN.substring(0, theInstN.indexOf(","));
                            theLog.debug("theInstN : " + theInstN);
                            theSybmolsLength =
                                theSybmolsLength + theInstN.length() + 1;
                            theInstN =
                                ((String) cmdOutputLinesF.get(i))
                                    .substring(theSybmolsLength);
                            theLog.debug("theInstN : " + theInstN);
                            theProductDirectory =
                                theInstN.substring(0, theInstN.indexOf(","));
                            theLog.debug(
                                "theProductDirectory : "
                                    + theProductDirectory);
                            if (!theUnixProdDirTemp
                                .contains(theProductDirectory))
                                theUnixProdDirTemp.add(theProductDirectory);
                        } // end for
                        // Incremented once per dump, not once per line. Any value above zero skips
                        // the whole fallback stage.
                        theFlagCount++;
                    }
                    // Pushes j to the end so the outer for loop stops after this instance: only
                    // the first instance with output is dumped and parsed.
                    j = theInstancesHigherDB2V8.size();
                }
            } // end for
        }

        // Fallback stage. Sources are merged in a fixed order: the db2ls result on every system
        // first, then the Linux script, the AIX script, or, on other systems, the fixed candidate
        // list.
        if (theFlagCount < 1) {
            theInstancesHigherDB2V8 = new ArrayList();
            String[] theUnixProduct9Directory =
                getUnixProduct9Directory(aShell);
            ArrayList cmdOutputLines2 = null;
            if ((theUnixProduct9Directory != null)
                && (theUnixProduct9Directory.length > 0)) {
                theUnixProd9DirLength = theUnixProduct9Directory.length;

                for (int i = 0; i < theUnixProd9DirLength; i++) {
                    if (!theUnixProdDirTemp
                        .contains(theUnixProduct9Directory[i]))
                        theUnixProdDirTemp.add(theUnixProduct9Directory[i]);
                }
            } // end if
            // getUnixProduct8Directory and getAIXProductDirectory also check the OS themselves and
            // return null elsewhere. These guards just avoid calling them on the wrong system.
            if (systemOS.startsWith("Linux")) {
                String[] theUnixProduct8Directory =
                    getUnixProduct8Directory(aShell, aCollectorName);
                if ((theUnixProduct8Directory != null)
                    && (theUnixProduct8Directory.length > 0)) {

                    theUnixProd8DirLength = theUnixProduct8Directory.length;

                    for (int i = 0; i < theUnixProd8DirLength; i++) {
                        if (!theUnixProdDirTemp
                            .contains(theUnixProduct8Directory[i]))
                            theUnixProdDirTemp.add(theUnixProduct8Directory[i]);
                    }
                } // end if
            } // end if

            if (systemOS.startsWith("AIX")) {
                String[] theAIXProductDirectory =
                    getAIXProductDirectory(aShell, aCollectorName);
                if ((theAIXProductDirectory != null)
                    && (theAIXProductDirectory.length > 0)) {

                    theAIXProdDirLength = theAIXProductDirectory.length;

                    for (int i = 0; i < theAIXProdDirLength; i++) {
                        if (!theUnixProdDirTemp
                            .contains(theAIXProductDirectory[i]))
                            theUnixProdDirTemp.add(theAIXProductDirectory[i]);
                    }
                } // end if
            } // end if

            // Systems other than AIX and Linux have no helper script here. Only those fixed
            // candidate directories that exist on disk are added.
            if ((!systemOS.startsWith("AIX")) && (!systemOS.startsWith("Linux"))) {
                String[] theUnixProductDirectory =
                    getUnixProductDirectory();

                if ((theUnixProductDirectory != null)
                    && (theUnixProductDirectory.length > 0)) {

                    theUnixProdDirLength = theUnixProductDirectory.length;

                    for (int i = 0; i < theUnixProdDirLength; i++) {
                        if (!theUnixProdDirTemp
                            .contains(theUnixProductDirectory[i]))
                            theUnixProdDirTemp.add(theUnixProductDirectory[i]);
                    }
                } // end if
            } // end if
        } // end if

        // Copies the ordered list into an exact-size array, keeping insertion order, and logs each
        // entry.
        if ((theUnixProdDirTemp != null) && (!theUnixProdDirTemp.isEmpty())) {
            theUnixProdDir = new String[theUnixProdDirTemp.size()];
            for (int i = 0; i < theUnixProdDirTemp.size(); i++) {
                theUnixProdDir[i] = (String) theUnixProdDirTemp.get(i);
                theLog.debug(
                    "getProductDirectory() - The detected DB2 product directory is: "
                        + theUnixProdDir[i]);
            }
        }

        theLog.debug("getProductDirectory(). End.");

        // Null when neither stage found a directory, so callers must check before iterating.
        return theUnixProdDir;
    }

    /**
     * Renders the complete stack trace into one string so that the whole trace lands in a single
     * error-level log entry instead of only the message.
     */
    private void logError(Throwable t) {
        CharArrayWriter caw = new CharArrayWriter();
        t.printStackTrace(new PrintWriter(caw));

        String printedStack = new String(caw.toCharArray());

        theLog.error(printedStack);
    }

    /**
     * For each instance the collector executes the command
     * "db2audit describe" and collects its output.
     *
     * If the command fails, it is retried from the instance home directory,
     * from the product installation directory and finally without a path.
     * When the audit facility is not configured the output starts with an
     * AUD0 message.
     *
     * @param db2CmdExecutor
     * @param aDB2InstanceNamesHigherV8
     * @param anInstHomeDirPerInstance
     * @param aShell :
     *            The shell (i.e. /bin/sh)
     * @param anIsDb2gregWorkable
     * @param aProductDirPerInst
     * @param anInstances :
     *            The instances
     * @param aCollectorName
     * @return A Hashtable containing the output lines of the
     *         <code>db2audit describe</code> command per instance, or null if
     *         no instance is found.
     * @throws LocalizedException
     * @throws InterruptedException
     * @throws IOException
     *
     * @see #parseDB2AuditOutput(Hashtable)
     */
    private Hashtable getDB2AuditCmdOutput(
        DB2CmdExecutor db2CmdExecutor,
        ArrayList aDB2InstanceNamesHigherV8,
        Hashtable anInstHomeDirPerInstance,
        String aShell,
        boolean anIsDb2gregWorkable,
        Hashtable aProductDirPerInst,
        Hashtable anInstances,
        String aCollectorName)
        throws LocalizedException, InterruptedException, IOException {
        // For each instance, runs db2audit describe and moves through up to four command forms on
        // SystemException. The forms are: the bare tool in the instance shell; <home>/adm or
        // <product dir>/adm; the product path or the bare quoted command; and finally the bare
        // quoted command. The first form that returns is stored under the instance name. Other
        // exceptions end the attempts for that instance, except InterruptedException, which is
        // logged and rethrown.
        theLog.debug("getDB2AuditCmdOutput(). Start.");

        theLog.debug("=============================================================");
        theLog.debug("aDB2InstanceNamesHigherV8 : " + aDB2InstanceNamesHigherV8);
        theLog.debug("anInstHomeDirPerInstance : " + anInstHomeDirPerInstance);
        theLog.debug("aProductDirPerInst : " + aProductDirPerInst);
        theLog.debug("anInstances : " + anInstances);
        theLog.debug("=============================================================");

        ArrayList cmdOutputLines = null;
        Hashtable result = new Hashtable();
        Hashtable ilist = null;
        Enumeration elist = null;

        // A non-empty caller map is used as given. Otherwise the instances come from
        // getAllInstances, whose result is cached on this object, and only the map's keys are used
        // here.
        if (anInstances != null && (!anInstances.isEmpty())) {
            ilist = anInstances;
        } else {
            ilist = getAllInstances(aDB2InstanceNamesHigherV8,
                anInstHomeDirPerInstance, aShell, anIsDb2gregWorkable,
                aProductDirPerInst, aCollectorName);
        }
        theLog.debug("ilist = " + ilist);

        String theInstancePath = null;

        String theProdDirPath = null;

        boolean theFlag = false;

        if (ilist != null) {
            elist = ilist.keys();
        } else {
            theLog.info("HCVHC0200W: No DB2 instance is configured on the client system.");
            return null;
        }

        theLog.debug("elist = " + elist);
        int count = 0;
        while (elist.hasMoreElements()) {
            // A fresh array per instance, since the retries below overwrite element 2 and reusing
            // it would carry the last fallback into the next instance.
            String[] theUnixCommand = new String[3];
            theUnixCommand[0] = aShell;
            theUnixCommand[1] = "-c";
            // LANG=en_US pins the language of the tool's output, so the message text that
            // parseDB2AuditOutput inspects does not vary with the host locale.
            theUnixCommand[2] = "\"" + aShell + " -c 'LANG=en_US " + DB2_DBAUDIT_CMD + " describe'\"";
            count++;
            String theInstanceName = (String) elist.nextElement();
            theFlag = false;
            try {
                cmdOutputLines =
                    db2CmdExecutor.executeCmd(
                        theUnixCommand,
                        theInstanceName,
                        null,
                        null,
                        null);
                // Hashtable rejects null values. If executeCmd ever returned null, this put would
                // throw a NullPointerException; the final catch would log it and the instance
                // would get no entry.
                result.put(theInstanceName, cmdOutputLines);
            } catch (SystemException sysEx) {
                logInfo(sysEx.getMessage(), sysEx.getMessageParameters(), theLog);
                theLog.debug(sysEx.getCmdOutput());

                // Chooses the second form. The instance home takes precedence over the product
                // directory. When neither map has the instance, the bare quoted command without
                // the shell wrapper is used.
                if (anInstHomeDirPerInstance != null
                        && (!anInstHomeDirPerInstance.isEmpty())) {
                    if (anInstHomeDirPerInstance.get(theInstanceName) != null) {
                        theInstancePath = anInstHomeDirPerInstance.get(theInstanceName).toString();

                        theUnixCommand[2] =
                            "\"" + aShell + " -c 'LANG=en_US "
                                + theInstancePath + "/adm/" + DB2_DBAUDIT_CMD
                                + " describe'\"";
                    } else if (aProductDirPerInst != null && (!aProductDirPerInst.isEmpty())) {
                        if (aProductDirPerInst.get(theInstanceName) != null) {
                            theProdDirPath = aProductDirPerInst.get(theInstanceName).toString();

                            theUnixCommand[2] =
                                "\"" + aShell + " -c 'LANG=en_US "
                                + theProdDirPath + "/adm/" + DB2_DBAUDIT_CMD
                                + " describe'\"";
                        } else {
                            theUnixCommand[2] =
                                "\"" + DB2_DBAUDIT_CMD
                                    + " describe" + "\"";
                            // theFlag marks that the bare-name fallback has already been tried for
                            // this instance.
                            theFlag = true;
                        }
                    } else {
                        theUnixCommand[2] =
                            "\"" + DB2_DBAUDIT_CMD
                                + " describe" + "\"";
                        theFlag = true;
                    }
                } else if (aProductDirPerInst != null && (!aProductDirPerInst.isEmpty())) {
                    if (aProductDirPerInst.get(theInstanceName) != null) {
                        theProdDirPath = aProductDirPerInst.get(theInstanceName).toString();
                        theUnixCommand[2] =
                            "\"" + aShell + " -c 'LANG=en_US "
                            + theProdDirPath + "/adm/" + DB2_DBAUDIT_CMD
                            + " describe'\"";
                    } else {
                        theUnixCommand[2] =
                            "\"" + DB2_DBAUDIT_CMD
                                + " describe" + "\"";
                        theFlag = true;
                    }
                } else {
                    theUnixCommand[2] =
                        "\"" + DB2_DBAUDIT_CMD
                            + " describe" + "\"";
                    theFlag = true;
                }

                // Second attempt, with whichever form was selected above. A success here replaces
                // nothing, because the first attempt stored nothing.
                try {
                    cmdOutputLines =
                        db2CmdExecutor.executeCmd(
                            theUnixCommand,
                            theInstanceName,
                            null,
                            null,
                            null);
                    result.put(theInstanceName, cmdOutputLines);
                } catch (SystemException sysEx1) {
                    logInfo(sysEx1.getMessage(), sysEx1.getMessageParameters(), theLog);
                    theLog.debug(sysEx1.getCmdOutput());
                    // Chooses the third form. The product directory is preferred whenever the
                    // product map has the instance, even if the second form already used that same
                    // path.
                    if (aProductDirPerInst != null && (!aProductDirPerInst.isEmpty())) {
                        if (aProductDirPerInst.get(theInstanceName) != null) {
                            theProdDirPath = aProductDirPerInst.get(theInstanceName).toString();
                            theUnixCommand[2] =
                                "\"" + aShell + " -c 'LANG=en_US "
                                    + theProdDirPath + "/adm/" + DB2_DBAUDIT_CMD
                                    + " describe'\"";
                        } else {
                            // If the bare command was already tried and still failed, the next
                            // instance is tried.
                            if (theFlag)
                                continue;
                            theUnixCommand[2] =
                                "\"" + DB2_DBAUDIT_CMD
                                    + " describe" + "\"";
                            theFlag = true;
                        }
                    } else {
                        if (theFlag)
                            continue;
                        theUnixCommand[2] =
                            "\"" + DB2_DBAUDIT_CMD
                                + " describe" + "\"";
                        theFlag = true;
                    }

                    // Third attempt. If it throws SystemException, one last bare try follows, but
                    // only when the bare form has not already been used for this instance.
                    try {
                        cmdOutputLines =
                            db2CmdExecutor.executeCmd(
                                theUnixCommand,
                                theInstanceName,
                                null,
                                null,
                                null);
                        result.put(theInstanceName, cmdOutputLines);
                    } catch (SystemException sysEx2) {
                        logInfo(sysEx2.getMessage(), sysEx2.getMessageParameters(), theLog);
                        theLog.debug(sysEx2.getCmdOutput());
                        // Reached when both the second and third forms used directory paths, so
                        // the bare quoted command is the final fallback.
                        if (!theFlag) {
                            theUnixCommand[2] =
                                "\"" + DB2_DBAUDIT_CMD
                                    + " describe" + "\"";
                            try {
                                cmdOutputLines =
                                    db2CmdExecutor.executeCmd(
                                        theUnixCommand,
                                        theInstanceName,
                                        null,
                                        null,
                                        null);
                                result.put(theInstanceName, cmdOutputLines);
                            } catch (SystemException sysEx3) {
                                logInfo(sysEx3.getMessage(), sysEx3.getMessageParameters(), theLog);
                                theLog.info(sysEx3.getCmdOutput());
                            } catch (DB2Exception dbe3) {
                                logInfo(dbe3.getMessage(), dbe3.getMessageParameters(), theLog);
                                theLog.debug(dbe3.getCmdOutput());
                            } catch (InterruptedException ie3) {
                                // At every level InterruptedException is logged with the instance
                                // name and rethrown, so an interrupt ends the whole instance loop
                                // instead of skipping one instance.
                                theLog.info("Instance " + theInstanceName + ": " + ie3.getMessage());
                                throw ie3;
                            } catch (Exception e3) {
                                theLog.info("Instance " + theInstanceName + ": " + e3.getMessage());
                            }
                        }
                    } catch (DB2Exception dbe2) {
                        logInfo(dbe2.getMessage(), dbe2.getMessageParameters(), theLog);
                        theLog.debug(dbe2.getCmdOutput());
                    } catch (InterruptedException ie2) {
                        theLog.info("Instance " + theInstanceName + ": " + ie2.getMessage());
                        throw ie2;
                    } catch (Exception e2) {
                        theLog.info("Instance " + theInstanceName + ": " + e2.getMessage());
                    }
                } catch (DB2Exception dbe1) {
                    logInfo(dbe1.getMessage(), dbe1.getMessageParameters(), theLog);
                    theLog.debug(dbe1.getCmdOutput());
                } catch (InterruptedException ie1) {
                    theLog.info("Instance " + theInstanceName + ": " + ie1.getMessage());
                    throw ie1;
                } catch (Exception e1) {
                    theLog.info("Instance " + theInstanceName + ": " + e1.getClass().getName() + " " + e1.getMessage());
                }
            } catch (DB2Exception dbe) {
                logInfo(dbe.getMessage(), dbe.getMessageParameters(), theLog);
                theLog.debug(dbe.getCmdOutput());
            } catch (InterruptedException ie) {
                theLog.info("Instance " + theInstanceName + ": " + ie.getMessage());
                throw ie;
            } catch (Exception e) {
                theLog.info("Instance " + theInstanceName + ": " + e.getClass().getName() + " " + e.getMessage());
            }
        }

        theLog.debug("getDB2AuditCmdOutput(). End.");

        // Maps each instance that produced output to its raw lines. The map can be empty when
        // every instance failed.
        return result;
    }

    /**
     * Executes the command "db2ls" and gets its output.
     *
     * db2ls command is used to list DB2 products and/or features installed on
     * the system.
     *
     * @param db2CmdExecutor
     * @param aShell :
     *            The shell (i.e. /bin/sh)
     * @return An ArrayList containing the output of the command
     *         <code>db2ls</code>, or null if the command does not exist.
     * @throws LocalizedException
     * @throws InterruptedException
     * @throws IOException
     */
    private ArrayList getDB2LSCmdOutput(
        DB2CmdExecutor db2CmdExecutor,
        String aShell)
        throws LocalizedException, InterruptedException, IOException {
        // Runs db2ls with its -c option, whose header line and colon-separated lines
        // getUnixProduct9Directory(ArrayList) parses. Every execution failure is logged at debug
        // level and yields null, the same result as when the binary is absent.
        theLog.debug("getDB2LSCmdOutput(). Start.");

        ArrayList cmdOutputLines = null;

        File f = new File(DB2_DBLS_CMD);
        if (!f.exists())
            return null;

        // The trailing -c is an option of db2ls, while the earlier -c tells the inner shell to run
        // the quoted text.
        String[] unixCommand =
            { aShell,
                "-c",
                aShell + " -c 'LANG=C " + DB2_DBLS_CMD + " -c '" };

        // Make the call
        try {
            // No instance name is passed here, unlike in the per-instance commands elsewhere in
            // the class.
            cmdOutputLines =
                db2CmdExecutor.executeCmd(unixCommand, null, null, null, null);
        } catch (DB2Exception dbe) {
            theLog.debug(dbe.getMessage());
        } catch (SystemException se) {
            theLog.debug(se.getMessage());
        } catch (Exception e) {
            theLog.debug(e.getMessage());
        }
        theLog.debug("getDB2LSCmdOutput(). End.");
        return cmdOutputLines;
    }

    /**
     * Method used to get the product installation directory (Linux Only)
     *
     * @param aShell
     *            : The shell (i.e. /bin/sh)
     * @param aCollectorName
     *            : The collector name
     * @return The product installation directory or null in case of failure.
     */
    private String[] getUnixProduct8Directory(
        String aShell,
        String aCollectorName)
        throws SystemException {
        // Linux-only lookup. It runs the collector script db2patches2.sh and keeps the printed
        // lines that are existing directories. Checked failures are logged with their stack trace
        // and rethrown as SystemException with code HCVNU0001E, naming the executor's current
        // command. Any other exception is logged and gives null.
        theLog.debug("getUnixProduct8Directory(String) method. Start.");
        if (!systemOS.startsWith("Linux")) {
            theLog
                .debug(
                    "getUnixProduct8Directory(String) method. NULL value returned (OS is not Linux).");
            theLog.debug("getUnixProduct8Directory(String) method. End.");
            return null;
        }

        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);
        try {
            ArrayList cmdOutputLines =
                getRPMCmdOutput(db2CmdExecutor, aShell, aCollectorName);
            theLog.debug("getUnixProduct8Directory(String) method. End.");
            // The ArrayList overload does the filtering. A null script output passes through it as
            // a null result.
            return getUnixProduct8Directory(cmdOutputLines);
        } catch (LocalizedException e) {
            logError(e);
            throw new SystemException("HCVNU0001E",
                "any.utils.DB2.DB2Messages",
                "The file or directory {0} cannot be accessed.",
                new Object[] { db2CmdExecutor.getDB2Command()});
        } catch (InterruptedException e) {
            logError(e);
            throw new SystemException("HCVNU0001E",
                "any.utils.DB2.DB2Messages",
                "The file or directory {0} cannot be accessed.",
                new Object[] { db2CmdExecutor.getDB2Command()});
        } catch (IOException e) {
            logError(e);
            throw new SystemException("HCVNU0001E",
                "any.utils.DB2.DB2Messages",
                "The file or directory {0} cannot be accessed.",
                new Object[] { db2CmdExecutor.getDB2Command()});
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * Method used to get the product installation directory on systems other
     * than AIX and Linux, by checking standard installation paths.
     *
     * @return The existing product installation directories.
     */
    private String[] getUnixProductDirectory() {
        // Checks a fixed list of candidate install paths and returns those that exist as
        // directories, in list order. The result is always a new array: with no match it has
        // length 0, so callers may iterate it without a null check.
        theLog.debug("getUnixProductDirectory() method. Start.");

        String[] candidates =
            {
                "/opt/IBM/db2/V8.1",
                "/usr/opt/db2_08_01",
                "/opt/ibm/db2/V9.1",
                "/opt/IBM/db2/V9.1",
                "/opt/IBM/db2/V9.5" };
        // Sized for the case where every candidate matches. count points at the last filled slot,
        // so matches are stored densely from index 0.
        String[] theUnixProductDirectoryTemp = new String[candidates.length];
        int count = -1;

        // check which (if any) product directories exist
        for (int i = 0; i < candidates.length; i++) {
            String candidatePath = candidates[i];
            File candidateFile = new File(candidatePath);
            if (candidateFile.exists() && candidateFile.isDirectory()) {
                count++;
                theUnixProductDirectoryTemp[count] = candidatePath;
            }
        }

        if ((theUnixProductDirectoryTemp == null)
            && (theUnixProductDirectoryTemp.length <= 0)) {
            theUnixProductDirectoryTemp = detectProductDirectory();
        }

        // count + 1 is the number of matches. If only the second and fifth candidates exist, count
        // ends at 1 and the result has length 2; the copy below drops the unused slots.
        String[] theUnixProductDirectory = new String[count + 1];
        int count2 = -1;
        for (int i = 0; i < theUnixProductDirectoryTemp.length; i++) {
            if (theUnixProductDirectoryTemp[i] != null
                && theUnixProductDirectoryTemp[i].length() > 0) {
                count2++;
                theUnixProductDirectory[count2] = theUnixProductDirectoryTemp[i];
            }
        }

        theLog.debug("getUnixProductDirectory() method. End.");
        return theUnixProductDirectory;
    }

    /**
     * Executes the collector script db2patches2.sh and gets its output.
     * (Linux Only)
     *
     * @param db2CmdExecutor
     * @param aShell
     *            : The shell (i.e. /bin/sh)
     * @param aCollectorName
     *            : The collector name
     * @return An ArrayList containing the output of the script.
     * @throws LocalizedException
     * @throws InterruptedException
     * @throws IOException
     */
    private ArrayList getRPMCmdOutput(DB2CmdExecutor db2CmdExecutor,
        String aShell, String aCollectorName)
        throws LocalizedException, InterruptedException, IOException {
        // Returns null on any system other than Linux and whenever the script fails. Failures are
        // only logged at debug level.
        theLog
            .debug("getRPMCmdOutput(DB2CmdExecutor, String) method. Start.");
        if (!systemOS.startsWith("Linux")) {
            return null;
        }
        ArrayList cmdOutputLines = null;
        // The relative path is resolved by getAbsolutePath against the process working directory,
        // so the collector must run from the directory that contains scripts/<collector name>.
        File f = new File("scripts/" + aCollectorName + "/db2patches2.sh");
        // Prepare the call
        String[] unixCommand =
            { aShell, "-c", "LANG=C " + "\"" + f.getAbsolutePath() + "\"" };
        // Make the call
        try {
            cmdOutputLines =
                db2CmdExecutor.executeCmd(unixCommand, null, null, null, null);
        } catch (DB2Exception dbe) {
            theLog.debug(dbe.getMessage());
        } catch (SystemException se) {
            theLog.debug(se.getMessage());
        } catch (Exception e) {
            theLog.debug(e.getMessage());
        }
        theLog.debug("getRPMCmdOutput(DB2CmdExecutor, String) method. End.");
        return cmdOutputLines;
    }

    /**
     * Detects the product installation directories based on standard
     * installation paths.
     *
     * This method iterates over standard installation paths such as
     * <code>/opt/IBM/db2/</code> and <code>/usr/lpp</code> and returns the
     * valid subdirectories found. Validation of the product
     * installation directory is based on the respective directory name.
     *
     * <p>
     * For instance:
     * </p>
     *
     * <ul>
     * <li><code>V9.5</code>
     *
     * </ul>
     *
     * @return The detected product installation directories.
     */
    private static String[] detectProductDirectory() {
        // Looks one level below each base directory and keeps the subdirectories whose names
        // validateDB2Dir accepts, such as db2_08_01 or V9.5, in the order the bases and listFiles
        // return them.
        String[] baseDirs =
            { "/opt/IBM/db2/",
                "/opt/ibm/db2/",
                "/usr/opt/",
                "/usr/lpp",
                "/usr/IBM", "/usr/IBMdb2",
                "/opt/IBMdb2" };

        String[] theDetectedProductDirectoryTemp = new String[3];
        int count = -1;

        boolean found = false;
        File subdir = null;

        for (int i = 0; i < baseDirs.length && !found; i++) {
            File baseDir = new File(baseDirs[i]);
            // A base that is not a directory is skipped. listFiles can also return null, for
            // example when a directory cannot be read, which is checked before the inner loop.
            if (baseDir.isDirectory()) {
                File[] subdirs = baseDir.listFiles();
                if (subdirs != null) {
                    for (int j = 0; j < subdirs.length && !found; j++) {
                        subdir = subdirs[j];
                        if (subdir.isDirectory() && validateDB2Dir(subdir)) {
                            count++;
                            theDetectedProductDirectoryTemp[count] =
                                subdir.getAbsolutePath();
                        }
                    }
                }
            }
        }

        // Copies the filled slots into an array of exactly the detected size.
        String[] theDetectedProductDirectory = new String[count + 1];
        int count2 = -1;
        for (int i = 0; i < theDetectedProductDirectoryTemp.length; i++) {
            if (theDetectedProductDirectoryTemp[i] != null
                && theDetectedProductDirectoryTemp[i].length() > 0) {
                count2++;
                theDetectedProductDirectory[count2] =
                    theDetectedProductDirectoryTemp[i];
            }
        }

        return theDetectedProductDirectory;
    }

    /**
     * Validates if a directory is a DB2 installation directory, based on its
     * name (for instance <code>db2_08_01</code> or <code>V9.5</code>).
     *
     * @param dir
     * @return true if the name denotes a version 8 or 9 installation
     *         directory.
     */
    private static boolean validateDB2Dir(File dir) {
        // Extracts a major digit, a separator, a minor digit and an installation number from the
        // name. The name is valid only when the major is 8 or 9, the separator matches the naming
        // style, the minor is a digit and the number lies between 1 and 99. The letter defaults
        // make any name matching neither style fail: 'A' is never 8 or 9, and 'C' never equals
        // 'D'.
        boolean isValid = false;
        String name = dir.getName();

        char majorVersion = 'A';
        char dot = 'C';
        char dotCharacter = 'D';
        char minorVersion = 'B';
        String installationNr = "01";

        // Underscore style. For "db2_08_01" the tokens are 08 and 01. Integer.valueOf drops the
        // leading zeros, giving major '8' and minor '1'; the separator is '_' on both sides, and
        // the default installation number 01 lets the name pass.
        if (name.startsWith("db2_")) {
            name = name.substring(4);
            dotCharacter = '_';

            // déterminer tous les sous-versioins
            StringTokenizer versionTokenizer = new StringTokenizer(name, "_");
            // With a single token, dot keeps 'C' while dotCharacter is '_', so a name such as
            // "db2_08" is rejected.
            int tokensCount = versionTokenizer.countTokens();

            if (tokensCount >= 2) {
                // numéro majeur suivi du lettre/numéro mineur
                dot = '_';

                String versionToken = versionTokenizer.nextToken();
                try {
                    // Only the first digit of the parsed number is kept, so "10" yields '1' and
                    // fails the 8-or-9 test. A token that is not a number leaves the default 'A'.
                    majorVersion =
                        String.valueOf(Integer.valueOf(versionToken)).charAt(0);
                } catch (NumberFormatException nfe) {
                    // Won't be considered for installation directory name
                    // validation
                }

                String subVersion = versionTokenizer.nextToken();
                // An "FP" token takes its first following character as the minor, so "db2_09_FP3"
                // gives minor '3'.
                if (subVersion.startsWith("FP")) {
                    subVersion = subVersion.substring(2);
                    if (subVersion.length() > 0) {
                        minorVersion = subVersion.charAt(0);
                    }
                } else {
                    try {
                        minorVersion =
                            String.valueOf(Integer.valueOf(subVersion)).charAt(
                                0);
                    } catch (NumberFormatException nfe) {
                        // Won't be considered for installation directory name
                        // validation
                    }
                }
            }

            if (tokensCount >= 3) {
                // A third token becomes the installation number: "db2_08_01_02" gives 2, which is
                // within 1 to 99.
                installationNr = versionTokenizer.nextToken();
            }
        } else if (name.startsWith("V") && name.length() >= 4) {
            majorVersion = name.charAt(1);
            dotCharacter = '.';
            dot = name.charAt(2);
            minorVersion = name.charAt(3);
            // For "V9.FP4" the character after 'F' and 'P' supplies the minor, giving '4'.
            if (minorVersion == 'F' && name.length() >= 6
                && name.charAt(4) == 'P') {
                minorVersion = name.charAt(5);
            }

            int installationSuffixIdx = name.indexOf('_');
            if (installationSuffixIdx != -1
                && installationSuffixIdx + 1 < name.length()) {
                installationNr = name.substring(installationSuffixIdx + 1);
            }
        }

        // The first test uses |= on false, so it simply sets the result. Each later &= can only
        // clear it, never set it.
        isValid |= majorVersion == '8' || majorVersion == '9';
        isValid &= dot == dotCharacter;
        isValid &= Character.isDigit(minorVersion);

        // A suffix that is not a number, as in "V9.5_x", throws NumberFormatException and rejects
        // the name outright.
        try {
            int installationNrValue = Integer.valueOf(installationNr);
            isValid &= installationNrValue >= 1 && installationNrValue <= 99;
        } catch (NumberFormatException nfe) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Method used to get the product installation directories using the
     * <code>db2ls</code> command.
     *
     * @param aShell :
     *            The shell (i.e. /bin/sh)
     * @return The product installation directory or null in case of failure.
     */
    private String[] getUnixProduct9Directory(String aShell)
        throws SystemException {
        // db2ls-based lookup, called without any OS check. It uses the same exception mapping as
        // the Linux script lookup, with any other exception logged and turned into null.
        theLog.debug("getUnixProduct9Directory(String) method. Start.");
        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);
        try {
            ArrayList cmdOutputLines = getDB2LSCmdOutput(db2CmdExecutor, aShell);
            theLog.debug("getUnixProduct9Directory(String) method. cmdOutputLines: "
                + cmdOutputLines);
            return getUnixProduct9Directory(cmdOutputLines);
        } catch (LocalizedException e) {
            logError(e);
            throw new SystemException("HCVNU0001E",
                "any.utils.DB2.DB2Messages",
                "The file or directory {0} cannot be accessed.",
                new Object[] { db2CmdExecutor.getDB2Command()});
        } catch (InterruptedException e) {
            logError(e);
            throw new SystemException("HCVNU0001E",
                "any.utils.DB2.DB2Messages",
                "The file or directory {0} cannot be accessed.",
                new Object[] { db2CmdExecutor.getDB2Command()});
        } catch (IOException e) {
            logError(e);
            throw new SystemException("HCVNU0001E",
                "any.utils.DB2.DB2Messages",
                "The file or directory {0} cannot be accessed.",
                new Object[] { db2CmdExecutor.getDB2Command()});
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * This method is used to parse the output of "db2ls -c" command.
     *
     * The first line is a header and is skipped. Every other line holds
     * colon-separated fields: the first one is the installation path and the
     * install date is built from the following fields. Only paths that exist
     * as directories are returned.
     *
     * @param db2lsLines
     *            The ArrayList containing the output of the <code>db2ls</code>
     *            command.
     * @return The product installation directory or null in case of failure.
     */
    private String[] getUnixProduct9Directory(ArrayList db2lsLines) {
        theLog.debug("getUnixProduct9Directory(ArrayList). Start");
        // Locale.US so that English weekday and month names in the install date parse whatever the
        // JVM default locale is.
        SimpleDateFormat sdf =
            new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);
        StringTokenizer tokenizer = null;
        String token = "";
        StringBuffer sb = new StringBuffer();
        int count2 = -1;
        Date tempDate = null;
        String tempPath = "";
        try {
            if (db2lsLines != null) {
                boolean firstLine = true;
                // Sized by the number of lines. The header and rejected lines leave trailing null
                // slots, which the compaction at the end removes.
                String[] theUnixProduct9DirectoryTemp = new String[db2lsLines.size()];
                Iterator i = db2lsLines.iterator();
                while (i.hasNext()) {
                    int array_size = db2lsLines.size();
                    String line = (String) i.next();
                    theLog.debug("getUnixProduct9Directory(ArrayList). "
                        + line);
                    if (firstLine) {
                        firstLine = false;
                    } else {
                        // StringTokenizer skips empty tokens, so an empty field between two colons
                        // would shift every later field. Inserting a space keeps the positions; a
                        // run ":::" becomes ": : :" through replaceAll's repeated passes.
                        line = replaceAll(line, "::", ": :");

                        theLog.debug("getUnixProduct9Directory(ArrayList). "
                            + line);

                        tokenizer = new StringTokenizer(line, ":");
                        int count = tokenizer.countTokens();

                        int pos = 0;
                        sb.setLength(0);
                        // Reads tokens 0 to 4, with token 0 as the path, then joins tokens 4, 5
                        // and 6 with colons. The install date's time of day was split by the colon
                        // separator, so these three tokens rebuild text such as weekday, month,
                        // day and hour, then minutes, then seconds and year, which must together
                        // match the pattern above.
                        while (tokenizer.hasMoreTokens()) {
                            theLog.debug("getUnixProduct9Directory(ArrayList). "
                                + "Step " + pos);
                            if (pos < 5) { // pos values: 0,1,2,3,4
                                token = tokenizer.nextToken();
                                ++pos;
                                if (pos == 1) {
                                    tempPath = token;
                                }
                            } else if (pos < 8) { // pos values: 5,6,7
                                if (pos == 5) {
                                    sb.append(token);
                                } else {
                                    sb.append(":").append(token);
                                }
                                token = tokenizer.nextToken();
                                ++pos;
                            }

                            if (pos == 8)
                                break;
                        }

                        // When a line ends right after token 6, the loop exits with pos 7 before
                        // appending that token, so it is appended here. With more tokens the loop
                        // has already appended it and stopped at pos 8.
                        if (pos == 7) {
                            sb.append(":").append(token);
                        }

                        File theFileTemp = new File(tempPath);
                        // A path that does not exist is skipped before its date is parsed, so its
                        // date text is never checked.
                        if (!theFileTemp.exists())
                            continue;

                        // A date that does not match the pattern throws ParseException, which the
                        // outer catch logs. The method then returns null for the whole output, not
                        // just for this line.
                        tempDate = sdf.parse(sb.toString());

                        File theFile = new File(tempPath);
                        /*
                         * Keeps the detected path only if it exists and is a
                         * directory.
                         */
                        if (theFile.exists() && theFile.isDirectory()) {
                            theLog.debug("Installation path: " + tempPath);
                            theLog.debug("getUnixProduct9Directory(ArrayList). "
                                + "End");
                            count2++;
                            theUnixProduct9DirectoryTemp[count2] = tempPath;
                        }
                    }
                }
                // Copies the non-null slots into an exact-size array, keeping the order of the
                // db2ls lines.
                String[] theUnixProduct9Directory = new String[count2 + 1];
                int count3 = -1;
                for (int i1 = 0; i1 < theUnixProduct9DirectoryTemp.length; i1++) {
                    if (theUnixProduct9DirectoryTemp[i1] != null
                        && theUnixProduct9DirectoryTemp[i1].length() > 0) {
                        count3++;
                        theUnixProduct9Directory[count3] =
                            theUnixProduct9DirectoryTemp[i1];
                    }
                }

                return theUnixProduct9Directory;
            }
        } catch (Exception e) {
            theLog.error(e.getMessage(), e);
        }

        theLog.debug("getUnixProduct9Directory(ArrayList). "
            + "End");
        return null;
    }

    /**
     * Method used to get the product installation directory (AIX Only).
     *
     * @param aShell :
     *            The shell (i.e. /bin/sh)
     * @param aCollectorName
     *            : The collector name
     * @return The product installation directory for AIX systems or null in case
     *         of failure.
     */
    private String[] getAIXProductDirectory(String aShell, String aCollectorName)
        throws SystemException {
        // AIX-only lookup through the db2patches.sh script. Unlike the Linux variant, it has no
        // general Exception catch, so runtime exceptions from the script call or the parsing reach
        // the caller.
        theLog.debug("getAIXProductDirectory(String) method. Start.");
        if (!systemOS.startsWith("AIX")) {
            theLog
                .debug(
                    "getAIXProductDirectory(String) method. NULL value returned (OS is not AIX).");
            theLog.debug("getAIXProductDirectory(String) method. End.");
            return null;
        }

        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);
        try {
            ArrayList cmdOutputLines =
                getLSLPCmdOutput(db2CmdExecutor, aShell, aCollectorName);
            theLog.debug("getAIXProductDirectory(String) method. End.");
            return getAIXProductDirectory(cmdOutputLines);
        } catch (LocalizedException e) {
            logError(e);
            throw new SystemException("HCVNU0001E",
                "any.utils.DB2.DB2Messages",
                "The file or directory {0} cannot be accessed.",
                new Object[] { db2CmdExecutor.getDB2Command()});
        } catch (InterruptedException e) {
            logError(e);
            throw new SystemException("HCVNU0001E",
                "any.utils.DB2.DB2Messages",
                "The file or directory {0} cannot be accessed.",
                new Object[] { db2CmdExecutor.getDB2Command()});
        } catch (IOException e) {
            logError(e);
            throw new SystemException("HCVNU0001E",
                "any.utils.DB2.DB2Messages",
                "The file or directory {0} cannot be accessed.",
                new Object[] { db2CmdExecutor.getDB2Command()});
        }
    }

    /**
     * Parses the lines containing db2 installation paths.
     *
     * Each line of the output is taken as a candidate path; the lines which
     * are existing directories are returned.
     *
     * @param db2lsLines
     *            The ArrayList containing the output of the
     *            <code>db2patches.sh</code> script.
     * @return The product installation directory for AIX systems or null in case
     *         of failure.
     */
    private String[] getAIXProductDirectory(ArrayList db2lsLines) {
        theLog.debug("getAIXProductDirectory(ArrayList). Start");
        if (db2lsLines != null) {
            // Lines are used verbatim as paths, without trimming, so the script has to print one
            // bare path per line for the existence check to succeed.
            String[] theAIXProductDirectoryTemp = new String[db2lsLines.size()];
            String line = null;
            String candidatePath = null;
            int count = -1;
            for (int i = 0; i < db2lsLines.size(); i++) {
                if (db2lsLines.get(i) != null) {
                    line = (String) db2lsLines.get(i);
                    candidatePath = line;
                    File f = new File(candidatePath);
                    if (f.exists() && f.isDirectory()) {
                        theLog.debug("Installation path: " + candidatePath);
                        count++;
                        theAIXProductDirectoryTemp[count] = candidatePath;
                    }
                }
            }
            // count + 1 is the number of accepted lines; this copy turns the scratch array into
            // one of exactly that size.
            String[] theAIXProductDirectory = new String[count + 1];
            int count2 = -1;
            for (int i = 0; i < theAIXProductDirectoryTemp.length; i++) {
                if (theAIXProductDirectoryTemp[i] != null
                    && theAIXProductDirectoryTemp[i].length() > 0) {
                    count2++;
                    theAIXProductDirectory[count2] = theAIXProductDirectoryTemp[i];
                }
            }

            theLog.debug("getAIXProductDirectory(ArrayList). End");

            return theAIXProductDirectory;
        }
        theLog.debug("getAIXProductDirectory(ArrayList). "
            + "NULL value returned (db2lsLines is null)");
        theLog.debug("getAIXProductDirectory(ArrayList). "
            + "End");
        return null;
    }

    /**
     * Executes the collector script db2patches.sh and gets its output.
     *
     * @param db2CmdExecutor
     * @param aShell :
     *            The shell (i.e. /bin/sh)
     * @param aCollectorName
     *            : The collector name
     * @return An ArrayList containing the output of the script.
     * @throws LocalizedException
     * @throws InterruptedException
     * @throws IOException
     */
    private ArrayList getLSLPCmdOutput(
        DB2CmdExecutor db2CmdExecutor,
        String aShell,
        String aCollectorName)
        throws LocalizedException, InterruptedException, IOException {
        // Runs scripts/<collector>/db2patches.sh, resolved against the working directory. Unlike
        // getRPMCmdOutput it does not check the OS itself, so callers guard it. Every failure
        // gives null.
        theLog.debug("getLSLPCmdOutput(DB2CmdExecutor). Start");

        ArrayList cmdOutputLines = null;

        File f = new File("scripts/" + aCollectorName + "/db2patches.sh");
        // Prepare the call
        String[] unixCommand =
            { aShell, "-c", "LANG=C " + "\"" + f.getAbsolutePath() + "\"" };

        // Make the call
        try {
            cmdOutputLines =
                db2CmdExecutor.executeCmd(unixCommand, null, null, null, null);
        } catch (DB2Exception dbe) {
            theLog.debug(dbe.getMessage());
        } catch (SystemException se) {
            theLog.debug(se.getMessage());
        } catch (Exception e) {
            theLog.debug(e.getMessage());
        }

        theLog.debug("getLSLPCmdOutput(DB2CmdExecutor). End");

        return cmdOutputLines;
    }

    /**
     * Runs scan_instances.sh with the collector name as its argument, using the shell held in
     * DB2_UNIX_CMD. getScannedShellCmdOutput must therefore run first if the scanned shell should
     * be used. Returns the raw lines, or null after any logged failure.
     */
    public ArrayList getScannedInstancesCmdOutput(DB2CmdExecutor db2CmdExecutor,
        String aCollectorName)
        throws LocalizedException, InterruptedException, IOException {
        theLog.debug("getScannedInstancesCmdOutput. Start.");

        ArrayList cmdOutputLines = null;

        File f = new File("scripts/" + aCollectorName + "/scan_instances.sh");
        String[] unixCommand = { DB2_UNIX_CMD, "-c",
            "LANG=C " + "\"" + f.getAbsolutePath() + "\" "
                    + aCollectorName };

        // Make the call
        try {
            cmdOutputLines =
                db2CmdExecutor.executeCmd(unixCommand, null, null, null, null);
        } catch (DB2Exception dbe) {
            theLog.debug(dbe.getMessage());
        } catch (SystemException se) {
            theLog.debug(se.getMessage());
        } catch (Exception e) {
            theLog.debug(e.getMessage());
        }

        theLog.debug(cmdOutputLines);
        theLog.debug("getScannedInstancesCmdOutput. End.");

        return cmdOutputLines;
    }

    /**
     * Runs scan_shell.sh with the current DB2_UNIX_CMD. If the script prints anything, its first
     * line becomes the shell for all later product-directory and script commands on this object.
     * Returns the shell now in effect, so a failing or silent script returns the value that was
     * there before.
     */
    public String getScannedShellCmdOutput(String aCollectorName)
        throws LocalizedException, InterruptedException, IOException {
        theLog.debug("getScannedShellCmdOutput(). Start");

        ArrayList cmdOutputLines = null;
        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);
        File f = new File("scripts/" + aCollectorName + "/scan_shell.sh");
        String[] unixCommand =
            { DB2_UNIX_CMD, "-c", "LANG=C " + "\"" + f.getAbsolutePath() + "\"" };

        // Make the call
        try {
            cmdOutputLines =
                db2CmdExecutor.executeCmd(unixCommand, null, null, null, null);
        } catch (DB2Exception dbe) {
            theLog.debug(dbe.getMessage());
        } catch (SystemException se) {
            theLog.debug(se.getMessage());
        } catch (Exception e) {
            theLog.debug(e.getMessage());
        }

        if (cmdOutputLines != null && cmdOutputLines.size() != 0) {
            // The first line is used verbatim, so the script must print only the shell path there.
            DB2_UNIX_CMD = cmdOutputLines.get(0).toString();
            theLog.debug("Shell : " + DB2_UNIX_CMD);
        }

        theLog.debug("getScannedShellCmdOutput(). End");

        return DB2_UNIX_CMD;
    }

    /**
     * Executes the command "ps -ef | grep -i db2sysc" and gets the owners of
     * the running DB2 processes.
     *
     * @param aDB2InstanceNamesHigherV8
     *            : The known instance names; if given, only these are returned
     * @param aShell :
     *            The shell (i.e. /bin/sh)
     * @return An ArrayList containing the active instance names.
     * @throws LocalizedException
     * @throws InterruptedException
     * @throws IOException
     */
    public ArrayList getAllActiveInstances(
        ArrayList aDB2InstanceNamesHigherV8,
        String aShell)
        throws LocalizedException, InterruptedException, IOException {
        // Takes the owner column of each ps -ef line that mentions db2sysc and drops root. It then
        // keeps either every owner or only owners in the given list. Duplicates are not removed:
        // an owner is added once per matching line, and once more for each equal entry in the
        // list.
        theLog.debug("getAllActiveInstances(). Start.");

        ArrayList cmdOutputLinesTemp = null;
        ArrayList cmdOutputLines = new ArrayList();

        String temp_line = null;
        String instName = null;

        // Prepare the call

        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);
        String[] unixCommand =
            { aShell,
                "-c",
                "ps -ef | grep -i db2sysc" };

        // Make the call
        try {
            cmdOutputLinesTemp =
                db2CmdExecutor.executeCmd(unixCommand, null, null, null, null);
        } catch (DB2Exception dbe) {
            theLog.debug(dbe.getMessage());
        } catch (SystemException se) {
            theLog.debug(se.getMessage());
        } catch (Exception e) {
            theLog.debug(e.getMessage());
        }

        if (cmdOutputLinesTemp != null) {
            for (int count = 0; count < cmdOutputLinesTemp.size(); count++) {
                temp_line = (String) cmdOutputLinesTemp.get(count);
                theLog.debug(temp_line);
                if (temp_line != null) {
                    // The owner is the text before the first space: a line starting "inst1    4711
                    // ..." gives "inst1".
                    instName =
                        temp_line.trim().substring(0, temp_line.indexOf(" "));
                    if (!"root".equals(instName)) {
                        if ((aDB2InstanceNamesHigherV8 != null)
                            && (!aDB2InstanceNamesHigherV8.isEmpty())) {
                            for (int i = 0; i < aDB2InstanceNamesHigherV8.size(); i++) {
                                if (aDB2InstanceNamesHigherV8.get(i).equals(
                                    instName))
                                    cmdOutputLines.add(instName);
                            }
                        } else {
                            cmdOutputLines.add(instName);
                        }
                    }
                }
            }
        }

        theLog.debug("getAllActiveInstances(). End.");

        return cmdOutputLines;
    }

    /**
     * This method is used to get the instances for each instance home directory.
     *
     * @param aShell :
     *            The shell (i.e. /bin/sh)
     * @param aCollectorName
     *            : The collector name
     * @return The instances for each instance home directory.
     */
    public Hashtable getInstHomeUsingProdDir(
        String aShell,
        String aCollectorName)
        throws SystemException, Exception, LocalizedException {
        // Maps instance names to the path found in field 2 of their registry lines by running
        // <product dir>/bin/db2greg -dump in each known product directory. All three product
        // lookups run up front, and the SystemException that the Linux or AIX lookup declares is
        // not caught here. Returns null when no tier produces a parsable I,DB2 line.
        theLog.debug("getInstHomeUsingProdDir(). Start.");

        ArrayList cmdOutputLines = null;
        ArrayList cmdOutputLinesF =
            new ArrayList();
        Hashtable theInstHomeDirPerInstance = null;
        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);
        String theInstancePath = null;
        String theDb2InstVersion = null;
        String theInstanceName = null;
        String theInstN = null;
        String theStr = null;

        String[] theUnixProduct8Directory =
            getUnixProduct8Directory(aShell, aCollectorName);
        String[] theUnixProduct9Directory = getUnixProduct9Directory(aShell);
        String[] theAIXProductDirectory =
            getAIXProductDirectory(aShell, aCollectorName);

        // Tiers run in the order db2ls, Linux script, AIX script, then fixed paths. Each runs only
        // while the map is still null, so the first tier whose dumps yield an I,DB2 line decides
        // the result.
        if ((theUnixProduct9Directory != null)
            && ((theUnixProduct9Directory.length > 0))
            && (theInstHomeDirPerInstance == null)) {

            // One try wraps the whole tier, so the first failing dump or malformed line ends this
            // tier. A later tier still runs only if no map has been built yet.
            try {
                for (int i = 0; i < theUnixProduct9Directory.length; i++) {

                    // Runs the dump from the product directory itself, through the scanned shell
                    // and without an instance name.
                    String[] unixCommand =
                        { DB2_UNIX_CMD,
                            "-c",
                            "LANG=C "
                                + theUnixProduct9Directory[i]
                                + "/bin/db2greg -dump" };

                    // Make the call
                    cmdOutputLines =
                        db2CmdExecutor.executeCmd(
                            unixCommand,
                            null,
                            null,
                            null,
                            null);

                    if ((cmdOutputLines != null)
                        && (cmdOutputLines.size() > 0)) {

                        for (int j = 0; j < cmdOutputLines.size(); j++) {
                            theStr = (String) cmdOutputLines.get(j);
                            if (theStr.startsWith("I,DB2,"))
                                cmdOutputLinesF.add(theStr.substring(6));
                        }

                        // The map is recreated for each product directory with output, but
                        // cmdOutputLinesF keeps the lines of earlier directories, so the final map
                        // still holds every instance parsed in this tier.
                        if ((cmdOutputLinesF != null)
                            && (cmdOutputLinesF.size() > 0)) {
                            theInstHomeDirPerInstance = new Hashtable();
                            for (int k = 0; k < cmdOutputLinesF.size(); k++) {
                                int theSybmolsLength = 0;
                                theDb2InstVersion =
                                    ((String) cmdOutputLinesF.get(k))
                                        .trim()
                                        .substring(
                                            0,
                                            ((String) cmdOutputLinesF
                                                .get(k))
                                                .indexOf(","));
                                theSybmolsLength = theDb2InstVersion.length() + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(k))
                                        .substring(theSybmolsLength);
                                theInstanceName =
                                    theInstN.substring(0, theInstN.indexOf(","));
                                theSybmolsLength =
                                    theSybmolsLength
                                        + theInstanceName.length()
                                        + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(k))
                                        .substring(theSybmolsLength);
                                theInstancePath =
                                    theInstN.substring(0, theInstN.indexOf(","));

                                theInstHomeDirPerInstance.put(
                                    theInstanceName,
                                    theInstancePath);
                            } // end for
                        } // end if
                    } // end if
                } // end for
            } catch (SystemException sysex) {
                logInfo(
                    sysex.getMessage(),
                    sysex.getMessageParameters(),
                    theLog);
                theLog.debug(sysex.getCmdOutput());
            } catch (DB2Exception dbe) {
                logInfo(
                    dbe.getMessage(),
                    dbe.getMessageParameters(),
                    theLog);
                theLog.debug(dbe.getCmdOutput());
            } catch (Exception e) {
                theLog.debug(e.getMessage());
            }
        } // end if

        // Linux tier, using the directories printed by db2patches2.sh, with the same parse and the
        // same single try around the whole tier.
        if ((systemOS.startsWith("Linux"))
            && (theUnixProduct8Directory != null)
            && ((theUnixProduct8Directory.length > 0))
            && (theInstHomeDirPerInstance == null)) {

            try {
                for (int i = 0; i < theUnixProduct8Directory.length; i++) {

                    String[] unixCommand =
                        { DB2_UNIX_CMD,
                            "-c",
                            "LANG=C "
                                + theUnixProduct8Directory[i]
                                + "/bin/db2greg -dump" };

                    // Make the call
                    cmdOutputLines =
                        db2CmdExecutor.executeCmd(
                            unixCommand,
                            null,
                            null,
                            null,
                            null);
                    if ((cmdOutputLines != null)
                        && (cmdOutputLines.size() > 0)) {

                        for (int j = 0; j < cmdOutputLines.size(); j++) {
                            theStr = (String) cmdOutputLines.get(j);
                            if (theStr.startsWith("I,DB2,"))
                                cmdOutputLinesF.add(theStr.substring(6));
                        }
                        if ((cmdOutputLinesF != null)
                            && (cmdOutputLinesF.size() > 0)) {
                            theInstHomeDirPerInstance = new Hashtable();
                            for (int k = 0; k < cmdOutputLinesF.size(); k++) {
                                int theSybmolsLength = 0;
                                theDb2InstVersion =
                                    ((String) cmdOutputLinesF.get(k))
                                        .trim()
                                        .substring(
                                            0,
                                            ((String) cmdOutputLinesF
                                                .get(k))
                                                .indexOf(","));
                                theSybmolsLength = theDb2InstVersion.length() + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(k))
                                        .substring(theSybmolsLength);
                                theInstanceName =
                                    theInstN.substring(0, theInstN.indexOf(","));
                                theSybmolsLength =
                                    theSybmolsLength
                                        + theInstanceName.length()
                                        + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(k))
                                        .substring(theSybmolsLength);
                                theInstancePath =
                                    theInstN.substring(0, theInstN.indexOf(","));

                                theInstHomeDirPerInstance.put(
                                    theInstanceName,
                                    theInstancePath);
                            } // end for
                        } // end if
                    } // end if
                } // end for
            } catch (SystemException sysex) {
                logInfo(
                    sysex.getMessage(),
                    sysex.getMessageParameters(),
                    theLog);
                theLog.debug(sysex.getCmdOutput());
            } catch (DB2Exception dbe) {
                logInfo(
                    dbe.getMessage(),
                    dbe.getMessageParameters(),
                    theLog);
                theLog.debug(dbe.getCmdOutput());
            } catch (Exception e) {
                theLog.debug(e.getMessage());
            }
        } // end if

        // AIX tier, using the directories printed by db2patches.sh, parsed exactly like the tiers
        // above.
        if ((systemOS.startsWith("AIX"))
            && (theAIXProductDirectory != null)
            && (theAIXProductDirectory.length > 0)
            && (theInstHomeDirPerInstance == null)) {

            try {
                for (int i = 0; i < theAIXProductDirectory.length; i++) {

                    String[] unixCommand =
                        { DB2_UNIX_CMD,
                            "-c",
                            "LANG=C "
                                + theAIXProductDirectory[i]
                                + "/bin/db2greg -dump" };

                    // Make the call
                    cmdOutputLines =
                        db2CmdExecutor.executeCmd(
                            unixCommand,
                            null,
                            null,
                            null,
                            null);

                    if ((cmdOutputLines != null)
                        && (cmdOutputLines.size() > 0)) {

                        for (int j = 0; j < cmdOutputLines.size(); j++) {
                            theStr = (String) cmdOutputLines.get(j);
                            if (theStr.startsWith("I,DB2,"))
                                cmdOutputLinesF.add(theStr.substring(6));
                        }

                        if ((cmdOutputLinesF != null)
                            && (cmdOutputLinesF.size() > 0)) {
                            theInstHomeDirPerInstance =
                                new Hashtable();
                            for (int k = 0; k < cmdOutputLinesF.size(); k++) {
                                int theSybmolsLength = 0;
                                theDb2InstVersion =
                                    ((String) cmdOutputLinesF.get(k))
                                        .trim()
                                        .substring(
                                            0,
                                            ((String) cmdOutputLinesF
                                                .get(k))
                                                .indexOf(","));
                                theSybmolsLength = theDb2InstVersion.length() + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(k))
                                        .substring(theSybmolsLength);
                                theInstanceName =
                                    theInstN.substring(0, theInstN.indexOf(","));
                                theSybmolsLength =
                                    theSybmolsLength
                                        + theInstanceName.length()
                                        + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(k))
                                        .substring(theSybmolsLength);
                                theInstancePath =
                                    theInstN.substring(0, theInstN.indexOf(","));

                                theInstHomeDirPerInstance.put(
                                    theInstanceName,
                                    theInstancePath);
                            } // end for
                        } // end if
                    } // end if
                } // end for
            } catch (SystemException sysex) {
                logInfo(
                    sysex.getMessage(),
                    sysex.getMessageParameters(),
                    theLog);
                theLog.debug(sysex.getCmdOutput());
            } catch (DB2Exception dbe) {
                logInfo(
                    dbe.getMessage(),
                    dbe.getMessageParameters(),
                    theLog);
                theLog.debug(dbe.getCmdOutput());
            } catch (Exception e) {
                theLog.debug(e.getMessage());
            }
        } // end if

        // Other systems use the fixed candidate directories. That array can be empty, in which
        // case this loop runs zero times and the map stays null.
        if ((!systemOS.startsWith("AIX"))
            && (!systemOS.startsWith("Linux"))
            && (theInstHomeDirPerInstance == null)) {

            String[] theUnixProductDirectory = getUnixProductDirectory();

            try {
                for (int i = 0; i < theUnixProductDirectory.length; i++) {

                    String[] unixCommand =
                        { DB2_UNIX_CMD,
                            "-c",
                            "LANG=C "
                                + theUnixProductDirectory[i]
                                + "/bin/db2greg -dump" };

                    // Make the call
                    cmdOutputLines =
                        db2CmdExecutor.executeCmd(
                            unixCommand,
                            null,
                            null,
                            null,
                            null);

                    if ((cmdOutputLines != null)
                        && (cmdOutputLines.size() > 0)) {

                        for (int j = 0; j < cmdOutputLines.size(); j++) {
                            theStr = (String) cmdOutputLines.get(j);
                            if (theStr.startsWith("I,DB2,"))
                                cmdOutputLinesF.add(theStr.substring(6));
                        }

                        if ((cmdOutputLinesF != null)
                            && (cmdOutputLinesF.size() > 0)) {
                            theInstHomeDirPerInstance =
                                new Hashtable();
                            for (int k = 0; k < cmdOutputLinesF.size(); k++) {
                                int theSybmolsLength = 0;
                                theDb2InstVersion =
                                    ((String) cmdOutputLinesF.get(k))
                                        .trim()
                                        .substring(
                                            0,
                                            ((String) cmdOutputLinesF
                                                .get(k))
                                                .indexOf(","));
                                theSybmolsLength = theDb2InstVersion.length() + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(k))
                                        .substring(theSybmolsLength);
                                theInstanceName =
                                    theInstN.substring(0, theInstN.indexOf(","));
                                theSybmolsLength =
                                    theSybmolsLength
                                        + theInstanceName.length()
                                        + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(k))
                                        .substring(theSybmolsLength);
                                theInstancePath =
                                    theInstN.substring(0, theInstN.indexOf(","));

                                theInstHomeDirPerInstance.put(
                                    theInstanceName,
                                    theInstancePath);
                            } // end for
                        } // end if
                    } // end if
                } // end for
            } catch (SystemException sysex) {
                logInfo(
                    sysex.getMessage(),
                    sysex.getMessageParameters(),
                    theLog);
                theLog.debug(sysex.getCmdOutput());
            } catch (DB2Exception dbe) {
                logInfo(
                    dbe.getMessage(),
                    dbe.getMessageParameters(),
                    theLog);
                theLog.debug(dbe.getCmdOutput());
            } catch (Exception e) {
                theLog.debug(e.getMessage());
            }
        } // end if

        theLog.debug(
            "Instances by instance home dir : " + theInstHomeDirPerInstance);

        theLog.debug("getInstHomeUsingProdDir(). End.");

        // Null when no tier produced a parsable I,DB2 line.
        return theInstHomeDirPerInstance;
    }

    /**
     * This method is used to get all instances to be found on the client
     * system.
     *
     * @return An Hashtable containing all the DB2 instances found on the client
     *         system.
     */
    public Hashtable getAllInstances(
        ArrayList aDB2InstanceNamesHigherV8,
        Hashtable anInstHomeDirPerInstance,
        String aShell,
        boolean anIsDb2gregWorkable,
        Hashtable aProductDirPerInst,
        String aCollectorName)
        throws LocalizedException, InterruptedException, IOException {

        // Builds the instance map once. It first dumps the registry as the first listed instance
        // whose commands return output, trying up to five command forms. If that yields no I,DB2
        // line, it runs db2ilist in each product directory found through db2ls, the Linux or AIX
        // script, or the fixed paths. Each name found maps to a new DB2Instance built with the OS
        // name and its product directory.
        ArrayList cmdOutputLines = null;
        ArrayList cmdOutputLinesF = new ArrayList();
        int theFlagCount = 0;
        String theInstanceName = null;
        String theInstancePath = null;
        String theProductDirPerInst = null;

        // The result is cached in db2Instances after the first call, and later calls return it
        // whatever arguments they pass.
        if (db2Instances == null) {
            DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);

            theLog.debug("getAllInstances(). Start.");

            ArrayList theInstancesHigherDB2V8 = aDB2InstanceNamesHigherV8;

            db2Instances = new Hashtable();

            if ((theInstancesHigherDB2V8 != null)
                && (theInstancesHigherDB2V8.size() > 0)) {
                for (int j = 0; j < theInstancesHigherDB2V8.size(); j++) {
                    String theInstName =
                        (String) theInstancesHigherDB2V8.get(j);
                    // A fresh array per instance, so the fallback path stored in element 2 for one
                    // instance does not become the first command of the next.
                    String[] theUnixCommand = new String[3];
                    theUnixCommand[0] = aShell;
                    theUnixCommand[1] = "-c";
                    theUnixCommand[2] =
                        "\"" + aShell + " -c 'LANG=C db2greg -dump" + "'\"";

                    try {
                        cmdOutputLines =
                            db2CmdExecutor.executeCmd(
                                theUnixCommand,
                                theInstName,
                                null,
                                null,
                                null);
                    } catch (SystemException sysex) {
                        logInfo(
                            sysex.getMessage(),
                            sysex.getMessageParameters(),
                            theLog);
                        theLog.debug(sysex.getCmdOutput());
                        // The next form sources sqllib/db2profile under $HOME before running
                        // db2greg, for a shell whose environment does not yet include the tool.
                        theUnixCommand[2] =
                            "\"" + aShell + " -c 'LANG=C . \\$HOME/sqllib/db2profile;db2greg -dump" + "'\"";
                        try {
                            cmdOutputLines =
                                db2CmdExecutor.executeCmd(
                                    theUnixCommand,
                                    theInstName,
                                    null,
                                    null,
                                    null);
                        } catch (SystemException sysex1) {
                            logInfo(
                                sysex1.getMessage(),
                                sysex1.getMessageParameters(),
                                theLog);
                            theLog.debug(sysex1.getCmdOutput());
                            theUnixCommand[2] =
                                "\"" + aShell + " -c 'LANG=C . \\$HOME/sqllib/db2profile;db2greg -dump" + "'\"";
                            try {
                                cmdOutputLines =
                                    db2CmdExecutor.executeCmd(
                                        theUnixCommand,
                                        theInstName,
                                        null,
                                        null,
                                        null);
                            } catch (SystemException sysex2) {
                                logInfo(
                                    sysex2.getMessage(),
                                    sysex2.getMessageParameters(),
                                    theLog);
                                theLog.debug(sysex2.getCmdOutput());
                                // Fourth form: <product dir>/bin/db2greg, when the product map has
                                // this instance. If that fails, the instance home's bin directory
                                // is tried as the fifth form.
                                if ((aProductDirPerInst != null)
                                    && (!aProductDirPerInst.isEmpty())) {
                                    if (aProductDirPerInst.get(theInstName)
                                        != null) {
                                        theProductDirPerInst =
                                            aProductDirPerInst
                                                .get(theInstName)
                                                .toString();
                                        theUnixCommand[2] =
                                            "\""
                                                + aShell
                                                + " -c 'LANG=C "
                                                + theProductDirPerInst
                                                + "/bin/db2greg -dump'\"";

                                        try {
                                            cmdOutputLines =
                                                db2CmdExecutor.executeCmd(
                                                    theUnixCommand,
                                                    theInstName,
                                                    null,
                                                    null,
                                                    null);
                                        } catch (SystemException sysex3) {
                                            logInfo(
                                                sysex3.getMessage(),
                                                sysex3.getMessageParameters(),
                                                theLog);
                                            theLog.debug(sysex3.getCmdOutput());
                                            if ((anInstHomeDirPerInstance
                                                != null)
                                                && (!anInstHomeDirPerInstance
                                                    .isEmpty())) {
                                                if (anInstHomeDirPerInstance
                                                    .get(theInstName)
                                                    != null) {
                                                    theInstancePath =
                                                        anInstHomeDirPerInstance
                                                            .get(theInstName)
                                                            .toString();
                                                    theUnixCommand[2] =
                                                        "\""
                                                            + aShell
                                                            + " -c 'LANG=C "
                                                            + theInstancePath
                                                            + "/bin/db2greg -dump'\"";

                                                    try {
                                                        cmdOutputLines =
                                                            db2CmdExecutor.executeCmd(
                                                                theUnixCommand,
                                                                theInstName,
                                                                null,
                                                                null,
                                                                null);
                                                    } catch (
                                                        SystemException sysex4) {
                                                        logInfo(
                                                            sysex4.getMessage(),
                                                            sysex4
                                                                .getMessageParameters(),
                                                            theLog);
                                                        theLog
                                                            .debug(
                                                                sysex4
                                                                    .getCmdOutput());
                                                    } catch (
                                                        DB2Exception dbe4) {
                                                        logInfo(
                                                            dbe4.getMessage(),
                                                            dbe4
                                                                .getMessageParameters(),
                                                            theLog);
                                                        theLog
                                                            .debug(
                                                                dbe4
                                                                    .getCmdOutput());
                                                    } catch (Exception e4) {
                                                        theLog.debug(
                                                            e4.getMessage());
                                                    }
                                                } // end if
                                            } // end if
                                        } catch (DB2Exception dbe3) {
                                            logInfo(
                                                dbe3.getMessage(),
                                                dbe3.getMessageParameters(),
                                                theLog);
                                            theLog.debug(dbe3.getCmdOutput());
                                        } catch (Exception e3) {
                                            theLog.debug(e3.getMessage());
                                        } // end try
                                    } // end if
                                } else if (
                                    (anInstHomeDirPerInstance != null)
                                        && (!anInstHomeDirPerInstance
                                            .isEmpty())) {
                                    if (anInstHomeDirPerInstance
                                        .get(theInstName)
                                        != null) {
                                        theInstancePath =
                                            anInstHomeDirPerInstance
                                                .get(theInstName)
                                                .toString();
                                        theUnixCommand[2] =
                                            "\""
                                                + aShell
                                                + " -c 'LANG=C "
                                                + theInstancePath
                                                + "/bin/db2greg -dump'\"";

                                        try {
                                            cmdOutputLines =
                                                db2CmdExecutor.executeCmd(
                                                    theUnixCommand,
                                                    theInstName,
                                                    null,
                                                    null,
                                                    null);
                                        } catch (SystemException sysex3) {
                                            logInfo(
                                                sysex3.getMessage(),
                                                sysex3.getMessageParameters(),
                                                theLog);
                                            theLog.debug(sysex3.getCmdOutput());
                                        } catch (DB2Exception dbe3) {
                                            logInfo(
                                                dbe3.getMessage(),
                                                dbe3.getMessageParameters(),
                                                theLog);
                                            theLog.debug(dbe3.getCmdOutput());
                                        } catch (Exception e3) {
                                            theLog.debug(e3.getMessage());
                                        } // end try
                                    } // end if
                                } // end if
                            } catch (DB2Exception dbe2) {
                                logInfo(
                                    dbe2.getMessage(),
                                    dbe2.getMessageParameters(),
                                    theLog);
                                theLog.debug(dbe2.getCmdOutput());
                            } catch (Exception e2) {
                                theLog.debug(e2.getMessage());
                            } // end try
                        } catch (DB2Exception dbe1) {
                            logInfo(
                                dbe1.getMessage(),
                                dbe1.getMessageParameters(),
                                theLog);
                            theLog.debug(dbe1.getCmdOutput());
                        } catch (Exception e2) {
                            theLog.debug(e2.getMessage());
                        } // end try
                    } catch (DB2Exception dbe) {
                        logInfo(
                            dbe.getMessage(),
                            dbe.getMessageParameters(),
                            theLog);
                        theLog.debug(dbe.getCmdOutput());
                    } catch (Exception e) {
                        theLog.debug(e.getMessage());
                    } // end try

                    // As in getProductDirectory, any non-empty output is parsed and then ends the
                    // instance loop through the assignment to j.
                    if ((cmdOutputLines != null)
                        && (cmdOutputLines.size() > 0)) {

                        String theProductDirectory = null;

                        String theInstN = null;

                        String theStr = null;

                        for (int i = 0; i < cmdOutputLines.size(); i++) {
                            theStr = (String) cmdOutputLines.get(i);
                            theLog.debug(theStr);
                            if (theStr.startsWith("I,DB2,"))
                                cmdOutputLinesF.add(theStr.substring(6));
                            theLog.debug(
                                "cmdOutputLinesF : " + cmdOutputLinesF);
                        } // end for

                        if ((cmdOutputLinesF != null)
                            && (cmdOutputLinesF.size() > 0)) {
                            for (int i = 0; i < cmdOutputLinesF.size(); i++) {
                                int theSybmolsLength = 0;
                                // Uses the same field offsets as getProductDirectory: field 1 is
                                // the instance and field 5 the product directory. The parse is
                                // outside any try, so a line with fewer than six commas makes the
                                // exception leave getAllInstances. db2Instances is already
                                // non-null by then, so entries put before the exception stay
                                // cached.
                                theInstN =
                                    ((String) cmdOutputLinesF.get(i))
                                        .trim()
                                        .substring(
                                            0,
                                            ((String) cmdOutputLinesF
                                                .get(i))
                                                .indexOf(","));
                                theLog.debug("theInstN : " + theInstN);
                                theSybmolsLength = theInstN.length() + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(i))
                                        .substring(theSybmolsLength);
                                theLog.debug("theInstN : " + theInstN);
                                theInstanceName =
                                    theInstN.substring(0, theInstN.indexOf(","));
                                theLog.debug(
                                    "theInstanceName : " + theInstanceName);
                                theSybmolsLength =
                                    theSybmolsLength
                                        + theInstanceName.length()
                                        + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(i))
                                        .substring(theSybmolsLength);
                                theLog.debug("theInstN : " + theInstN);
                                theInstN =
                                    theInstN.substring(0, theInstN.indexOf(","));
                                theLog.debug("theInstN : " + theInstN);
                                theSybmolsLength =
                                    theSybmolsLength + theInstN.length() + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(i))
                                        .substring(theSybmolsLength);
                                theLog.debug("theInstN : " + theInstN);
                                theInstN =
                                    theInstN.substring(0, theInstN.indexOf(","));
                                theLog.debug("theInstN : " + theInstN);
                                theSybmolsLength =
                                    theSybmolsLength + theInstN.length() + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(i))
                                        .substring(theSybmolsLength);
                                theLog.debug("theInstN : " + theInstN);
                                theInstN =
                                    theInstN.substring(0, theInstN.indexOf(","));
                                theLog.debug("theInstN : " + theInstN);
                                theSybmolsLength =
                                    theSybmolsLength + theInstN.length() + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(i))
                                        .substring(theSybmolsLength);
                                theLog.debug("theInstN : " + theInstN);
                                theProductDirectory =
                                    theInstN.substring(0, theInstN.indexOf(","));
                                theLog.debug(
                                    "theProductDirectory : "
                                        + theProductDirectory);

                                theLog.debug(
                                    "The DB2 instance '"
                                        + theInstanceName
                                        + "' found.");
                                // A later line with the same instance name replaces the earlier
                                // DB2Instance.
                                db2Instances.put(
                                    theInstanceName,
                                    new DB2Instance(
                                        theInstanceName,
                                        systemOS,
                                        theProductDirectory,
                                        theLog));
                                // Counts parsed instances. Any one of them is enough to skip the
                                // db2ilist fallback below.
                                theFlagCount++;
                            } // end for
                        } // end if
                        j = theInstancesHigherDB2V8.size();
                    } // end if
                } // end for
            } // end if

            // Fallback. All three product directory lookups run first; the Linux and AIX ones
            // return null on other systems, and the SystemException they declare is not caught
            // here.
            if (theFlagCount == 0) {
                theLog.debug("DEBUG_INFO: theFlagCount = 0");
                String[] theUnixProduct8Directory =
                    getUnixProduct8Directory(aShell, aCollectorName);
                String[] theUnixProduct9Directory =
                    getUnixProduct9Directory(aShell);
                String[] theAIXProductDirectory =
                    getAIXProductDirectory(aShell, aCollectorName);
                theLog.debug(
                    "DEBUG_INFO: theUnixProduct8Directory "
                        + theUnixProduct8Directory);
                theLog.debug(
                    "DEBUG_INFO: theUnixProduct9Directory "
                        + theUnixProduct9Directory);
                theLog.debug(
                    "DEBUG_INFO: theAIXProductDirectory "
                        + theAIXProductDirectory);
                theInstancesHigherDB2V8 = new ArrayList();
                if ((theUnixProduct9Directory != null)
                    && ((theUnixProduct9Directory.length > 0))) {
                    for (int i = 0; i < theUnixProduct9Directory.length; i++) {
                        // Prepare the call

                        String[] unixCommand =
                            { DB2_UNIX_CMD,
                                "-c",
                                "LANG=C "
                                    + theUnixProduct9Directory[i]
                                    + "/bin/"
                                    + DB2_INSTANCES_CMD };

                        // Make the call
                        cmdOutputLines = null;
                        // Each product directory has its own try, so a failing db2ilist only loses
                        // that directory's instances and the loop goes on.
                        try {
                            cmdOutputLines =
                                db2CmdExecutor.executeCmd(
                                    unixCommand,
                                    null,
                                    null,
                                    null,
                                    null);
                        } catch (SystemException sysex3) {
                            logInfo(
                                sysex3.getMessage(),
                                sysex3.getMessageParameters(),
                                theLog);
                            theLog.debug(sysex3.getCmdOutput());
                        } catch (DB2Exception dbe3) {
                            logInfo(
                                dbe3.getMessage(),
                                dbe3.getMessageParameters(),
                                theLog);
                            theLog.debug(dbe3.getCmdOutput());
                        } catch (Exception e3) {
                            theLog.debug(e3.getMessage());
                        }

                        if ((cmdOutputLines != null)
                            && (cmdOutputLines.size() > 0)) {
                            String temp_line = null;
                            for (int count = 0;
                                count < cmdOutputLines.size();
                                count++) {
                                temp_line =
                                    (String) cmdOutputLines.get(count);
                                // A line is taken as an instance name only if it contains no space
                                // after trimming. The untrimmed line becomes both the key and the
                                // name.
                                if ((temp_line != null)
                                    && (temp_line.trim().indexOf(" ") == -1)) {
                                    theLog.debug(
                                        "The DB2 instance '"
                                            + temp_line
                                            + "' found.");
                                    // An instance listed under several product directories ends up
                                    // with the directory of the last tier and directory that
                                    // listed it.
                                    db2Instances.put(
                                        temp_line,
                                        new DB2Instance(
                                            temp_line,
                                            systemOS,
                                            theUnixProduct9Directory[i],
                                            theLog));

                                } // end if
                            } // end for
                        } // end if
                    } // end for
                    theLog.debug(
                        "DEBUG_INFO: theUnixProduct9Directory, db2Instances(Hshtable) "
                            + db2Instances);
                } // end if

                // Linux tier, using the directories printed by db2patches2.sh. It runs in addition
                // to the db2ls tier, not instead of it.
                if ((systemOS.startsWith("Linux"))
                    && (theUnixProduct8Directory != null)
                    && ((theUnixProduct8Directory.length > 0))) {
                    for (int i = 0; i < theUnixProduct8Directory.length; i++) {
                        // Prepare the call

                        String[] unixCommand =
                            { DB2_UNIX_CMD,
                                "-c",
                                "LANG=C "
                                    + theUnixProduct8Directory[i]
                                    + "/bin/"
                                    + DB2_INSTANCES_CMD };

                        // Make the call
                        cmdOutputLines = null;
                        try {
                            cmdOutputLines =
                                db2CmdExecutor.executeCmd(
                                    unixCommand,
                                    null,
                                    null,
                                    null,
                                    null);
                        } catch (SystemException sysex3) {
                            logInfo(
                                sysex3.getMessage(),
                                sysex3.getMessageParameters(),
                                theLog);
                            theLog.debug(sysex3.getCmdOutput());
                        } catch (DB2Exception dbe3) {
                            logInfo(
                                dbe3.getMessage(),
                                dbe3.getMessageParameters(),
                                theLog);
                            theLog.debug(dbe3.getCmdOutput());
                        } catch (Exception e3) {
                            theLog.debug(e3.getMessage());
                        }

                        if ((cmdOutputLines != null)
                            && (cmdOutputLines.size() > 0)) {
                            String temp_line = null;
                            for (int count = 0;
                                count < cmdOutputLines.size();
                                count++) {
                                temp_line =
                                    (String) cmdOutputLines.get(count);
                                if ((temp_line != null)
                                    && (temp_line.trim().indexOf(" ") == -1)) {
                                    theLog.debug(
                                        "The DB2 instance '"
                                            + temp_line
                                            + "' found.");
                                    db2Instances.put(
                                        temp_line,
                                        new DB2Instance(
                                            temp_line,
                                            systemOS,
                                            theUnixProduct8Directory[i],
                                            theLog));

                                } // end if
                            } // end for
                        } // end if
                    } // end for
                    theLog.debug(
                        "DEBUG_INFO: theUnixProduct8Directory, db2Instances(Hshtable) "
                            + db2Instances);
                } // end if

                // AIX tier, using the directories printed by db2patches.sh. It too runs in
                // addition to the db2ls tier.
                if ((systemOS.startsWith("AIX"))
                    && (theAIXProductDirectory != null)
                    && (theAIXProductDirectory.length > 0)) {
                    for (int i = 0; i < theAIXProductDirectory.length; i++) {
                        // Prepare the call

                        String[] unixCommand =
                            { DB2_UNIX_CMD,
                                "-c",
                                "LANG=C "
                                    + theAIXProductDirectory[i]
                                    + "/bin/"
                                    + DB2_INSTANCES_CMD };
                        // Make the call
                        cmdOutputLines = null;
                        try {
                            cmdOutputLines =
                                db2CmdExecutor.executeCmd(
                                    unixCommand,
                                    null,
                                    null,
                                    null,
                                    null);
                        } catch (SystemException sysex3) {
                            logInfo(
                                sysex3.getMessage(),
                                sysex3.getMessageParameters(),
                                theLog);
                            theLog.debug(sysex3.getCmdOutput());
                        } catch (DB2Exception dbe3) {
                            logInfo(
                                dbe3.getMessage(),
                                dbe3.getMessageParameters(),
                                theLog);
                            theLog.debug(dbe3.getCmdOutput());
                        } catch (Exception e3) {
                            theLog.debug(e3.getMessage());
                        }

                        if ((cmdOutputLines != null)
                            && (cmdOutputLines.size() > 0)) {
                            String temp_line = null;
                            for (int count = 0;
                                count < cmdOutputLines.size();
                                count++) {
                                temp_line =
                                    (String) cmdOutputLines.get(count);
                                if ((temp_line != null)
                                    && (temp_line.trim().indexOf(" ") == -1)) {
                                    theLog.debug(
                                        "The DB2 instance '"
                                            + temp_line
                                            + "' found.");
                                    db2Instances.put(
                                        temp_line,
                                        new DB2Instance(
                                            temp_line,
                                            systemOS,
                                            theAIXProductDirectory[i],
                                            theLog));
                                } // end if
                            } // end for
                        } // end if
                    } // end for
                    theLog.debug(
                        "DEBUG_INFO: theAIXProductDirectory, db2Instances(Hshtable) "
                            + db2Instances);
                } // end if

                if ((!systemOS.startsWith("AIX"))
                    && (!systemOS.startsWith("Linux"))) {

                    String[] theUnixProductDirectory =
                        getUnixProductDirectory();

                    // getUnixProductDirectory always returns an array, so no null check is needed
                    // here; an empty array just means no iterations.
                    for (int i = 0; i < theUnixProductDirectory.length; i++) {
                        // Prepare the call

                        String[] unixCommand =
                            { DB2_UNIX_CMD,
                                "-c",
                                "LANG=C "
                                    + theUnixProductDirectory[i]
                                    + "/bin/"
                                    + DB2_INSTANCES_CMD };
                        // Make the call
                        cmdOutputLines = null;
                        try {
                            cmdOutputLines =
                                db2CmdExecutor.executeCmd(
                                    unixCommand,
                                    null,
                                    null,
                                    null,
                                    null);
                        } catch (SystemException sysex3) {
                            logInfo(
                                sysex3.getMessage(),
                                sysex3.getMessageParameters(),
                                theLog);
                            theLog.debug(sysex3.getCmdOutput());
                        } catch (DB2Exception dbe3) {
                            logInfo(
                                dbe3.getMessage(),
                                dbe3.getMessageParameters(),
                                theLog);
                            theLog.debug(dbe3.getCmdOutput());
                        } catch (Exception e3) {
                            theLog.debug(e3.getMessage());
                        }
                        if ((cmdOutputLines != null)
                            && (cmdOutputLines.size() > 0)) {
                            String temp_line = null;
                            for (int count = 0;
                                count < cmdOutputLines.size();
                                count++) {
                                temp_line =
                                    (String) cmdOutputLines.get(count);
                                if ((temp_line != null)
                                    && (temp_line.trim().indexOf(" ") == -1)) {
                                    theLog.debug(
                                        "The DB2 instance '"
                                            + temp_line
                                            + "' found.");
                                    db2Instances.put(
                                        temp_line,
                                        new DB2Instance(
                                            temp_line,
                                            systemOS,
                                            theUnixProductDirectory[i],
                                            theLog));
                                } // end if
                            } // end for
                        } // end if
                    } // end for
                    theLog.debug(
                        "DEBUG_INFO: theUnixProductDirectory, db2Instances(Hshtable) "
                            + db2Instances);
                } // end if
            } // end if
            theLog.debug("getAllInstances(). End.");
        } // end if
        // Returns the cached field itself, not a copy, so a caller that modifies the map changes
        // what later calls return.
        return db2Instances;
    }

    /**
     * This method is used to get the product installation directory for each
     * instance found on the client system.
     *
     * @return An Hashtable containing the product installation directory for
     *         each instance found on the client system. If no instance is found
     *         the Hashtable is empty.
     */
    public Hashtable getProductDirPerInstance(String aShell,
        String aCollectorName)
        throws LocalizedException, InterruptedException, IOException {

        // Rebuilds db2InstPerProdDir on every call by running db2ilist in each product directory
        // from db2ls, then the Linux or AIX script, or the fixed paths on other systems. Unlike
        // getAllInstances it consults every source that applies to the OS, and a later source
        // overwrites an instance's earlier directory.
        ArrayList cmdOutputLines = null;
        ArrayList cmdOutputLinesF = new ArrayList();
        String theInstanceName = null;
        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);
        theLog.debug("getProductDirPerInstance(). Start.");
        // Reset before discovery, so the result reflects only this call.
        db2InstPerProdDir = new Hashtable();

        String[] theUnixProduct8Directory =
            getUnixProduct8Directory(aShell, aCollectorName);
        String[] theUnixProduct9Directory =
            getUnixProduct9Directory(aShell);
        String[] theAIXProductDirectory =
            getAIXProductDirectory(aShell, aCollectorName);

        if ((theUnixProduct9Directory != null)
            && (theUnixProduct9Directory.length > 0)) {

            for (int i = 0; i < theUnixProduct9Directory.length; i++) {
                // Prepare the call

                String[] unixCommand =
                    { DB2_UNIX_CMD,
                        "-c",
                        "LANG=C "
                            + theUnixProduct9Directory[i]
                            + "/bin/"
                            + DB2_INSTANCES_CMD };

                // Make the call
                cmdOutputLines = null;
                // Each directory has its own try, so one failing db2ilist is logged and the next
                // directory is still queried.
                try {
                    cmdOutputLines =
                        db2CmdExecutor.executeCmd(
                            unixCommand,
                            null,
                            null,
                            null,
                            null);
                } catch (SystemException sysex) {
                    logInfo(
                        sysex.getMessage(),
                        sysex.getMessageParameters(),
                        theLog);
                    theLog.debug(sysex.getCmdOutput());
                } catch (DB2Exception dbe) {
                    logInfo(
                        dbe.getMessage(),
                        dbe.getMessageParameters(),
                        theLog);
                    theLog.debug(dbe.getCmdOutput());
                } catch (Exception e) {
                    theLog.debug(e.getMessage());
                }

                if ((cmdOutputLines != null)
                    && (cmdOutputLines.size() > 0)) {
                    String temp_line = null;
                    for (int count = 0;
                        count < cmdOutputLines.size();
                        count++) {
                        temp_line = (String) cmdOutputLines.get(count);
                        // Lines with an inner space after trimming are ignored; every other line
                        // is stored as printed.
                        if ((temp_line != null)
                            && (temp_line.trim().indexOf(" ") == -1)) {

                            db2InstPerProdDir.put(
                                temp_line,
                                theUnixProduct9Directory[i]);

                            theLog.debug(
                                "db2InstPerProdDir ( "
                                    + temp_line
                                    + " , "
                                    + theUnixProduct9Directory[i]
                                    + " )");
                        } // end if
                    } // end for
                } // end if
            } // end for
        } // end if

        // Linux tier, using the directories printed by db2patches2.sh, with the same line filter
        // and per-directory try.
        if ((systemOS.startsWith("Linux"))
            && (theUnixProduct8Directory != null)
            && (theUnixProduct8Directory.length > 0)) {

            for (int i = 0; i < theUnixProduct8Directory.length; i++) {
                // Prepare the call

                String[] unixCommand =
                    { DB2_UNIX_CMD,
                        "-c",
                        "LANG=C "
                            + theUnixProduct8Directory[i]
                            + "/bin/"
                            + DB2_INSTANCES_CMD };
                // Make the call
                cmdOutputLines = null;
                try {
                    cmdOutputLines =
                        db2CmdExecutor.executeCmd(
                            unixCommand,
                            null,
                            null,
                            null,
                            null);
                } catch (SystemException sysex) {
                    logInfo(
                        sysex.getMessage(),
                        sysex.getMessageParameters(),
                        theLog);
                    theLog.debug(sysex.getCmdOutput());
                } catch (DB2Exception dbe) {
                    logInfo(
                        dbe.getMessage(),
                        dbe.getMessageParameters(),
                        theLog);
                    theLog.debug(dbe.getCmdOutput());
                } catch (Exception e) {
                    theLog.debug(e.getMessage());
                }

                if ((cmdOutputLines != null)
                    && (cmdOutputLines.size() > 0)) {
                    String temp_line = null;
                    for (int count = 0;
                        count < cmdOutputLines.size();
                        count++) {
                        temp_line = (String) cmdOutputLines.get(count);

                        if ((temp_line != null)
                            && (temp_line.trim().indexOf(" ") == -1)) {

                            db2InstPerProdDir.put(
                                temp_line,
                                theUnixProduct8Directory[i]);

                            theLog.debug(
                                "db2InstPerProdDir ( "
                                    + temp_line
                                    + " , "
                                    + theUnixProduct8Directory[i]
                                    + " )");
                        } // end if
                    } // end for
                } // end if
            } // end for
        } // end if

        // AIX tier, using the directories printed by db2patches.sh, handled the same way.
        if ((systemOS.startsWith("AIX"))
            && (theAIXProductDirectory != null)
            && (theAIXProductDirectory.length > 0)) {

            for (int i = 0; i < theAIXProductDirectory.length; i++) {
                // Prepare the call

                String[] unixCommand =
                    { DB2_UNIX_CMD,
                        "-c",
                        "LANG=C "
                            + theAIXProductDirectory[i]
                            + "/bin/"
                            + DB2_INSTANCES_CMD };
                // Make the call
                cmdOutputLines = null;
                try {
                    cmdOutputLines =
                        db2CmdExecutor.executeCmd(
                            unixCommand,
                            null,
                            null,
                            null,
                            null);
                } catch (SystemException sysex) {
                    logInfo(
                        sysex.getMessage(),
                        sysex.getMessageParameters(),
                        theLog);
                    theLog.debug(sysex.getCmdOutput());
                } catch (DB2Exception dbe) {
                    logInfo(
                        dbe.getMessage(),
                        dbe.getMessageParameters(),
                        theLog);
                    theLog.debug(dbe.getCmdOutput());
                } catch (Exception e) {
                    theLog.debug(e.getMessage());
                }

                if ((cmdOutputLines != null)
                    && (cmdOutputLines.size() > 0)) {
                    String temp_line = null;
                    for (int count = 0;
                        count < cmdOutputLines.size();
                        count++) {
                        temp_line = (String) cmdOutputLines.get(count);
                        if ((temp_line != null)
                            && (temp_line.trim().indexOf(" ") == -1)) {

                            db2InstPerProdDir.put(
                                temp_line,
                                theAIXProductDirectory[i]);

                            theLog.debug(
                                "db2InstPerProdDir ( "
                                    + temp_line
                                    + " , "
                                    + theAIXProductDirectory[i]
                                    + " )");
                        } // end if
                    } // end for
                } // end if
            } // end for
        } // end if

        // Other systems use the fixed candidate directories. The array is never null, but it can
        // be empty.
        if ((!systemOS.startsWith("AIX"))
            && (!systemOS.startsWith("Linux"))) {

            String[] theUnixProductDirectory =
                getUnixProductDirectory();

            for (int i = 0; i < theUnixProductDirectory.length; i++) {
                // Prepare the call

                String[] unixCommand =
                    { DB2_UNIX_CMD,
                        "-c",
                        "LANG=C "
                            + theUnixProductDirectory[i]
                            + "/bin/"
                            + DB2_INSTANCES_CMD };

                cmdOutputLines = null;
                try {
                    cmdOutputLines =
                        db2CmdExecutor.executeCmd(
                            unixCommand,
                            null,
                            null,
                            null,
                            null);
                } catch (SystemException sysex) {
                    logInfo(
                        sysex.getMessage(),
                        sysex.getMessageParameters(),
                        theLog);
                    theLog.debug(sysex.getCmdOutput());
                } catch (DB2Exception dbe) {
                    logInfo(
                        dbe.getMessage(),
                        dbe.getMessageParameters(),
                        theLog);
                    theLog.debug(dbe.getCmdOutput());
                } catch (Exception e) {
                    theLog.debug(e.getMessage());
                }

                if ((cmdOutputLines != null)
                    && (cmdOutputLines.size() > 0)) {
                    String temp_line = null;
                    for (int count = 0;
                        count < cmdOutputLines.size();
                        count++) {
                        temp_line = (String) cmdOutputLines.get(count);

                        if ((temp_line != null)
                            && (temp_line.trim().indexOf(" ") == -1)) {

                            db2InstPerProdDir.put(
                                temp_line,
                                theUnixProductDirectory[i]);

                            theLog.debug(
                                "db2InstPerProdDir ( "
                                    + temp_line
                                    + " , "
                                    + theUnixProductDirectory[i]
                                    + " )");
                        } // end if
                    } // end for
                } // end if
            } // end for
        } // end if

        theLog.debug("getProductDirPerInstance(). End.");

        // Returns the field itself, which the next call of this method replaces with a new map.
        return db2InstPerProdDir;
    }

    /**
     * This method is used to parse the output of the
     * <code>db2patches2.sh</code> script: every line that is an existing
     * directory is taken as a product installation directory.
     *
     * @param db2lsLines
     *            An ArrayList containing the output of the script.
     * @return The product installation directories.
     */
    private String[] getUnixProduct8Directory(ArrayList db2lsLines) {
        // Keeps each non-null line that names an existing directory, verbatim and in order. Null
        // input gives null, and input with no matching line gives an empty array.
        theLog
            .debug("getUnixProduct8Directory(ArrayList) method. Start.");
        if (db2lsLines != null) {
            String[] theUnixProduct8DirectoryTemp =
                new String[db2lsLines.size()];
            String line = null;
            String candidatePath = null;
            int count = -1;
            for (int i = 0; i < db2lsLines.size(); i++) {
                if (db2lsLines.get(i) != null) {
                    line = (String) db2lsLines.get(i);
                    candidatePath = line;
                    File f = new File(candidatePath);
                    if (f.exists() && f.isDirectory()) {
                        theLog.debug("Installation path: " + candidatePath);
                        count++;
                        theUnixProduct8DirectoryTemp[count] = candidatePath;
                    }
                }
            }

            String[] theUnixProduct8Directory = new String[count + 1];
            int count2 = -1;

            for (int i = 0; i < theUnixProduct8DirectoryTemp.length; i++) {
                if (theUnixProduct8DirectoryTemp[i] != null
                    && theUnixProduct8DirectoryTemp[i].length() > 0) {
                    count2++;
                    theUnixProduct8Directory[count2] = theUnixProduct8DirectoryTemp[i];
                }
            }

            theLog.debug("getUnixProduct8Directory(ArrayList). End");

            return theUnixProduct8Directory;
        }
        theLog
            .debug("getUnixProduct8Directory(ArrayList) method. End.");
        return null;
    }

    /**
     * This method is used to get the audit settings.
     *
     * @param aDB2InstanceNamesHigherV8
     * @param anInstHomeDirPerInstance
     * @param aShell :
     *            The shell (i.e. /bin/sh)
     * @param anIsDb2gregWorkable
     * @param aProductDirPerInst
     * @param anInstances
     * @param aCollectorName
     * @return An hash table entry contains instance name as the key and the
     *         audit parameters as the values.
     * @throws InterruptedException
     * @throws IOException
     * @throws LocalizedException
     */
    public Hashtable getAuditSettings(
        ArrayList aDB2InstanceNamesHigherV8,
        Hashtable anInstHomeDirPerInstance,
        String aShell,
        boolean anIsDb2gregWorkable,
        Hashtable aProductDirPerInst,
        Hashtable anInstances,
        String aCollectorName)
        throws InterruptedException, IOException, LocalizedException {
        // Runs db2audit describe per instance and parses the output into db2Audit. The result is
        // that field itself: it accumulates across calls, and when no instance produced output it
        // is returned as earlier calls left it, null if none. The same parse also fills
        // db2AuditNumbered, which getAuditSettings2 returns.
        theLog.info("getAuditSettings(). Start");

        Hashtable cmdOutput = null;
        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);
        cmdOutput =
            getDB2AuditCmdOutput(
                db2CmdExecutor,
                aDB2InstanceNamesHigherV8,
                anInstHomeDirPerInstance,
                aShell,
                anIsDb2gregWorkable,
                aProductDirPerInst,
                anInstances,
                aCollectorName);
        theLog.info("getDB2AuditCmdOutput command was executed");
        if (cmdOutput != null && !cmdOutput.isEmpty()) {
            parseDB2AuditOutput(cmdOutput);
        }

        theLog.info("getAuditSettings(). End");

        return db2Audit;
    }

    /**
     * This method is used to get the audit settings, numbered in output order.
     *
     * @param aDB2InstanceNamesHigherV8
     * @param anInstHomeDirPerInstance
     * @param aShell :
     *            The shell (i.e. /bin/sh)
     * @param anIsDb2gregWorkable
     * @param aProductDirPerInst
     * @param anInstances
     * @param aCollectorName
     * @return An hash table entry contains instance name as the key and the
     *         numbered audit values as the values.
     * @throws InterruptedException
     * @throws IOException
     * @throws LocalizedException
     */
    public Hashtable getAuditSettings2(
        ArrayList aDB2InstanceNamesHigherV8,
        Hashtable anInstHomeDirPerInstance,
        String aShell,
        boolean anIsDb2gregWorkable,
        Hashtable aProductDirPerInst,
        Hashtable anInstances,
        String aCollectorName)
        throws InterruptedException, IOException, LocalizedException {
        // Runs and parses exactly like getAuditSettings; only the returned field differs. Calling
        // both runs the audit commands twice, and the second parse overwrites each instance's
        // entries in both fields.
        theLog.info("getAuditSettings2(). Start");

        Hashtable cmdOutput = null;
        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);
        cmdOutput =
            getDB2AuditCmdOutput(
                db2CmdExecutor,
                aDB2InstanceNamesHigherV8,
                anInstHomeDirPerInstance,
                aShell,
                anIsDb2gregWorkable,
                aProductDirPerInst,
                anInstances,
                aCollectorName);
        theLog.info("getDB2AuditCmdOutput command was executed");
        if (cmdOutput != null && !cmdOutput.isEmpty()) {
            parseDB2AuditOutput(cmdOutput);
        }

        theLog.info("getAuditSettings2(). End");

        return db2AuditNumbered;
    }

    /**
     * @param anInstances
     * @param anInstHomeDirPerInstance
     * @param aShell
     * @param aProductDirPerInst
     * @return The versions per instance.
     * @throws InterruptedException
     * @throws IOException
     * @throws LocalizedException
     */
    public Hashtable detectProductVersionForDump(
        ArrayList anInstances,
        Hashtable anInstHomeDirPerInstance,
        String aShell,
        Hashtable aProductDirPerInst)
        throws InterruptedException, IOException, LocalizedException {
        // Runs db2level for each listed instance, then splits the collected versions into version
        // holders stored in versionHash. It returns that field itself, which is null if no version
        // was ever parsed. The db2level map also keeps entries from earlier calls, so those are
        // parsed again.
        theLog.info("detectProductVersionForDump(). Start");

        Hashtable cmdOutput = null;
        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);
        cmdOutput =
            getDB2LevelCmdOutputForDump(
                db2CmdExecutor,
                anInstances,
                anInstHomeDirPerInstance,
                aShell,
                aProductDirPerInst);
        if (cmdOutput != null && !cmdOutput.isEmpty()) {
            parseDB2VersionForGetProductVersion(cmdOutput);
        }

        theLog.info("detectProductVersionForDump(). End");

        return versionHash;
    }

    /**
     * @param anInstance
     * @param aShell
     * @param anInstHomeDirPerInstance
     * @param aProductDirPerInst
     * @return theDB2VersPerInstIfDb2gregNotFindsItHash
     * @throws InterruptedException
     * @throws IOException
     * @throws LocalizedException
     */
    public Hashtable getProdVersPerInstIfDb2gregNotFindsIt(
        String anInstance,
        String aShell,
        Hashtable anInstHomeDirPerInstance,
        Hashtable aProductDirPerInst)
        throws InterruptedException, IOException, LocalizedException {
        // Single-instance db2level lookup with up to four escalating forms: bare, profile-sourced,
        // <home>/sqllib/bin, then <product dir>/bin. When the home map lacks the instance, the
        // product path is tried directly. A found version joins a map kept across calls, and every
        // entry of that map is parsed into this method's result map and into versionHash. A null
        // or empty name skips all commands and returns the current result map.
        theLog.info("getProdVersPerInstIfDb2gregNotFindsIt(). Start");

        Hashtable cmdOutput = null;
        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);
        ArrayList cmdOutputLines =
            new ArrayList();
        String theStr = "";
        String theDb2InstVersion = "";
        String theInstancePath = null;
        String theInstanceName = anInstance;

        String theProductDirectory = null;

        String[] theUnixCommand = new String[3];
        theUnixCommand[0] = aShell;
        theUnixCommand[1] = "-c";
        // The first form leaves db2level to be found on the search path; LANG=C fixes the output
        // locale.
        theUnixCommand[2] =
            "\"" + aShell + " -c 'LANG=C " + DB2_DBLEVEL_CMD + "'\"";

        if ((anInstance != null) && (anInstance.length() > 0)) {

            try {
                cmdOutputLines =
                    db2CmdExecutor.executeCmd(
                        theUnixCommand,
                        anInstance,
                        null,
                        null,
                        null);
            } catch (SystemException sysEx) {
                logInfo(
                    sysEx.getMessage(),
                    sysEx.getMessageParameters(),
                    theLog);
                theLog.debug(sysEx.getCmdOutput());
                theUnixCommand[2] =
                    "\"" + aShell + " -c 'LANG=C . \\$HOME/sqllib/db2profile;"
                        + DB2_DBLEVEL_CMD + "'\"";
                // csh users source db2chsrc rather than db2profile.
                if (aShell.equals("/bin/csh")
                    || aShell.equals("/usr/bin/csh")) {
                    theUnixCommand[2] =
                        "\"" + aShell
                            + " -c 'LANG=C source \\$HOME/sqllib/db2chsrc;"
                            + DB2_DBLEVEL_CMD + "'\"";
                }
                try {
                    cmdOutputLines =
                        db2CmdExecutor.executeCmd(
                            theUnixCommand,
                            anInstance,
                            null,
                            null,
                            null);

                } catch (SystemException sysEx1) {
                    logInfo(
                        sysEx1.getMessage(),
                        sysEx1.getMessageParameters(),
                        theLog);
                    theLog.debug(sysEx1.getCmdOutput());

                    theLog.debug(
                        "anInstHomeDirPerInstance : "
                            + anInstHomeDirPerInstance);

                    theLog.debug(
                        "aProductDirPerInst : " + aProductDirPerInst);

                    // The third form needs a home entry. When the home map is null or empty, the
                    // product directory path is tried directly instead.
                    if ((anInstHomeDirPerInstance != null)
                        && (!anInstHomeDirPerInstance.isEmpty())) {

                        if (anInstHomeDirPerInstance.get(theInstanceName)
                            != null) {
                            theInstancePath =
                                anInstHomeDirPerInstance
                                    .get(theInstanceName)
                                    .toString();
                            // The home path is extended with /sqllib/bin/ to reach db2level.
                            theUnixCommand[2] =
                                "\""
                                    + aShell
                                    + " -c 'LANG=C "
                                    + theInstancePath
                                    + "/sqllib/bin/"
                                    + DB2_DBLEVEL_CMD + "'\"";
                            try {
                                cmdOutputLines =
                                    db2CmdExecutor.executeCmd(
                                        theUnixCommand,
                                        theInstanceName,
                                        null,
                                        null,
                                        null);
                            } catch (SystemException sysex2) {
                                logInfo(
                                    sysex2.getMessage(),
                                    sysex2.getMessageParameters(),
                                    theLog);
                                theLog.debug(sysex2.getCmdOutput());
                                if ((aProductDirPerInst != null)
                                    && (!aProductDirPerInst.isEmpty())) {
                                    if (aProductDirPerInst.get(theInstanceName)
                                        != null) {
                                        theProductDirectory =
                                            aProductDirPerInst
                                                .get(theInstanceName)
                                                .toString();
                                        // Fourth form, reached only after the home form failed and
                                        // when the product map has the instance.
                                        theUnixCommand[2] =
                                            "\""
                                                + aShell
                                                + " -c 'LANG=C "
                                                + theProductDirectory
                                                + "/bin/"
                                                + DB2_DBLEVEL_CMD + "'\"";

                                        try {
                                            cmdOutputLines =
                                                db2CmdExecutor.executeCmd(
                                                    theUnixCommand,
                                                    theInstanceName,
                                                    null,
                                                    null,
                                                    null);
                                        } catch (SystemException sysex3) {
                                            logInfo(
                                                sysex3.getMessage(),
                                                sysex3.getMessageParameters(),
                                                theLog);
                                            theLog.debug(sysex3.getCmdOutput());
                                        } catch (DB2Exception dbe3) {
                                            logInfo(
                                                dbe3.getMessage(),
                                                dbe3.getMessageParameters(),
                                                theLog);
                                            theLog.debug(dbe3.getCmdOutput());
                                        } catch (Exception e3) {
                                            theLog.debug(e3.getMessage());
                                        }
                                    }
                                } // end if
                                theLog.debug("catch 3.0. end.");
                            } catch (DB2Exception dbe2) {
                                logInfo(
                                    dbe2.getMessage(),
                                    dbe2.getMessageParameters(),
                                    theLog);
                                theLog.debug(dbe2.getCmdOutput());
                            } catch (Exception e2) {
                                theLog.debug(e2.getMessage());
                            }
                        } else if (
                            (aProductDirPerInst != null)
                                && (!aProductDirPerInst.isEmpty())) {
                            // Without a home entry but with a product map, the product path is the
                            // third and last form.
                            if (aProductDirPerInst.get(theInstanceName) != null) {
                                theProductDirectory =
                                    aProductDirPerInst
                                        .get(theInstanceName)
                                        .toString();
                                theUnixCommand[2] =
                                    "\""
                                        + aShell
                                        + " -c 'LANG=C "
                                        + theProductDirectory
                                        + "/bin/"
                                        + DB2_DBLEVEL_CMD + "'\"";

                                try {
                                    cmdOutputLines =
                                        db2CmdExecutor.executeCmd(
                                            theUnixCommand,
                                            theInstanceName,
                                            null,
                                            null,
                                            null);
                                } catch (SystemException sysex4) {
                                    logInfo(
                                        sysex4.getMessage(),
                                        sysex4.getMessageParameters(),
                                        theLog);
                                    theLog.debug(sysex4.getCmdOutput());
                                    theLog.debug("catch 3.1. end.");
                                } catch (DB2Exception dbe4) {
                                    logInfo(
                                        dbe4.getMessage(),
                                        dbe4.getMessageParameters(),
                                        theLog);
                                    theLog.debug(dbe4.getCmdOutput());
                                } catch (Exception e4) {
                                    theLog.debug(e4.getMessage());
                                }

                            }
                        }
                    } else if (
                        (aProductDirPerInst != null)
                            && (!aProductDirPerInst.isEmpty())) {
                        // With no home map at all, the product path is likewise the third and last
                        // form.
                        if (aProductDirPerInst.get(theInstanceName) != null) {
                            theProductDirectory =
                                aProductDirPerInst
                                    .get(theInstanceName)
                                    .toString();
                            theUnixCommand[2] =
                                "\""
                                    + aShell
                                    + " -c 'LANG=C "
                                    + theProductDirectory
                                    + "/bin/"
                                    + DB2_DBLEVEL_CMD + "'\"";

                            try {
                                cmdOutputLines =
                                    db2CmdExecutor.executeCmd(
                                        theUnixCommand,
                                        theInstanceName,
                                        null,
                                        null,
                                        null);
                            } catch (SystemException sysex5) {
                                logInfo(
                                    sysex5.getMessage(),
                                    sysex5.getMessageParameters(),
                                    theLog);
                                theLog.debug(sysex5.getCmdOutput());
                                theLog.debug("catch 3.2. end.");
                            } catch (DB2Exception dbe5) {
                                logInfo(
                                    dbe5.getMessage(),
                                    dbe5.getMessageParameters(),
                                    theLog);
                                theLog.debug(dbe5.getCmdOutput());
                            } catch (Exception e5) {
                                theLog.debug(e5.getMessage());
                            }
                        }
                    }
                    theLog.debug("catch 1 . End.");
                } // end catch 1
                theLog.debug("catch 0 . End.");
            } // end catch 0
            catch (DB2Exception dbe) {
                logInfo(
                    dbe.getMessage(),
                    dbe.getMessageParameters(),
                    theLog);
                theLog.debug(dbe.getCmdOutput());
            } catch (InterruptedException ie) {
                theLog.info(ie.getMessage());
            } catch (Exception e) {
                theLog.info(e.getMessage());
            }

            theLog.debug("===== cmdOutputLines ===== : " + cmdOutputLines);
            if ((cmdOutputLines != null) && (cmdOutputLines.size() > 0)) {
                for (int j = 0; j < cmdOutputLines.size(); j++) {
                    theStr = (String) cmdOutputLines.get(j);
                    theLog.debug("line [" + j + "] :" + theStr);
                    int versionIdx = theStr.indexOf("\"DB2 v");
                    if (versionIdx != -1) {
                        int theSymbolsNumber = 0;
                        theSymbolsNumber = theStr.indexOf("DB2 v");

                        theLog.debug("theSymbolsNumber = " + theSymbolsNumber);

                        String theStr1 =
                            theStr.substring(theSymbolsNumber + 5);
                        theLog.debug("theTemp1 : " + theStr1);
                        String theStr2 =
                            theStr1.substring(0, theStr1.indexOf("\""));
                        theLog.debug("theTemp2 : " + theStr2);
                        // A later matching line for the same instance overwrites the earlier
                        // version.
                        theDB2VersPerInstIfDb2gregNotFindsIt.put(
                            anInstance,
                            theStr2 + ".0");

                    } // end if
                } // end for
            } // end if

            // Both parsers receive the whole accumulated map, not only this instance's entry, so
            // earlier instances are re-parsed and overwritten with equal values.
            if ((theDB2VersPerInstIfDb2gregNotFindsIt != null)
                && (!theDB2VersPerInstIfDb2gregNotFindsIt.isEmpty())) {

                parseDB2VersForIfDb2gregNotFindsIt(
                    theDB2VersPerInstIfDb2gregNotFindsIt);
                parseDB2VersionForGetProductVersion(
                    theDB2VersPerInstIfDb2gregNotFindsIt);
            } //end if

        }

        theLog.info("getProdVersPerInstIfDb2gregNotFindsIt(). End");

        return theDB2VersPerInstIfDb2gregNotFindsItHash;
    }

    /**
     * This method is used to get the instance path for every instance.
     *
     * @param anInstances :
     *            The instances
     * @param aShell :
     *            The shell (i.e. /bin/sh)
     * @return The instance home directory per instance name.
     */
    public Hashtable getInstancePath(ArrayList anInstances, String aShell) {
        // Dumps the registry as the listed instances, in order, until one dump yields an I,DB2
        // line, and maps every instance found in it to field 2 of its line. The loop keeps running
        // after that, but theFlag makes each later iteration do nothing. anInstances must not be
        // null.
        theLog.debug("getInstancePath(). Start.");
        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);
        ArrayList cmdOutputLines = null;
        Hashtable theInstancesByInstHomeDir =
            new Hashtable();
        String theInstancePath = null;
        String theDb2InstVersion = null;
        String theInstN = null;
        String theStr = null;
        int theFlag = 0;

        ArrayList cmdOutputLinesF =
            new ArrayList();
        for (int i = 0; i < anInstances.size(); i++) {
            if (theFlag == 0) {

                String theInstanceName = anInstances.get(i).toString();

                String[] theUnixCommand = new String[3];
                theUnixCommand[0] = aShell;
                theUnixCommand[1] = "-c";
                // First form: the bare dump in the instance's shell with LANG=C.
                theUnixCommand[2] =
                    "\""
                        + aShell
                        + " -c 'LANG=C db2greg -dump"
                        + "'\"";

                try {
                    cmdOutputLines =
                        db2CmdExecutor.executeCmd(
                            theUnixCommand,
                            theInstanceName,
                            null,
                            null,
                            null);

                    if ((cmdOutputLines != null)
                        && (cmdOutputLines.size() > 0)) {
                        for (int j = 0; j < cmdOutputLines.size(); j++) {
                            theStr = (String) cmdOutputLines.get(j);
                            if (theStr.startsWith("I,DB2,"))
                                cmdOutputLinesF.add(theStr.substring(6));
                        }

                        if ((cmdOutputLinesF != null)
                            && (cmdOutputLinesF.size() > 0)) {
                            for (int k = 0; k < cmdOutputLinesF.size(); k++) {
                                int theSybmolsLength = 0;
                                theDb2InstVersion =
                                    ((String) cmdOutputLinesF.get(k))
                                        .trim()
                                        .substring(
                                            0,
                                            ((String) cmdOutputLinesF.get(k))
                                                .indexOf(","));
                                theSybmolsLength = theDb2InstVersion.length() + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(k))
                                        .substring(theSybmolsLength);
                                theInstanceName =
                                    theInstN.substring(0, theInstN.indexOf(","));
                                theSybmolsLength =
                                    theSybmolsLength
                                        + theInstanceName.length()
                                        + 1;
                                theInstN =
                                    ((String) cmdOutputLinesF.get(k))
                                        .substring(theSybmolsLength);
                                theInstancePath =
                                    theInstN.substring(0, theInstN.indexOf(","));

                                theInstancesByInstHomeDir.put(
                                    theInstanceName,
                                    theInstancePath);

                                theFlag++;
                            } // end for
                        } // end if
                    } // end if
                } catch (SystemException sysex) {
                    logInfo(
                        sysex.getMessage(),
                        sysex.getMessageParameters(),
                        theLog);
                    theLog.debug(sysex.getCmdOutput());

                    // The profile-sourcing retry runs only while no line has been collected yet.
                    // db2chsrc is chosen for the two csh paths and db2profile for every other
                    // shell.
                    if ((cmdOutputLinesF == null)
                        || (cmdOutputLinesF.size() == 0)) {

                        if (aShell.equals("/bin/csh")
                            || aShell.equals("/usr/bin/csh")) {
                            theUnixCommand[2] =
                                "\""
                                    + aShell
                                    + " -c 'LANG=C source \\$HOME/sqllib/db2chsrc;db2greg -dump"
                                    + "'\"";
                        } else {
                            theUnixCommand[2] =
                                "\""
                                    + aShell
                                    + " -c 'LANG=C . \\$HOME/sqllib/db2profile;db2greg -dump"
                                    + "'\"";
                        }
                        try {
                            cmdOutputLines =
                                db2CmdExecutor.executeCmd(
                                    theUnixCommand,
                                    theInstanceName,
                                    null,
                                    null,
                                    null);

                            if ((cmdOutputLines != null)
                                && (cmdOutputLines.size() > 0)) {
                                for (int j = 0; j < cmdOutputLines.size(); j++) {
                                    theStr = (String) cmdOutputLines.get(j);
                                    if (theStr.startsWith("I,DB2,"))
                                        cmdOutputLinesF.add(
                                            theStr.substring(6));
                                }

                                if ((cmdOutputLinesF != null)
                                    && (cmdOutputLinesF.size() > 0)) {
                                    for (int k = 0;
                                        k < cmdOutputLinesF.size();
                                        k++) {
                                        int theSybmolsLength = 0;
                                        theDb2InstVersion =
                                            ((String) cmdOutputLinesF.get(k))
                                                .trim()
                                                .substring(
                                                    0,
                                                    ((String) cmdOutputLinesF
                                                        .get(k))
                                                        .indexOf(","));
                                        theSybmolsLength =
                                            theDb2InstVersion.length() + 1;
                                        theInstN =
                                            ((String) cmdOutputLinesF.get(k))
                                                .substring(theSybmolsLength);
                                        theInstanceName =
                                            theInstN.substring(
                                                0,
                                                theInstN.indexOf(","));
                                        theSybmolsLength =
                                            theSybmolsLength
                                                + theInstanceName.length()
                                                + 1;
                                        theInstN =
                                            ((String) cmdOutputLinesF.get(k))
                                                .substring(theSybmolsLength);
                                        theInstancePath =
                                            theInstN.substring(
                                                0,
                                                theInstN.indexOf(","));

                                        theInstancesByInstHomeDir.put(
                                            theInstanceName,
                                            theInstancePath);

                                        theFlag++;
                                    } // end for
                                } // end if
                            } // end if
                        } catch (SystemException sysex1) {
                            logInfo(
                                sysex1.getMessage(),
                                sysex1.getMessageParameters(),
                                theLog);
                            theLog.debug(sysex1.getCmdOutput());
                        } catch (DB2Exception dbe1) {
                            logInfo(
                                dbe1.getMessage(),
                                dbe1.getMessageParameters(),
                                theLog);
                            theLog.debug(dbe1.getCmdOutput());
                        } catch (Exception e1) {
                            theLog.debug(e1.getMessage());
                        }
                    } // end if
                } // end catch sysex
                catch (DB2Exception dbe) {
                    logInfo(
                        dbe.getMessage(),
                        dbe.getMessageParameters(),
                        theLog);
                    theLog.debug(dbe.getCmdOutput());
                } catch (Exception e) {
                    theLog.debug(e.getMessage());
                }
            }
        } // end for
        theLog.debug("Instances by instance home dir : " + theInstancesByInstHomeDir);
        theLog.debug("getInstancePath(). End.");
        return theInstancesByInstHomeDir;
    }

    /**
     * This method is used to get the product version to be found on the client
     * system for every instance.
     */
    public Hashtable getProductVersion(
        ArrayList anInstances,
        Hashtable anInstHomeDirPerInstance,
        String aShell,
        Hashtable aProductDirPerInst) {
        // Dumps the registry as the listed instances until one dump contains an I,DB2 line. For
        // each such line it joins the version in field 0 with a fix pack from the matching S,DB2
        // line and stores the result under the instance named in field 1. The combined strings are
        // parsed into versionHash, which is returned as the field itself. With a null or empty
        // list the previous field value is returned unchanged.
        theLog.info("getProductVersion(). Start.");

        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);

        ArrayList cmdOutputLines = null;
        String theInstancePath = null;
        String theInstanceName = null;
        String theInstanceNameFromDump = null;
        String theProductDirectory = null;
        String theFixPack = "0";
        String theDb2InstVersion = null;
        String theInstN = null;
        String theStr = null;
        String theStrToFind = null;
        int theStrToFindLength = 0;
        int theFlag = 0;

        ArrayList cmdOutputLinesF =
            new ArrayList();
        ArrayList cmdOutputLinesF2 =
            new ArrayList();
        if ((anInstances != null) && (!anInstances.isEmpty())) {
            // Replaced on each call that has instances, so a later getDB2LevelCmdOutputForDump
            // adds to this fresh map.
            theDB2VersionPerInstance = new Hashtable();

            for (int i = 0; i < anInstances.size(); i++) {
                theInstanceName = anInstances.get(i).toString();

                if (theFlag == 0) {

                    String[] theUnixCommand = new String[3];
                    theUnixCommand[0] = aShell;
                    theUnixCommand[1] = "-c";
                    // First form: the bare quoted command, without LANG=C or an inner shell.
                    theUnixCommand[2] = "\"db2greg -dump" + "\"";

                    try {

                        cmdOutputLines =
                            db2CmdExecutor.executeCmd(
                                theUnixCommand,
                                theInstanceName,
                                null,
                                null,
                                null);

                    } catch (SystemException sysex) {
                        logInfo(
                            sysex.getMessage(),
                            sysex.getMessageParameters(),
                            theLog);
                        theLog.debug(sysex.getCmdOutput());

                        // Fallback chain: <home>/bin, then <product dir>/bin, then the bare
                        // command again. With a null or empty home map no retry happens for this
                        // instance.
                        if ((anInstHomeDirPerInstance != null)
                            && (!anInstHomeDirPerInstance.isEmpty())) {

                            if (anInstHomeDirPerInstance.get(theInstanceName)
                                != null) {
                                theInstancePath =
                                    anInstHomeDirPerInstance
                                        .get(theInstanceName)
                                        .toString();
                                theUnixCommand[2] =
                                    "\""
                                        + aShell
                                        + " -c 'LANG=C "
                                        + theInstancePath
                                        + "/bin/db2greg -dump" + "'\"";

                                try {
                                    cmdOutputLines =
                                        db2CmdExecutor.executeCmd(
                                            theUnixCommand,
                                            theInstanceName,
                                            null,
                                            null,
                                            null);

                                } catch (SystemException sysex1) {
                                    logInfo(
                                        sysex1.getMessage(),
                                        sysex1.getMessageParameters(),
                                        theLog);
                                    theLog.debug(sysex1.getCmdOutput());
                                    // A null product map goes straight to the bare retry in the
                                    // else branch.
                                    if (aProductDirPerInst != null) {
                                        if (aProductDirPerInst.get(
                                            theInstanceName)
                                            != null) {
                                            theProductDirectory =
                                                aProductDirPerInst
                                                    .get(theInstanceName)
                                                    .toString();
                                            theUnixCommand[2] =
                                                "\""
                                                    + aShell
                                                    + " -c 'LANG=C "
                                                    + theProductDirectory
                                                    + "/bin/db2greg -dump" + "'\"";

                                            try {
                                                cmdOutputLines =
                                                    db2CmdExecutor.executeCmd(
                                                        theUnixCommand,
                                                        theInstanceName,
                                                        null,
                                                        null,
                                                        null);
                                            } catch (SystemException sysex2) {
                                                logInfo(
                                                    sysex2.getMessage(),
                                                    sysex2.getMessageParameters(),
                                                    theLog);
                                                theLog.debug(
                                                    sysex2.getCmdOutput());

                                                // After the product path failed, the bare command is
                                                // the last form for this instance.
                                                theUnixCommand[2] = "\"db2greg -dump" + "\"";

                                                try {
                                                    cmdOutputLines =
                                                        db2CmdExecutor
                                                            .executeCmd(
                                                            theUnixCommand,
                                                            theInstanceName,
                                                            null,
                                                            null,
                                                            null);
                                                } catch (
                                                    SystemException sysex3) {
                                                    logInfo(
                                                        sysex3.getMessage(),
                                                        sysex3
                                                            .getMessageParameters(),
                                                        theLog);
                                                    theLog.debug(
                                                        sysex3.getCmdOutput());
                                                } catch (DB2Exception dbe3) {
                                                    logInfo(
                                                        dbe3.getMessage(),
                                                        dbe3
                                                            .getMessageParameters(),
                                                        theLog);
                                                    theLog.debug(
                                                        dbe3.getCmdOutput());
                                                } catch (Exception e3) {
                                                    theLog.debug(e3.getMessage());
                                                }
                                            } catch (DB2Exception dbe) {
                                                logInfo(
                                                    dbe.getMessage(),
                                                    dbe.getMessageParameters(),
                                                    theLog);
                                                theLog.debug(
                                                    dbe.getCmdOutput());
                                            } catch (Exception e) {
                                                theLog.debug(e.getMessage());
                                            }
                                        }
                                    } else {
                                        theUnixCommand[2] = "\"db2greg -dump" + "\"";
                                        try {
                                            cmdOutputLines =
                                                db2CmdExecutor.executeCmd(
                                                    theUnixCommand,
                                                    theInstanceName,
                                                    null,
                                                    null,
                                                    null);
                                        } catch (SystemException sysex4) {
                                            logInfo(
                                                sysex4.getMessage(),
                                                sysex4.getMessageParameters(),
                                                theLog);
                                            theLog.debug(sysex4.getCmdOutput());
                                        } catch (DB2Exception dbe4) {
                                            logInfo(
                                                dbe4.getMessage(),
                                                dbe4.getMessageParameters(),
                                                theLog);
                                            theLog.debug(dbe4.getCmdOutput());
                                        } catch (Exception e4) {
                                            theLog.debug(e4.getMessage());
                                        }
                                    }
                                } catch (DB2Exception dbe) {
                                    logInfo(
                                        dbe.getMessage(),
                                        dbe.getMessageParameters(),
                                        theLog);
                                    theLog.debug(dbe.getCmdOutput());
                                } catch (Exception e) {
                                    theLog.debug(e.getMessage());
                                }
                            } else {
                                // With a home map present but no entry for this instance, the
                                // unchanged first command is run once more.
                                try {
                                    cmdOutputLines =
                                        db2CmdExecutor.executeCmd(
                                            theUnixCommand,
                                            theInstanceName,
                                            null,
                                            null,
                                            null);
                                } catch (SystemException sysex2) {
                                    logInfo(
                                        sysex2.getMessage(),
                                        sysex2.getMessageParameters(),
                                        theLog);
                                    theLog.debug(sysex2.getCmdOutput());
                                } catch (DB2Exception dbe2) {
                                    logInfo(
                                        dbe2.getMessage(),
                                        dbe2.getMessageParameters(),
                                        theLog);
                                    theLog.debug(dbe2.getCmdOutput());
                                } catch (Exception e2) {
                                    theLog.debug(e2.getMessage());
                                }
                            }
                        }
                    } catch (DB2Exception dbe) {
                        logInfo(
                            dbe.getMessage(),
                            dbe.getMessageParameters(),
                            theLog);
                        theLog.debug(dbe.getCmdOutput());
                    } catch (Exception e) {
                        theLog.debug(e.getMessage());
                    }

                    if ((cmdOutputLines != null)
                        && (cmdOutputLines.size() > 0)) {

                        for (int j = 0; j < cmdOutputLines.size(); j++) {
                            theStr = (String) cmdOutputLines.get(j);
                            // Only I,DB2 lines are kept, and the first one ends the instance loop:
                            // moving i past the end stops the for loop after this iteration, and
                            // theFlag guards the rest of the body.
                            if (theStr.startsWith("I,DB2,")) {
                                cmdOutputLinesF.add(theStr.substring(6));
                                theFlag++;
                                i = anInstances.size() + 25;
                            }
                        }
                        theLog.debug("cmdOutputLinesF : " + cmdOutputLinesF);
                    } // end if

                    if ((cmdOutputLinesF != null)
                        && (cmdOutputLinesF.size() > 0)) {
                        for (int k = 0; k < cmdOutputLinesF.size(); k++) {
                            int theSybmolsLength = 0;
                            // Reset for each line so a fix pack found for one installation is not
                            // reused for the next.
                            theFixPack = "0";
                            theLog.debug(
                                "cmdOutputLinesF ["
                                    + k
                                    + "] : "
                                    + cmdOutputLinesF);
                            // Offsets as in getProductDirectory: field 0 is the version, field 1
                            // the instance and field 5 the product directory. This parse is
                            // outside any try, so a line with fewer than six commas makes the
                            // exception leave getProductVersion.
                            theDb2InstVersion =
                                ((String) cmdOutputLinesF.get(k))
                                    .trim()
                                    .substring(
                                        0,
                                        ((String) cmdOutputLinesF.get(k))
                                            .indexOf(","));
                            theLog.debug("theDb2InstVersion : " + theDb2InstVersion);
                            theSybmolsLength = theDb2InstVersion.length() + 1;
                            theInstN =
                                ((String) cmdOutputLinesF.get(k))
                                    .substring(theSybmolsLength);
                            theLog.debug("theInstN : " + theInstN);
                            theInstanceNameFromDump =
                                theInstN.substring(0, theInstN.indexOf(","));
                            theLog.debug("theInstanceNameFromDump : " + theInstanceNameFromDump);
                            theSybmolsLength =
                                theSybmolsLength
                                    + theInstanceNameFromDump.length()
                                    + 1;
                            theInstN =
                                ((String) cmdOutputLinesF.get(k))
                                    .substring(theSybmolsLength);
                            theLog.debug("theInstN : " + theInstN);
                            theInstN = theInstN.substring(0, theInstN.indexOf(","));
                            theLog.debug("theInstN : " + theInstN);
                            theSybmolsLength = theSybmolsLength + theInstN.length() + 1;
                            theInstN =
                                ((String) cmdOutputLinesF.get(k))
                                    .substring(theSybmolsLength);
                            theLog.debug("theInstN : " + theInstN);
                            theInstN = theInstN.substring(0, theInstN.indexOf(","));
                            theLog.debug("theInstN : " + theInstN);
                            theSybmolsLength = theSybmolsLength + theInstN.length() + 1;
                            theInstN =
                                ((String) cmdOutputLinesF.get(k))
                                    .substring(theSybmolsLength);
                            theLog.debug("theInstN : " + theInstN);
                            theInstN = theInstN.substring(0, theInstN.indexOf(","));
                            theLog.debug("theInstN : " + theInstN);
                            theSybmolsLength = theSybmolsLength + theInstN.length() + 1;
                            theInstN =
                                ((String) cmdOutputLinesF.get(k))
                                    .substring(theSybmolsLength);
                            theLog.debug("theInstN : " + theInstN);
                            theProductDirectory =
                                theInstN.substring(0, theInstN.indexOf(","));
                            theLog.debug("theProductDirectory : " + theProductDirectory);

                            theLog.debug("============================================");

                            theStrToFind =
                                "S,DB2,"
                                    + theDb2InstVersion
                                    + ","
                                    + theProductDirectory
                                    + ",";

                            theLog.debug("theStrToFind : " + theStrToFind);

                            for (int l = 0; l < cmdOutputLines.size(); l++) {
                                theStr = (String) cmdOutputLines.get(l);
                                if (theStr.startsWith(theStrToFind)) {

                                    cmdOutputLinesF2.add(
                                        theStr.substring(
                                            theStrToFind.length()));

                                    theLog.debug(
                                        "cmdOutputLinesF2 : "
                                            + cmdOutputLinesF2);
                                }
                            }

                            try {
                                // Only the first collected S line is used. Its fields 0 and 1 are
                                // skipped, and field 2, up to the next comma or the end, is the
                                // fix pack: for the remainder "a,b,3,c" the offsets are 2 and then
                                // 4, giving "3". The list is cleared afterwards so the next I,DB2
                                // line starts empty.
                                if ((cmdOutputLinesF2 != null)
                                    && (cmdOutputLinesF2.size() > 0)) {
                                    int theSybmolsLength2 = 0;
                                    theInstN =
                                        ((String) cmdOutputLinesF2.get(0))
                                            .trim()
                                            .substring(
                                                0,
                                                ((String) cmdOutputLinesF2.get(
                                                    0))
                                                    .indexOf(","));
                                    theLog.debug("theInstN : " + theInstN);
                                    theSybmolsLength2 = theInstN.length() + 1;
                                    theInstN =
                                        ((String) cmdOutputLinesF2.get(0))
                                            .substring(theSybmolsLength2);
                                    theLog.debug("theInstN : " + theInstN);
                                    theInstN =
                                        theInstN.substring(
                                            0,
                                            theInstN.indexOf(","));
                                    theLog.debug("theInstN : " + theInstN);
                                    theSybmolsLength2 =
                                        theSybmolsLength2 + theInstN.length() + 1;
                                    theInstN =
                                        ((String) cmdOutputLinesF2.get(0))
                                            .substring(theSybmolsLength2);
                                    theLog.debug("theInstN : " + theInstN);

                                    if (theInstN.indexOf(",") != -1) {
                                        theFixPack =
                                            theInstN.substring(
                                                0,
                                                theInstN.indexOf(","));
                                    } else {
                                        theFixPack = theInstN;
                                    }

                                    theLog.debug("theFixPack : " + theFixPack);
                                    cmdOutputLinesF2.clear();
                                }
                            } catch (Exception e) {
                                theLog.debug(e.getMessage());
                            }

                            // An empty fix pack becomes "0" so the five-part version string stays
                            // parsable.
                            if ((theFixPack != null && theFixPack.length() == 0)
                                || (theFixPack == "")) {
                                theFixPack = "0";
                            }

                            theDB2VersionPerInstance.put(
                                theInstanceNameFromDump,
                                theDb2InstVersion + "." + theFixPack);
                            theLog.debug(
                                "theDB2VersionPerInstance : "
                                    + theDB2VersionPerInstance);
                        } // end for
                    } // end if
                } // fi flag == 0
            } // end for

            theLog.debug(
                "The DB2Version per instance : " + theDB2VersionPerInstance);

            if (theDB2VersionPerInstance != null) {
                parseDB2VersionForGetProductVersion(theDB2VersionPerInstance);
            }
        } // end if

        theLog.info("getProductVersion(). End.");

        return versionHash;
    }

    /**
     * This method is used to split the version strings
     * (major.minor.modification.build.fixpack) found per instance.
     * @param aDB2VersionPerInstance
     * @return versionHashForDump; versionHash is filled as well.
     */
    public Hashtable parseDB2VersionForGetProductVersion(Hashtable aDB2VersionPerInstance) {
        // Splits each "major.minor.modification.build.fixpack" string at its first four dots into
        // a new version holder, stored under the instance in both versionHash and
        // versionHashForDump. The maps are recreated only when null or empty, so entries from
        // earlier calls stay and a repeated instance is overwritten.
        theLog.info("parseDB2VersionForGetProductVersion(). Start.");
        String theInstanceName = null;
        String theLine = null;
        String theMajorVersion = null;
        String theMinorVersion = null;
        String theFixPack = null;
        String theModificationLevel = null;
        String theBuildNumber = null;
        DB2Server version = null;
        String theFullVersion = null;
        String theTempLine = null;
        int theSybmolsLength = 0;

        if ((versionHashForDump == null) || (versionHashForDump.isEmpty())) {
            versionHashForDump = new Hashtable();
        }
        if ((versionHash == null) || (versionHash.isEmpty())) {
            versionHash = new Hashtable();
        }

        Enumeration it = aDB2VersionPerInstance.keys();
        while (it.hasMoreElements()) {
            theInstanceName = (String) it.nextElement();
            if (aDB2VersionPerInstance.get(theInstanceName) != null) {
                theLine = aDB2VersionPerInstance.get(theInstanceName).toString();
                theFullVersion = theLine;
                if ((theLine != null) && (theLine.length() > 0)) {
                    // Each part is the text up to the next dot: "9.5.0.3.0" gives 9, 5, 0, 3 and
                    // fix pack 0. A value with fewer than four dots makes indexOf return -1 and
                    // substring throw, which is not caught here.
                    theMajorVersion =
                        theLine.substring(0, theLine.indexOf("."));
                    theLog.debug("theMajorVersion :" + theMajorVersion);
                    theSybmolsLength = theMajorVersion.length() + 1;
                    theTempLine = theLine.substring(theSybmolsLength);
                    theMinorVersion =
                        theTempLine.substring(0, theTempLine.indexOf("."));
                    theLog.debug("theMinorVersion :" + theMinorVersion);
                    theSybmolsLength =
                        theSybmolsLength + theMinorVersion.length() + 1;
                    theTempLine = theLine.substring(theSybmolsLength);
                    theModificationLevel =
                        theTempLine.substring(0, theTempLine.indexOf("."));
                    theLog.debug("theModificationLevel :" + theModificationLevel);
                    theSybmolsLength =
                        theSybmolsLength + theModificationLevel.length() + 1;
                    theTempLine = theLine.substring(theSybmolsLength);
                    theBuildNumber =
                        theTempLine.substring(0, theTempLine.indexOf("."));
                    theLog.debug("theBuildNumber :" + theBuildNumber);
                    theSybmolsLength =
                        theSybmolsLength + theBuildNumber.length() + 1;
                    // The fix pack is the whole rest of the string, so it may itself contain dots.
                    theFixPack = theLine.substring(theSybmolsLength);
                    theLog.debug("theFixPack :" + theFixPack);

                    version =
                        new DB2Server(
                            theMajorVersion,
                            theMinorVersion,
                            theModificationLevel,
                            theBuildNumber,
                            theFixPack);
                    versionHashForDump.put(theInstanceName, version);
                    versionHash.put(theInstanceName, version);

                } // end if
            } // end if
        } // end while

        theLog.debug("versionHashForDump: " + versionHashForDump);
        theLog.debug("versionHash: " + versionHash);

        theLog.info("parseDB2VersionForGetProductVersion(). End.");

        // Returns versionHashForDump; its entries match those just written to versionHash.
        return versionHashForDump;
    }

    /**
     * This method is used to split the version strings
     * (major.minor.modification.build.fixpack) found per instance.
     * @param aDB2VersionPerInstance
     * @return theDB2VersPerInstIfDb2gregNotFindsItHash.
     */
    public Hashtable parseDB2VersForIfDb2gregNotFindsIt(Hashtable aDB2VersionPerInstance) {
        // Performs the same split as parseDB2VersionForGetProductVersion but stores the holders
        // only in theDB2VersPerInstIfDb2gregNotFindsItHash, which keeps earlier entries unless it
        // is empty. A value with fewer than four dots throws out of this method.
        theLog.info("parseDB2VersForIfDb2gregNotFindsIt(). Start.");
        String theInstanceName = null;
        String theLine = null;
        String theMajorVersion = null;
        String theMinorVersion = null;
        String theFixPack = null;
        String theModificationLevel = null;
        String theBuildNumber = null;
        DB2Server version = null;
        String theFullVersion = null;
        String theTempLine = null;
        int theSybmolsLength = 0;

        if ((theDB2VersPerInstIfDb2gregNotFindsItHash == null) || (theDB2VersPerInstIfDb2gregNotFindsItHash.isEmpty())) {
            theDB2VersPerInstIfDb2gregNotFindsItHash = new Hashtable();
        }

        Enumeration it = aDB2VersionPerInstance.keys();
        while (it.hasMoreElements()) {
            theInstanceName = (String) it.nextElement();
            if (aDB2VersionPerInstance.get(theInstanceName) != null) {
                theLine = aDB2VersionPerInstance.get(theInstanceName).toString();
                theFullVersion = theLine;
                if ((theLine != null) && (theLine.length() > 0)) {
                    theMajorVersion =
                        theLine.substring(0, theLine.indexOf("."));
                    theSybmolsLength = theMajorVersion.length() + 1;
                    theTempLine = theLine.substring(theSybmolsLength);
                    theMinorVersion =
                        theTempLine.substring(0, theTempLine.indexOf("."));
                    theSybmolsLength =
                        theSybmolsLength + theMinorVersion.length() + 1;
                    theTempLine = theLine.substring(theSybmolsLength);
                    theModificationLevel =
                        theTempLine.substring(0, theTempLine.indexOf("."));
                    theSybmolsLength =
                        theSybmolsLength + theModificationLevel.length() + 1;
                    theTempLine = theLine.substring(theSybmolsLength);
                    theBuildNumber =
                        theTempLine.substring(0, theTempLine.indexOf("."));
                    theSybmolsLength =
                        theSybmolsLength + theBuildNumber.length() + 1;
                    theFixPack = theLine.substring(theSybmolsLength);
                    version =
                        new DB2Server(
                            theMajorVersion,
                            theMinorVersion,
                            theModificationLevel,
                            theBuildNumber,
                            theFixPack);
                    theDB2VersPerInstIfDb2gregNotFindsItHash.put(theInstanceName, version);
                } // end if
            } // end if
        } // end while

        theLog.debug("theDB2VersPerInstIfDb2gregNotFindsItHash: " + theDB2VersPerInstIfDb2gregNotFindsItHash);
        theLog.info("parseDB2VersForIfDb2gregNotFindsIt(). End.");
        return theDB2VersPerInstIfDb2gregNotFindsItHash;
    }

    /**
     * Returns the major version attribute.
     *
     * @see #majorVersion
     *
     * @return Returns the major version attribute.
     */
    public String getMajorVersion() {
        // Null on objects built with a logger; only the five-argument version holders set this and
        // the other version fields.
        return majorVersion;
    }

    /**
     * Returns the build number attribute.
     *
     * @see #buildNumber
     *
     * @return Returns the build number attribute.
     */
    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * Returns the minor version attribute.
     *
     * @see #minorVersion
     *
     * @return Returns the minor version attribute.
     */
    public String getMinorVersion() {
        return minorVersion;
    }

    /**
     * Returns the fixpack attribute.
     *
     * @see #fPack
     *
     * @return Returns the fixpack attribute.
     */
    public String getFixPack() {
        return fPack;
    }

    /**
     * Returns the modification level attribute.
     *
     * @see #modificationLevel
     *
     * @return Returns the modification level attribute.
     */
    public String getModificationLevel() {
        return modificationLevel;
    }

    /**
     * Executes the command "db2level" for every instance and gets the
     * version found in its output.
     *
     * @param db2CmdExecutor
     * @param anInstances :
     *            The instances
     * @param anInstHomeDirPerInstance
     * @param aShell :
     *            The shell (i.e. /bin/sh)
     * @param aProductDirPerInst
     * @return An Hash table containing the version per instance.
     * @throws LocalizedException
     * @throws InterruptedException
     * @throws IOException
     */
    private Hashtable getDB2LevelCmdOutputForDump(
        DB2CmdExecutor db2CmdExecutor,
        ArrayList anInstances,
        Hashtable anInstHomeDirPerInstance,
        String aShell,
        Hashtable aProductDirPerInst)
        throws LocalizedException, InterruptedException, IOException {
        // For each instance, runs db2level. On SystemException it retries with <home>/bin/db2level
        // and then <product dir>/bin/db2level, or with the product path directly when the instance
        // has no home entry. Versions found are added to theDB2VersionPerInstance, and that whole
        // map is returned.
        theLog.debug("getDB2LevelCmdOutputForDump(). Start.");
        ArrayList cmdOutputLines = null;
        String theInstancePath = null;
        String theStr = null;
        String theDb2InstVersion = null;
        String theInstancePathTemp = "";
        ArrayList temp = null;

        if (anInstances != null) {
            // Created only when null, so versions left by getProductVersion or by earlier calls
            // stay in the map and are returned again.
            if (theDB2VersionPerInstance == null) {
                theDB2VersionPerInstance = new Hashtable();
            }

            for (int i = 0; i < anInstances.size(); i++) {
                // A new command array for each instance, since executeCmd rewrites it for the
                // instance it runs as.
                String[] theUnixCommand = new String[3];
                theUnixCommand[0] = aShell;
                theUnixCommand[1] = "-c";
                theUnixCommand[2] =
                    "\"" + aShell + " -c 'LANG=C " + DB2_DBLEVEL_CMD + "'\"";
                String theInstanceName = (String) anInstances.get(i);
                // Reset per instance so an instance whose commands all fail cannot reuse the
                // previous instance's output.
                cmdOutputLines = null;
                try {
                    cmdOutputLines =
                        db2CmdExecutor.executeCmd(
                            theUnixCommand,
                            theInstanceName,
                            null,
                            null,
                            null);
                } catch (SystemException sysEx) {
                    logInfo(
                        sysEx.getMessage(),
                        sysEx.getMessageParameters(),
                        theLog);
                    theLog.debug(sysEx.getCmdOutput());
                    // A null home map ends the retries for this instance. An empty one finds no
                    // entry and moves on to the product check below.
                    if (anInstHomeDirPerInstance != null) {

                        if (anInstHomeDirPerInstance.get(theInstanceName)
                            != null) {
                            theInstancePath =
                                anInstHomeDirPerInstance
                                    .get(theInstanceName)
                                    .toString();
                            theUnixCommand[2] =
                                "\""
                                    + aShell
                                    + " -c 'LANG=C "
                                    + theInstancePath
                                    + "/bin/"
                                    + DB2_DBLEVEL_CMD + "'\"";
                            try {
                                cmdOutputLines =
                                    db2CmdExecutor.executeCmd(
                                        theUnixCommand,
                                        theInstanceName,
                                        null,
                                        null,
                                        null);
                            } catch (SystemException sysEx1) {
                                logInfo(
                                    sysEx1.getMessage(),
                                    sysEx1.getMessageParameters(),
                                    theLog);
                                theLog.debug(sysEx1.getCmdOutput());
                                // The product fallback needs a non-empty product map that has this
                                // instance.
                                if (aProductDirPerInst != null
                                    && (!aProductDirPerInst.isEmpty())
                                    && aProductDirPerInst.get(theInstanceName)
                                        != null) {
                                    theUnixCommand[2] =
                                        "\""
                                            + aShell
                                            + " -c 'LANG=C "
                                            + aProductDirPerInst
                                                .get(theInstanceName)
                                                .toString()
                                            + "/bin/"
                                            + DB2_DBLEVEL_CMD + "'\"";
                                    try {
                                        cmdOutputLines =
                                            db2CmdExecutor.executeCmd(
                                                theUnixCommand,
                                                theInstanceName,
                                                null,
                                                null,
                                                null);
                                    } catch (SystemException sysEx2) {
                                        logInfo(
                                            sysEx2.getMessage(),
                                            sysEx2.getMessageParameters(),
                                            theLog);
                                        theLog.debug(sysEx2.getCmdOutput());
                                    } catch (DB2Exception dbe2) {
                                        logInfo(
                                            dbe2.getMessage(),
                                            dbe2.getMessageParameters(),
                                            theLog);
                                        theLog.debug(dbe2.getCmdOutput());
                                    } catch (InterruptedException ie2) {
                                        // InterruptedException is logged at debug level at each
                                        // step, and the loop goes on with the next instance.
                                        theLog.debug(ie2.getMessage());
                                    } catch (Exception e2) {
                                        theLog.debug(e2.getMessage());
                                    }
                                }
                            } catch (DB2Exception dbe1) {
                                logInfo(
                                    dbe1.getMessage(),
                                    dbe1.getMessageParameters(),
                                    theLog);
                                theLog.debug(dbe1.getCmdOutput());
                            } catch (InterruptedException ie1) {
                                theLog.debug(ie1.getMessage());
                            } catch (Exception e1) {
                                theLog.debug(e1.getMessage());
                            }
                        } else if (
                            aProductDirPerInst != null
                                && (!aProductDirPerInst.isEmpty())
                                && aProductDirPerInst.get(theInstanceName)
                                    != null) {
                            theUnixCommand[2] =
                                "\""
                                    + aShell
                                    + " -c 'LANG=C "
                                    + aProductDirPerInst
                                        .get(theInstanceName)
                                        .toString()
                                    + "/bin/"
                                    + DB2_DBLEVEL_CMD + "'\"";
                            try {
                                cmdOutputLines =
                                    db2CmdExecutor.executeCmd(
                                        theUnixCommand,
                                        theInstanceName,
                                        null,
                                        null,
                                        null);
                            } catch (SystemException sysEx2) {
                                logInfo(
                                    sysEx2.getMessage(),
                                    sysEx2.getMessageParameters(),
                                    theLog);
                                theLog.debug(sysEx2.getCmdOutput());
                            } catch (DB2Exception dbe2) {
                                logInfo(
                                    dbe2.getMessage(),
                                    dbe2.getMessageParameters(),
                                    theLog);
                                theLog.debug(dbe2.getCmdOutput());
                            } catch (InterruptedException ie2) {
                                theLog.debug(ie2.getMessage());
                            } catch (Exception e2) {
                                theLog.debug(e2.getMessage());
                            }
                        }
                    }
                } catch (DB2Exception dbe) {
                    logInfo(
                        dbe.getMessage(),
                        dbe.getMessageParameters(),
                        theLog);
                    theLog.debug(dbe.getCmdOutput());
                } catch (InterruptedException ie) {
                    theLog.debug(ie.getMessage());
                } catch (Exception e) {
                    theLog.debug(e.getMessage());
                }

                if ((cmdOutputLines != null) && (cmdOutputLines.size() > 0)) {
                    for (int j = 0; j < cmdOutputLines.size(); j++) {
                        theStr = (String) cmdOutputLines.get(j);
                        int versionIdx = theStr.indexOf("\"DB2 v");
                        if (versionIdx != -1) {
                            int theSymbolsNumber = 0;
                            theSymbolsNumber = theStr.indexOf("DB2 v");
                            // the version number runs from after "DB2 v" up to the closing quote
                            String theStr1 = theStr.substring(theSymbolsNumber + 5);
                            theDb2InstVersion =
                                theStr1.substring(0, theStr1.indexOf("\""));
                            theDB2VersionPerInstance.put(
                                theInstanceName,
                                theDb2InstVersion + ".0");
                        } // end if
                    } // end for
                } // end if
            } // end for
        } // end if
        theLog.debug("getDB2LevelCmdOutputForDump(). End.");
        return theDB2VersionPerInstance;
    }

    /**
     * The intent of this method is to analyze the output of the command
     * <code>db2audit describe</code> per instance.
     *
     * @param cmdOutputLines :
     *            The results of the command <code>db2audit describe</code>
     *            per instance
     */
    void parseDB2AuditOutput(Hashtable cmdOutputLines) {
        // For each instance, skips output whose first line starts with AUD0. Otherwise every later
        // line that has a colon is read as a name and a quoted value. The first line is never
        // parsed as a parameter. Each parsed instance gets a new pair of maps that replaces those
        // from earlier calls, while instances with empty or AUD0 output keep whatever earlier
        // calls stored.
        theLog.info("parseDB2AuditOutput(ArrayList). Start");

        String sKey = null;
        String sValue = null;
        ArrayList cmdOutputLinesTemp = null;
        Hashtable db2AuditParams = null;
        Hashtable db2AuditParamsNumbered = null;
        Enumeration it = cmdOutputLines.keys();

        while (it.hasMoreElements()) {

            int theNumbering = 0;

            sKey = (String) it.nextElement();
            theLog.debug("sKey : " + sKey);
            if (db2Audit == null) {
                db2Audit = new Hashtable();
            }

            cmdOutputLinesTemp =
                (ArrayList) cmdOutputLines.get(sKey);

            // Every value in the argument must be a non-null list; a null one makes size() throw.
            int size = cmdOutputLinesTemp.size();

            String temp_line = null;

            if (db2AuditNumbered == null) {
                db2AuditNumbered = new Hashtable();
            }

            if (size > 0) {
                db2AuditParams = new Hashtable();

                db2AuditParamsNumbered = new Hashtable();
                temp_line = (String) cmdOutputLinesTemp.get(0);
                theLog.debug(temp_line);
                if (temp_line.startsWith("AUD0")) {
                    theLog
                        .info("parseDB2AuditOutput(ArrayList). Error.");
                    // continue leaves both maps without an entry for this instance.
                    continue;
                }
                for (int count = 1; count < size; count++) {
                    temp_line = (String) cmdOutputLinesTemp.get(count);
                    theLog.debug(temp_line);
                    // Splits at the first colon. The line Audit active: "FALSE " gives key "Audit
                    // active" and, through getEnclosedValue, value "FALSE".
                    int i = temp_line.indexOf(":");
                    if (i != -1) {
                        theLog.debug("db2AuditParams.put("
                            + temp_line.substring(0, i).trim() + ","
                            + getEnclosedValue(temp_line.substring(i)) + ")");
                        db2AuditParams.put(temp_line.substring(0, i).trim(),
                            getEnclosedValue(temp_line.substring(i)));
                        theLog.debug("db2AuditParamsNumbered.put("
                            + String.valueOf(theNumbering)
                            + ","
                            + getEnclosedValue(temp_line.substring(i)) + ")");
                        // Numbering counts only lines with a colon, so the keys run 0, 1, 2 and so
                        // on without gaps.
                        db2AuditParamsNumbered.put(String.valueOf(theNumbering),
                            getEnclosedValue(temp_line
                            .substring(i)));
                        theNumbering++;
                    }
                }

                db2Audit.put(sKey, db2AuditParams);
                theLog.debug("db2AuditNumbered.put(" + sKey + ","
                    + db2AuditParamsNumbered + ")");
                db2AuditNumbered.put(sKey, db2AuditParamsNumbered);
            }
        }

        theLog.info("parseDB2AuditOutput(ArrayList). End");
    }

    /**
     * Returns the trimmed text between the first two double quotes. With only one quote it returns
     * the trimmed rest after that quote, and with none the input unchanged, leading colon
     * included. For : "FALSE " the result is FALSE.
     */
    private String getEnclosedValue(String s) {
        int i = s.indexOf("\"");

        if (i == -1)
            return (s);

        String rs = s.substring(i + 1).trim();

        i = rs.indexOf("\"");
        if (i == -1)
            return (rs);

        return (rs.substring(0, i).trim());
    }

    /**
    *  Returns the version attribute.
    *
    * @return Returns the version attribute.
    */
    public String getVersion() {
        return this.versionString;
    }

    /**
     * @param anKey
     * @return an instance of <code>DB2Server</code>
     */
    public DB2Server getVersionHash(String anKey) {
        // versionHash stays null until a version parse has run, so this throws
        // NullPointerException before that; an unknown key gives null.
        return (DB2Server) this.versionHash.get(anKey);
    }

    /**
     * @param anKey
     * @return an instance of <code>DB2Server</code>
     */
    public DB2Server getVersionHashForDump(String anKey) {
        // versionHashForDump is likewise null before the first parse, and an unknown key gives
        // null.
        return (DB2Server) this.versionHashForDump.get(anKey);
    }

    /**
     * @return Hashtable of <code>DB2Server</code>
     */
    public Hashtable getVersionHashtable() {
        return this.versionHash;
    }

    /**
     * Replaces the first occurrence and recurses on the result until none is left. Replacing "::"
     * with ": :" turns ":::" into ": ::" and then ": : :". The replacement must not recreate the
     * search text where it was inserted, or the recursion never ends, and each occurrence adds one
     * level of recursion.
     */
    private String replaceAll(String str, String find, String replace) {

        String temp = str;
        if (str.indexOf(find) != -1) {
            temp =
                (str.substring(0, str.indexOf(find))
                    + replace
                    + str.substring(str.indexOf(find) + find.length()));
            temp = replaceAll(temp, find, replace);
        }

        return temp;
    }

    /**
     * Gets the list of fenced user IDs by executing the command
     * <code>db2pd -fmp</code>
     *
     * @param aLog
     *            : The logger
     * @param aShell :
     *            The shell (i.e. /bin/sh)
     * @param anInstanceName :
     *            The instance
     * @return An ArrayList containing all the fenced user IDs.
     * @throws InterruptedException
     * @throws IOException
     * @throws LocalizedException
     */
    public ArrayList getFencedIDs(
        Logger aLog,
        String aShell,
        String anInstanceName)
        throws LocalizedException, InterruptedException, IOException {

        // Runs db2pd -fmp as the instance through su and collects the distinct, lower-cased values
        // after the colon on lines that mention "Fenced User". Returns an empty list when the
        // command fails.
        theLog.debug("getFencedIDs(). Start.");

        DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(theLog);

        ArrayList cmdOutputLines = null;

        String[] unixCommand = null;

        String theInstancePath = null;

        String theFencedID = "";

        ArrayList theFencedIDs = new ArrayList();

        String line = null;

        // Prepare the call
        unixCommand =
            new String[] {
                aShell,
                "-c",   DB2_SWITCH_INSTANCE_CMD + anInstanceName
                    + " -c \"LANG=C db2pd -fmp | grep -i fenced\"" };

        // Make the call
        try {
            cmdOutputLines =
                db2CmdExecutor.executeCmd(
                    unixCommand,
                    anInstanceName,
                    null,
                    null,
                    null);
        } catch (DB2Exception dbe) {
            theLog.debug(dbe.getMessage());
        } catch (SystemException se) {
            theLog.debug(se.getMessage());
        } catch (Exception e) {
            theLog.debug(e.getMessage());
        }

        if (cmdOutputLines == null) {
            theLog.warn("Unable to get output from command, returning the FencedIDs" + theFencedIDs);

            return theFencedIDs;
        }

        for (int count = 0; count < cmdOutputLines.size(); count++) {

            line = (String) cmdOutputLines.get(count);
            theLog.debug(line);
            if (line.indexOf("Fenced User") > -1) {
                // The value starts after the first colon: "Fenced User: ABC" gives "abc".
                int nextLineIdx = line.trim().indexOf(COLON) + 1;
                theFencedID =
                    line.substring(nextLineIdx).trim().toLowerCase();
            }
            // theFencedID keeps its last value across lines, so later lines offer it again; the
            // contains test keeps a single copy.
            if ((theFencedID != null)
                && (!theFencedID.equals(""))
                && (!(theFencedIDs.contains(theFencedID)))) {
                theFencedIDs.add(theFencedID);

            } // end if
        } // end for

        theLog.debug(
            "The Fenced User IDs is: " + theFencedIDs + ".");

        theLog.debug("getFencedIDs(). End.");

        return theFencedIDs;
    }

    /**
     * Formats with MessageFormat only when the text holds a "{" placeholder, because MessageFormat
     * treats single quotes as quoting and would drop them from plain messages. aInfo must not be
     * null: a null getMessage() makes indexOf throw.
     */
    protected void logInfo(String aInfo,
        Object[] theParams, Logger aLog) {
        String text = aInfo;
        if (text.indexOf("{") != -1) {
            text = MessageFormat.format(text, theParams);
        }
        aLog.info(text);
    }
}
