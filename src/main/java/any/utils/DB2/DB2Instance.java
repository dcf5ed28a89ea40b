package any.utils.DB2;

import com.ibm.jac.LocalizedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * This class represents a unique DB2 instance on a box.
 */
public class DB2Instance {
	private String DB2_UX_CMD = "/bin/sh";
	
	// DB2 commands
	private final static String DB2_INST_CFG_CMD     = "db2 get dbm cfg";
	private final static String DB2_DATABASES_CMD    = "db2 list db directory";
	private final static String SET_UX_INSTANCE      = " su - ";
	private static final String DB2_CMD_SEPARATOR    = " && ";
	
	// separators used for parsing the output of the db2 commands
	private static final String SEPARATOR_EQUAL      = "=";
	private static final String SEPARATOR_COLON      = ":";
	public static final String LOCAL_DB			     = "LOCAL";
	public static final String REMOTE_DB			 = "REMOTE";
	private static final String DUMMY_CMD 			 = " true ";
	private static final String BIN_DIR				 = " -c \"sqllib/bin/";
	
	private String systemOS             = null;
	private String productDirectory     = null;
	private String instanceName         = null;
	private Hashtable db2Databases      = null;
	private Hashtable iConfigParams     = null;
	private String instanceOwner        = null;
	private Logger log = null;
	
	/**
	 * Constructs a DB2Instance object.
	 * @param instanceName
	 * @param systemOS
	 * @param productDirectory
	 * @param forcedLog
	 */
	public DB2Instance(String instanceName, String systemOS, String productDirectory, Logger forcedLog) {
		this.instanceName        = instanceName;
		this.systemOS            = systemOS;
		this.productDirectory    = productDirectory;
		this.log                = forcedLog;
	}
	
	/**
	 * Gets all the configuration parameters for a specific DB2 instance.
	 * @param anInstHomeDirPerInstance: hashtable with all the instance home directories.
	 * @param aShell: the shell user should be using when executing the command.
	 * @param anInstancename: instance name.
	 * @param aProd_directory: the product directory
	 * @return Hashtable: A hashtable containing all configuration parameters indexed by their names
	 * or an empty hashtable if the list of configuration parameters cannot be retrieved.
	 * @throws LocalizedException
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public Hashtable getAllInstConfigParams(Hashtable anInstHomeDirPerInstance, String aShell, 
			String anInstancename, String aProd_directory) throws LocalizedException,InterruptedException,
			IOException {
		
		ArrayList cmdOutputLines     = null;
		String theInstancePath       = null;
		
		// The cache is created before any command runs. A failed fetch therefore leaves an empty
		// table that later calls return without retrying.
		if (iConfigParams == null) {
			iConfigParams = new Hashtable();
			this.log.debug("Retrieving all configuration parameters for the following DB2 instance: " + anInstancename);
			DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(this.log);
			String[] theUnixCommand = new String[3];
			theUnixCommand[0] = aShell;
			theUnixCommand[1] = "-c";
			
			// Let's first try without db2 product directory
			theUnixCommand[2] = "\"" + aShell + 
				" -c 'LANG=C " +
				DB2_INST_CFG_CMD + DB2_CMD_SEPARATOR + DUMMY_CMD + "'\"";
			try {
				cmdOutputLines = db2CmdExecutor.executeCmd(theUnixCommand, anInstancename, null, null, null);
			} catch (SystemException sysex) {
				this.log.debug(sysex.getMessage());
				this.log.debug(sysex.getCmdOutput());
				
				//If the product directory is defined for the current instance
				//then add bin to the command sequence
				if (aProd_directory != null) {
					// For example, with aProd_directory "/opt/db2" this gives "/opt/db2/bin/db2
					// get dbm cfg && true ".
					theUnixCommand[2] = "\"" + aShell + " -c 'LANG=C " + 
					aProd_directory + "/bin/" + 
						DB2_INST_CFG_CMD + DB2_CMD_SEPARATOR + DUMMY_CMD + "'\"";

					try {	
						cmdOutputLines = db2CmdExecutor.executeCmd(theUnixCommand, anInstancename, null, null, null);
					} catch (SystemException sysex2) {
						this.log.debug(sysex2.getMessage());
						this.log.debug(sysex2.getCmdOutput());
						
				        // The home-directory fallback is tried only when the map holds an entry
				        // for this exact instance name. A null or empty map, or a missing key,
				        // skips it.
				        if((anInstHomeDirPerInstance!=null)&&(!anInstHomeDirPerInstance.isEmpty())&&(anInstHomeDirPerInstance.get(anInstancename)!=null))
						{
							theInstancePath = anInstHomeDirPerInstance.get(anInstancename).toString();
							//If the instances home directory is defined for the current instance
							//then add bin to the command sequence
							theUnixCommand[2] = "\"" + aShell + " -c 'LANG=C " + 
							theInstancePath + "/bin/" + 
								DB2_INST_CFG_CMD + DB2_CMD_SEPARATOR + DUMMY_CMD + "'\"";
		
							                
		                	try
							{	
					            cmdOutputLines = db2CmdExecutor.executeCmd(theUnixCommand, anInstancename, null, null, null);
							}
		                	catch(SystemException sysex3)
							{
		                		this.log.debug(sysex3.getMessage());
		                		this.log.debug(sysex3.getCmdOutput());
							}
							catch(DB2Exception dbe3)
							{
								this.log.debug(dbe3.getMessage());
								this.log.debug(dbe3.getCmdOutput());
							}						
							catch(Exception e3)
							{
								this.log.debug(e3.getMessage());
							}
						}//End if
						
					} catch(DB2Exception dbe2)	{
						this.log.debug(dbe2.getMessage());
						this.log.debug(dbe2.getCmdOutput());
					} catch(Exception e2) {
						this.log.debug(e2.getMessage());
					}
					
				} else {
			        if((anInstHomeDirPerInstance!=null)&&(!anInstHomeDirPerInstance.isEmpty())&&(anInstHomeDirPerInstance.get(anInstancename)!=null))
					{
						theInstancePath = anInstHomeDirPerInstance.get(anInstancename).toString();
						//If the instances home directory is defined for the current instance
						//then add bin to the command sequence
						theUnixCommand[2] = "\"" + aShell + " -c 'LANG=C " + 
						theInstancePath + "/bin/" + 
							DB2_INST_CFG_CMD + DB2_CMD_SEPARATOR + DUMMY_CMD + "'\"";
	
						                
	                	try	{	
				            cmdOutputLines = db2CmdExecutor.executeCmd(theUnixCommand, anInstancename, null, null, null);
						} catch(SystemException sysex4)	{
	                		this.log.debug(sysex4.getMessage());
	                		this.log.debug(sysex4.getCmdOutput());
						} catch(DB2Exception dbe4) {
							this.log.debug(dbe4.getMessage());
							this.log.debug(dbe4.getCmdOutput());
						} catch(Exception e4) {
							this.log.debug(e4.getMessage());
						}
					}//End if
					
				}//End else
				
			} catch (DB2Exception dbe0) {
				this.log.debug(dbe0.getMessage());
				this.log.debug(dbe0.getCmdOutput());
			} catch (Exception e0) {
				this.log.debug(e0.getMessage());
			}	
			
			// Null output means every attempt failed. The empty cached table is returned and stays
			// cached.
			if (cmdOutputLines == null) {			
				this.log.warn("The 'db2 get dbm cfg' command returned empty data.");
				return iConfigParams;
			}
			
			// now parse the config params into a hashtable
			parseConfigParamsOutput(cmdOutputLines);
		}
		
		return iConfigParams;
		
	}
	
	/**
	 * Parses the output of the 'db2 get dbm cfg' command.
	 * @param cmdOutputLines
	 */
	void parseConfigParamsOutput(ArrayList cmdOutputLines) {
		String[] cofigParamName_ValuePair = null;
		int count                         = -1;
		int size                          = -1;
		String temp_line                  = null;
		
		size = cmdOutputLines.size();
		this.log.debug("Output has "+size + " output lines.");
		
		for (count=0;count < size;count++) {
			temp_line = (String)cmdOutputLines.get(count);
			this.log.debug("Parsing line (" + count + "): " + temp_line);
						
			// Blank lines and lines reading "null" are skipped.
			if (notNull(temp_line)) {
				cofigParamName_ValuePair = getCofigParamName_ValuePair(temp_line);
				
				if (cofigParamName_ValuePair != null) {
					this.log.debug("Configuration parameter found: '"+cofigParamName_ValuePair[0]+
						"' = '"+cofigParamName_ValuePair[1]+"'");
					
					if (cofigParamName_ValuePair[0]!=null)
						iConfigParams.put(cofigParamName_ValuePair[0], cofigParamName_ValuePair[1]);
				}
			}			
						
		}
		
	}
	
	/**
	 * @param iConfigParam: the name of the configuration parameter to retrieve the value for.
	 * @param anInstHomeDirPerInstance: the home directory of the specified instance.
	 * @param aShell           : user's shell to use
	 * @param anInstancename   : instance name to use
	 * @param aProd_directory  : product directory
	 * @return String: the value of the configuration parameter or null if the parameter 
	 * does not exist.
	 * @throws LocalizedException
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public String getInstConfigParam(String iConfigParam, Hashtable anInstHomeDirPerInstance, String aShell, String anInstancename, String aProd_directory)
		throws LocalizedException,InterruptedException,IOException {
	
		// Lazy load. After the first call, this never re-runs the command, even if that first
		// fetch produced nothing.
		if (iConfigParams == null)
			getAllInstConfigParams(anInstHomeDirPerInstance, aShell, anInstancename, aProd_directory);
		
		return (String)iConfigParams.get(iConfigParam);
	
	}
	
	/**
	 * Queries for and stores all the databases (remote and local) defined for this DB2 instance.
	 * @param anInstHomeDirPerInstance: the home directory of the specified instance.
	 * @param aShell           : user's shell to use
	 * @param anInstanceName   : instance name to use
	 * @param aProd_directory  : product directory
	 * @return Hashtable          
	 * @throws LocalizedException
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public Hashtable getAllDatabases(Hashtable anInstHomeDirPerInstance, String aShell, String anInstanceName, String aProd_directory)
		throws LocalizedException,InterruptedException,IOException {

		this.log.debug("getAllDatabases(Hashtable, String, String, String) method. Start.");

		ArrayList cmdOutputLines = null;
		String theInstancePath   = null;
	
		// An already filled or already failed table is returned as is, so the command runs at most
		// once per object.
		if (db2Databases != null) { 
			this.log.info("Databases present, just returning");
			return db2Databases;
		}
	
		db2Databases = new Hashtable();
		
		DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(this.log);
		String[] theUnixCommand = new String[3];
		theUnixCommand[0] = aShell;
		theUnixCommand[1] = "-c";
		//Let's try first without product directory
		theUnixCommand[2] = "\"" + aShell + " -c 'LANG=C " + DB2_DATABASES_CMD + DB2_CMD_SEPARATOR
				+DUMMY_CMD + "'\"";
		
		
		
		try	{	
			cmdOutputLines = db2CmdExecutor.executeCmd(theUnixCommand, anInstanceName, null, null, null);
		} catch(SystemException sysex) {
			this.log.debug(sysex.getMessage());
			this.log.debug(sysex.getCmdOutput());

			// Unlike the config path, aProd_directory is not checked for null here. A null value
			// gives the path "null/bin/db2 ...".
			theUnixCommand[2] = "\"" + aShell + " -c 'LANG=C " + aProd_directory + "/bin/" + DB2_DATABASES_CMD + DB2_CMD_SEPARATOR
				+DUMMY_CMD + "'\"";
			
	    try
		{
		cmdOutputLines = db2CmdExecutor.executeCmd(theUnixCommand, anInstanceName, null, null, null);
		}
	    catch(SystemException sysex2)
		{
		this.log.debug(sysex2.getMessage());
		this.log.debug(sysex2.getCmdOutput());
		
	        if((anInstHomeDirPerInstance!=null)&&(!anInstHomeDirPerInstance.isEmpty())&&(anInstHomeDirPerInstance.get(anInstanceName)!=null))
			{
				theInstancePath = anInstHomeDirPerInstance.get(anInstanceName).toString();
				//If the instances home directory is defined for the current instance
				//then add bin to the command sequence
				theUnixCommand[2] = "\"" + aShell + " -c 'LANG=C " +
				theInstancePath + "/bin/" + 
					DB2_DATABASES_CMD + DB2_CMD_SEPARATOR + DUMMY_CMD + "'\"";

				                
	        	try
				{	
		            cmdOutputLines = db2CmdExecutor.executeCmd(theUnixCommand, anInstanceName, null, null, null);
				}
				catch(SystemException sysex3)
				{
	        		this.log.debug(sysex3.getMessage());
	        		this.log.debug(sysex3.getCmdOutput());
				}
				catch(DB2Exception dbe3)
					{
						this.log.debug(dbe3.getMessage());
						this.log.debug(dbe3.getCmdOutput());
					}
				catch(Exception e3)
				    {
					this.log.debug(e3.getMessage());
				    }
			}//End if
			
		  // This logs the same exception message a second time, after the home-directory attempt.
		  this.log.debug(sysex2.getMessage());
		}
		catch(DB2Exception dbe2)
			{
				this.log.debug(dbe2.getMessage());
				this.log.debug(dbe2.getCmdOutput());
			}
		catch(Exception e2)
			{
			this.log.debug(e2.getMessage());
			}
	  }//End main catch
	catch(DB2Exception dbe)
		{
			this.log.debug(dbe.getMessage());
			this.log.debug(dbe.getCmdOutput());
		}
	catch(Exception e)
		{
		this.log.debug(e.getMessage());
		}

	// No output from any attempt leaves db2Databases empty, and it stays cached that way.
	if (cmdOutputLines == null) {			
		this.log.warn("Unable to get output from command, returning existing Databases");
		return db2Databases;
	}
	
	// now parse the databases list into a hashtable
	parseListDatabasesOutput(cmdOutputLines);
	
	this.log.debug("getAllDatabases(Hashtable, String, String, String) method. End.");

	return db2Databases;

	}
	
	/**
	 * Parses the output of the 'db2 list db directory' command.
	 * @param cmdOutputLines
	 */
	void parseListDatabasesOutput(ArrayList cmdOutputLines) {
		int count         = -1;
		int rel_count     = -1;
		int size          = -1;
		String temp_line  = null;
		String t_dbName   = null;
		String t_dbLocation = null;
		
		size = cmdOutputLines.size();
		this.log.debug("Parsing output of "+ size + " lines :");
		
		for (count=0;count<size;count++) {
			temp_line =(String)cmdOutputLines.get(count);
			this.log.debug("Parsing line (" + count + "): " + temp_line);
						
			// step 1: search for line having Database alias
			if (notNull(temp_line) && temp_line.indexOf(this.SEPARATOR_COLON) > -1 &&
				count + 7 < size ) {
								
				rel_count = count + 1;
				
				temp_line =(String)cmdOutputLines.get(rel_count);
				this.log.debug("Trying to find db alias in this line ("+rel_count+"): " +temp_line);
				t_dbName = getParamValue(temp_line, SEPARATOR_EQUAL);
				
				this.log.debug("Found " + t_dbName);
				//check t_dbName
				if ( t_dbName != null ) {
					
					// step 2: look for the database type
					rel_count += 6;
					temp_line =(String)cmdOutputLines.get(rel_count);
					this.log.debug("Trying to find db type in this line ("+rel_count+"): " + temp_line);
					
					t_dbLocation = getParamValue(temp_line,SEPARATOR_EQUAL);
					
					this.log.debug("Found " + t_dbLocation);
					
					// A null value, or any value other than -1 or 0, means the line is off by one,
					// so the following line, if there is one, is tried once.
					if ( (t_dbLocation == null || ! ("-1".equals(t_dbLocation) || "0".equals(t_dbLocation ))) && rel_count + 1 < size) {
						// check next line
						rel_count++;
						temp_line =(String)cmdOutputLines.get(rel_count);
						this.log.debug("Invalid db type - trying next line ("+rel_count+"): " + temp_line);
						
						t_dbLocation = getParamValue(temp_line,SEPARATOR_EQUAL);
						
						this.log.debug("Found " + t_dbLocation);
						
					}
					
					if ( "-1".equals(t_dbLocation)) {
						t_dbLocation = REMOTE_DB;
					} else {
						if ( "0".equals(t_dbLocation )) {
							t_dbLocation = LOCAL_DB;
						} else {
							this.log.debug("Invalid db type again " + t_dbLocation);
							t_dbLocation = null;
						}
					}

					
					// step 3: create and add the DB2Database object
					if(notNull(t_dbName) && notNull(t_dbLocation))
					{
						// A duplicate alias replaces the earlier entry.
						db2Databases.put(t_dbName, new DB2Database(t_dbName, t_dbLocation, this.instanceName, systemOS, productDirectory, this.log));			
						this.log.debug("Database "+t_dbName+"/"+t_dbLocation+" added");
						// A matched entry skips past the lines it used. On failure the loop moves
						// on by only one line and rescans from there.
						count = rel_count;
					} else {
						this.log.debug("Incomplete data " + t_dbName + "/" + t_dbLocation + " failing");
					}
					
				
				}


				
			}
			
		}
		
		
		
	}
	
	/**
	 * Checks if the string is null or empty ("" or null).
	 * @param t: string to be checked.
	 * @return boolean: true if the strings is not null, not empty or not equal to "null",
	 * false, otherwise.
	 */
	private boolean notNull(String t) {
	
		// Whitespace-only strings and the literal "null", in any surrounding spaces, both count as
		// null.
		if ( t == null || t.trim().equals("") || t.trim().equals("null") ) {
			return false;
		}
		return true;
		
	}
	
	/**
	 * Gets the databases defined for this DB2 instance depending on the value of the dbLocation 
	 * parameter.
	 * @param dbLocation: one of ALL, LOCAL, REMOTE.
	 * @param anInstHomeDirPerInstance: the home directory of the specified instance.
	 * @param aShell           : user's shell to use
	 * @param anInstanceName   : instance name to use
	 * @param aProd_directory  : product directory
	 * @return Hashtable holding all databases of a specific type (local or remote) or all 
	 * databases (both local or remote) indexed by their name.
	 * @throws LocalizedException
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public Hashtable getDatabasesByLocation(String dbLocation, Hashtable anInstHomeDirPerInstance, String aShell, String anInstanceName, String aProd_directory)
		throws LocalizedException,InterruptedException,IOException {
	
		Hashtable t_databases = null;
		Collection dbCollection = null;
		Iterator iterator = null;
		DB2Database db2database = null;
		
		// if the instance databases have already been retrieved then there will be no more CmdExecutor calls here,
		// instead we are going to parse a Hashtable.
		if (db2Databases == null) 
			getAllDatabases(anInstHomeDirPerInstance, aShell, anInstanceName, aProd_directory);
					
		// The null check on dbLocation is missing, so a null value throws NullPointerException.
		// "ALL" returns a fresh table, so callers can change it without touching the cache.
		if (dbLocation.equalsIgnoreCase("ALL")) { // All databases
		// We need to make a copy of the hashtable before returning it to the caller. 
			Hashtable a_databases = new Hashtable();
			Collection adbColl = db2Databases.values();
			Iterator it_a = adbColl.iterator();
			db2database = null;
			
			while ( it_a.hasNext() ) {
				db2database = (DB2Database)it_a.next();
				if (notNull(db2database.getDbName() ) ) {
					a_databases.put(db2database.getDbName(),db2database);
				}
			}
			return a_databases;
		} else { // only a local or remote database
			
			dbCollection = db2Databases.values();
			iterator = dbCollection.iterator();
			db2database = null;
			
			if (dbLocation.equalsIgnoreCase(LOCAL_DB)) {
				t_databases = new Hashtable();
				
				while(iterator.hasNext()) {
					db2database = (DB2Database)iterator.next();
					if (notNull(db2database.getDbName() )) {
						if (db2database.getDbLocation().equalsIgnoreCase(LOCAL_DB)) {
							t_databases.put(db2database.getDbName(),db2database);
						}
					}
				}
				
				return t_databases;
				
			} else {
				if (dbLocation.equalsIgnoreCase(REMOTE_DB)) {
					t_databases = new Hashtable();
					
					while(iterator.hasNext()) {
						db2database = (DB2Database)iterator.next();
						if (notNull(db2database.getDbName() )) {
							if (db2database.getDbLocation().equalsIgnoreCase(REMOTE_DB)) {
								t_databases.put(db2database.getDbName(),db2database);
							}
						}
					}
					
					return t_databases;
				}
			}	
		}

		// Any dbLocation other than ALL, LOCAL or REMOTE ends here with null, not an empty table.
		return t_databases;

				
	}
	
	/**
	 * Gets the information for a specific database in the context defined by this DB2 instance.
	 * @param dbName: database name or alias.
	 * @param anInstHomeDirPerInstance: the home directory of the specified instance.
	 * @param aShell           : user's shell to use
	 * @param anInstanceName   : instance name to use
	 * @param aProd_directory  : product directory
	 * @return DB2DataBase: information about a specific database or null if the database 
	 * does not exist.
	 * @throws LocalizedException
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public DB2Database getDatabase(String dbName, Hashtable anInstHomeDirPerInstance, String aShell, String anInstanceName, String aProd_directory)
		throws LocalizedException,InterruptedException,IOException {
	
		// make sure the meta-data for this DB2 instance has been retrieved
		if (db2Databases == null) {
			// These catches rethrow unchanged. getAllDatabases already catches the DB2 exceptions
			// it sees.
			try	{
				getAllDatabases(anInstHomeDirPerInstance, aShell, anInstanceName, aProd_directory);
			} 
			catch(DB2DatabaseException dbDbEx) 
			{
				throw dbDbEx;
			}
			catch(DB2Exception db2) 
			{
				throw db2;
			}
		}
		
		DB2Database database = (DB2Database)db2Databases.get(dbName);
		
		if (database != null)
			return database;
		
		// if we are here then the database does not exist
		return null;
		
	}

	/**
	 * Retrieves the system (instance related) groups defined for this DB2 instance.
	 * @param anInstHomeDirPerInstance: the home directory of the specified instance.
	 * @param aShell           : user's shell to use
	 * @param anInstanceName   : instance name to use
	 * @param aProd_directory  : product directory
	 * @return Hashtable with the following keys: "SYSADM_GROUP", "SYSCTRL_GROUP", "SYSMAINT_GROUP"
	 * and the corresponding system groups to each of these categories; empty if none of these OS groups
	 * could be retrieved.
	 * @throws LocalizedException
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public Hashtable getSystemGroups(Hashtable anInstHomeDirPerInstance, String aShell, String anInstanceName, String aProd_directory) 
		throws LocalizedException,InterruptedException,IOException {		

		// A failed config fetch gives an empty table here, not an exception.
		if (iConfigParams == null)
				getAllInstConfigParams(anInstHomeDirPerInstance, aShell, anInstanceName, aProd_directory);
		
		Hashtable systemGroups = new Hashtable();
		String systemGroup = null;
		
		systemGroup = (String)iConfigParams.get("SYSADM_GROUP");
		
		if (systemGroup != null)
			systemGroups.put("SYSADM_GROUP", systemGroup);
		
		systemGroup = (String)iConfigParams.get("SYSCTRL_GROUP");
		
		if (systemGroup != null)
			systemGroups.put("SYSCTRL_GROUP", systemGroup);
		
		systemGroup = (String)iConfigParams.get("SYSMAINT_GROUP");
		
		if (systemGroup != null)
			systemGroups.put("SYSMAINT_GROUP", systemGroup);
		
		return systemGroups;
	}

	/**
	 * @return String: DB2 instance name.
	 */
	public String getInstName()	{
		return this.instanceName;
	}
	
	/**
	 * @return String: product directory.
	 */
	public String getProductDir() {
		return this.productDirectory;
	}
	
	/**
	 * Retrieves the trimmed value that follows the separator in an output line
	 * of a db2 command.
	 * @param line: the line to be searched using the separator parameter.
	 * @param separator: the separator preceding the output value.
	 * @return the value or null if the line does not contain the separator.
	 */
	private String getParamValue(String line, String separator) {
		String paramValue = null; 
		
		if (line.indexOf(separator) == -1)
			return null;
		
		paramValue = line.substring(line.indexOf(separator)+1, line.length());
		
		return (paramValue.trim());
		
	}
	
	/**
	 * Gets the name and value of a config parameter from a parameter output line 
	 * like: Change private sort memory threshold                (PRIV_MEM_THRESH) = 32767
	 * @param temp_line
	 * @return the name and value of a corresponding to a line in a list of config params.
	 */
	private String[] getCofigParamName_ValuePair(String temp_line) {
		
		int sIndx_ConfigParamValue = temp_line.lastIndexOf("=");
		int sIndex_ConfigPramName = -1;
		int eIndex_ConfigPramName = -1;
		String configParamName  = null;
		String configParamValue = "";
		
		if (sIndx_ConfigParamValue > 0) {
			// get the param name located inside () - (PRIV_MEM_THRESH)
			sIndex_ConfigPramName = temp_line.lastIndexOf("(",sIndx_ConfigParamValue);
			eIndex_ConfigPramName = temp_line.lastIndexOf(")",sIndx_ConfigParamValue);
			
			if (sIndex_ConfigPramName > 0 && eIndex_ConfigPramName > sIndex_ConfigPramName)
				configParamName = temp_line.substring(sIndex_ConfigPramName + 1, eIndex_ConfigPramName).trim();
				
			// get the parameter value
			if (configParamName != null) {
				configParamValue = temp_line.substring(sIndx_ConfigParamValue + 1).trim();
				return new String[] {configParamName,configParamValue};
			}
			
			
		}
		
		return null;
		
	}
	
	/**
	 * Returns the instance owner/administrator.
	 * @return String: user.
	 * @throws LocalizedException
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public String getInstanceOwner() throws LocalizedException,InterruptedException,IOException {
		
		if (this.instanceOwner == null) {
				// The owner is always taken to be the instance name itself. No command is run.
				this.instanceOwner = this.instanceName;
		}
		
		return this.instanceOwner;
		
	}
	
	
	/**
	 * Checks if the instance has the DB2_ATS_ENABLE set on YES or no.
	 * @return true or false. True when the DB2_ATS_ENABLE has the YES value.
	 */
	public boolean checkDB2ATSEnable(Logger aLog, Hashtable anInstHomeDirPerInstance, String aShell, String anInstanceName, String aProductDirPerInst)
	 throws LocalizedException,InterruptedException,IOException {
		
		boolean isEnabled = false;  
		this.log.debug("checkDB2ATSEnable(). Start.");	  
		DB2CmdExecutor db2CmdExecutor = new DB2CmdExecutor(this.log);
		ArrayList cmdOutputLines = null;
		String[] unixCommand = null;
		String line = null; 
		int nextLineIdx;
		String theAtsEnable = null;
		
		
		// run the db2set command   
		unixCommand = new String[3];
		unixCommand[0] = aShell;
		unixCommand[1] = "-c";
		// The command runs "su - <instance> -c "db2set -i"", so reading the registry needs the
		// right to su to the instance user.
		unixCommand[2] = this.SET_UX_INSTANCE  + anInstanceName  +  " -c \"db2set -i\"";

		try 	{
			cmdOutputLines = db2CmdExecutor.executeCmd(unixCommand, anInstanceName, null, null, null);
		}
		catch(DB2Exception dbe) {
			this.log.debug(dbe.getMessage());
		}
		catch(SystemException se) {
			this.log.debug(se.getMessage());
		}
		catch(Exception e) {
			this.log.debug(e.getMessage());
		}
		
		if (cmdOutputLines == null) {			
			this.log.warn("Unable to get output from command, returning the DB2_ATS_ENABLE value " + isEnabled);
			return isEnabled;
		}
	
		
		for (int count=0;count<cmdOutputLines.size();count++){
			line = (String)cmdOutputLines.get(count);
			this.log.debug(line);			
			if(line.indexOf("DB2_ATS_ENABLE") > -1) {
				// The index is taken from the trimmed line but applied to the untrimmed one. With
				// leading spaces the cut lands early. If there is no "=", the index is 0 and the
				// whole line is taken.
				nextLineIdx  = line.trim().indexOf("=") + 1;
				theAtsEnable = line.substring(nextLineIdx).trim();
				break;
			} else {
				// Only the first line that matches is used. DB2_ATS_ENABLE is checked first on
				// each line, then any line holding ATS_ENABLE.
				if(line.indexOf("ATS_ENABLE") > -1) {
					// the ATS_ENABLE may be an option
					nextLineIdx  = line.trim().indexOf("=") + 1;
					theAtsEnable = line.substring(nextLineIdx).trim();
					break;	
				}
			}
		}
		
		this.log.debug("The DB2_ATS_ENABLE value is: " + theAtsEnable + ".");
		
		// The comparison is case-sensitive, so only exactly "YES" counts as enabled.
		if(theAtsEnable != null && theAtsEnable.equals("YES"))
			isEnabled = true;

		
		this.log.debug("checkDB2ATSEnable(). End.");
		return isEnabled;
	}


	


	
}
