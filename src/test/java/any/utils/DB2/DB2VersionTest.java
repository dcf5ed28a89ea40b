/*
 * Checks that DB2Version reads a dotted release string and a five-digit level code into the same
 * version and fix pack, and that too-short input gives null instead of an exception.
 */
package any.utils.DB2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DB2VersionTest {

    private static void assertVersion(String version, String fixPack, DB2Version actual) {
        assertEquals(version, actual.getVersion());
        assertEquals(fixPack, actual.getFixPack());
    }

    @Test
    public void versionStringsAndFixPackCodes() {
        // Only 8.1.7 is remapped, to 8.2 with fix pack 0; the neighbouring 8.1.6 stays 8.1 with
        // fix pack 6.
        assertVersion("8.2", "0", DB2Version.parseVersion("8.1.7"));
        assertVersion("8.1", "6", DB2Version.parseVersion("8.1.6"));
        assertVersion("9.7", "4", DB2Version.parseVersion("9.7.4"));
        // The same levels in code form: 08017 maps like 8.1.7, and 09053 gives 9.5 with fix pack
        // 3.
        assertVersion("8.2", "0", DB2Version.versionFromSqlCode("08017"));
        assertVersion("8.1", "6", DB2Version.versionFromSqlCode("08016"));
        assertVersion("9.5", "3", DB2Version.versionFromSqlCode("09053"));
        // A bare major number, or a code one digit short, gives null.
        assertNull(DB2Version.parseVersion("9"));
        assertNull(DB2Version.versionFromSqlCode("8017"));
    }
}
