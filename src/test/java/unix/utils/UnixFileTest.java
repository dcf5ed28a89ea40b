/*
 * Runs UnixFile against a real tree built once under a temporary folder. The tree holds files with
 * fixed permissions, setuid and all-bits files, a symlink, a directory closed to others, and a
 * tmpfs mounted with a remote-looking source beside an ordinary directory. The tests cover turning
 * permission text into octal, single-file records filtered by permission pattern, owner, group and
 * local or remote location, the view of another user, and recursive walks with exclusions, limits,
 * a linked start and very long paths. Records are Object arrays indexed by UnixFile's constants.
 * Setup mounts a file system and expects owner root, so the tests run as root.
 */
package unix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.jac.LocalizedException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnixFileTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static final Logger log = Logger.getLogger(UnixFileTest.class);
    // relative to the working directory, a mount whose source names a remote host
    private static final File REMOTE = new File("remote-export");
    /**
     * Its path begins with REMOTE's path, yet the tests expect files in it to count as local.
     */
    private static final File LOCAL = new File("remote-export2");
    /**
     * Set once in makeTree and shared by every test.
     */
    private static File root;

    private static File file(String path, String perms) throws Exception {
        File file = new File(root, path);
        // Creates missing parents for nested paths such as dir/sub/c.txt.
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Setting permissions explicitly keeps the expected octal values independent of the umask.
        chmod(file, perms);
        return file;
    }

    private static void chmod(File file, String perms) throws Exception {
        Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString(perms));
    }

    private static void run(String command) throws Exception {
        // The command text doubles as the failure message when the exit status is not 0.
        assertEquals(command, 0, new ProcessBuilder("/bin/sh", "-c", command).inheritIO().start().waitFor());
    }

    @BeforeClass
    public static void makeTree() throws Exception {
        root = folder.newFolder("tree");
        // Opening the temporary folder lets another user such as db2inst1 reach the tree in the
        // getAttributes2 test.
        chmod(folder.getRoot(), "rwxr-xr-x");
        file("a.txt", "rw-r--r--");
        file("with space", "rw-------");
        file("dir/b.txt", "rw-r--r--");
        file("dir/sub/c.txt", "rw-r--r--");
        file("hidden/secret", "rw-r--r--");
        // hidden is closed after secret is created inside it, so only its owner can reach secret.
        chmod(new File(root, "hidden"), "rwx------");
        // 4755 sets setuid, 7755 sets setuid, setgid and sticky, and link is a relative symlink to
        // a.txt.
        run("cd " + root + " && touch setuid all && chmod 4755 setuid && chmod 7755 all && ln -s a.txt link");
        REMOTE.mkdir();
        LOCAL.mkdir();
        // Both f files are created after mounting, so REMOTE/f lives on the tmpfs while LOCAL/f
        // does not.
        run("mount -t tmpfs host:/export " + REMOTE + " && touch " + REMOTE + "/f " + LOCAL + "/f");
    }

    @AfterClass
    public static void unmount() throws Exception {
        // Unmounting comes before removal; the ";" lets rm run even if umount fails.
        run("umount " + REMOTE + "; rm -rf " + REMOTE + " " + LOCAL);
    }

    @Test
    public void octalPermissions() throws Exception {
        // Each rwx triple gives one digit, and s, S, t, T add a leading digit: in -rwxr-sr-T,
        // setgid (2) plus sticky (1) gives 3, then 7, 5 and 4.
        assertEquals("4755", UnixFile.getOctalPerms("-rwsr-xr-x"));
        assertEquals("3754", UnixFile.getOctalPerms("-rwxr-sr-T"));
        // A trailing "+" is accepted and the type letter d is ignored: rw- r-- --- gives 0640.
        assertEquals("0640", UnixFile.getOctalPerms("drw-r-----+"));
        try {
            // Text shorter than the full permission string gives HCVUU0001E; an unknown letter
            // such as q gives HCVUU0003E.
            UnixFile.getOctalPerms("-rwx");
            fail();
        } catch (LocalizedException e) {
            assertEquals("HCVUU0001E", e.getMessageKey());
        }
        try {
            UnixFile.getOctalPerms("-rwq------");
            fail();
        } catch (LocalizedException e) {
            assertEquals("HCVUU0003E", e.getMessageKey());
        }
    }

    @Test
    public void attributesOfOneFileWithFilters() throws Exception {
        File a = new File(root, "a.txt");
        // The record is name, permission text, octal, owner and group; the text has an eleventh
        // position, a blank here, where "+" appeared above.
        assertArrayEquals(new Object[] {a.getPath(), "-rw-r--r-- ", "0644", "root", "root"}, UnixFile.getAttributes(a));
        // getAttributesWithSize adds the size as a Long at index SIZE, 0 for this empty file.
        assertEquals(new Long(0), UnixFile.getAttributesWithSize(a, null, null, null, true, true)[UnixFile.SIZE]);
        assertEquals("0600", UnixFile.getAttributes(new File(root, "with space"))[UnixFile.PERMISSIONS_OCTAL]);
        assertEquals("7755", UnixFile.getAttributes(new File(root, "all"))[UnixFile.PERMISSIONS_OCTAL]);
        // A symlink is reported as itself, with type l, not as its target.
        assertEquals('l', ((String) UnixFile.getAttributes(new File(root, "link"))[UnixFile.PERMISSIONS_TEXT]).charAt(0));

        // A pattern matches whether or not it carries the eleventh blank.
        assertEquals("0644", UnixFile.getAttributes(a, "-rw-r--r--", null, null, true, true)[UnixFile.PERMISSIONS_OCTAL]);
        assertEquals("0644", UnixFile.getAttributes(a, "-rw-r--r-- ", null, null, true, true)[UnixFile.PERMISSIONS_OCTAL]);
        // Comma-separated "!" patterns exclude the file when any one of them matches; here the
        // second matches 0644.
        assertNull(UnixFile.getAttributes(a, "!-rwxrwxrwx ,!-rw-r--r-- ", null, null, true, true));
        // "?" matches any character, so -rws?????? accepts the 4755 file.
        assertEquals("4755", UnixFile.getAttributes(new File(root, "setuid"), "-rws??????", null, null, true, true)[2]);
        assertEquals("7755", UnixFile.getAttributes(new File(root, "all"), null, "root", null, true, true)[2]);
        // A file that fails the filters, or does not exist, gives null rather than a record.
        assertNull(UnixFile.getAttributes(new File(root, "all"), "-rw-------", "nobody", "nogroup", true, true));
        assertNull(UnixFile.getAttributes(new File(root, "none")));
        try {
            // A pattern that is too short throws HCVUU0001E, as getOctalPerms does.
            UnixFile.getAttributes(a, "-rw", null, null, true, true);
            fail();
        } catch (LocalizedException e) {
            assertEquals("HCVUU0001E", e.getMessageKey());
        }
    }

    @Test
    public void attributesAsAnotherUserSees() throws Exception {
        File a = new File(root, "a.txt");
        // getAttributes2 returns the same record when db2inst1 can reach the file, and null when a
        // directory on the path is closed to that user, even though root still sees the file.
        assertArrayEquals(new Object[] {a.getPath(), "-rw-r--r-- ", "0644", "root", "root"},
                UnixFile.getAttributes2(a, log, "db2inst1"));
        assertNull(UnixFile.getAttributes2(new File(root, "hidden/secret"), log, "db2inst1"));
        assertEquals("root", UnixFile.getAttributes(new File(root, "hidden/secret"))[UnixFile.OWNER]);
    }

    @Test
    public void remoteMountsAreScannedOrSkipped() throws Exception {
        // The tmpfs is listed under its absolute mount path.
        assertTrue(Arrays.asList(UnixFile.getMountedRemoteFileSystems()).contains(REMOTE.getAbsolutePath()));
        File remote = new File(REMOTE, "f");
        File local = new File(LOCAL, "f");
        // The first boolean admits local files and the second remote ones: remote f appears only
        // with the second set, local f only with the first.
        assertEquals("0644", UnixFile.getAttributes(remote, null, null, null, false, true)[2]);
        assertNull(UnixFile.getAttributes(remote, null, null, null, true, false));
        assertEquals("0644", UnixFile.getAttributes(local, null, null, null, true, false)[2]);
        assertNull(UnixFile.getAttributes(local, null, null, null, false, true));
        // Walking the working directory with only remote files admitted, the last record is the
        // file inside the mount.
        Vector scanned = UnixFile.getAttributesRecursiveExcept(REMOTE.getAbsoluteFile().getParentFile(), null, null, null,
                null, false, true, false);
        assertEquals(REMOTE.getAbsolutePath() + "/f", ((Object[]) scanned.lastElement())[UnixFile.FILENAME]);
    }

    private static void assertAllExist(Collection records) {
        for (Iterator it = records.iterator(); it.hasNext();) {
            String name = (String) ((Object[]) it.next())[UnixFile.FILENAME];
            // NOFOLLOW_LINKS checks the link itself, not its target.
            assertTrue(name, Files.exists(new File(name).toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS));
        }
    }

    @Test
    public void wholeTreeWithExclusionsAndLimits() throws Exception {
        // the tree itself, its 7 entries, b.txt and sub in dir, c.txt in sub, secret in hidden
        Vector all = UnixFile.getAttributesWithSizeRecursive(root, null, null, null, true, true, false, log);
        assertEquals(12, all.size());
        assertAllExist(all);
        // Excluding dir/sub drops sub and c.txt: 12 - 2 = 10.
        Vector except = new Vector(Arrays.asList(new File(root, "dir/sub").getPath()));
        Vector some = UnixFile.getAttributesRecursiveExcept(root, except, null, null, null, true, true, false);
        assertEquals(10, some.size());
        assertAllExist(some);
        // Excluding the start directory yields no records at all, not even its own.
        assertEquals(0, UnixFile.getAttributesRecursiveExcept(root, new Vector(Arrays.asList(root.getPath())), null,
                null, null, true, true, false).size());

        // With a limit of 3, the walk ends with a marker record named "MAX_SCAN exceeded" and
        // flagged FILE_EXISTS_FALSE.
        Collection limited = UnixFile.getAttributesRecursive(root, null, null, null, null, false, true, true, false, 3, 0);
        Object[] marker = (Object[]) limited.toArray()[limited.size() - 1];
        assertEquals("MAX_SCAN exceeded", marker[UnixFile.FILENAME]);
        assertEquals(UnixFile.FILE_EXISTS_FALSE, marker[UnixFile.FILE_EXISTS]);
        // The filter matches four files, a.txt, b.txt, c.txt and secret; with 2 as the last
        // argument the call returns 3 records.
        assertEquals(3, UnixFile.getAttributesRecursive(root, null, "-rw-r--r--", null, null, false, true, true, false, 0, 2).size());
        // an earlier limit does not cut a later scan short
        assertEquals(12, UnixFile.getAttributesWithSizeRecursive(root, null, null, null, true, true, false, log).size());
    }

    @Test
    public void linkedStartDirectoryIsCrawledThroughout() throws Exception {
        File outside = folder.newFolder("outside");
        new File(outside, "od").mkdir();
        File o2 = new File(outside, "od/o2");
        o2.createNewFile();
        File link = new File(folder.getRoot(), "dlink");
        Files.createSymbolicLink(link.toPath(), outside.toPath());
        // Starting at a symlink to a directory, the walk goes through it, and the last record
        // names o2 under the real outside path rather than under dlink.
        Vector all = UnixFile.getAttributesWithSizeRecursive(link, null, null, null, true, true, false, log);
        assertEquals(o2.getPath(), ((Object[]) all.lastElement())[UnixFile.FILENAME]);
    }

    @Test
    public void longPathsAreListedInSeveralParts() throws Exception {
        // Six nested 220-character directory names give a path of more than 1,320 characters below
        // parts.
        char[] name = new char[220];
        Arrays.fill(name, 'd');
        File dir = folder.newFolder("parts");
        for (int i = 0; i < 6; i++) {
            dir = new File(dir, new String(name));
            dir.mkdir();
            new File(dir, "f").createNewFile();
        }
        Vector all = UnixFile.getAttributesRecursiveExcept(new File(folder.getRoot(), "parts"), null, null, null, null,
                true, true, false);
        // The start directory, the six directories and the six f files: 1 + 6 + 6.
        assertEquals(1 + 6 + 6, all.size());
        assertAllExist(all);
    }
}
