/*
 * Tests DB2Database on database SAMPLE of db2inst1 with the V9.5 copy: tablespaces and containers
 * keyed by ID, backup paths with their tablespaces, log paths, status, and query results as rows
 * of strings. Constants and the instance come from DB2ServerTest and DB2InstanceTest.
 */
package any.utils.DB2;

import static any.utils.DB2.DB2ServerTest.SH;
import static any.utils.DB2.DB2ServerTest.V95;
import static any.utils.DB2.DB2ServerTest.log;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.Test;

public class DB2DatabaseTest {

    /**
     * Fetches SAMPLE anew on each call rather than sharing one object.
     */
    private static DB2Database sample() throws Exception {
        return DB2InstanceTest.db2inst1().getDatabase("SAMPLE", null, SH, "db2inst1", V95);
    }

    @Test
    public void tablespacesAndTheirContainers() throws Exception {
        Hashtable tablespaces = sample().getTablespaces(log, null, SH, "db2inst1");
        assertEquals(3, tablespaces.size());
        // Tablespaces are keyed by their ID as a string; ID 2 is USERSPACE1.
        DB2Tablespace userspace = (DB2Tablespace) tablespaces.get("2");
        assertEquals("USERSPACE1", userspace.getTablespaceName());
        Hashtable containers = userspace.getContainers(log, null, SH);
        assertEquals(2, containers.size());
        // Containers are likewise keyed by container ID.
        assertEquals("/home/db2inst1/db2inst1/NODE0000/SAMPLE/T0000002/C0000001.CAT",
                ((DB2Container) containers.get("1")).getContainerName());
        DB2Tablespace unknown = new DB2Tablespace("9", "NOSUCH", "SAMPLE", "db2inst1", DB2Server.getSystemOS(), V95, log);
        // A tablespace the database lacks gives an empty table, not an exception.
        assertEquals(0, unknown.getContainers(log, null, SH).size());
    }

    @Test
    public void backupLocationsWithTheirTablespaces() throws Exception {
        Hashtable expected = new Hashtable();
        // Each backup path maps to the set of tablespaces backed up there, so one tablespace can
        // sit under several paths.
        expected.put("/db2backup/sample", new HashSet(Arrays.asList("SYSCATSPACE", "TEMPSPACE1", "USERSPACE1")));
        expected.put("/db2backup/sample_weekly", new HashSet(Arrays.asList("SYSCATSPACE")));
        assertEquals(expected, sample().getBackupDirectories(log, null, SH, "db2inst1", V95));

        // without the instance's sqllib/bin, the command goes through the product copy
        File bin = new File("/home/db2inst1/sqllib/bin");
        File moved = new File("/home/db2inst1/sqllib/bin.moved");
        // Moves sqllib/bin aside and restores it in finally, so later tests still see a complete
        // instance.
        Files.move(bin.toPath(), moved.toPath());
        try {
            assertEquals(expected, sample().getBackupDirectories(log, null, SH, "db2inst1", V95));
        } finally {
            Files.move(moved.toPath(), bin.toPath());
        }
    }

    @Test
    public void logDirectoriesAndHadrRole() throws Exception {
        // The list keeps this order, and the paths differ in trailing slashes, so they compare as
        // exact text.
        assertEquals(Arrays.asList("/home/db2inst1/db2inst1/NODE0000/SQL00001/SQLOGDIR/", "/db2arch/sample/", "/db2fail/sample"),
                sample().getLogDirectory(log, null, SH, "db2inst1"));
        assertEquals("STANDARD", sample().getDatabaseStatus(log, null, SH, "db2inst1", V95));
    }

    @Test
    public void queryRowsOrErrors() throws Exception {
        // The inner single quotes make the query one shell argument; rows[0] holds the column
        // names and rows[1] is not checked.
        String[][] rows = sample().executeQuery("'select grantee, dbadmauth from dbauth'", null, log, null, SH, "db2inst1");
        assertArrayEquals(new String[] {"GRANTEE", "DBADMAUTH"}, rows[0]);
        assertArrayEquals(new String[] {"DB2INST1", "Y"}, rows[2]);
        assertArrayEquals(new String[] {"PUBLIC", "N"}, rows[3]);
        // nothing after the last data row, though connect reset follows "2 record(s) selected."
        assertEquals(4, rows.length);

        String[][] none = sample().executeQuery("'select grantee from dbauth where length(grantee) > 20'", null, log, null,
                SH, "db2inst1");
        // A query with no matching rows still returns the header, and its last row's first cell is
        // null.
        assertArrayEquals(new String[] {"GRANTEE"}, none[0]);
        assertNull(none[none.length - 1][0]);

        try {
            sample().executeQuery("'select * from nosuch'", null, log, null, SH, "db2inst1");
            fail();
        } catch (DB2Exception e) {
            // A failing SQL statement gives key HCVHC0004E, with DB2's SQL0204N message at the end
            // of the text.
            assertEquals("HCVHC0004E", e.getMessageKey());
            assertTrue(e.getMessage(), e.getMessage().endsWith("SQL0204N  \"DB2INST1.NOSUCH\" is an undefined name.  SQLSTATE=42704."));
        }
    }
}
