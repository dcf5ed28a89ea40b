/*
 * Tests DB2Instance on two instances: db2inst1 built directly with the V9.5 copy, and db2inst2
 * taken from DB2Server.getAllInstances with the copy found there. Each check passes the shell SH,
 * the instance name and its copy.
 */
package any.utils.DB2;

import static any.utils.DB2.DB2ServerTest.SH;
import static any.utils.DB2.DB2ServerTest.V95;
import static any.utils.DB2.DB2ServerTest.V97;
import static any.utils.DB2.DB2ServerTest.log;
import static any.utils.DB2.DB2ServerTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class DB2InstanceTest {

    static DB2Instance db2inst1() {
        return new DB2Instance("db2inst1", DB2Server.getSystemOS(), V95, log);
    }

    /**
     * Goes through discovery, so db2inst2's copy is whatever getAllInstances assigns, V9.7 here.
     */
    static DB2Instance db2inst2() throws Exception {
        return (DB2Instance) new DB2Server(log).getAllInstances(DB2ServerTest.instances(), null, SH, true, null,
                DB2ServerTest.COLLECTOR).get("db2inst2");
    }

    @Test
    public void configurationAndSystemGroups() throws Exception {
        DB2Instance instance = db2inst1();
        // Parameters are keyed by short names such as AUTHENTICATION; getInstConfigParam reads one
        // by such a name.
        Hashtable config = instance.getAllInstConfigParams(null, SH, "db2inst1", V95);
        assertEquals("SERVER", config.get("AUTHENTICATION"));
        assertEquals("db2c_db2inst1", instance.getInstConfigParam("SVCENAME", null, SH, "db2inst1", V95));
        // A group that isn't set still appears, mapped to an empty string.
        assertEquals(map("SYSADM_GROUP", "db2iadm1", "SYSCTRL_GROUP", "db2ctrl1", "SYSMAINT_GROUP", ""),
                instance.getSystemGroups(null, SH, "db2inst1", V95));
        assertEquals("db2iadm2", db2inst2().getSystemGroups(null, SH, "db2inst2", V97).get("SYSADM_GROUP"));
    }

    @Test
    public void databasesAllLocalRemoteAndByName() throws Exception {
        DB2Instance instance = db2inst1();
        // getDatabasesByLocation filters by LOCAL or REMOTE, ALL gives both, and any other
        // location gives null rather than an empty table.
        assertEquals(2, instance.getAllDatabases(null, SH, "db2inst1", V95).size());
        assertEquals("[SAMPLE]", instance.getDatabasesByLocation("LOCAL", null, SH, "db2inst1", V95).keySet().toString());
        assertEquals("[REMDB]", instance.getDatabasesByLocation("REMOTE", null, SH, "db2inst1", V95).keySet().toString());
        assertEquals(2, instance.getDatabasesByLocation("ALL", null, SH, "db2inst1", V95).size());
        assertNull(instance.getDatabasesByLocation("ELSEWHERE", null, SH, "db2inst1", V95));
        assertEquals("LOCAL", instance.getDatabase("SAMPLE", null, SH, "db2inst1", V95).getDbLocation());
        // An unknown alias gives null.
        assertNull(instance.getDatabase("NOSUCH", null, SH, "db2inst1", V95));
        assertEquals("[TOOLSDB]", db2inst2().getAllDatabases(null, SH, "db2inst2", V97).keySet().toString());

        // a last entry whose 7th line holds no location, with no line after it, is left out
        instance.parseListDatabasesOutput(new ArrayList(Arrays.asList("Database 1 entry:", "Database alias = X",
                "Database name = X", "Local database directory = /home", "Database release level = 10.00",
                "Comment =", "Directory entry type = Indirect", "Alternate server hostname =")));
        // X was not added: the instance still reports its two databases.
        assertEquals(2, instance.getAllDatabases(null, SH, "db2inst1", V95).size());
    }

    @Test
    public void atsEnabledFromRegistry() throws Exception {
        // db2inst1 has ATS enabled in its registry and db2inst2 does not.
        assertTrue(db2inst1().checkDB2ATSEnable(log, null, SH, "db2inst1", V95));
        assertFalse(db2inst2().checkDB2ATSEnable(log, null, SH, "db2inst2", V97));
    }
}
