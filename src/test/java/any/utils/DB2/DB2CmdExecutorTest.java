/*
 * Runs real DB2 commands through DB2CmdExecutor against instances db2inst1 and db2inst2. It checks
 * the output lines, the su command built to run as the instance owner, and how failures become
 * DB2DatabaseException or SystemException.
 */
package any.utils.DB2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.junit.Test;

public class DB2CmdExecutorTest {

    private static final Logger log = Logger.getLogger(DB2CmdExecutorTest.class);

    private static String[] command(String db2Command) {
        // Wraps the DB2 command in a quoted inner shell with LANG=C, so DB2 answers in the C
        // locale that the English assertions expect.
        return new String[] {"/bin/sh", "-c", "\"/bin/sh -c 'LANG=C " + db2Command + "'\""};
    }

    @Test
    public void runsCommandAsInstanceOwner() throws Exception {
        ArrayList lines = new DB2CmdExecutor(log).executeCmd(command("db2 get dbm cfg"), "db2inst1", null, null, null);
        assertTrue(lines.toString(), lines.contains("SYSADM group name                         (SYSADM_GROUP) = db2iadm1"));
        DB2CmdExecutor executor = new DB2CmdExecutor(log);
        executor.executeCmd(command("db2level"), "db2inst2", null, null, null);
        // getDB2Command shows the command run through su - with the owner name in single quotes.
        assertTrue(executor.getDB2Command(), executor.getDB2Command().startsWith("su - 'db2inst2' -c "));
        assertTrue(executor.getDB2CmdOutputLines().toString().contains("\"DB2 v9.7.0.4\""));
    }

    /**
     * Returns the DB2Exception that a failed connect throws, and fails the test if none is thrown.
     */
    private static DB2Exception connectFailure(String database) throws Exception {
        try {
            new DB2CmdExecutor(log).executeCmd(command("db2 connect to " + database), "db2inst1", database, null, null);
        } catch (DB2Exception e) {
            return e;
        }
        throw new AssertionError("no exception");
    }

    @Test
    public void unknownDatabaseGivesMappedExceptionNamingIt() throws Exception {
        // repeated, since a command that was not yet reaped used to pass as a success
        for (int i = 0; i < 5; i++) {
            DB2Exception first = connectFailure("NOSUCHDB");
            // SQL1013N maps to DB2DatabaseException with key HCVNU0042E, SQLSTATE 42705, the
            // database name as first parameter and return code 4.
            assertTrue(first instanceof DB2DatabaseException);
            assertEquals("HCVNU0042E", first.getMessageKey());
            assertEquals("SQL1013N", first.getSQLCode());
            assertEquals("42705", first.getSQLState());
            assertEquals("NOSUCHDB", first.getMessageParameters()[0]);
            assertEquals(4, first.getCmdReturnCode());
        }
        // A second name shows the parameter is filled per call; the localized message is the key,
        // a space, then the text with the name put in.
        DB2Exception second = connectFailure("OTHERDB");
        assertEquals("OTHERDB", second.getMessageParameters()[0]);
        assertEquals("HCVNU0042E The database name or alias OTHERDB could not be found in the database directories.",
                second.getLocalizedMessage());
    }

    @Test
    public void failureWithoutSqlCodeIsSystemException() throws Exception {
        try {
            // Output with no SQL code gives SystemException with key HCVHC0004E and the command
            // text in its message.
            new DB2CmdExecutor(log).executeCmd(command("no_such_db2_tool"), "db2inst1", null, null, null);
            fail();
        } catch (SystemException e) {
            assertEquals("HCVHC0004E", e.getMessageKey());
            assertTrue(e.getMessage(), e.getMessage().contains("no_such_db2_tool"));
        }
        assertTrue(new SystemException().toString().startsWith("Exception any.utils.DB2.SystemException"));
    }
}
