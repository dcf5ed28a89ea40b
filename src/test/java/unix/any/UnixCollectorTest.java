/*
 * Tests UnixCollector's helpers through HostsCollector, a subclass that runs a command, appends
 * the lines of a hosts-style file, and turns each remaining line into a HOSTS row split on
 * whitespace. Standard-error lines become ERRORS rows. prepareReturnMessages gives one message per
 * named table, with the column-name row first. getOutputFromCommand sorts a process's output into
 * two lists and returns its exit code, and readFile can drop comment lines. Any failure comes back
 * from logFatal as a single message whose first row is the key followed by the formatted text.
 */
package unix.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnixCollectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A script collector as one is written: two tables, and an executeV2 that fills them. */
    static class HostsCollector extends UnixCollector {
        private static Logger log = Logger.getLogger(HostsCollector.class);

        public CollectorTable[] getTables() {
            return new CollectorTable[] {
                new CollectorTable("HOSTS", new String[] {"NAME", "ADDRESS"}),
                new CollectorTable("ERRORS", new String[] {"TEXT"})};
        }

        Message[] executeV2(String command, String hostsFile) {
            if (hostsFile == null) {
                // A missing file name is reported before any command runs, with HOSTS_FILE filling
                // the {0} of the catalogue text.
                return logFatal(log, HCVHC0008E, new Object[] {"HOSTS_FILE"});
            }
            try {
                Message[] messages = prepareReturnMessages(new String[] {"HOSTS", "ERRORS"});
                List lines = new ArrayList();
                List errors = new ArrayList();
                // Standard output lines go into lines and standard-error lines into errors, so the
                // command's rows come before the file's.
                getOutputFromCommand(getUnixCommand(command, null), lines, errors);
                // With true, the file's "# comment" line is dropped.
                lines.addAll(readFile(hostsFile, true));
                // A blank entry left here would trim to an empty string and become a one-cell row;
                // the four-row count in the test shows that none gets through.
                removeNullOrEmptyValues(lines);
                for (int i = 0; i < lines.size(); i++) {
                    messages[0].getDataVector().add(((String) lines.get(i)).trim().split("\\s+"));
                }
                for (int i = 0; i < errors.size(); i++) {
                    messages[1].getDataVector().add(new Object[] {errors.get(i)});
                }
                // The ERRORS table gets no rows from the loop here, yet the test expects a row
                // holding one null after its header, which this call supplies.
                return formEmptyRunContext(messages);
            } catch (LocalizedException e) {
                // For example, a file that cannot be read raises HCVHC0002E, which ends up as an
                // error message that names the path.
                return logFatal(log, e);
            }
        }
    }

    private File hosts() throws Exception {
        File file = folder.newFile("hosts");
        Files.write(file.toPath(), Arrays.asList("# comment", "localhost 127.0.0.1", "  ", "gw 10.0.0.1"));
        return file;
    }

    private static Object[] row(Message message, int index) {
        return (Object[]) message.getDataVector().get(index);
    }

    @Test
    public void collectsCommandOutputAndFileIntoTables() throws Exception {
        HostsCollector collector = new HostsCollector();
        collector.start();
        // echo prints its arguments, which gives the router row ahead of the file's rows.
        Message[] messages = collector.executeV2("echo router 10.0.0.254", hosts().getPath());

        assertEquals("HOSTS", messages[0].getTableName());
        assertArrayEquals(new Object[] {"NAME", "ADDRESS"}, row(messages[0], 0));
        assertArrayEquals(new Object[] {"router", "10.0.0.254"}, row(messages[0], 1));
        assertArrayEquals(new Object[] {"localhost", "127.0.0.1"}, row(messages[0], 2));
        assertArrayEquals(new Object[] {"gw", "10.0.0.1"}, row(messages[0], 3));
        assertEquals(4, messages[0].getDataVector().size());
        assertArrayEquals(new Object[] {"TEXT"}, row(messages[1], 0));
        // This row comes from formEmptyRunContext, because the command wrote nothing to standard
        // error.
        assertArrayEquals(new Object[] {null}, row(messages[1], 1));
    }

    @Test
    public void commandErrorsComeBackOnNonZeroExit() throws Exception {
        HostsCollector collector = new HostsCollector();
        collector.start();
        List lines = new ArrayList();
        List errors = new ArrayList();
        // The script writes two lines to standard output and one to standard error, then exits 3;
        // $LANG printing "C" shows the command runs with LANG=C.
        String[] command = collector.getUnixCommand("sh", "-c 'echo out; echo $LANG; echo bad >&2; exit 3'");
        // A non-zero exit status is returned, not thrown, and both lists are still filled.
        assertEquals(3, collector.getOutputFromCommand(command, lines, errors));
        assertEquals(Arrays.asList("out", "C"), lines);
        assertEquals(Arrays.asList("bad"), errors);

        errors.clear();
        // Without a shell, ">&2" is passed to echo as plain text, so "bad >&2" goes to standard
        // output, and the exit status is 0 with no error lines.
        assertEquals(0, collector.getOutputFromCommand(collector.getUnixCommand("echo bad >&2", null), lines, errors));
        assertEquals(0, errors.size());
    }

    @Test
    public void readFileKeepsOrDropsComments() throws Exception {
        HostsCollector collector = new HostsCollector();
        String file = hosts().getPath();
        // With false the comment is kept as the first entry; with true the first entry is the
        // localhost line.
        assertEquals("# comment", collector.readFile(file, false).get(0));
        assertEquals("localhost 127.0.0.1", collector.readFile(file, true).get(0));
        // A file with no lines gives null, not an empty list.
        assertNull(collector.readFile(folder.newFile("empty").getPath(), true));
    }

    @Test
    public void failuresBecomeErrorMessages() throws Exception {
        HostsCollector collector = new HostsCollector();
        collector.start();
        Message[] missing = collector.executeV2("true", null);
        // The text sits in the first row of the error message, with no header row ahead of it.
        assertEquals("HCVHC0008E: Required parameter HOSTS_FILE is missing.", row(missing[0], 0)[0]);

        String noFile = new File(folder.getRoot(), "none").getPath();
        try {
            // readFile reports an unreadable path by throwing HCVHC0002E; executeV2 turns the same
            // failure into a message that names the path.
            collector.readFile(noFile, true);
            fail();
        } catch (LocalizedException e) {
            assertEquals("HCVHC0002E", e.getMessageKey());
        }
        Message[] unread = collector.executeV2("true", noFile);
        assertEquals("HCVHC0002E: An error occurred reading the file " + noFile, row(unread[0], 0)[0]);
        // An id with no catalogue entry gives null instead of a message.
        assertNull(collector.logFatal(Logger.getLogger(getClass()), "NOSUCHID", null));
    }
}
