package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Helper class which handles all aspects concerning getting runtime (executables)
 * inside collector packages and how to deal with executables depending on target architecture.
 *   
 */
public class RuntimeHelper 
{
	private static final String AMD64_SUFFIX = "_amd64";
	private static final String SCRIPTS_DIR = "scripts";
	private static final String OS_ARCH = "os.arch";
	private static final String DATA_MODEL_PROPERTY = "sun.arch.data.model";
	/**
	 * Built with no collector and installed as the shared logger if none exists yet.
	 */
	private static Logger log = null;
	
	static {
		log = new Logger(null);
		log.setAppendToStdout(true);
	}
	
    /**
     * Executes the specified command with the specified caller of this method. 
     * Logs all launched executables to collector log when in DEBUG mode. Postfixes 
     * executable by _amd64 when the executable is launched on a platform of AMD64
     * architecture.<br><br>
     * The executable is expected to be in <b>scripts</b> directory in a subdirectory 
     * defined by a full name of collector. E.g., for collector A200.B300 the 
     * relative path for executable "exeFile.exe" should be as follows: 
     * <b>scripts/A200.B300/exeFile.exe</b>. 
     * <p>
     * The method automatically appends the amd64 suffix to executable name in case
     * the collector is launched on AMD64 platform to finally run exeFile_amd64.exe. 
     * <p>
     * To run executable which is not extension constrained ".exe" see other exec methods. 
     * @see #exec(String, String[], String[], CollectorV2, boolean)
     * 
     *
     * @param runtimeName a name of the executable
     * @param caller an instance of collector
     * @return The new <code>Process</code> object
     * 
     * @throws IOException
     */
	public static Process exec(String runtimeName, CollectorV2 caller) throws IOException 
	{
		// Applies the platform suffix, with no arguments.
		return exec(runtimeName, caller, false);
	}    

	/**
     * Executes the specified command with the specified caller of this method. 
     * Logs all launched executables to collector log when in DEBUG mode. Postfixes 
     * executable with _amd64 when the executable is launched on a platform of AMD64
     * architecture except if ignorePlatform arg is true.<br><br>
     * The executable is expected to be in <b>scripts</b> directory in a subdirectory 
     * defined by a full name of collector. E.g., for collector A200.B300 the 
     * relative path for executable "exeFile.exe" should be as follows: 
     * <b>scripts/A200.B300/exeFile.exe</b>. 
     * <p>
     * When ignorePlatform is false, the method automatically appends the amd64 suffix 
     * to executable name in case the collector is launched on AMD64 platform to finally 
     * run exeFile_amd64.exe where exeFile is the executable name. 
     * <p>
     * To run executable which is not extension constrained ".exe" see other exec methods. 
     * @see #exec(String, String[], String[], CollectorV2, boolean)
     * 
     *
     * @param runtimeName a name of the executable
     * @param caller an instance of collector
     * @param ignorePlatform whether to ignore the platform or not
     * @return The new <code>Process</code> object
     * 
     * @throws IOException
     */
    public static Process exec(String runtimeName, CollectorV2 caller, boolean ignorePlatform) throws IOException 
    {
        // The cast picks the String[] overload instead of the single-String one.
        return exec(runtimeName, (String[])null, caller, ignorePlatform);
    }

	/**
     * Executes the specified command with the specified caller of this method. 
     * Logs all launched executables to collector log when in DEBUG mode. Postfixes 
     * executable by _amd64 when the executable is launched on a platform of AMD64
     * architecture.<br><br>
     * The executable is expected to be in <b>scripts</b> directory in a subdirectory 
     * defined by a full name of collector. E.g., for collector A200.B300 the 
     * relative path for executable "exeFile.exe" should be as follows: 
     * <b>scripts/A200.B300/exeFile.exe</b>.
     * <p>
     * The method automatically appends the amd64 suffix to executable name in case
     * the collector is launched on AMD64 platform to finally run exeFile_amd64.exe 
     * where exeFile is the executable name.
     * <p>
     * To run executable which is not extension constrained ".exe" see other exec methods. 
     * @see #exec(String, String[], String[], CollectorV2, boolean)
     * 
     * @param runtimeName a name of the executable
     * @param args command line arguments to specify with the launched executable
     * @param caller an instance of collector
     * @return The new <code>Process</code> object
     * 
     * @throws IOException
     */
    
	public static Process exec(String runtimeName, String[] args, CollectorV2 caller) throws IOException 
	{
		return exec(runtimeName, args, caller, false);
	}    

	/**
     * Executes the specified command with the specified caller of this method. 
     * Logs all launched executables to collector log when in DEBUG mode. Postfixes 
     * executable by _amd64 when the executable is launched on a platform of AMD64
     * architecture except if ignorePlatform arg is true.<br><br>
     * The executable is expected to be in <b>scripts</b> directory in a subdirectory 
     * defined by a full name of collector. E.g., for collector A200.B300 the 
     * relative path for executable "exeFile.exe" should be as follows: 
     * <b>scripts/A200.B300/exeFile.exe</b>.
     * <p>
     * When ignorePlatform is false, the method automatically appends the amd64 
     * suffix to executable name in case the collector is launched on AMD64 platform 
     * to finally run exeFile_amd64.exe where exeFile is the executable name.
     * <p>
     * To run executable which is not extension constrained ".exe" see other exec methods. 
     * @see #exec(String, String[], String[], CollectorV2, boolean)
     * 
     * @param runtimeName a name of the executable
     * @param args command line arguments to specify with the launched executable
     * @param caller an instance of collector
     * @param ignorePlatform whether to ignore the platform or not
     * @return The new <code>Process</code> object
     * 
     * @throws IOException
     */
    public static Process exec(String runtimeName, String[] args, CollectorV2 caller, boolean ignorePlatform) throws IOException 
    {
        return exec(runtimeName, args, null, caller, ignorePlatform);
    }

    /**
     * Executes the specified command with the specified arguments and 
     * environment. Logs all launched executables to collector log when in
     * DEBUG mode. Modifies the original executable args
     * by appending _amd64 when platform is AMD64. Please see
     * below exec method for the explanation of exact algorithm.
     * 
     * @param runtimeName a name of the executable 
     * @param args command line arguments to specify with the launched executable
     * @param envp the environment to specify with the launched executable
     * @param collectorInstance an instance of collector
     * @return The new <code>Process</code> object
     * 
     * @throws IOException
     */
	public static Process exec(String runtimeName, String[] args, String[] envp, CollectorV2 collectorInstance) 
	throws IOException
	{
		return exec(runtimeName, args, envp, collectorInstance, false);
	}

    /**
     * Executes the specified command with the specified arguments and 
     * environment. Logs all launched executables to collector log when in
     * DEBUG mode. When ignorePlatform is false, modifies the original executable args
     * by appending _amd64 when platform is AMD64. Please see
     * below exec method for the explanation of exact algorithm.
     * 
     * @param runtimeName a name of the executable
     * @param args command line arguments to specify with the launched executable
     * @param envp the environment to specify with the launched executable
     * @param collectorInstance an instance of collector
     * @param ignorePlatform whether to ignore the platform or not
     * @return The new <code>Process</code> object
     * 
     * @throws IOException
     */
	public static Process exec(String runtimeName, String[] args, String[] envp, CollectorV2 collectorInstance,
							  boolean ignorePlatform) 
	throws IOException
	{
		// The executable path goes in slot 0 and args follow, so no shell splitting of arguments
		// takes place.
		String[] cmdArray = buildCmdArray(runtimeName, args, collectorInstance, ignorePlatform);
		log.debug("Launching: "  + Arrays.asList(cmdArray));
		// A null envp makes the child inherit this process's environment.
		return Runtime.getRuntime().exec(cmdArray, envp);
	}
    /**
     * Executes the specified command with the specified arguments. 
     * Modifies the original executable name
     * by appending _amd64 when platform is AMD64. Please see
     * below exec method for the explanation of exact algorithm.
     * 
     * @param runtimeName a name of the executable 
     * @param args command line arguments
     * @param collectorInstance an instance of collector
     * @return The new <code>Process</code> object
     * 
     * @throws IOException
     */
	protected static Process exec(String runtimeName, String args, CollectorV2 collectorInstance) 
	throws IOException
	{
		// Arguments are joined into one string, which Runtime.exec splits on whitespace; an
		// argument containing spaces is broken up.
		String command = getRuntimePath(runtimeName, collectorInstance);
		if(args != null)
		{
			command += " ";
			command += args;
		}
		return Runtime.getRuntime().exec(command);
	}
	
	public static void procPassStringByPipe(Process pid, String string)
	throws IOException
	{
		OutputStream os = pid.getOutputStream();
		// Sent as UTF-16LE followed by two zero bytes, a wide-char NUL terminator. E.g. "ab"
		// writes 61 00 62 00 00 00.
		byte[] bytes = string.getBytes("UTF-16LE");
		os.write(bytes);
		os.write(0);
		os.write(0);
		
		// The stream is flushed but left open, so the child can still receive more input.
		os.flush();
	}

	/**
	 * Builds a cmd array to be launched through Runtime exec.
	 * Eventually it appends an amd64 suffix if needed (see the exec method above.) 
	 */
	private static String[] buildCmdArray(String runtimeName, String[] args, CollectorV2 collectorInstance, 
										  boolean ignorePlatform) 
	{
		// One slot for the executable plus one per argument; null args give a 1-element array.
		int cmdSize = args != null ? args.length + 1 : 1;		
		String[] cmdArray = new String[cmdSize];
		cmdArray[0] = getRuntimePath(runtimeName, collectorInstance, ignorePlatform);
		if(args != null)
		{
			System.arraycopy(args, 0, cmdArray, 1, args.length);
		}
		return cmdArray;
	}

	/**
	 * Gets the runtime path (i.e., path of executable) with the platform dependency 
	 * applied (e.g., <b>amd64<b/> suffix for AMD64 platform).
	 * 
	 * @param runtimeName runtime name
	 * @param collectorInstance collector running instance
	 * @return String the resolved runtime path.
	 */
	public static String getRuntimePath(String runtimeName, CollectorV2 collectorInstance) 
	{
		return getRuntimePath(runtimeName, collectorInstance, false);
	}

	/**
	 * Gets the runtime path (i.e., path of executable) with the platform dependency 
	 * applied unless ignored (e.g., <b>amd64<b/> suffix for AMD64 platform).
	 * 
	 * @param runtimeName runtime name
	 * @param collectorInstance collector running instance
	 * @param ignorePlatform whether to ignore the platform or not
	 * @return String the resolved runtime path.
	 */
	public static String getRuntimePath(String runtimeName, CollectorV2 collectorInstance, boolean ignorePlatform) 
	{
		return getFilteredRuntimePath(runtimeName, collectorInstance, null, ignorePlatform);
	}
	
	/**
	 * Gets the runtime path (i.e., path of executable) having excluded some specific 
	 * extensions to be appended with platform dependency (e.g., <b>amd64<b/> suffix for AMD64 platform).
	 * 
	 * @param runtimeName runtime name
	 * @param collectorInstance collector running instance
	 * @param excludedExtensions extensions to be excluded in platformDependency postfix.
	 * @return String the resolved runtime path.
	 */
	public static String getFilteredRuntimePath(String runtimeName, CollectorV2 collectorInstance, 
	                                            String[] excludedExtensions)
	{
	    return getFilteredRuntimePath(runtimeName, collectorInstance, excludedExtensions, false);
	}
	
	/**
	 * Gets the runtime path (i.e., path of executable) having excluded some specific 
	 * extensions to be appended with platform dependency (e.g., <b>amd64<b/> suffix for AMD64 platform).
	 * 
	 * @param runtimeName runtime name
	 * @param collectorInstance collector running instance
	 * @param excludedExtensions extensions to be excluded in platformDependency postfix.
	 * @param ignorePlatform whether to ignore the platform or not
	 * @return String the resolved runtime path.
	 */
	public static String getFilteredRuntimePath(String runtimeName, CollectorV2 collectorInstance, 
												String[] excludedExtensions, boolean ignorePlatform)
	{
		// Example: collector A200.B300 and "tool.exe" give "scripts/A200.B300/tool.exe" before any
		// suffix, with the OS separator.
		String runtimePath = SCRIPTS_DIR + File.separator + 
							 getRunningCollectorName(collectorInstance) + File.separator;
		boolean excluded = false;
		// A null name or null extension list skips the exclusion check.
		if(excludedExtensions != null  && runtimeName != null)
		{
			String runtimeNameLC = runtimeName.toLowerCase();
			// Stops at the first matching extension; null entries are skipped.
			for(int i = 0; !excluded && i < excludedExtensions.length; i++)
			{
				String extension = excludedExtensions[i];
				if(extension != null)
				{
					// Case-insensitive suffix match, so ".EXE" excludes "run.exe".
					excluded = runtimeNameLC.endsWith(extension.toLowerCase());
				}
			}
		}
		if(!excluded)
		{
			runtimePath += getPlatformExeName(runtimeName, ignorePlatform);
		}
		else
		{
			// Excluded names are used as given, never suffixed.
			runtimePath += runtimeName;
		}
		return runtimePath;
	}

	/**
	 * Gets the executable name depending on the platform 
	 * (appends _amd64 suffix to the executable when the platform is AMD64). 
	 * @param runtimeName the executable name 
	 * @return the final executable name
	 */
	private static String getPlatformExeName(String runtimeName) 
	{
	    return getPlatformExeName(runtimeName, false);
	}

	/**
	 * Gets the executable name, depending on the platform when ignorePlatform is false 
	 * (appends _amd64 suffix to the executable when the platform is AMD64). 
	 * @param runtimeName the executable name 
	 * @param ignorePlatform whether to ignore the platform or not
	 * @return the final executable name
	 */
	private static String getPlatformExeName(String runtimeName, boolean ignorePlatform) 
	{
	    String exeName = runtimeName;
		// The suffix needs both a 64-bit data model and os.arch "amd64".
		if(!ignorePlatform && (runtimeName != null) && is64BitArchitecture() && isAMD64Architecture())
		{
			int dotIdx = runtimeName.lastIndexOf('.');
			// Names without a dot get no suffix. Example: "a.b.exe" becomes "a.b_amd64.exe",
			// inserted before the last dot.
			if(dotIdx != -1)
			{
				exeName = runtimeName.substring(0, dotIdx) + AMD64_SUFFIX + runtimeName.substring(dotIdx);
			}
		}
		return exeName;
	}

	/**
	 * Gets the platform suffix depending on the platform (amd64 or not). 
	 * 
	 * @return the final suffix
	 */
	public static String getPlatformSuffix()
	{
	    // Same test as getPlatformExeName, so the suffix it returns agrees with the exe names
	    // built there.
	    return is64BitArchitecture() && isAMD64Architecture() ? AMD64_SUFFIX : "";
	}

	/**
	 * Returns whether the platform is X86 architecture. 
	 * 
	 * @return whether is X86 platform 
	 */
	public static boolean isX86Architecture()
	{
		return "x86".equalsIgnoreCase(System.getProperty(OS_ARCH)); 
	}

	/**
	 * Returns whether the platform is AMD64 architecture. 
	 * 
	 * @return whether is AMD64 platform
	 */
	public static boolean isAMD64Architecture()
	{
		return "amd64".equalsIgnoreCase(System.getProperty(OS_ARCH)); 
	}

	/**
	 * Returns whether the platform is 32 bits architecture. 
	 * 
	 * @return whether is 32 bits platform
	 */
	public static boolean is32BitArchitecture()
	{
	    // Reads a JVM-specific property; other JVMs may leave it unset, and then both 32 and 64
	    // checks return false.
	    return "32".equals(System.getProperty(DATA_MODEL_PROPERTY));
	}

	/**
	 * Returns whether the platform is 64 bits architecture. 
	 * 
	 * @return whether is 64 bits platform
	 */
	public static boolean is64BitArchitecture()
	{
	    return "64".equals(System.getProperty(DATA_MODEL_PROPERTY));
	}


	/**
	 * Returns name of the collector in which module the executable is launched  
	 * @param collector
	 * @return collector full name in which the executable is launched
	 */
	public static String getRunningCollectorName(CollectorV2 collector) 
	{
		// Empty when neither a collector class loader nor a collector is available, so the path
		// becomes "scripts//name".
		String collectorName = "";
		ClassLoader classLoader = null;
		if(collector != null)
		{
			// The collector's own loader is checked first, because that loader knows which
			// collector package is running.
			classLoader = collector.getClass().getClassLoader();
		}
		else
		{
			classLoader = RuntimeHelper.class.getClassLoader();
		}
		if(classLoader instanceof CollectorClassLoader)
		{
			collectorName = ((CollectorClassLoader)classLoader).getCollectorClassName();
		}
		else
		{
			// Without a CollectorClassLoader the collector's class name serves as the directory
			// name.
			collectorName = collector != null ? collector.getClass().getName() : "";
		}
		log.debug("Running program embedded in collector: " + collectorName);
		return collectorName;
	}

}
