/*
 * Exercises ConfigFileAction.ProcessConfigFile on files in a temporary folder. The call returns
 * the file's text with password values in clear and rewrites the file with those values in the
 * _encED3_ form, reading older _encED2_ and _encED_ values too. A missing file or an undecryptable
 * value gives null, and a .enc file gives empty text.
 */
package any.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.blowfish.BFOutputStream;
import com.ibm.random.TIMkey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigFileActionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes, and later reads back, as ISO-8859-1, so each char, é included, is one byte and the
     * stored text compares exactly.
     */
    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    @Test
    public void passwordsComeBackInClearAndAreStoredEncrypted() throws Exception {
        // The db line holds password inside a comma-separated list, and only p2 is replaced there;
        // dbpassword counts as a password only because the constructor names it.
        File file = write("collector.config", "# a comment\nuser=admin\npassword=s\u00e9cret1\n"
                + "db=x, opts=a, b, password=p2, host=h\ndbpassword=secret3\n");
        // The returned text starts with a newline, joins lines with newlines, has none at the end
        // and keeps comment lines.
        String expected = "\n# a comment\nuser=admin\npassword=s\u00e9cret1\ndb=x, opts=a, b, password=p2, host=h\ndbpassword=secret3";

        assertEquals(expected, new ConfigFileAction(new String[] {"dbpassword"}).ProcessConfigFile(file));

        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(stored, stored.contains("\npassword=_encED3_"));
        assertTrue(stored, stored.contains("db=x, opts=a, b, password=_encED3_"));
        assertTrue(stored, stored.contains("dbpassword=_encED3_"));
        // No clear value and no literal null may reach the stored file.
        assertFalse(stored, stored.contains("null") || stored.contains("cret") || stored.contains("p2,"));
        assertTrue(stored, stored.contains("user=admin"));

        // Reading the already encrypted file gives the same clear text, so the stored form
        // decrypts back.
        assertEquals(expected, new ConfigFileAction(new String[] {"dbpassword"}).ProcessConfigFile(file));
    }

    @Test
    public void blowfishValueWithDefaultKeyIsRead() throws Exception {
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // The _encED2_ form, from BFOutputStream with its default key; ISO-8859-1 maps each byte
        // to one char, so the value survives the file.
        BFOutputStream bfos = new BFOutputStream(encrypted);
        bfos.write("bfsecret".getBytes(StandardCharsets.ISO_8859_1));
        bfos.close();
        String value = new String(encrypted.toByteArray(), StandardCharsets.ISO_8859_1);
        // The _encED_ form: Blowfish ECB with PKCS5 padding, under the key that TIMkey builds from
        // these arguments.
        Cipher timCipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        timCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new TIMkey(168, 18804376643L).getKey(), "Blowfish"));
        String timValue = new String(timCipher.doFinal("timsecret".getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);
        File file = write("bf.config", "password=_encED2_" + value + "_encEDend2_\npassword=_encED_" + timValue + "_encEDend_\n");

        assertEquals("\npassword=bfsecret\npassword=timsecret", new ConfigFileAction().ProcessConfigFile(file));
        // Both older forms are rewritten as _encED3_ once read.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("password=_encED3_"));
    }

    @Test
    public void missingFileOrCorruptValueGivesNullAndEncFileIsLeftAlone() throws Exception {
        assertNull(new ConfigFileAction().ProcessConfigFile(new File(folder.getRoot(), "none.config")));
        File corrupt = write("corrupt.config", "password=_encED2_garbage!_encEDend2_\n");
        // An undecryptable value gives null and leaves the file byte for byte as written.
        assertNull(new ConfigFileAction().ProcessConfigFile(corrupt));
        assertEquals("password=_encED2_garbage!_encEDend2_\n", new String(Files.readAllBytes(corrupt.toPath()), StandardCharsets.ISO_8859_1));
        File enc = write("done.enc", "password=clear\n");
        // A .enc file comes back as empty text and is not rewritten, though its password is in
        // clear.
        assertEquals("", new ConfigFileAction().ProcessConfigFile(enc));
        assertEquals("password=clear\n", new String(Files.readAllBytes(enc.toPath()), StandardCharsets.ISO_8859_1));
    }
}
