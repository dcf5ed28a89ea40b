/*
 * Tests RuntimeHelper, which finds the scripts shipped with a collector under scripts/<collector
 * class name>/ and runs them. It adds _amd64 to the file name when os.arch is amd64 with data
 * model 64, and nothing for x86 with 32. Each test that changes those properties has them restored
 * after it.
 */
package any.common;

import static org.junit.Assert.assertEquals;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

import org.junit.After;
import org.junit.Test;

public class RuntimeHelperTest {

    public static class SampleCollector implements CollectorV2 {
        public CollectorTable[] getTables() {
            return new CollectorTable[0];
        }
    }

    /**
     * Saved before any test changes them, so restoreArchitecture can put them back.
     */
    private final String arch = System.getProperty("os.arch");
    private final String model = System.getProperty("sun.arch.data.model");

    @After
    public void restoreArchitecture() {
        System.setProperty("os.arch", arch);
        System.setProperty("sun.arch.data.model", model);
    }

    private static void setArchitecture(String osArch, String dataModel) {
        System.setProperty("os.arch", osArch);
        System.setProperty("sun.arch.data.model", dataModel);
    }

    /** Loads the collector as the host does: its own class loader defines it and names it. */
    private static CollectorV2 loadCollector() throws Exception {
        // The loader reads from the test's own class location and carries the name that
        // getRunningCollectorName later returns.
        URL classes = SampleCollector.class.getProtectionDomain().getCodeSource().getLocation();
        CollectorClassLoader loader = new CollectorClassLoader(new URL[] {classes},
                RuntimeHelperTest.class.getClassLoader(), "sample.Collector") {
            // Defines SampleCollector itself instead of delegating to the parent, so the instance
            // belongs to the named loader; other classes, CollectorV2 included, still come from
            // the parent, so the cast works.
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                return name.equals(SampleCollector.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
            }
        };
        return (CollectorV2) loader.loadClass(SampleCollector.class.getName()).newInstance();
    }

    private static String firstLine(Process process) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = reader.readLine();
        // Waits for exit after the first line, so the process has ended before the next step.
        process.waitFor();
        return line;
    }

    @Test
    public void runsShippedScriptOfTheLoadedCollectorOnBothArchitectures() throws Exception {
        CollectorV2 collector = loadCollector();
        assertEquals("sample.Collector", RuntimeHelper.getRunningCollectorName(collector));

        setArchitecture("amd64", "64");
        assertEquals("_amd64", RuntimeHelper.getPlatformSuffix());
        // With the suffix, args.sh resolves to the amd64 script, which echoes its arguments.
        assertEquals("amd64: a b", firstLine(RuntimeHelper.exec("args.sh", new String[] {"a", "b"}, collector)));
        // The extra true skips the suffix, so the plain script runs even on amd64.
        assertEquals("plain: c", firstLine(RuntimeHelper.exec("args.sh", new String[] {"c"}, collector, true)));

        setArchitecture("x86", "32");
        assertEquals("", RuntimeHelper.getPlatformSuffix());
        assertEquals("plain: d", firstLine(RuntimeHelper.exec("args.sh", new String[] {"d"}, collector)));
    }

    @Test
    public void pathUsesClassNameAndLeavesExcludedExtensions() {
        setArchitecture("amd64", "64");
        String dir = "scripts" + File.separator + SampleCollector.class.getName() + File.separator;
        CollectorV2 collector = new SampleCollector();
        // The suffix goes before the last dot; a name without a dot gets none.
        assertEquals(dir + "a.b_amd64.exe", RuntimeHelper.getRuntimePath("a.b.exe", collector));
        assertEquals(dir + "tool", RuntimeHelper.getRuntimePath("tool", collector));
        // Extensions in the filter list match regardless of case, null entries are passed over,
        // and a matching name gets no suffix.
        assertEquals(dir + "run.SH", RuntimeHelper.getFilteredRuntimePath("run.SH", collector, new String[] {null, ".sh"}));
        assertEquals(dir + "run_amd64.exe", RuntimeHelper.getFilteredRuntimePath("run.exe", collector, new String[] {".sh"}));
    }

    @Test
    public void passesStringAsWideCharsWithTerminator() throws Exception {
        Process process = RuntimeHelper.exec("dump.sh", loadCollector(), true);
        // procPassStringByPipe writes two bytes per char, low byte first, then a two-byte zero;
        // closing the stream lets dump.sh see end of input and print the bytes.
        RuntimeHelper.procPassStringByPipe(process, "ab");
        process.getOutputStream().close();
        assertEquals(" 61 00 62 00 00 00", firstLine(process));
    }
}
