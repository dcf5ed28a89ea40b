import any.any.ConfigFileAction;
import any.utils.DB2.DB2Instance;
import any.utils.DB2.DB2Server;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import unix.utils.UnixFile;

/**
 * Calls the library as a collector does: lists the DB2 instances of this machine, then prints
 * the attributes of a path and the clear text of a config file (which it leaves encrypted).
 * Usage: Example <path> <config file>
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // BasicConfigurator gives the root logger a console appender, and the WARN level keeps the
        // library's debug and info output off the console.
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.WARN);
        Logger log = Logger.getLogger(Example.class);
        String shell = "/bin/sh";

        DB2Server server = new DB2Server(log);
        // Keys are the instance names and values are DB2Instance objects, as the two uses below
        // need.
        Hashtable instances = server.getAllInstances(null, null, shell, true, null, "Example");
        // Fills the per-instance versions that getVersionHash reads in the loop, so it has to run
        // before it.
        server.getProductVersion(new ArrayList(instances.keySet()), null, shell, null);
        for (Iterator it = instances.values().iterator(); it.hasNext();) {
            DB2Instance instance = (DB2Instance) it.next();
            String name = instance.getInstName();
            DB2Server version = server.getVersionHash(name);
            System.out.println("DB2 instance " + name + ": " + instance.getProductDir() + ", version "
                    + version.getVersion() + ", fix pack " + version.getFixPack() + ", databases "
                    + instance.getAllDatabases(null, shell, name, instance.getProductDir()).keySet());
        }

        // Both arguments are required; a missing one throws ArrayIndexOutOfBoundsException here or
        // on the next line.
        System.out.println(args[0] + ": " + Arrays.toString(UnixFile.getAttributes(new File(args[0]))));
        // A missing file or a value that cannot be decrypted prints null. Clear passwords are
        // written back to the file encrypted.
        System.out.println(args[1] + ":" + new ConfigFileAction().ProcessConfigFile(new File(args[1])));
    }
}
