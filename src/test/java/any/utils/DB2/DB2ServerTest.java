/*
 * Tests DB2Server discovery on a machine with DB2 copies V9.5 and V9.7, and instances db2inst1 on
 * the first and db2inst2 on the second. It covers copies, instances with copy and home, running
 * instances, version and fix pack, audit settings, fenced users, and what a collector's scripts
 * report. Its constants and helpers are shared with DB2DatabaseTest and DB2InstanceTest through
 * static imports. Tests that move directories, edit the registry or start an instance undo it in
 * finally.
 */
package any.utils.DB2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.junit.Test;

public class DB2ServerTest {

    static final Logger log = Logger.getLogger(DB2ServerTest.class);
    static final String SH = "/bin/sh";
    static final String COLLECTOR = "sample.Collector";
    static final String V95 = "/opt/ibm/db2/V9.5";
    static final String V97 = "/opt/ibm/db2/V9.7";

    /**
     * Returns a new list on each call, in the order db2inst1, db2inst2.
     */
    static ArrayList instances() {
        return new ArrayList(Arrays.asList("db2inst1", "db2inst2"));
    }

    /**
     * Pairs alternate arguments as key then value, so map("a", "1", "b", "2") gives {a=1, b=2}; an
     * odd count runs past the end on the last key.
     */
    static Hashtable map(String... keysAndValues) {
        Hashtable map = new Hashtable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Checks both instances with the copy each belongs to.
     */
    private static void assertInstances(Hashtable instances) {
        assertEquals(2, instances.size());
        assertEquals(V95, ((DB2Instance) instances.get("db2inst1")).getProductDir());
        assertEquals(V97, ((DB2Instance) instances.get("db2inst2")).getProductDir());
    }

    @Test
    public void findsProductCopiesFromRegistryAndFromDb2ls() throws Exception {
        // Given instance names, copies come in instance order.
        assertArrayEquals(new String[] {V95, V97},
                new DB2Server(log).getProductDirectory(instances(), null, SH, COLLECTOR));
        // without instances the copies come from db2ls, each line with its own path
        DB2Server server = new DB2Server(log);
        // Here they come in db2ls order, V9.7 first.
        assertArrayEquals(new String[] {V97, V95}, server.getProductDirectory(null, null, SH, COLLECTOR));
        // The same server afterwards still lists both instances with their copies.
        assertInstances(server.getAllInstances(instances(), null, SH, true, null, COLLECTOR));
    }

    @Test
    public void listsInstancesWithCopyAndHome() throws Exception {
        assertInstances(new DB2Server(log).getAllInstances(instances(), null, SH, true, null, COLLECTOR));
        // without instance names, db2ilist of each copy that db2ls lists
        assertInstances(new DB2Server(log).getAllInstances(null, null, SH, true, null, COLLECTOR));
        // Maps each instance name to its copy.
        assertEquals(map("db2inst1", V95, "db2inst2", V97), new DB2Server(log).getProductDirPerInstance(SH, COLLECTOR));
        Hashtable homes = map("db2inst1", "/home/db2inst1/sqllib", "db2inst2", "/home/db2inst2/sqllib");
        // Homes, the sqllib directory under each owner's home, come out the same whether found
        // through the copies or from the instance names.
        assertEquals(homes, new DB2Server(log).getInstHomeUsingProdDir(SH, COLLECTOR));
        assertEquals(homes, new DB2Server(log).getInstancePath(instances(), SH));
    }

    @Test
    public void listsInstancesWhoseEngineRuns() throws Exception {
        DB2CmdExecutor executor = new DB2CmdExecutor(log);
        // No engine runs at first, which gives an empty list, not null.
        assertEquals(new ArrayList(), new DB2Server(log).getAllActiveInstances(instances(), SH));
        // Starts db2inst2 as its owner; the finally stops it, so later tests start from a stopped
        // engine.
        executor.executeCmd(new String[] {SH, "-c", "db2start"}, "db2inst2", null, null, null);
        try {
            assertEquals(Arrays.asList("db2inst2"), new DB2Server(log).getAllActiveInstances(instances(), SH));
        } finally {
            executor.executeCmd(new String[] {SH, "-c", "db2stop"}, "db2inst2", null, null, null);
        }
    }

    private static void assertVersion(DB2Server version, String text, String fixPack) {
        assertEquals(text, version.getVersion());
        assertEquals(fixPack, version.getFixPack());
    }

    @Test
    public void versionAndFixPackPerInstance() throws Exception {
        DB2Server server = new DB2Server(log);
        server.getProductVersion(instances(), null, SH, null);
        assertVersion(server.getVersionHash("db2inst1"), "9.5.0.0", "3");
        assertVersion(server.getVersionHash("db2inst2"), "9.7.0.4", "4");
        // Major and minor are the first two parts of 9.7.0.4.
        assertEquals("9", server.getVersionHash("db2inst2").getMajorVersion());
        assertEquals("7", server.getVersionHash("db2inst2").getMinorVersion());

        // db2level run for each instance, on a server that has not read the registry
        DB2Server dump = new DB2Server(log);
        dump.detectProductVersionForDump(instances(), null, SH, null);
        // Without the registry, the fix pack reads 0.
        assertVersion(dump.getVersionHashForDump("db2inst1"), "9.5.0.0", "0");
        assertVersion(dump.getVersionHashForDump("db2inst2"), "9.7.0.4", "0");

        // Returns a table keyed by instance name, holding a DB2Server with that instance's level.
        Hashtable levels = new DB2Server(log).getProdVersPerInstIfDb2gregNotFindsIt("db2inst2", SH, null, null);
        assertVersion((DB2Server) levels.get("db2inst2"), "9.7.0.4", "0");

        // an instance whose copy has no S line in the registry takes no other copy's fix pack
        File registry = new File("/var/db2/global.reg");
        byte[] saved = Files.readAllBytes(registry.toPath());
        // Renames the S line of db2inst2's copy to X; the saved bytes are written back in finally.
        Files.write(registry.toPath(), new String(saved, "UTF-8").replace("S,DB2,9.7.0.4,", "X,DB2,9.7.0.4,").getBytes("UTF-8"));
        try {
            DB2Server noS = new DB2Server(log);
            noS.getProductVersion(instances(), null, SH, null);
            // The fix pack is then 0, not db2inst1's 3.
            assertVersion(noS.getVersionHash("db2inst2"), "9.7.0.4", "0");
        } finally {
            Files.write(registry.toPath(), saved);
        }
    }

    @Test
    public void auditSettingsPerInstance() throws Exception {
        Hashtable settings = new DB2Server(log).getAuditSettings(instances(), null, SH, true, null, null, COLLECTOR);
        // Each instance maps to a table from setting name to value.
        assertEquals(map("Audit active", "FALSE", "Log audit events", "FAILURE", "Log checking events", "FAILURE",
                "Log validate events", "NONE"), settings.get("db2inst1"));
        assertEquals("TRUE", ((Hashtable) settings.get("db2inst2")).get("Audit active"));
        Hashtable numbered = new DB2Server(log).getAuditSettings2(instances(), null, SH, true, null, null, COLLECTOR);
        // getAuditSettings2 keys the same values by position, 0 to 3, in the order of the named
        // settings.
        assertEquals(map("0", "TRUE", "1", "FAILURE", "2", "FAILURE", "3", "NONE"), numbered.get("db2inst2"));

        // an instance whose db2audit can't be run does not end the collection
        File adm = new File("/home/db2inst2/sqllib/adm");
        File moved = new File("/home/db2inst2/sqllib/adm.moved");
        // NOFOLLOW_LINKS moves adm itself even if it is a symbolic link; the finally puts it back.
        Files.move(adm.toPath(), moved.toPath(), LinkOption.NOFOLLOW_LINKS);
        try {
            settings = new DB2Server(log).getAuditSettings(instances(), null, SH, true, null, null, COLLECTOR);
            // db2inst1's settings are still collected.
            assertEquals("FALSE", ((Hashtable) settings.get("db2inst1")).get("Audit active"));
        } finally {
            Files.move(moved.toPath(), adm.toPath(), LinkOption.NOFOLLOW_LINKS);
        }
    }

    @Test
    public void fencedUserOfEachInstance() throws Exception {
        // One fenced user per instance, returned as a list.
        assertEquals(Arrays.asList("db2fenc1"), new DB2Server(log).getFencedIDs(log, SH, "db2inst1"));
        assertEquals(Arrays.asList("db2fenc2"), new DB2Server(log).getFencedIDs(log, SH, "db2inst2"));
    }

    @Test
    public void collectorScriptsGiveShellAndInstances() throws Exception {
        DB2Server server = new DB2Server(log);
        // The shell named by the collector's script.
        assertEquals("/bin/bash", server.getScannedShellCmdOutput(COLLECTOR));
        ArrayList scanned = server.getScannedInstancesCmdOutput(new DB2CmdExecutor(log), COLLECTOR);
        // Instances come in the script's order, db2inst2 first.
        assertEquals(Arrays.asList("db2inst2", "db2inst1"), scanned);
        // An unknown collector name gives null, not an empty list.
        assertTrue(new DB2Server(log).getScannedInstancesCmdOutput(new DB2CmdExecutor(log), "none") == null);
    }
}
