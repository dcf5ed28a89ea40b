package any.utils.DB2;

import java.util.StringTokenizer;

/**
 * Class DB2Version. This object represents a DB2 version string in the
 * format M.m.FP (e.g. 8.1.3)
 */
public class DB2Version {
    // contains this DB2 Version (either from the catalog or as specified
    // by the user
    private String version;

    // contains the major and minor DB2 Version
    private String majorVersion;
    private String minorVersion;
    private String fPack;

    // is true for authentic versions and false for unknown versions.
    // Unknown versions have just been read in and are not guaranteed to be
    // correct. An authoritative version has been retrieved by/directly from
    // the system catalog
    private boolean authoritative;

    /**
     * Creates a new DB2Version object with the default version 8.1 which is 
     * non-authoritative.
     */
    DB2Version() {
        // With a default of 8.1 a version object is never left without values.
        this("8.1", false);
    }

    /**
     * Creates a non-authoritative DB2Version object for the given version string. The parameter should
     * be of format: "majorVersion.minorVersion", e.g. "8.1"
     */
    DB2Version(String versionString) {
        this(versionString, false);
    }

    /**
     * Creates a DB2Version object for the given version string. The parameter should
     * be of format: "majorVersion.minorVersion", e.g. "8.1"
     */
    DB2Version(String versionString, boolean isAuthoritative) {
        version = versionString;
        authoritative = isAuthoritative;
        parseVersion();
    }

    /**
     * Parses the version string with format Major.Minor into its single components. Additionally,
     * checks for valid version number and sets version and major and minor version correspondingly. 
     * If an invalid number is found, the version is marked non-authoritative.
     */
    private void parseVersion() {
        // if no versionString available,
        // in order to have a valid object anyway, create default version 8.1
        if (version == null) {
            // Falls through to the split below, which sets the major and minor parts from "8.1".
            version = "8.1";
            fPack = "0";
            authoritative = false;
        }

        // retrieve major and minor version and assess validity
        int dotIdx = version.indexOf('.');
        // Index 0 means the text starts with '.', e.g. ".5". That case goes to the default below,
        // the same as a string without a dot.
        if (dotIdx > 0) {
            majorVersion = version.substring(0, dotIdx);
            // Always true, because indexOf returns an index smaller than the length; a trailing
            // dot such as "8." gives an empty minor part.
            if (dotIdx < version.length()) {
                minorVersion = version.substring(dotIdx + 1);
                // whether we have a fix pack
                dotIdx = minorVersion.indexOf('.');
                if (dotIdx > 0) {
                    fPack = minorVersion.substring(dotIdx + 1);
                    minorVersion = minorVersion.substring(0, dotIdx);
                } else {
                    fPack = "0";
                }
            } else {
                // assume version = 8.1
                minorVersion = "1";
                authoritative = false;
            }
        } else {
            // no minor version present, create default
            version = "8.1";
            majorVersion = "8";
            minorVersion = "1";
            fPack = "0";
            authoritative = false;
        }

        // check validity of version
        try {
            // Makes the numbers canonical, e.g. "08.01" becomes "8.1". If any part is not numeric
            // (e.g. "8." or "8.x"), the raw strings stay and only the authoritative flag is
            // cleared.
            majorVersion = Integer.valueOf(majorVersion).toString();
            minorVersion = Integer.valueOf(minorVersion).toString();
            fPack = Integer.valueOf(fPack).toString();
            // The fix pack is dropped here, so getVersion and equals see only major.minor.
            version = majorVersion + "." + minorVersion;
        } catch (NumberFormatException e) {
            // apparently is not a valid version
            authoritative = false;
        }
    }

    /**
     * Returns whether this DB2Version is a non-authoritative, i.e. possibly
     * unknown version
     */
    public boolean isAuthoritative() {
        return authoritative;
    }

    /**
     * Returns the major version part for this DB2 version
     */
    public String getMajorVersion() {
        return majorVersion;
    }

    /**
     * Returns the minor version part for this DB2 version
     */
    public String getMinorVersion() {
        return minorVersion;
    }

    /**
     * Returns the fix pack part for this DB2 version
     */
    public String getFixPack() {
        return fPack;
    }

    /**
     * Returns the version String for this DB2 version
     * e.g. "8.1"
     */
    public String getVersion() {
        return version;
    }

    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof DB2Version) {
            DB2Version other = (DB2Version) o;
            // Compares only major.minor, so 8.1.3 equals 8.1.5.
            equals = version.equals(other.getVersion());
        }
        return equals;
    }

    public int hashCode() {
        return version.hashCode();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(majorVersion).append(".").append(
                minorVersion);
        if (!isAuthoritative()) {
            buf.append(" [unauthoritative]");
        }
        return buf.toString();
    }

    /**
     * Splits the given version string into its major, minor and maybe fixpack version 
     * and creates a DB2Version object for it. A mapping for the real fixpack versions 
     * is returned (e.g. for fixpack 8.1.7.x --> 8.2.0) 
     * @param versionString the version string to split
     * @return the DB2Version, or null if the string has fewer than two parts
     */
    public static DB2Version parseVersion(String versionString) {
        DB2Version version = null;
        StringTokenizer versionTokenizer = new StringTokenizer(versionString,
                ".");
        if (versionTokenizer.countTokens() >= 2) {
            String major = versionTokenizer.nextToken();
            String minor = versionTokenizer.nextToken();
            String fpack = "";
            // Leading zeros are allowed, so "08" takes the version 8 path too.
            if (major.matches("0*8")) {
                version = getVersion8FromFixpack(major, minor,
                        versionTokenizer);
            } else {
                if (versionTokenizer.countTokens() > 0) {
                    fpack = "." + versionTokenizer.nextToken();
                }
                version = new DB2Version(major + "." + minor + fpack);
            }
        }
        return version;
    }

    /*
     * parses the information for DB2 version 8
     * Retrieves a logical version that maps fixpack 8 versions onto
     * the following versions:
     * Version 8.1.x where x = 0...6 stays 8.1.x
     * Version 8.1.x where x >= 7 is mapped to 8.2.0
     */
    static DB2Version getVersion8FromFixpack(String major, String minor,
            StringTokenizer rest) {
        DB2Version version = null;
        int majorNr = 8;
        int minorNr = 0;
        int fixPackLevel = 0;
        String fixPack = "0";
        boolean parseable = false;
        try {
            majorNr = Integer.valueOf(major).intValue();
            minorNr = Integer.valueOf(minor).intValue();
            parseable = true;
        } catch (NumberFormatException e) {
            // do nothing
        }
        if (rest.countTokens() > 0) {
            fixPack = rest.nextToken();
            try {
                fixPackLevel = Integer.valueOf(fixPack).intValue();
                // Example: "8.1.9" becomes 8.2.0, while "8.1.6" stays 8.1.6.
                if (majorNr == 8 && minorNr == 1 && fixPackLevel >= 7) {
                    fixPack = "0";
                    minorNr = 2;
                }
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        // Non-numeric major or minor values give null rather than a default version.
        if (parseable) {
            version = new DB2Version(majorNr + "." + minorNr + "." + fixPack);
        }
        return version;
    }

    /**
     * Tries to determine the DB2 version from the given fixpack id.
     * The fixpack id has the format <majorVersion> <minorVersion> <fixPackVersion>, e.g.: 08016
     * @param sqlCode a SQLCode fixpack version number (e.g. "08016")
     * @return a DB2Version, or null if the id does not have five characters
     */
    public static DB2Version versionFromSqlCode(String sqlCode) {
        DB2Version version = null;
        // Example: "08016" becomes "08.01.6", which results in version "8.1" with fix pack "6".
        if (sqlCode.length() == 5) {
            String major = sqlCode.substring(0, 2);
            String minor = sqlCode.substring(2, 4);
            String fixPack = sqlCode.substring(4);
            version = parseVersion(major + "." + minor + "." + fixPack);
        }
        return version;
    }
}
